package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import log.Logger;

/**
 * Small helpers for lists, maps and copies, plus the named thread factory the pools use.
 */
public class CollectionUtils {

    private static Typeface typeface;

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * A new list holding the same elements, so the caller may hand it on while the source keeps
     * changing.
     */
    public static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static <T> List<T> copyList(List<T> list) {
        return copy(list);
    }

    /**
     * A deep copy (see deepCopy) of the list and its elements: a list handed to a DiffUtil adapter
     * keeps the old values while the source's elements change in place. A shallow copy when an
     * element can't be serialized.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copyOf(List<T> list) {
        Object copy = list == null ? null : deepCopy(new ArrayList<>(list));
        return copy != null ? (List<T>) copy : copy(list);
    }

    /**
     * A copy through Java serialization: the object and everything it holds are duplicated, so
     * changes to the copy leave the original alone. Null when the object can't be serialized.
     */
    public static Object deepCopy(Object source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) source);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * dividend / divisor rounded half-up to scale decimals; 0 when the divisor is 0.
     */
    public static float divide(float dividend, float divisor, int scale) {
        if (divisor == 0) {
            return 0f;
        }
        return new BigDecimal(Float.toString(dividend))
                .divide(new BigDecimal(Float.toString(divisor)), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * Cuts the list into consecutive sub-lists of at most size elements (the last may be
     * shorter). The sub-lists are copies.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        if (list == null || size <= 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }

    /**
     * As partition, into a list that may be read while other threads add to it.
     */
    public static <T> CopyOnWriteArrayList<List<T>> split(List<T> list, int size) {
        return new CopyOnWriteArrayList<>(partition(list, size));
    }

    /**
     * The medium-weight sans-serif face used for titles.
     */
    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }

    /**
     * True when the context is, or wraps, an Activity that is finishing or destroyed (views
     * bound to it must not be updated any more).
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == base) {
                break;
            }
            base = next;
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Names the threads of a pool "name-1", "name-2", … so they can be told apart in logs.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger(1);

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, name + "-" + count.getAndIncrement());
        }
    }
}
