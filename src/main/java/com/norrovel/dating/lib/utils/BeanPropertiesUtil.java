/*
 * Copies every non-static field declared on the source's class and on its superclasses below
 * Object onto the destination by reflection. The destination must be of the source's class or a
 * subclass, or Field.set throws.
 */
package com.norrovel.dating.lib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies a bean's fields onto another bean of the same class.
 */
public class BeanPropertiesUtil {

    public static void copyProperties(Object src, Object dest) throws IllegalAccessException {
        for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // Values are assigned as they are, so object fields end up shared by both beans
                // rather than deep-copied.
                field.set(dest, field.get(src));
            }
        }
    }
}
