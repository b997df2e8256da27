/*
 * Runs USBASController end to end over serial links to two external processes that print every
 * frame they receive as a line of hex. A daemon thread per process feeds those lines into a queue
 * keyed by serial. Setup starts both processes and scans once, so every test shares one
 * controller, its connected devices and the queues, which are emptied before each test. Expected
 * bytes come from each connected device's own builders, so these tests check routing and delivery,
 * not frame layout.
 */
package com.brivotro.sdk.jvm.usb;

import com.brivotro.sdk.core.callback.ConnectCallback;
import com.brivotro.sdk.core.callback.DisconnectCallback;
import com.brivotro.sdk.core.device.AromaShooter;
import com.brivotro.sdk.core.device.Port;
import com.brivotro.sdk.jvm.DiscoverCallback;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the controller against two stand-in devices from stubs/, each on a pseudo-terminal of its
 * own. Each stand-in prints every frame it receives as a line of hex.
 */
class USBASControllerTest {
    /**
     * Both serials are 10 characters and differ in the leading characters that name model and
     * version.
     */
    private static final String FIRST = "ASN1U00001";
    private static final String SECOND = "ASM2U00002";
    private static final String[] BOTH = {FIRST, SECOND};

    private static final List<Process> standIns = new ArrayList<>();
    /**
     * Filled only during setup, before any test reads it; the queues themselves are written by
     * reader threads and read by the tests.
     */
    private static final Map<String, BlockingQueue<String>> received = new HashMap<>();
    private static final USBASController controller = new USBASController();
    /**
     * Keeps only the last callback of the one scan.
     */
    private static final Recorder scan = new Recorder();

    @BeforeAll
    static void startStandInsAndScan() throws Exception {
        // Each start waits for its ready line, so the scan runs only after both links are open.
        startStandIn(FIRST, "/dev/ttyAromaTest1");
        startStandIn(SECOND, "/dev/ttyAromaTest2");
        controller.scanAndConnect(scan);
    }

    @AfterAll
    static void stopStandIns() {
        // Disconnects before the processes are destroyed.
        controller.disconnectAll();
        standIns.forEach(Process::destroy);
    }

    @BeforeEach
    void forgetEarlierFrames() {
        // Drops frames a previous test left unread, so each test reads its own frames from the
        // start.
        received.values().forEach(BlockingQueue::clear);
    }

    @Test
    void scanFindsBothStandIns() {
        assertEquals("discovered", scan.event);
        for (String serial : BOTH) {
            assertNotNull(device(serial), serial);
        }
    }

    @Test
    void diffuseBySerialReachesOnlyThatDevice() throws Exception {
        controller.diffuse(FIRST, 1200, false, 2);
        controller.diffuse(SECOND, 800, true, 5);
        // Had the first frame reached the second device too, it would be the first line there.
        assertReceived(FIRST, device(FIRST).getDiffuseCommand(1200, false, 2));
        assertReceived(SECOND, device(SECOND).getDiffuseCommand(800, true, 5));
    }

    @Test
    void diffuseAllAndStopAllPortsReachBoth() throws Exception {
        // The lines are read in arrival order, so each device must show the diffuse frames before
        // the stop frames.
        controller.diffuseAll(1000, true, 1, 3);
        controller.stopAllPorts();
        for (String serial : BOTH) {
            assertReceived(serial, device(serial).getDiffuseCommand(1000, true, 1, 3));
            assertReceived(serial, device(serial).getStopCommand());
        }
    }

    @Test
    void diffuseAllAndStopWithIntensityReachBoth() throws Exception {
        Port port = new Port(2, 80);
        // The caller's interrupt survives the pause after each shot.
        Thread.currentThread().interrupt();
        controller.diffuseAll(1000, 50, 30, port);
        // Thread.interrupted() both checks and clears the flag, so the interrupt does not reach
        // later tests on this thread.
        assertTrue(Thread.interrupted());
        controller.stopAllChambersWithIntensity();
        for (String serial : BOTH) {
            assertReceived(serial, device(serial).getDiffuseCommandWithIntensity(1000, 50, 30, port));
            assertReceived(serial, device(serial).getStopCommandWithIntensity());
        }
    }

