/*
 * Device versions, each carrying the integer that getRawValue returns.
 */
package com.brivotro.sdk.core.device;

public enum ASVersion {
    VERSION_1(1),
    VERSION_2(2);

    private int rawValue;

    ASVersion(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }
}
