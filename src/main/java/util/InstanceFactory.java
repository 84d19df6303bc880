package util;

import logging.Logger;

import java.util.function.Supplier;

/**
 * Creates an object of a class named by a string, through its public no-argument constructor.
 */
public final class InstanceFactory {
    private InstanceFactory() {
    }

    /**
     * @return the new instance, or what fallback supplies when the class is missing or cannot be
     * instantiated
     */
    public static Object create(String className, Supplier<?> fallback) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            Logger.warn("InstanceFactory", "Cannot create " + className + ": " + e);
            return fallback.get();
        }
    }
}
