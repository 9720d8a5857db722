package com.tengdag.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the reflection helper the app ships as com.tengdag.reflection.ReflectWrapper (a
 * renamed library; no artifact matches it). It looks a method or field up by name on the class and
 * then on each superclass, declared members included, and makes it accessible; null when none
 * matches (app.hook.ActivityThreadHooker).
 */
public class ReflectWrapper {

    public static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | SecurityException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException | SecurityException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
