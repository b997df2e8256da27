package com.brivotro.sdk.jvm;

import com.fazecast.jSerialComm.SerialPort;

public class PortHelper {
    /**
     * Null ports are skipped. So is any port whose description or descriptive name contains
     * "bluetooth" or "bthmodem", compared case-insensitively.
     */
    public static boolean isSkippablePort(SerialPort serialPort) {
        if (serialPort == null) {
            return true;
        }
        return isBluetooth(serialPort.getPortDescription()) || isBluetooth(serialPort.getDescriptivePortName());
    }

    private static boolean isBluetooth(String text) {
        if (text == null) {
            return false;
        }
        String normalized = text.toLowerCase();
        return normalized.contains("bluetooth") || normalized.contains("bthmodem");
    }

    public static void openPort(SerialPort serialPort) {
        // The port is opened only when it is closed, but the line settings below are applied every
        // time.
        if (!serialPort.isOpen()) {
            serialPort.openPort(100);
        }
        configurePort(serialPort);
    }

    private static void configurePort(SerialPort serialPort) {
        serialPort.setComPortParameters(38400, 8, 1, SerialPort.NO_PARITY);
        serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        // Uses 38400 baud, 8N1 and no flow control. A read waits up to 3000 ms for data. A write
        // blocks until it is sent, so closePort does not drop a stop command written just before.
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 3000, 0);
    }
}
