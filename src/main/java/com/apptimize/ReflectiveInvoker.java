/*
 * Fixed-arity entry point that passes a receiver, the original Method and eight parameters
 * unchanged to HookManager.dispatchInvoke and returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectiveInvoker
{
    public static Object invoke(
            Object receiver,
            Method original,
            Object param1,
            Object param2,
            Object param3,
            Object param4,
            Object param5,
            Object param6,
            Object param7,
            Object param8)
    {
        return HookManager.dispatchInvoke(receiver, original, param1, param2, param3, param4, param5, param6, param7, param8);
    }
}
