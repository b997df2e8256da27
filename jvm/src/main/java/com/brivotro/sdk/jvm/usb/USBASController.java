/*
 * Finds AromaShooters by probing every serial port, keeps the matched devices in one list, and
 * sends diffuse and stop commands to them. scanAndConnect first disconnects and clears the list.
 * It then probes each port that is not Bluetooth with SerialReader and creates a USBAromaShooter,
 * which opens its port, for each valid serial. connect and disconnect add or remove single devices
 * and report through callbacks. The diffuse and stop methods act on one device, a given list,
 * every listed device, or the devices matching a serial.
 */
package com.brivotro.sdk.jvm.usb;

import com.brivotro.sdk.core.ASController;
import com.brivotro.sdk.core.callback.ConnectCallback;
import com.brivotro.sdk.core.callback.DisconnectCallback;
import com.brivotro.sdk.core.device.ASConnection;
import com.brivotro.sdk.core.device.Port;
import com.brivotro.sdk.core.device.AromaShooter;
import com.brivotro.sdk.core.utils.ASUtils;
import com.brivotro.sdk.jvm.DiscoverCallback;
import com.brivotro.sdk.jvm.PortHelper;
import com.brivotro.sdk.jvm.SerialReader;
import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives AromaShooters found on serial ports. The diffuse and stop methods cast to USBAromaShooter,
 * so any other AromaShooter type throws ClassCastException there. The list has no locking.
 */
public class USBASController implements ASController {
    /**
     * Devices found by scanAndConnect or added by connect. getConnectedDevices hands out this same
     * list, so a caller's changes to it change what the bulk methods act on.
     */
    private final List<AromaShooter> connectedDevices = new ArrayList<>();

    /**
     * Runs the full synchronous scan, then reports through the callback. onDiscovered receives the
     * controller's own list, not a snapshot.
     */
    public void scanAndConnect(DiscoverCallback callback) {
        scanAndConnect();
        if (!connectedDevices.isEmpty()) {
            callback.onDiscovered(getConnectedDevices());
        } else {
            callback.onFailed("No AromaShooter was found.");
        }
    }

    @Override
    public void scanAndConnect() {
        // Disconnecting first sends stop commands to every listed device and closes its port. The
        // rebuilt list then holds only devices found by this scan.
        disconnectAll();

        // Ports are probed one after another, each for up to 5000 ms. A machine with 4 candidate
        // ports can therefore block this call for about 20 seconds.
        SerialPort[] serialPorts = SerialPort.getCommPorts();
        for (SerialPort serialPort : serialPorts) {
            // Skips null entries and ports whose description or descriptive name mentions
            // Bluetooth.
            if (PortHelper.isSkippablePort(serialPort)) {
                continue;
            }

            // The probe closes the port before returning, so the USBAromaShooter constructor below
            // must open it again.
            String serial = SerialReader.queryWithTimeout(ASConnection.USB, serialPort);
            // Only a serial accepted by ASUtils.isSerialValid makes a device. An empty string from
            // a failed or timed-out probe is passed in like any other value.
            if (ASUtils.isSerialValid(serial)) {
                AromaShooter aromaShooter = new USBAromaShooter(serialPort);
                aromaShooter.setConnectionType(ASConnection.USB);
                aromaShooter.setSerial(serial);
                connectedDevices.add(aromaShooter);
            }
        }
    }

    @Override
    public void connect(AromaShooter aromaShooter, ConnectCallback callback) {
        // A device of another type is reported through the callback instead of throwing.
        if (!(aromaShooter instanceof USBAromaShooter)) {
            callback.onFailed(aromaShooter, "Not a USB AromaShooter instance.");
            return;
        }

        USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
        try {
            // The constructor has already opened the port. Opening again reapplies the port
            // settings and fetches fresh streams, so this also reconnects a device that was
            // disconnected earlier.
            usbAromaShooter.open();
        } catch (Exception ex) {
            callback.onFailed(aromaShooter, "Failed to open serial port: " + ex.getMessage());
            return;
        }

        // The return value of the open call is not read, so this check on the open port and the
        // output stream is what detects a failed open.
        if (!usbAromaShooter.isConnected()) {
            callback.onFailed(aromaShooter, "Failed to open serial port.");
            return;
        }

        // contains uses equals, so connecting the same device twice leaves one entry in the list.
        if (!connectedDevices.contains(aromaShooter)) {
            connectedDevices.add(aromaShooter);
        }
        callback.onConnected(aromaShooter);
    }

    @Override
    public void disconnect(AromaShooter aromaShooter, DisconnectCallback callback) {
        if (!(aromaShooter instanceof USBAromaShooter)) {
            callback.onFailed(aromaShooter, "Not a USB AromaShooter instance.");
            return;
        }

        // Only listed devices can be disconnected. A device that was never connected, or is
        // already removed, fails through the callback.
        if (!connectedDevices.contains(aromaShooter)) {
            callback.onFailed(aromaShooter, "This device is not connected.");
            return;
        }

        ((USBAromaShooter) aromaShooter).disconnect();
        // Removed only after disconnect has sent both stop commands and closed the port.
        connectedDevices.remove(aromaShooter);
        callback.onDisconnect(aromaShooter);
    }

    @Override
    public List<AromaShooter> getConnectedDevices() {
        // Returns the field itself; the scan, connect, disconnect and disconnectAll methods all
        // mutate this same list.
        return connectedDevices;
    }

