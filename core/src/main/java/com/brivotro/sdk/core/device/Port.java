/*
 * Slot number plus intensity; the intensity builders map number n to a two-byte slot, with 0 for
 * the booster and 7 for the fan.
 */
package com.brivotro.sdk.core.device;

public class Port {
    private int portNumber;
    private int intensity;

    public Port(int portNumber, int intensity) {
        this.portNumber = portNumber;
        this.intensity = intensity;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public int getIntensity() {
        return intensity;
    }
}
