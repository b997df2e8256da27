/*
 * Transport kinds that CommandFactory switches on; toString gives the label.
 */
package com.brivotro.sdk.core.device;

public enum ASConnection {

    USB("USB"),
    BLE("BLE"),
    @Deprecated RS485("RS485");

    private String rawValue;

    ASConnection(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}
