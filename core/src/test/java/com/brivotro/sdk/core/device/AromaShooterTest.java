/*
 * Checks the bytes AromaShooter builds for USB, BLE and RS485 by comparing them, as lowercase hex,
 * with fixed expected strings, and checks the serial, port, clamping and missing-connection rules
 * around those builders. Three shared devices, one per connection, are made by device(), which
 * sets the connection after construction because the builders pick the frame format from it.
 */
package com.brivotro.sdk.core.device;

import com.brivotro.sdk.core.utils.ASUtils;
import org.junit.jupiter.api.Test;

import java.security.InvalidParameterException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AromaShooterTest {

    /**
     * The connection must be set before any command is built; noConnectionSet shows what happens
     * otherwise.
     */
    private static AromaShooter device(String serial, ASConnection connection) {
        AromaShooter aromaShooter = new AromaShooter(serial);
        aromaShooter.setConnectionType(connection);
        return aromaShooter;
    }

    /**
     * Gives two lowercase digits per byte; %02x prints a negative byte as its unsigned value, so
     * (byte) 0xfc becomes "fc" and not a longer string.
     */
    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static final AromaShooter USB = device("ASN1U00001", ASConnection.USB);
    private static final AromaShooter BLE = device("ASN1B00001", ASConnection.BLE);
    private static final AromaShooter RS485 = device("ASN1R00001", ASConnection.RS485);

    @Test
    void usbFrames() {
        // 1234 ms is 12 in 100 ms units; port 2 is sent as '1', the booster (port 7) as '6'.
        assertEquals("02303031325731313030303132036f" + "023030313257363130303031320374",
                hex(USB.getDiffuseCommand(1234, true, 2)));
        // USB stop is seven 15-byte frames, one per port digit 0 to 6, which differ only in that
        // digit and in a last byte that rises by one with it.
        StringBuilder stop = new StringBuilder();
        for (int port = 0; port < 7; port++) {
            stop.append(String.format("0230303132573%d30303030303003%02x", port, 0x6a + port));
        }
        assertEquals(stop.toString(), hex(USB.getStopCommand()));
        // Booster 150 is clamped to 100 and halved to 50 in slot 0; port 2 gets 60 / 2 = 30;
        // fan 0 adds no port.
        assertEquals("120b09" + "720c" + "0000" + "5e0c" + "00000000000000000000" + "fc13",
                hex(USB.getDiffuseCommandWithIntensity(1234, 150, 0, new Port(2, 60))));
        // The 21-byte intensity frame starts with 0x12, unlike the 0x02 that starts the plain
        // frames.
        assertEquals("12" + "0b08" + "0000" + "0200020002000200020002000200" + "2113", hex(USB.getStopCommandWithIntensity()));
    }

    @Test
    void bleFrames() {
        // BLE packs all ports and the booster into one 16-byte frame instead of one frame per
        // port.
        assertEquals("0b09" + "400c" + "0000000000000000" + "400c" + "400c",
                hex(BLE.getDiffuseCommand(1234, true, 1, 6)));
        assertEquals("0b09" + "8000800080008000800080008000", hex(BLE.getStopCommand()));
        // Booster in slot 0, port 3, fan in slot 7; BLE does not halve the intensity.
        assertEquals("0b09" + "680c" + "0000" + "0000" + "720c" + "000000000000" + "540c",
                hex(BLE.getDiffuseCommandWithIntensity(1234, 40, 20, new Port(3, 50))));
        // Equals the USB stop-with-intensity frame without its leading 0x12 and its last two
        // bytes.
        assertEquals("0b08" + "0000" + "0200020002000200020002000200", hex(BLE.getStopCommandWithIntensity()));
    }

    @Test
    void rs485Frames() {
        // The expected frame embeds the device's serial bytes, so a device with another serial
        // gives a different frame.
        assertEquals("0230303232" + "77" + hex("ASN1R00001".getBytes()) + "3231" + "3030303132" + "03e7",
                hex(RS485.getDiffuseCommand(1234, false, 3)));
        StringBuilder stop = new StringBuilder();
        for (int port = 0; port < 7; port++) {
            // Each RS485 stop frame has ten 0x30 bytes where the diffuse frame has the serial, and
            // ends in 0x6b plus the port digit.
            stop.append(String.format("02303032327730303030303030303030" + "3%d30303030303003%02x", port, 0x6b + port));
        }
        assertEquals(stop.toString(), hex(RS485.getStopCommand()));
        // RS485 has no intensity commands, so both builders throw.
        assertThrows(UnsupportedOperationException.class,
                () -> RS485.getDiffuseCommandWithIntensity(1000, 50, 50, new Port(1, 50)));
        assertThrows(UnsupportedOperationException.class, RS485::getStopCommandWithIntensity);
    }

    @Test
    void serialRules() {
        // The constructor takes a 9-character serial, while setSerial rejects null, 8 or 11
        // characters and a non-alphanumeric serial with java.security's InvalidParameterException
        // and keeps the earlier serial.
        AromaShooter aromaShooter = new AromaShooter("ASN1U0001");
        for (String serial : new String[]{null, "ASN1U000", "ASN1U000001", "ASN1U0000!"}) {
            assertThrows(InvalidParameterException.class, () -> aromaShooter.setSerial(serial));
        }
        assertEquals("ASN1U0001", aromaShooter.getSerial());
        // The RS485 frame holds exactly 10 serial characters.
        assertThrows(IllegalArgumentException.class,
                () -> device("ASN1R0001", ASConnection.RS485).getDiffuseCommand(1000, false, 1));
    }

    @Test
    void portRules() {
        // Port 7 is refused from callers even though the booster is sent as port 7.
        assertThrows(IllegalArgumentException.class, () -> USB.getDiffuseCommand(1000, false, 7));
        assertThrows(IllegalArgumentException.class, () -> RS485.getDiffuseCommand(1000, false, 0));
        // Filtering drops 0 and 7 without throwing and keeps the rest in their given order.
        assertArrayEquals(new int[]{3, 1}, ASUtils.filterInvalidChamber(0, 3, 7, 1));
        // Without the booster each port gets one frame, and no port gives no frame.
        assertEquals(15, USB.getDiffuseCommand(1000, false, 1).length);
        assertEquals(0, USB.getDiffuseCommand(1000, false).length);
    }

    @Test
    void intensityAndDurationAreClamped() {
        // Booster 150 becomes 100 (0x40 + 100), fan -5 becomes 0 and adds no port, 20 s becomes 10 s.
        assertEquals("0b09" + "a464" + "7264" + "000000000000000000000000",
                hex(BLE.getDiffuseCommandWithIntensity(20000, 150, -5, new Port(1, 50))));
        assertEquals("0b09" + "4064" + "00000000000000000000" + "80" + "00",
                hex(BLE.getDiffuseCommand(20000, false, 1)));
    }

    @Test
    void noConnectionSet() {
        // Without setConnectionType the diffuse builders throw NullPointerException, while the
        // stop builders return null.
        AromaShooter aromaShooter = new AromaShooter("ASN1U00001");
        assertThrows(NullPointerException.class, () -> aromaShooter.getDiffuseCommand(1000, false, 1));
        assertThrows(NullPointerException.class,
                () -> aromaShooter.getDiffuseCommandWithIntensity(1000, 50, 50, new Port(1, 50)));
        assertNull(aromaShooter.getStopCommand());
        assertNull(aromaShooter.getStopCommandWithIntensity());
    }
}
