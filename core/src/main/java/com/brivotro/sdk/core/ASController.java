package com.brivotro.sdk.core;

import com.brivotro.sdk.core.callback.ConnectCallback;
import com.brivotro.sdk.core.callback.DisconnectCallback;
import com.brivotro.sdk.core.device.AromaShooter;
import com.brivotro.sdk.core.device.Port;

import java.util.List;

/**
 * An interface that must be implemented if developers want to integrate their own {@link ASController}.
 */
public interface ASController {
    /**
     * Find the available Aroma Shooters and connect them.
     */
    void scanAndConnect();

    /**
     * @param aromaShooter an {@link AromaShooter} to connect.
     * @param connectCallback a {@link ConnectCallback} to call after connecting to the device.
     */
    void connect(AromaShooter aromaShooter, ConnectCallback connectCallback);

    /**
     * @param aromaShooter an {@link AromaShooter} to disconnect.
     * @param disconnectCallback a {@link DisconnectCallback} to call after disconnecting from the device.
     */
    void disconnect(AromaShooter aromaShooter, DisconnectCallback disconnectCallback);

    /**
     * @return a list of connected Aroma Shooters.
     */
    List<AromaShooter> getConnectedDevices();

    /**
     * Send a list of devices a diffusion command.
     * @param aromaShooters the target Aroma Shooters.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param isBooster a flag indicating whether to enable booster.
     * @param ports a list of port numbers to diffuse.
     */
    void diffuse(List<AromaShooter> aromaShooters, int durationInMillis, boolean isBooster, int... ports);

    /**
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param isBooster a flag indicating whether to enable booster.
     * @param ports a list of port numbers to diffuse.
     */
    void diffuseAll(int durationInMillis, boolean isBooster, int... ports);

    /**
     * Send a device a diffusion command.
     * @param aromaShooter the target Aroma Shooter.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param isBooster a flag indicating whether to enable booster.
     * @param ports a list of port numbers to diffuse.
     */
    void diffuse(AromaShooter aromaShooter, int durationInMillis, boolean isBooster, int... ports);

    /**
     * Send a device a diffusion command with a serial number
     * @param serial a serial number.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param isBooster a flag indicating whether to enable booster.
     * @param ports a list of port numbers to diffuse.
     */
    void diffuse(String serial, int durationInMillis, boolean isBooster, int... ports);

    /**
     * @param aromaShooter the Aroma Shooter whose ports are stopped.
     */
    void stopAllPorts(AromaShooter aromaShooter);

    /**
     * Stop all ports from all aroma shooters.
     */
    void stopAllPorts();

    /**
     * @param aromaShooter the Aroma Shooter whose ports are stopped with an intensity command.
     */
    void stopAllChambersWithIntensity(AromaShooter aromaShooter);

    /**
     * Stop all ports from all aroma shooters with an intensity command.
     */
    void stopAllChambersWithIntensity();

    /**
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param boosterIntensity the intensity of the booster.
     * @param fanIntensity the intensity of the fan.
     * @param ports a list of {@link Port} to send the command to.
     */
    void diffuseAll(int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports);

    /**
     * Send a device a diffusion command with intensity.
     * @param aromaShooter the target Aroma Shooter.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param boosterIntensity the intensity of the booster.
     * @param fanIntensity the intensity of the fan.
     * @param ports a list of {@link Port} to send the command to.
     */
    void diffuse(AromaShooter aromaShooter, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports);

    /**
     * Send a list of devices a diffusion command with intensity.
     * @param aromaShooters the target Aroma Shooters.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param boosterIntensity the intensity of the booster.
     * @param fanIntensity the intensity of the fan.
     * @param ports a list of {@link Port} to send the command to.
     */
    void diffuse(List<AromaShooter> aromaShooters, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports);

    /**
     * Send a device a diffusion command with a serial number and intensity.
     * @param serial a serial number.
     * @param durationInMillis the fragrance diffusion duration in milliseconds.
     * @param boosterIntensity the intensity of the booster.
     * @param fanIntensity the intensity of the fan.
     * @param ports a list of {@link Port} to send the command to.
     */
    void diffuse(String serial, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports);

    /**
     * Disconnect all connected Aroma Shooters.
     */
    void disconnectAll();
}
