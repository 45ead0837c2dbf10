/*
 * HookHandler that forwards hooked methods to static methods looked up by reflection on a target
 * class. initialize must run first: it finds the four-argument hook method, runs ReflectiveInvoker
 * once, resolves the invoker's descriptor and method names through MethodLookup and asks a second
 * static target method to accept them, logging and returning false on any reflection failure.
 * After that, onMethodHooked reads the anchor's method id and passes the declaring class, id,
 * anchor and vtable id to the stored hook method. All method names and log messages come from
 * lookupStrings.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveHook implements HookHandler {
    private static final String TAG = ReflectiveHook.class.getSimpleName();

    /**
     * Method names and log messages used below, read by fixed index.
     */
    private static final String[] lookupStrings;

    // Decodes the XOR-encoded lookup strings
    static {
        // The key is picked by pos % 5, so positions 0 and 5 both use 84 and position 3 uses 96;
        // each result is interned.
        String[] encrypted = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decrypted = new String[encrypted.length];
        for (int index = 0; index < encrypted.length; index++) {
            char[] chars = encrypted[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decrypted[index] = new String(chars).intern();
        }
        lookupStrings = decrypted;
    }

    /**
     * Set only by a successful getMethod in initialize; while it is null, invokeHook returns
     * without doing anything.
     */
    private Method hookMethod;
    private Class<?> targetClass;

    /**
     * Receives every error through getLog(), and is also passed to MethodLookup and HookSupport.
     */
    private SdkContext logger;

    public ReflectiveHook(Class<?> targetClass, SdkContext logger) {
        this.targetClass = targetClass;
        this.logger = logger;
    }

    @Override
    public boolean isReady() {
        // Always reports ready; whether hooking can proceed is decided by the value initialize
        // returns.
        return true;
    }

    @Override
    public boolean initialize(Context context, boolean isDebug) {
        try {
            // The target must expose a public static method taking (Class, int, Object, int), in
            // the same order that invokeHook passes its arguments.
            hookMethod = targetClass.getMethod(
                    lookupStrings[4],
                    Class.class,
                    int.class,
                    Object.class,
                    int.class);
        }
        catch (NoSuchMethodException e) {
            logger.getLog().error(TAG,
                    lookupStrings[8],
                    DeviceId.stackTraceToString(e));
            // Returning here leaves hookMethod null, so later onMethodHooked calls never reach the
            // target.
            return false;
        }

        // Check that reflective invocation can be set up on the target class
        try {
            // Runs the invoker once with all-null arguments before its descriptor and names are
            // looked up; only reflection exceptions are caught around this call.
            ReflectiveInvoker.invoke(null, null, null, null, null, null, null, null, null, null);

            String declaringString = MethodLookup.getClassDescriptor(ReflectiveInvoker.class);
            String nameString = MethodLookup.getMethodNames(logger, ReflectiveInvoker.class);
            // A null name list stops initialization: it is reported and logged, and initialize
            // returns false.
            if(nameString == null) {
                logger.getLog().report(lookupStrings[2]);
                logger.getLog().error(TAG, lookupStrings[7], "");
                return false;
            }

            Method checkMethod = targetClass
                    .getMethod(lookupStrings[3],
                            String.class,
                            String.class);
            // The target's answer becomes initialize's result; the cast unboxes it, so the target
            // method must return a boolean.
            return (boolean) checkMethod.invoke(null, declaringString, nameString);
        }
        catch(NoSuchMethodException e) {
            logger.getLog().error(TAG, lookupStrings[9], DeviceId.stackTraceToString(e));
            return false;
        }
        catch (IllegalAccessException e) {
            logger.getLog().error(TAG, lookupStrings[6], DeviceId.stackTraceToString(e));
            return false;
        }
        catch (InvocationTargetException e) {
            // This branch means the check method itself threw; the wrapper's stack trace is
            // logged.
            logger.getLog().error(TAG, lookupStrings[5], DeviceId.stackTraceToString(e));
            return false;
        }
    }

    /**
     * No state to clear; hookMethod keeps its current value.
     */
    @Override
    public void reset() {

    }

    /**
     * Throws NoSuchMethodException only when the target method raised one; other reflection
     * failures are logged and swallowed here.
     */
    private void invokeHook(Class<?> declaringClass, int methodId, Method anchor, int vtableId)
            throws NoSuchMethodException {
        if (hookMethod == null) {
            return;
        }
        try {
            hookMethod.invoke(
                    null,
                    declaringClass,
                    methodId,
                    anchor,
                    vtableId
            );
        }
        catch (IllegalAccessException e) {
            logger.getLog().error(TAG,
                    lookupStrings[1],
                    DeviceId.stackTraceToString(e));
        }
        catch (InvocationTargetException e) {
            // Unwraps the cause so onMethodHooked can log a missing method with its own message.
            Throwable cause = e.getCause();
            if(cause instanceof NoSuchMethodException) {
                throw (NoSuchMethodException)cause;
            }
            logger.getLog().error(TAG,
                    lookupStrings[0],
                    DeviceId.stackTraceToString(e));
        }
    }

    @Override
    public void onMethodRegistered(Method anchor) { }

    @Override
    public void onMethodHooked(Method anchor, int vtableId, boolean canThrow) {
        try {
            // HookSupport is prepared on every call, before the method id is read.
            HookSupport.prepare(logger);
            Class<?> declaringClass = anchor.getDeclaringClass();
            int methodId = getMethodId(anchor);
            invokeHook(declaringClass, methodId, anchor, vtableId);
        } catch (NoSuchMethodException e) {
            logger.getLog().error(TAG,
                    lookupStrings[12],
                    DeviceId.stackTraceToString(e));
        } catch (NoSuchFieldException e) {
            logger.getLog().error(TAG,
                    lookupStrings[11],
                    DeviceId.stackTraceToString(e));
        } catch (IllegalAccessException e) {
            logger.getLog().error(TAG,
                    lookupStrings[10],
                    DeviceId.stackTraceToString(e));
        }
    }

    /**
     * Reads the id through MethodLookup using a name from the table; lookup or access failures
     * surface as the declared exceptions.
     */
    private static int getMethodId(Method method) throws NoSuchFieldException, IllegalAccessException {
        return MethodLookup.readMethodId(method, lookupStrings[13]);
    }

    /**
     * Always reports supported, and getDescription below returns null.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
