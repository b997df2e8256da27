package com.brivotro.sdk.core.utils;

import com.brivotro.sdk.core.device.ASConnection;
import com.brivotro.sdk.core.device.ASModel;
import com.brivotro.sdk.core.device.ASVersion;

import java.util.Arrays;

/**
 * Serial and port rules shared by the device model and the command builders. A serial reads
 * model (characters 1 to 3), version (character 4) and connection (character 5).
 */
public class ASUtils {

    /**
     * A valid serial is 9 or 10 ASCII letters or digits.
     */
    public static boolean isSerialValid(String serial) {
        return serial != null && serial.matches("[A-Za-z0-9]{9,10}");
    }

    /**
     * @return the {@link ASModel} named by the first three characters, or null.
     */
    public static ASModel getASModel(String serial) {
        for (ASModel model : ASModel.values()) {
            if (serial != null && serial.startsWith(model.name())) {
                return model;
            }
        }
        return null;
    }

    /**
     * @return the {@link ASVersion} whose raw value is the fourth character, or null.
     */
    public static ASVersion getASVersion(String serial) {
        for (ASVersion version : ASVersion.values()) {
            if (charAt(serial, 3) == Character.forDigit(version.getRawValue(), 10)) {
                return version;
            }
        }
        return null;
    }

    /**
     * @return the {@link ASConnection} whose label starts with the fifth character, or null.
     */
    public static ASConnection getASConnection(String serial) {
        for (ASConnection connection : ASConnection.values()) {
            if (charAt(serial, 4) == connection.toString().charAt(0)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * @throws IllegalArgumentException if a port lies outside 1 to 6.
     */
    public static void validatePorts(int... ports) {
        for (int port : ports) {
            if (!isValidPort(port)) {
                throw new IllegalArgumentException("Invalid port: " + port);
            }
        }
    }

    /**
     * @return the ports that lie in 1 to 6, in their order.
     */
    public static int[] filterInvalidChamber(int... ports) {
        return Arrays.stream(ports).filter(ASUtils::isValidPort).toArray();
    }

    private static boolean isValidPort(int port) {
        return port >= 1 && port <= 6;
    }

    private static char charAt(String serial, int index) {
        return serial != null && serial.length() > index ? serial.charAt(index) : 0;
    }
}
