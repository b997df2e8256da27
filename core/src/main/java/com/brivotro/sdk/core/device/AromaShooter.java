/*
 * Holds one device's serial plus its connection, model and version, and passes itself to
 * CommandFactory to get frames. The constructors set only the serial, so the other three stay null
 * until their setters run. The connection type must be set before any frame can be built.
 */
package com.brivotro.sdk.core.device;

import com.brivotro.sdk.core.utils.ASUtils;

import java.security.InvalidParameterException;

public class AromaShooter {

    private String serial;
    private ASConnection connectionType;
    private ASModel asModel;
    private ASVersion asVersion;

    public AromaShooter() {

    }

    public AromaShooter(String serial) {
        setSerial(serial);
    }

    /**
     * Rejects any serial that ASUtils.isSerialValid refuses, and keeps the old value in that case.
     */
    public void setSerial(String serial) {
        if (!ASUtils.isSerialValid(serial)) {
            throw new InvalidParameterException("Invalid serial name");
        }

        this.serial = serial;
    }

    @Deprecated
    private void parseData(String serial) {
        connectionType = ASUtils.getASConnection(serial);
        asModel = ASUtils.getASModel(serial);
        asVersion = ASUtils.getASVersion(serial);
    }

    public ASModel getAsModel() {
        return asModel;
    }

    public ASVersion getAsVersion() {
        return asVersion;
    }

    public String getSerial() {
        return serial;
    }

    public ASConnection getConnectionType() {
        return connectionType;
    }

    public ASModel getModel() {
        return asModel;
    }

    public ASVersion getVersion() {
        return asVersion;
    }

    public void setConnectionType(ASConnection connectionType) {
        this.connectionType = connectionType;
    }

    public void setAsModel(ASModel asModel) {
        this.asModel = asModel;
    }

    public void setAsVersion(ASVersion asVersion) {
        this.asVersion = asVersion;
    }

    /**
     * The frame format follows the connection type, so BLE, USB and RS485 devices each get their
     * own layout.
     */
    public byte[] getDiffuseCommand(int duration, boolean booster, int... ports) {
        return CommandFactory.getDiffuseCommand(this, duration, booster, ports);
    }

    public byte[] getStopCommand() {
        return CommandFactory.getStopCommand(this);
    }

    public byte[] getDiffuseCommandWithIntensity(int duration, int boosterIntensity, int fanIntensity, Port... ports) {
        return CommandFactory.getDiffuseCommandWithIntensity(this, duration, boosterIntensity, fanIntensity, ports);
    }

    public byte[] getStopCommandWithIntensity() {
        return CommandFactory.getStopCommandWithIntensity(this);
    }

    @Override
    public String toString() {
        // Needs the connection, model and version all set; if any is null this throws
        // NullPointerException.
        return "Aroma Shooter - serial: " + serial + " - connection: " + connectionType.toString() +
                " - model: " + asModel.toString() + " - version: " + asVersion.getRawValue();
    }

    @Override
    public int hashCode() {
        // Based only on the serial, so two instances with the same serial hash alike. An instance
        // made with the no-argument constructor throws here until a serial is set.
        return serial.hashCode();
    }
}
