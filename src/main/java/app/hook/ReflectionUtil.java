package app.hook;

import com.tengdag.reflection.ReflectWrapper;

import java.lang.reflect.Field;

/**
 * Reads fields the framework does not expose (QueuedWork's finisher lists, ActivityThread's mH).
 * A field that does not exist reads as null; a missing class or a refused read throws.
 */
public class ReflectionUtil {

    public static Object getStaticField(String className, String fieldName) throws ReflectiveOperationException {
        Field field = ReflectWrapper.findField(Class.forName(className), fieldName);
        return field != null ? field.get(null) : null;
    }

    public static Object getField(Object target, String fieldName) throws ReflectiveOperationException {
        Field field = ReflectWrapper.findField(target.getClass(), fieldName);
        return field != null ? field.get(target) : null;
    }
}
