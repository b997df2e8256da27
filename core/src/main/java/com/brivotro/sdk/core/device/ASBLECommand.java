/*
 * Builds the raw byte frames for devices on Bluetooth LE. The plain diffuse and stop commands
 * share createGeneralCommand, which writes a 16-byte frame with two bytes per slot. The intensity
 * variants write an 18-byte frame in which each Port's number picks its two-byte slot. Each call
 * builds a fresh array and keeps no state.
 */
package com.brivotro.sdk.core.device;

import com.brivotro.sdk.core.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;

class ASBLECommand implements ASCommand {

    // Diffusion with device
    @Override
    public byte[] getDiffuseCommand(AromaShooter aromaShooter, int duration, boolean booster, int... ports) {
        // Reads nothing from the device; only the listed ports get pump entries, and the flag sets
        // the booster slot.
        return createGeneralCommand(duration, booster, ports, null);
    }

    // Stop command
    @Override
    public byte[] getStopCommand() {
        // Marks slots 1 to 6 with the stop byte; since booster is false, the booster slot gets the
        // stop byte too.
        return createGeneralCommand(0, false, null, new int[]{1, 2, 3, 4, 5, 6});
    }

    // With Intensity
    @Override
    public byte[] getDiffuseCommandWithIntensity(AromaShooter aromaShooter, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports) {
        // Slot 0 carries the booster and slot 7 the fan, so they land at indices 2-3 and 16-17.
        final int BOOSTER_PORT_NUM = 0;
        final int FAN_PORT_NUM = 7;
        ArrayList<Port> portList = new ArrayList<>(Arrays.asList(ports));

        // Append Booster
        if (boosterIntensity < 0) {
            boosterIntensity = 0;
        }
        if (boosterIntensity > 100) {
            boosterIntensity = 100;
        }
        // After clamping, a zero intensity adds no slot, which leaves those bytes zero.
        if (boosterIntensity > 0) {
            Port boosterPort = new Port(BOOSTER_PORT_NUM, boosterIntensity);
            portList.add(boosterPort);
        }

        // Append Fan
        if (fanIntensity < 0) {
            fanIntensity = 0;
        }
        if (fanIntensity > 100) {
            fanIntensity = 100;
        }
        if (fanIntensity > 0) {
            Port fanPort = new Port(FAN_PORT_NUM, fanIntensity);
            portList.add(fanPort);
        }

        // 10sec max
        if (durationInMillis < 0){
            durationInMillis = 0;
        } else if (durationInMillis > 10000) {
            durationInMillis = 10000;
        }
        // 1500 ms gives 15.5, which the byte cast below truncates to 15 tenths of a second.
        double duration = (durationInMillis / 100.0) + 0.5;

        byte[] command = new byte[18];

        // Set zero for all
        for (int i = 0; i < command.length; i++) {
            command[i] = 0x00;
        }

        // Set header
        command[0] = 0x0b;
        command[1] = 0x09;

        // Set intensity and duration for each port, Pumping
        final int offset = 2;
        for (Port port : portList) {
            byte intensity = (byte) port.getIntensity();

            // Slot n uses bytes 2+2n and 3+2n, so port 3 at intensity 50 writes 0x40+50 at index 8
            // and the duration at index 9.
            command[offset + (port.getPortNumber() * 2)] = (byte) (0x40 + intensity);
            command[offset + (port.getPortNumber() * 2) + 1] = (byte) duration;
        }

        for (byte c : command) {
            System.out.println(c);
        }
        return command;
    }

    // Stop command, With Intensity
    @Override
    public byte[] getStopCommandWithIntensity() {
        byte[] command = new byte[18];

        // Set header
        command[0] = 0x0b;
        command[1] = 0x08;

        // Set PULL state for each port, Pulling
        final int STOP_STATE = 0x02;
        // The stop state goes to indices 4, 6 ... 16, the first byte of slots 1 to 7; slot 0 at
        // index 2 stays zero.
        for (int i=0; i<7; i++) {
            command[4+(2*i)] = STOP_STATE;
        }

        return command;
    }

    private static byte[] createGeneralCommand(int durationMillisec, boolean booster, int[] blowPorts, int[] stopPorts) {
        // 10sec max
        if (durationMillisec < 0){
            durationMillisec = 0;
        } else if (durationMillisec > 10000) {
            durationMillisec = 10000;
        }
        // Adding 0.5 rounds to the nearest 100 ms, so 1550 gives 16 and 1549 gives 15.
        int durationHundredMillisec = (int) ((durationMillisec / 100.0) + 0.5);
        // With the 10-second cap the count is at most 100, so the high part is always 0 and a pump
        // entry reads 0x40 followed by the count.
        int durationHundredMillisecFirstHalf = durationHundredMillisec / 256;
        int durationHundredMillisecSecondHalf = durationHundredMillisec % 256;

        // Prepare byte array: 16 bytes for header, 6 ports + Booster channel in Bluetooth LE.
        byte[] blowData = new byte[16];

        // Set zero for all
        for (int i = 0; i < blowData.length; i++) {
            blowData[i] = 0x00;
        }

        // Set header
        blowData[0] = Config.Bluetooth.TX_FRAME_COMMAND_PREFIX[0];
        blowData[1] = Config.Bluetooth.TX_FRAME_COMMAND_PREFIX[1];

        // Set duration for each port, Pumping
        if (blowPorts != null) {
            for (int port : blowPorts) {
                // Port p takes bytes 2p and 2p+1, so ports 1 to 6 fill indices 2 to 13 and stay
                // clear of the booster pair at 14.
                int offset = port  * 2;

                blowData[offset]     = (byte) (0x40 + durationHundredMillisecFirstHalf);
                blowData[offset + 1] = (byte) durationHundredMillisecSecondHalf;
            }
        }

        // Mark each stop port
        if (stopPorts != null) {
            // This runs after the pump loop, so a port listed in both ends up with 0x80 in its
            // first byte.
            for (int port : stopPorts) {
                int offset = port * 2;

                blowData[offset] = (byte) 0x80;
            }
        }

        // Set duration for the booster channel
        int offset = 14;
        if (booster) {
            blowData[offset] = (byte) (0x40 + durationHundredMillisecFirstHalf);
            blowData[offset + 1] = (byte) (durationHundredMillisecSecondHalf);
        } else {
            blowData[offset] = (byte) (0x80);
        }

        // Print details
        for (byte d : blowData) {
            System.out.print(d);
            System.out.print(" ");
        }
        System.out.println(" ");

        return blowData;
    }
}
