/*
 * Checks which serial ports PortHelper.isSkippablePort rejects, using Mockito mocks that answer
 * only the two name getters; other getters return Mockito's defaults.
 */
package com.brivotro.sdk.jvm;

import com.fazecast.jSerialComm.SerialPort;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

class PortHelperTest {

    private static SerialPort port(String description, String descriptiveName) {
        SerialPort serialPort = mock(SerialPort.class);
        when(serialPort.getPortDescription()).thenReturn(description);
        when(serialPort.getDescriptivePortName()).thenReturn(descriptiveName);
        return serialPort;
    }

    @Test
    void skipsNullAndBluetoothPorts() {
        // Null is skipped, as is "BlueTooth" in the description or "Bth" in the descriptive name;
        // a null description alone does not make a port skippable.
        assertTrue(PortHelper.isSkippablePort(null));
        assertTrue(PortHelper.isSkippablePort(port("Standard Serial over BlueTooth link", null)));
        assertTrue(PortHelper.isSkippablePort(port("Serial Port", "BthModem0")));
        assertFalse(PortHelper.isSkippablePort(port(null, "USB Serial Device (COM3)")));
    }
}
