/*
 * Probes a serial port for an AromaShooter serial number. queryWithTimeout runs query on a worker
 * thread and gives up after 5000 ms. query opens and configures the port through PortHelper, sends
 * a probe command for USB, polls for an 18-byte reply for up to 3000 ms, and closes the port
 * before it returns. parseSerialData checks the reply's function byte against the connection type
 * and extracts the serial characters. In queryWithTimeout, a timeout, an interruption or an error
 * inside the probe all give an empty string rather than an exception.
 */
package com.brivotro.sdk.jvm;

import com.brivotro.sdk.core.device.ASConnection;
import com.brivotro.sdk.core.device.AromaShooter;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SerialReader {
    public static String queryWithTimeout(ASConnection asConnection, SerialPort serialPort) {
        if (serialPort == null) {
            return "";
        }

        // Each call makes its own single-thread executor. The thread is a daemon, so a probe stuck
        // in port I/O does not keep the JVM from exiting.
        ExecutorService executorService = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "aromashooter-port-probe");
            thread.setDaemon(true);
            return thread;
        });

        try {
            Future<String> task = executorService.submit(() -> query(asConnection, serialPort));
            // The 5000 ms cap leaves room beyond query's own 3000 ms polling loop. It only fires
            // when the probe blocks for longer than that.
            return task.get(5000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            return "";
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            return "";
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            return "";
        } finally {
            // shutdownNow interrupts a worker that is still running. If the worker is sleeping in
            // the poll loop, the InterruptedException path runs query's finally block, which
            // closes the port.
            executorService.shutdownNow();
        }
    }

    public static String query(ASConnection asConnection, SerialPort serialPort) {
        if (serialPort == null) {
            return "";
        }

        // PortHelper.openPort opens the port only if it is closed, and always applies 38400 8N1.
        // The finally block below closes the port, so the port is left closed after every call,
        // even if it was open before.
        PortHelper.openPort(serialPort);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        String serial = "";

        try {
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            if (outputStream == null || inputStream == null) {
                serial = "";
            } else {
                // Only USB gets a probe command. For RS485 or any other type, nothing is written
                // and the loop only waits for incoming bytes.
                if (asConnection == ASConnection.USB) {
                    outputStream.write(getUSBStubCommand());
                    outputStream.flush();
                }

                long timeout = System.currentTimeMillis() + 3000L;
                while (System.currentTimeMillis() < timeout) {
                    // Reads only once a full 18-byte frame is buffered. A frame that parses to an
                    // empty serial is dropped and polling goes on, so a later frame can still
                    // match before the deadline. With a 20 ms sleep, that is about 150 polls in
                    // 3000 ms.
                    if (inputStream.available() >= 18) {
                        byte[] recvData = new byte[18];
                        inputStream.read(recvData, 0, recvData.length);
                        serial = parseSerialData(asConnection, recvData);
                        if (!serial.isEmpty()) {
                            return serial;
                        }
                    }
                    Thread.sleep(20);
                }
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            serial = "";
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                serialPort.closePort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return serial;
    }

    /**
     * Requires exactly 18 bytes, with byte 5 equal to 87 for USB or 119 for RS485; other
     * connection types give an empty string. For example, a USB frame with data[5] = 87 and
     * data[17] = 0 yields bytes 6 to 8 plus 9 to 14, which is 9 characters.
     */
    private static String parseSerialData(ASConnection asConnection, byte[] data) {
        if (data == null || data.length != 18) {
            return "";
        }

        int func;
        String serial;
        if (asConnection == ASConnection.USB) {
            func = 87;
        } else if (asConnection == ASConnection.RS485) {
            func = 119;
        } else {
            return "";
        }

        if (data[5] != func) {
            return "";
        }

        // The last byte picks the layout. When it is 0, bytes 6 to 14 are mapped one by one to
        // characters. Otherwise bytes 6 to 8 and 9 to 15 are decoded as US-ASCII, giving 10
        // characters.
        if (data[data.length - 1] == 0) {
            StringBuilder part1 = new StringBuilder();
            StringBuilder part2 = new StringBuilder();
            for (int i = 0x6; i < 9; i++) {
                // Masking with 0xFF turns a negative byte into a value from 0 to 255, so the cast
                // yields a character up to U+00FF instead of a wrapped value.
                part1.append((char) (data[i] & 0xFF));
            }
            for (int i = 0x9; i < 15; i++) {
                part2.append((char) (data[i] & 0xFF));
            }
            serial = part1.toString() + part2.toString();
        } else {
            try {
                String part1 = new String(data, 0x6, 3, "US-ASCII");
                String part2 = new String(data, 0x9, 7, "US-ASCII");
                serial = part1 + part2;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                serial = "";
            }
        }

        return serial;
    }

    /**
     * The probe is a diffuse command with duration 0, not inhaling, on chamber 1. It is built by a
     * temporary AromaShooter set to USB, so the bytes follow the USB connection type.
     */
    private static byte[] getUSBStubCommand() {
        AromaShooter aromaShooter = getUSBAromaShooter();
        return aromaShooter.getDiffuseCommand(0, false, new int[]{1});
    }

    private static AromaShooter getUSBAromaShooter() {
        AromaShooter aromaShooter = new AromaShooter();
        aromaShooter.setConnectionType(ASConnection.USB);
        return aromaShooter;
    }
}
