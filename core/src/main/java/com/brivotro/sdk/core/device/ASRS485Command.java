/*
 * Builds RS485 frames: one 25-byte frame per port, concatenated, each carrying the device serial,
 * the port, a duration and a checksum. The booster is sent as an extra frame for port 7. The
 * intensity commands are not supported and throw.
 */
package com.brivotro.sdk.core.device;

import com.brivotro.sdk.core.utils.ASUtils;
import com.brivotro.sdk.core.utils.Config;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@Deprecated
public class ASRS485Command implements ASCommand {

    enum CommandState {
        OFF ('0'),
        ON ('1');

        private char value;

        CommandState(char value) {
            this.value = value;
        }

        int value() {
            return value;
        }
    }


    @Override
    public byte[] getDiffuseCommand(AromaShooter aromaShooter, int duration, boolean booster, int... ports) {
        // Validate ports
        ASUtils.validatePorts(ports);

        // Copies the ports into an array one longer, so the caller's array stays as it was, then
        // appends 7.
        if (booster) {
            int[] newPorts = Arrays.copyOf(ports, ports.length + 1);
            newPorts[newPorts.length-1] = 7;    // Port 7 for booster
            return createGeneralCommand(aromaShooter.getSerial(), duration, CommandState.ON, newPorts);
        } else {
            return createGeneralCommand(aromaShooter.getSerial(), duration, CommandState.ON, ports);
        }
    }

    @Override
    public byte[] getStopCommand() {
        return Config.Serial.RS485.STOP_ALL_BLOWERS_COMMAND;
    }

    @Override
    public byte[] getDiffuseCommandWithIntensity(AromaShooter aromaShooter, int durationInMillis, int boosterIntensity, int fanIntensity, Port... ports) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getStopCommandWithIntensity() {
        throw new UnsupportedOperationException();
    }

    private static byte[] createGeneralCommand(String serial, int durationMilliSec, CommandState state, int... ports) {
        byte[] blowerData = new byte[25*ports.length];
        float duration = 0;

        // 10sec is the max value for duration
        if (durationMilliSec > 10000) {
            duration = 100;
        } else {
            // round duration to x100 milliseconds
            duration = (float) Math.floor((durationMilliSec / 100.f) + 0.5f);
        }

        // The serial fills exactly bytes 6 to 15, so any other length is rejected.
        if (serial.length() != 10) {
            throw new IllegalArgumentException("Please specify a serial in 10 characters.");
        }

        for (int i = 0; i < ports.length; i++) {
            try {
                int offset = 25*i;
                blowerData[offset + 0] = 0x02;
                blowerData[offset + 1] = 0x30;
                blowerData[offset + 2] = 0x30;
                blowerData[offset + 3] = 0x32;
                blowerData[offset + 4] = 0x32;
                blowerData[offset + 5] = 0x77;

                byte[] tmp = serial.getBytes("US-ASCII");
                for (int j = 0; j < serial.length(); j++) blowerData[offset+j+6] = tmp[j];

                // Ports go out zero-based as a single ASCII digit: port 1 sends '0' and booster
                // port 7 sends '6'. Only the first character is used.
                tmp = String.valueOf(ports[i] - 1).getBytes("US-ASCII");
                blowerData[offset + 16] = tmp[0];
                blowerData[offset + 17] = 0x31;

                // Five ASCII digits fill bytes 18 to 22, so 16 becomes "00016".
                String s = ASUSBCommand.zeroPadNumber((int) duration);
                tmp = s.getBytes("US-ASCII");
                for (int j = 0; j < s.length(); j++) blowerData[offset+j+18] = tmp[j];

                blowerData[offset + 23] = 0x03;
                byte bcc = 0x00;
                // The checksum is the byte sum of indices 1 to 22, wrapping modulo 256. It is
                // stored at byte 24, after the 0x03 terminator.
                for (int j = 1; j < 23; j++) bcc += blowerData[offset+j]&0xff;
                blowerData[offset + 24] = bcc;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return blowerData;
    }
}
