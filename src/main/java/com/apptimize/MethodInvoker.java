/*
 * One-method callback taking a reflective Method, a receiver and one argument object.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvoker {
    Object invoke(Method method, Object thiz, Object args);
}
