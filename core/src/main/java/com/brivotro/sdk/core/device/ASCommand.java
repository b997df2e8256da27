/*
 * Per-transport frame builders chosen by CommandFactory; the stop frames take no device, so they
 * do not vary per device.
 */
package com.brivotro.sdk.core.device;

interface ASCommand {

    byte[] getDiffuseCommand(AromaShooter aromaShooter, int duration, boolean booster, int... ports);
    byte[] getStopCommand();

    byte[] getDiffuseCommandWithIntensity(AromaShooter aromaShooter, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports);
    byte[] getStopCommandWithIntensity();
}
