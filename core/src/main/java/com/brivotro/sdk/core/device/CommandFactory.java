/*
 * Picks the command builder from a device's connection type and returns its frame. A new builder
 * is created on every call and nothing is cached. An unset connection type throws
 * NullPointerException for diffuse commands but returns null for stop commands. RS485 has no
 * intensity commands.
 */
package com.brivotro.sdk.core.device;

class CommandFactory {

    // Diffusion with device
    public static byte[] getDiffuseCommand(AromaShooter aromaShooter, int duration, boolean booster, int... ports) {
        // Reading the type throws NullPointerException if aromaShooter itself is null.
        ASConnection connection = aromaShooter.getConnectionType();
        if (connection == ASConnection.BLE) {
            return new ASBLECommand().getDiffuseCommand(aromaShooter, duration, booster, ports);
        } else if (connection == ASConnection.USB) {
            return new ASUSBCommand().getDiffuseCommand(aromaShooter, duration, booster, ports);
        } else if (connection == ASConnection.RS485) {
            return new ASRS485Command().getDiffuseCommand(aromaShooter, duration, booster, ports);
        }

        // Reached only when the type is null, since every enum constant has a branch above.
        throw new NullPointerException("Connection type is not set.");
    }

    // Stop command
    public static byte[] getStopCommand(AromaShooter aromaShooter) {
        ASConnection connection = aromaShooter.getConnectionType();
        if (connection == ASConnection.BLE) {
            return new ASBLECommand().getStopCommand();
        } else if (connection == ASConnection.USB) {
            return new ASUSBCommand().getStopCommand();
        } else if (connection == ASConnection.RS485) {
            return new ASRS485Command().getStopCommand();
        }

        // When no connection type is set, callers get null here rather than an exception.
        return null;
    }

    // With Intensity
    public static byte[] getDiffuseCommandWithIntensity(AromaShooter aromaShooter, int duration, int boosterIntensity, int fanIntensity, Port... ports) {
        ASConnection connection = aromaShooter.getConnectionType();
        if (connection == ASConnection.BLE) {
            return new ASBLECommand().getDiffuseCommandWithIntensity(aromaShooter, duration, boosterIntensity, fanIntensity, ports);
        }
        else if (connection == ASConnection.USB) {
            return new ASUSBCommand().getDiffuseCommandWithIntensity(aromaShooter, duration, boosterIntensity, fanIntensity, ports);
        }
        else if (connection == ASConnection.RS485) {
            // Throws at once instead of creating an ASRS485Command, whose intensity method would
            // throw the same exception.
            throw new UnsupportedOperationException();
        }

        throw new NullPointerException("Connection type is not set.");
    }

    // Stop command, With Intensity
    public static byte[] getStopCommandWithIntensity(AromaShooter aromaShooter) {
        ASConnection connection = aromaShooter.getConnectionType();
        if (connection == ASConnection.BLE) {
            return new ASBLECommand().getStopCommandWithIntensity();
        } else if (connection == ASConnection.USB) {
            return new ASUSBCommand().getStopCommandWithIntensity();
        } else if (connection == ASConnection.RS485) {
            // Gives the same outcome as the RS485 builder's own stop-with-intensity method.
            throw new UnsupportedOperationException();
        }

        return null;
    }
}