    @Test
    void disconnectThenConnectReopensDevice() throws Exception {
        AromaShooter first = device(FIRST);
        Recorder recorder = new Recorder();
        controller.disconnect(first, recorder);
        assertEquals("disconnected", recorder.event);

        // A second disconnect of the same device fails with a message instead of repeating the
        // disconnect.
        controller.disconnect(first, recorder);
        assertEquals("failed: This device is not connected.", recorder.event);
        // The stops that disconnect sends reach a pseudo-terminal's reader only if it read them
        // before the port closed, so they are let through and dropped here.
        Thread.sleep(200);
        received.get(FIRST).clear();

        // Reconnects the same AromaShooter object, so later tests that look up FIRST still find it
        // connected.
        controller.connect(first, recorder);
        assertEquals("connected", recorder.event);
        controller.diffuse(first, 500, false, 4);
        assertReceived(FIRST, first.getDiffuseCommand(500, false, 4));
    }

    private static void startStandIn(String serial, String link) throws Exception {
        // The relative path depends on the working directory being one level below the stubs
        // directory; merging standard error into output matters because the process prints its
        // lines on standard error.
        Process process = new ProcessBuilder("../stubs/aroma-shooter", serial, link).redirectErrorStream(true).start();
        standIns.add(process);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        received.put(serial, lines);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // A daemon thread does not keep the JVM running; it stops adding lines when the process's
        // output ends.
        Thread thread = new Thread(() -> reader.lines().forEach(lines::add));
        thread.setDaemon(true);
        thread.start();
        // Fails if the first line is anything else or if none arrives within 30 seconds, when poll
        // returns null.
        assertEquals("Aroma Shooter stand-in " + serial + " is ready", lines.poll(30, TimeUnit.SECONDS));
    }

    private static AromaShooter device(String serial) {
        // Returns null when no connected device has that serial, which scanFindsBothStandIns turns
        // into a failure.
        for (AromaShooter aromaShooter : controller.getConnectedDevices()) {
            if (serial.equals(aromaShooter.getSerial())) {
                return aromaShooter;
            }
        }
        return null;
    }

    /**
     * Reads the stand-in's lines until they hold as many bytes as the command, and compares them.
     */
    private static void assertReceived(String serial, byte[] command) throws InterruptedException {
        StringBuilder expected = new StringBuilder();
        for (byte b : command) {
            expected.append(String.format("%02x", b));
        }
        StringBuilder lines = new StringBuilder();
        // A command of several frames arrives as several lines: one USB port plus the booster
        // gives two 15-byte frames, 60 hex characters over two lines; a line beyond the command's
        // length makes the final comparison fail.
        while (lines.length() < expected.length()) {
            String line = received.get(serial).poll(5, TimeUnit.SECONDS);
            // Each line gets its own 5-second wait, so a frame that never arrives fails here
            // rather than hanging.
            assertNotNull(line, "No more frames reached " + serial);
            lines.append(line);
        }
        assertEquals(expected.toString(), lines.toString());
    }

    /**
     * Keeps only the last event as a string; both onFailed overloads write the same "failed: "
     * form, so a test cannot tell which one fired.
     */
    private static class Recorder implements DiscoverCallback, ConnectCallback, DisconnectCallback {
        private String event;

        @Override
        public void onDiscovered(List<AromaShooter> aromaShooters) {
            event = "discovered";
        }

        @Override
        public void onFailed(String errorMessage) {
            event = "failed: " + errorMessage;
        }

        @Override
        public void onConnected(AromaShooter aromaShooter) {
            event = "connected";
        }

        @Override
        public void onDisconnect(AromaShooter aromaShooter) {
            event = "disconnected";
        }

        @Override
        public void onFailed(AromaShooter aromaShooter, String message) {
            event = "failed: " + message;
        }
    }
}
