package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * What the hook runtime is told of a class and a method.
 */
final class MethodLookup {
    private MethodLookup() {
    }

    /**
     * @return the type descriptor of the class, as the runtime names classes.
     */
    static String getClassDescriptor(Class<?> type) {
        // For example, java.lang.String gives Ljava/lang/String;, and nested classes keep their $
        // name.
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /**
     * @return the names of the static methods of the class (the entry points the runtime calls), or null when it
     * has none left.
     */
    static String getMethodNames(SdkContext context, Class<?> type) {
        List<String> names = new ArrayList<String>();
        for (Method method : type.getDeclaredMethods()) {
            // Only statics declared here are listed, not inherited ones, in the order
            // getDeclaredMethods gives.
            if (Modifier.isStatic(method.getModifiers())) {
                names.add(method.getName());
            }
        }
        return names.isEmpty() ? null : TextUtils.join(",", names);
    }

    /**
     * @return the runtime's id of the method, read from its field of the given name.
     */
    static int readMethodId(Method method, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = Method.class.getDeclaredField(fieldName);
        // The field is private to Method, so access must be forced; if it is absent,
        // NoSuchFieldException is thrown.
        field.setAccessible(true);
        return field.getInt(method);
    }
}
