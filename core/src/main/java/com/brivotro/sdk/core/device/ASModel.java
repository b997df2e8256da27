/*
 * Device model kinds; toString returns the descriptive label instead of the constant name.
 */
package com.brivotro.sdk.core.device;

public enum ASModel {
    ASN("Normal Type"),
    ASM("Mini Type");

    private String rawValue;

    ASModel(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}
