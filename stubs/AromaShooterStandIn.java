/*
 * Stand-in for an Aroma Shooter device, run by stubs/aroma-shooter at the far end of a pseudo-terminal.
 * It is not the device: it reads the frames that the SDK sends on standard input (0x02 starts a
 * 15-byte diffusion or stop frame, 0x12 a 21-byte intensity frame), prints each one as a line of hex
 * on standard error, and answers each 15-byte frame with the 18-byte reply that carries its serial.
 * Run as: java AromaShooterStandIn.java SERIAL   (SERIAL: 10 characters)
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AromaShooterStandIn {

    public static void main(String[] args) throws IOException {
        byte[] serial = args[0].getBytes(StandardCharsets.US_ASCII);
        if (serial.length != 10) {
            throw new IllegalArgumentException("The serial must have 10 characters.");
        }
        // Header as in the SDK's USB frames, function 'W' in byte 5, the serial in bytes 6 to 15.
        // The last byte is not 0, which would mark a 9-character serial.
        byte[] reply = {0x02, 0x30, 0x30, 0x31, 0x32, 'W', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, 0x03};
        System.arraycopy(serial, 0, reply, 6, serial.length);

        DataInputStream in = new DataInputStream(System.in);
        System.err.println("Aroma Shooter stand-in " + args[0] + " is ready");
        try {
            while (true) {
                int first = in.readUnsignedByte();
                if (first != 0x02 && first != 0x12) {
                    continue;
                }
                byte[] frame = new byte[first == 0x02 ? 15 : 21];
                frame[0] = (byte) first;
                in.readFully(frame, 1, frame.length - 1);

                StringBuilder hex = new StringBuilder();
                for (byte b : frame) {
                    hex.append(String.format("%02x", b));
                }
                System.err.println(hex);
                if (frame.length == 15) {
                    System.out.write(reply);
                    System.out.flush();
                }
            }
        } catch (EOFException ex) {
            // The pseudo-terminal was closed: the stand-in stops.
        }
    }
}
