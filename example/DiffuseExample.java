/*
 * Example: finds the Aroma Shooters on the serial ports, diffuses on all of them with the booster on,
 * then with intensity, stops both kinds of diffusion and disconnects.
 * Usage: java -cp CLASSPATH example/DiffuseExample.java DURATION_IN_MILLIS PORT...
 */

import com.brivotro.sdk.core.device.AromaShooter;
import com.brivotro.sdk.core.device.Port;
import com.brivotro.sdk.jvm.DiscoverCallback;
import com.brivotro.sdk.jvm.usb.USBASController;

import java.util.Arrays;
import java.util.List;

public class DiffuseExample {

    public static void main(String[] args) throws InterruptedException {
        int durationInMillis = Integer.parseInt(args[0]);
        int[] ports = Arrays.stream(args).skip(1).mapToInt(Integer::parseInt).toArray();
        Port[] portsWithIntensity = Arrays.stream(ports).mapToObj(port -> new Port(port, 100)).toArray(Port[]::new);

        USBASController controller = new USBASController();
        controller.scanAndConnect(new DiscoverCallback() {
            @Override
            public void onDiscovered(List<AromaShooter> aromaShooters) {
                for (AromaShooter aromaShooter : aromaShooters) {
                    System.out.println("Found Aroma Shooter " + aromaShooter.getSerial());
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                System.out.println(errorMessage);
            }
        });

        controller.diffuseAll(durationInMillis, true, ports);
        Thread.sleep(durationInMillis);
        controller.diffuseAll(durationInMillis, 100, 100, portsWithIntensity);
        Thread.sleep(durationInMillis);
        controller.stopAllPorts();
        controller.stopAllChambersWithIntensity();
        controller.disconnectAll();
    }
}
