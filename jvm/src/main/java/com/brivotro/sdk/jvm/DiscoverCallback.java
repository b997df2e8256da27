/*
 * Callback that receives the AromaShooters a scan found, or an error message.
 */
package com.brivotro.sdk.jvm;

import com.brivotro.sdk.core.device.AromaShooter;

import java.util.List;

public interface DiscoverCallback {
    void onDiscovered(List<AromaShooter> aromaShooters);

    void onFailed(String errorMessage);
}
