/*
 * Wraps one serial port as an AromaShooter and writes command bytes built by the base class to it.
 * The constructor opens the port at once, and open fetches fresh streams. The shoot and stop
 * methods each write and flush one command. disconnect sends both stop commands, then closes and
 * drops the streams and the port. A device counts as available only while its port is open and it
 * holds an output stream.
 */
package com.brivotro.sdk.jvm.usb;

import com.brivotro.sdk.core.device.ASConnection;
import com.brivotro.sdk.core.device.Port;
import com.brivotro.sdk.core.device.AromaShooter;
import com.brivotro.sdk.core.utils.ASUtils;
import com.brivotro.sdk.jvm.PortHelper;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class USBAromaShooter extends AromaShooter {
    /**
     * The port is fixed for the object's life. The streams are replaced on every open and set to
     * null on disconnect.
     */
    private final SerialPort serialPort;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Opening in the constructor means that creating an instance claims the port right away.
     */
    USBAromaShooter(SerialPort serialPort) {
        this.serialPort = serialPort;
        setConnectionType(ASConnection.USB);
        open();
    }

    /**
     * The port is opened only if it is closed, but it is always reconfigured. The streams are
     * fetched again on each call.
     */
    void open() {
        PortHelper.openPort(serialPort);

        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();
    }

    /**
     * Each stop is attempted on its own and any exception is swallowed, so a failing write still
     * lets the streams and port close.
     */
    void disconnect() {
        try {
            stopAllChambersSimple();
        } catch (Exception ex) {
            // Ignore.
        }

        try {
            stopAllChambersWithIntensity();
        } catch (Exception ex) {
            // Ignore.
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the port closes and the streams are dropped even when closing a
            // stream throws. isConnected is false afterwards.
            serialPort.closePort();
            inputStream = null;
            outputStream = null;
        }
    }

    boolean isConnected() {
        // Both conditions are needed. After disconnect the port is closed and the stream is null,
        // and after a failed open the port is not open.
        return serialPort.isOpen() && outputStream != null;
    }

    void shootSimple(int durationMilliSec,
                     boolean inhaling,
                     int... chamberIndex) {
        // Null or empty chambers, or a negative duration, send nothing. A duration of 0 is still
        // sent.
        if (chamberIndex == null || chamberIndex.length == 0 || durationMilliSec < 0) {
            return;
        }

        // The command is built from the filtered array, not from the caller's arguments.
        int[] chambersToRun = ASUtils.filterInvalidChamber(chamberIndex);

        try {
            byte[] commandData = getDiffuseCommand(durationMilliSec, inhaling, chambersToRun);
            outputStream.write(commandData);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike shootSimple, this does not check the duration, intensities or chambers before
     * building the command.
     */
    void shootWithIntensity(int durationMilliSec,
                            int internalBoosterIntensity,
                            int externalBoosterIntensity,
                            Port... chambers) {
        try {
            byte[] commandData = getDiffuseCommandWithIntensity(durationMilliSec,
                    internalBoosterIntensity, externalBoosterIntensity, chambers);
            outputStream.write(commandData);
            outputStream.flush();
            try {
                // Blocks the caller for 50 ms after each command, so a bulk shot to 3 devices
                // takes at least 150 ms. An interrupt is printed and restored for the caller.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the simple stop command. A write failure is printed, not thrown.
     */
    void stopAllChambersSimple() {
        try {
            outputStream.write(getStopCommand());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the intensity-mode stop, which is a separate command from the simple stop.
     */
    void stopAllChambersWithIntensity() {
        try {
            outputStream.write(getStopCommandWithIntensity());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same test as isConnected; the controller uses this method to decide which devices to skip.
     */
    boolean isAvailable() {
        return isConnected();
    }
}