    @Override
    public void diffuse(List<AromaShooter> aromaShooters,
                            int durationMilliSec,
                            boolean inhaling,
                            int... chamberIndex) {
        // A null or empty list does nothing. Devices whose port is not open are skipped without
        // any report.
        if (aromaShooters == null || aromaShooters.isEmpty()) {
            return;
        }

        for (AromaShooter aromaShooter : aromaShooters) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.shootSimple(durationMilliSec, inhaling, chamberIndex);
            }
        }
    }

    @Override
    public void diffuseAll(int durationMilliSec,
                               boolean inhaling,
                               int... chamberIndex) {
        // Covers every device in the controller's list. A device is skipped when its port is not
        // open or its streams were dropped.
        for (AromaShooter aromaShooter : connectedDevices) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.shootSimple(durationMilliSec, inhaling, chamberIndex);
            }
        }
    }

    @Override
    public void diffuse(AromaShooter aromaShooter,
                            int durationMilliSec,
                            boolean inhaling,
                            int... chamberIndex) {
        USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
        if (usbAromaShooter.isAvailable()) {
            usbAromaShooter.shootSimple(durationMilliSec, inhaling, chamberIndex);
        }
    }

    @Override
    public void diffuse(String aromaShooterSerial,
                            int durationMilliSec,
                            boolean inhaling,
                            int... chamberIndex) {
        // A null serial does nothing. Every listed device with a matching serial is fired, so two
        // entries with the same serial each get the command, and no match sends nothing.
        if (aromaShooterSerial == null) {
            return;
        }

        for (AromaShooter aromaShooter : connectedDevices) {
            if (aromaShooterSerial.equals(aromaShooter.getSerial())) {
                this.diffuse(aromaShooter, durationMilliSec, inhaling, chamberIndex);
            }
        }
    }

    @Override
    public void stopAllPorts(AromaShooter aromaShooter) {
        // Unlike stopAllPorts(), this does not check isAvailable first.
        USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
        // Writes the simple stop command directly, whatever state the device is in.
        usbAromaShooter.stopAllChambersSimple();
    }

    @Override
    public void stopAllPorts() {
        // Sends the simple stop only to devices that are still available, skipping closed ports.
        for (AromaShooter aromaShooter : connectedDevices) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.stopAllChambersSimple();
            }
        }
    }

    /**
     * Each available device sleeps 50 ms after its command, so this call blocks for about 50 ms
     * per device, for example 150 ms for 3 devices.
     */
    @Override
    public void diffuseAll(int durationMilliSec,
                                      int internalBoosterIntensity,
                                      int externalBoosterIntensity,
                                      Port... chambers) {
        for (AromaShooter aromaShooter : connectedDevices) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.shootWithIntensity(durationMilliSec, internalBoosterIntensity, externalBoosterIntensity, chambers);
            }
        }
    }

    @Override
    public void diffuse(AromaShooter aromaShooter,
                                   int durationMilliSec,
                                   int internalBoosterIntensity,
                                   int externalBoosterIntensity,
                                   Port... chambers) {
        // The intensity values and chambers are passed unchecked to the command builder.
        USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
        if (usbAromaShooter.isAvailable()) {
            usbAromaShooter.shootWithIntensity(durationMilliSec, internalBoosterIntensity, externalBoosterIntensity, chambers);
        }
    }

    @Override
    public void diffuse(List<AromaShooter> aromaShooters,
                                   int durationMilliSec,
                                   int internalBoosterIntensity,
                                   int externalBoosterIntensity,
                                   Port... chambers) {
        // A null or empty list does nothing. Like the other list loops, each device costs the 50
        // ms pause inside shootWithIntensity.
        if (aromaShooters == null || aromaShooters.isEmpty()) {
            return;
        }

        for (AromaShooter aromaShooter : aromaShooters) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.shootWithIntensity(durationMilliSec, internalBoosterIntensity, externalBoosterIntensity, chambers);
            }
        }
    }

    @Override
    public void diffuse(String aromaShooterSerial,
                                   int durationMilliSec,
                                   int internalBoosterIntensity,
                                   int externalBoosterIntensity,
                                   Port... chambers) {
        // A null serial does nothing. Every listed device with a matching serial goes through the
        // single-device overload, which checks availability.
        if (aromaShooterSerial == null) {
            return;
        }

        for (AromaShooter aromaShooter : connectedDevices) {
            if (aromaShooterSerial.equals(aromaShooter.getSerial())) {
                diffuse(aromaShooter, durationMilliSec, internalBoosterIntensity, externalBoosterIntensity, chambers);
            }
        }
    }

    @Override
    public void stopAllChambersWithIntensity(AromaShooter aromaShooter) {
        USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
        // Sends the intensity-mode stop without checking availability, unlike the no-argument
        // overload below.
        usbAromaShooter.stopAllChambersWithIntensity();
    }

    @Override
    public void stopAllChambersWithIntensity() {
        // Skips devices that are not available. The simple stop and this stop are separate
        // commands, and each must be sent for its own shooting mode.
        for (AromaShooter aromaShooter : connectedDevices) {
            USBAromaShooter usbAromaShooter = (USBAromaShooter) aromaShooter;
            if (usbAromaShooter.isAvailable()) {
                usbAromaShooter.stopAllChambersWithIntensity();
            }
        }
    }

    @Override
    public void disconnectAll() {
        // Each disconnect sends both stop commands, ignoring failures, before closing the port.
        // Clearing the list happens after the loop, so the loop runs over the full list.
        for (AromaShooter aromaShooter : connectedDevices) {
            ((USBAromaShooter) aromaShooter).disconnect();
        }
        connectedDevices.clear();
    }
}
