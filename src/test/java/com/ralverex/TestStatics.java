package com.ralverex;

import java.lang.reflect.Field;

/** Reads and resets private static fields, so that each test starts as a new process would. */
public final class TestStatics {
    private TestStatics() {}

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
