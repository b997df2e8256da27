package com.brivotro.sdk.core.callback;

import com.brivotro.sdk.core.device.AromaShooter;

/**
 * A callback that should be called after Aroma Shooter is disconnected or failed to disconnect.
 */
public interface DisconnectCallback {
    /**
     * Called after an Aroma Shooter is disconnected.
     *
     * @param aromaShooter a disconnected {@link AromaShooter}.
     */
    void onDisconnect(AromaShooter aromaShooter);

    /**
     * Called if the SDK gets failed to disconnect from an Aroma Shooter.
     *
     * @param aromaShooter an {@link AromaShooter} user wants to disconnect.
     * @param message an internal error message.
     */
    void onFailed(AromaShooter aromaShooter, String message);
}
