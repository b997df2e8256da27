/*
 * Builds USB serial frames. The plain diffuse command emits one 15-byte frame per port,
 * concatenated, with the booster sent as port 7. The intensity command emits a single 21-byte
 * frame in which each Port fills a two-byte slot. Both kinds end with a byte checksum, and the
 * stop frames come from fixed constants in Config.
 */
package com.brivotro.sdk.core.device;

import com.brivotro.sdk.core.utils.ASUtils;
import com.brivotro.sdk.core.utils.Config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

class ASUSBCommand implements ASCommand {

    enum CommandState {
        OFF ('0'),
        ON ('1');

        private char value;

        CommandState(char value) {
            this.value = value;
        }

        /**
         * Returns the character code, so ON writes '1' and OFF writes '0' into byte 7 of each
         * frame.
         */
        int value() {
            return value;
        }
    }


    @Override
    public byte[] getDiffuseCommand(AromaShooter aromaShooter, int duration, boolean booster, int... ports) {
        // Validate ports
        ASUtils.validatePorts(ports);
        if (booster) {
            int[] newPorts = Arrays.copyOf(ports, ports.length + 1);
            newPorts[newPorts.length-1] = 7;    // Port 7 for booster
            return createGeneralCommand(duration, CommandState.ON, newPorts);
        }
        return createGeneralCommand(duration, CommandState.ON, ports);
    }

    @Override
    public byte[] getStopCommand() {
        return Config.Serial.USB.STOP_ALL_BLOWERS_COMMAND;
    }

    @Override
    public byte[] getDiffuseCommandWithIntensity(AromaShooter aromaShooter, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports) {
        ArrayList<Port> portList = new ArrayList<>(Arrays.asList(ports));
        final int BOOSTER_PORT_NUM = 0;
        final int FAN_PORT_NUM = 7;

        // Append Booster
        if (boosterIntensity < 0) {
            boosterIntensity = 0;
        }
        if (boosterIntensity > 100) {
            boosterIntensity = 100;
        }
        // If the intensity is zero after clamping, no booster slot is added and its bytes stay
        // zero; 150 is clamped to 100 first.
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
        return createGeneralCommandWithIntensity(durationInMillis, portList.toArray(new Port[0]));
    }

    @Override
    public byte[] getStopCommandWithIntensity() {
        return Config.Serial.USB.STOP_ALL_BLOWERS_WITH_INTENSITY_COMMAND;
    }

    private static byte[] createGeneralCommand(int durationMilliSec, CommandState state, int... ports) {
        byte[] blowerData = new byte[15*ports.length];
        float duration = 0;

        // 10sec is the max value for duration
        if (durationMilliSec > 10000) {
            // Durations round to the nearest 100 ms, so 1550 gives 16; anything over 10000 becomes
            // 100.
            duration = 100;
        } else {
            // round duration to x100 milliseconds
            duration = (float) Math.floor((durationMilliSec / 100.f) + 0.5f);
        }

        for (int i = 0; i < ports.length; i++) {
            try {
                int offset = 15*i;
                blowerData[offset + 0] = 0x02;
                blowerData[offset + 1] = 0x30;
                blowerData[offset + 2] = 0x30;
                blowerData[offset + 3] = 0x31;
                blowerData[offset + 4] = 0x32;
                blowerData[offset + 5] = 0x57;

                // Ports are sent zero-based as one ASCII digit: port 3 writes '2' and booster port
                // 7 writes '6'.
                byte[] tmp = String.valueOf(ports[i] - 1).getBytes("US-ASCII");
                blowerData[offset + 6] = tmp[0];
                blowerData[offset + 7] = (byte)state.value();

                String s = zeroPadNumber((int) duration);
                tmp = s.getBytes("US-ASCII");
                // The duration fills bytes 8-12 as five ASCII digits, followed by the 0x03
                // terminator.
                for (int j = 0; j < s.length(); j++) blowerData[offset+j+8] = tmp[j];
                blowerData[offset + 13] = 0x03;

                byte bcc = 0x00;
                // Byte additions wrap modulo 256. The sum covers indices 1 to 12, so it leaves out
                // the first byte and the terminator.
                for (int j = 1; j < 13; j++) bcc += blowerData[offset+j];
                blowerData[offset + 14] = bcc;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return blowerData;
    }

    /**
     * Left-pads with zeros to five characters, so 16 becomes "00016"; numbers with five or more
     * digits come back unchanged.
     */
    public static String zeroPadNumber(int duration) {
        String ret = String.valueOf(duration);
        int strLength = ret.length();

        for (int i = 0; i < 5-strLength; i++) ret = "0"+ret;
        return ret;
    }

    private static byte[] createGeneralCommandWithIntensity(int durationMilliSec, Port... ports) {
        // 10sec max
        if (durationMilliSec < 0){
            durationMilliSec = 0;
        } else if (durationMilliSec > 10000) {
            durationMilliSec = 10000;
        }
        // 1500 ms gives 15.5, which the byte cast at each slot truncates to 15 tenths.
        double duration = (durationMilliSec / 100.0) + 0.5;

        byte[] command = new byte[21];

        // Set zero for all
        for (int i = 0; i < command.length; i++) {
            command[i] = 0x00;
        }

        // Set header
        command[0] = 0x12;
        command[1] = 0x0b;
        command[2] = 0x09;

        // Set intensity and duration for each port, Pumping
        final int offset = 3;
        for (Port port : ports) {
            // Halves the 0-100 intensity, so 100 sends 0x40+50 and 50 sends 0x40+25; odd values
            // round down.
            byte intensity = (byte) (port.getIntensity()/2);

            // Slot n occupies bytes 3+2n and 4+2n, which puts booster slot 0 at 3-4 and fan slot 7
            // at 17-18.
            command[offset + (port.getPortNumber() * 2)] = (byte) (0x40 + intensity);
            command[offset + (port.getPortNumber() * 2) + 1] = (byte) duration;
        }

        // Set checksum for USB command
        byte bcc = 0x00;
        // Sums bytes 1 through 18, the header after its first byte plus every slot, leaving out
        // index 0 and the checksum and trailer positions.
        for (int i = 1; i < command.length - 2; i++) {
            bcc += command[i];
        }
        bcc &= 0xff;
        command[19] = bcc;

        // Set trailer
        command[20] = 0x13;

        return command;
    }
}
