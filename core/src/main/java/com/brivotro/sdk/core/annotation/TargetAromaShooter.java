package com.brivotro.sdk.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that can be applied to a class or a method to specify
 * the name of an {@link AromaShooter} to send commands.
 *
 * You can specify the serial name on the class level and the method.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface TargetAromaShooter {
    // Retention is SOURCE, so the compiler discards this value and it cannot be read by reflection
    // at runtime.
    String value();
}
