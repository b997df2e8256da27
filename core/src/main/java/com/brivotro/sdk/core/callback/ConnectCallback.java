package com.brivotro.sdk.core.callback;

import com.brivotro.sdk.core.device.AromaShooter;

/**
 * A callback that should be called after Aroma Shooter is connected or failed to connect.
 */
public interface ConnectCallback {
    /**
     * Called after an Aroma Shooter is connected.
     *
     * @param aromaShooter a connected {@link AromaShooter}.
     */
    void onConnected(AromaShooter aromaShooter);

    /**
     * Called if the SDK gets failed to connect to an Aroma Shooter.
     *
     * @param aromaShooter an {@link AromaShooter} user wants to connect.
     * @param message an internal error message.
     */
    void onFailed(AromaShooter aromaShooter, String message);
}
