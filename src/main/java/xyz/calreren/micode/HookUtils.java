/*
 * Reflection helpers for host code known only by name: findClass loads a class through the given
 * loader, and callMethod invokes the first method up the class chain whose parameters accept the
 * arguments.
 */
package xyz.calreren.micode;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HookUtils {
    /** Calls the method of that name, in the object's class or a superclass, whose parameters take the arguments. */
    public static Object callMethod(Object target, String name, Object... args) {
        // The object's own class is searched before its superclasses, so an override wins; among
        // overloads in one class, getDeclaredMethods order decides, and private methods are
        // reachable too.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown by the called method is rethrown with that exception
                        // as the cause; access failures are wrapped as they are.
                        throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(target.getClass().getName() + "#" + name));
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // Boxes a primitive parameter type, so int becomes Integer and the Integer in
            // callMethod(button, "setMaxLines", 2) fits.
            Class<?> type = MethodType.methodType(parameters[i]).wrap().returnType();
            // A null fits any reference parameter but no primitive one, and there is no widening:
            // a Double fits neither int nor CharSequence.
            if (args[i] == null ? parameters[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public static Class<?> findClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
