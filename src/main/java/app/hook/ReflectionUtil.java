/*
 * Finds fields and methods by walking from a class up its superclasses and makes the first match
 * accessible. Lookups return null instead of throwing when nothing matches, and the two field
 * readers build on findField.
 */
package app.hook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for the hooks: fields and methods looked up through the class and its
 * superclasses and made accessible.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        // getDeclaredMethod sees only one class's own members, so each superclass is tried in
        // turn; the nearest declaration wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object getField(Object target, String name) throws IllegalAccessException {
        // The search starts at the object's runtime class, so fields declared by subclasses are
        // found too.
        Field field = findField(target.getClass(), name);
        return field != null ? field.get(target) : null;
    }

    public static Object getStaticField(String className, String name) throws ClassNotFoundException, IllegalAccessException {
        Field field = findField(Class.forName(className), name);
        // Passing null reads the static value; a missing field also gives null, which the caller
        // cannot tell apart from a null value.
        return field != null ? field.get(null) : null;
    }
}
