/*
 * The wrapped target decides how call works: when an instance is present, its runtime class is
 * searched and the method invoked on it; otherwise the wrapped class is searched and the method
 * invoked with a null receiver, which suits static methods.
 */
package com.zaldetec.juggle.common.utils;

import java.lang.reflect.Method;

/**
 * Small fluent reflection helper: forName wraps a class, call invokes a static method on a
 * wrapped class or an instance method on a wrapped object and wraps the result, get unwraps it.
 * A failed step wraps null, and every later call on it stays null.
 */
public class Reflector {
    private final Class<?> type;
    private final Object target;

    private Reflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflector forName(String className) {
        try {
            return new Reflector(Class.forName(className), null);
        } catch (Throwable e) {
            return new Reflector(null, null);
        }
    }

    public Reflector call(String method, Object... args) {
        Class<?> cls = target != null ? target.getClass() : type;
        if (cls == null) {
            return new Reflector(null, null);
        }
        try {
            Method m = find(cls, method, args);
            if (m == null) {
                return new Reflector(null, null);
            }
            // setAccessible allows private methods; if it or invoke throws, the catch below
            // returns an empty wrapper.
            m.setAccessible(true);
            Object result = m.invoke(target, args);
            // The result's runtime class is kept, so the next call searches that class instead of
            // the declared return type; a null result gives an empty wrapper.
            return new Reflector(result == null ? null : result.getClass(), result);
        } catch (Throwable e) {
            return new Reflector(null, null);
        }
    }

    private static Method find(Class<?> cls, String name, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only, not by parameter types, so among
                // overloads of the same arity the first found wins, and subclass methods are found
                // before superclass ones.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }
}
