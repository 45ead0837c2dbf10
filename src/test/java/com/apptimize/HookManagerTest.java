/*
 * Checks that HookManager runs registered callbacks before and after the original method through
 * both invokers. It also checks that a handler which fails setup leaves the backend off. Runtime
 * stands in for the hook runtime and records each key passed to onMethodHooked, which the
 * ObjectInvoker call then reuses. calls logs the callback order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hooked calls as the hook runtime makes them: through ReflectiveInvoker with the method, through ObjectInvoker
 * with the key that the backend got when the method was hooked.
 */
@RunWith(RobolectricTestRunner.class)
public class HookManagerTest {
    /**
     * greet returns a value so the after-callback has a result to log, and fail throws so
     * exceptions can be followed to the caller.
     */
    public static class Target {
        public String greet(String name) {
            return "hi " + name;
        }

        public String fail(String name) {
            throw new IllegalStateException(name);
        }
    }

    // Plays the hook runtime: it keeps the key each hooked method got
    static class Runtime implements HookHandler {
        /**
         * Keys are kept in hooking order, and the test reads the first.
         */
        final List<Integer> keys = new ArrayList<Integer>();
        public boolean isReady() { return true; }
        public boolean initialize(Context context, boolean isDebug) { return true; }
        public void reset() { }
        public void onMethodRegistered(Method method) { }
        public void onMethodHooked(Method method, int key, boolean canThrow) { keys.add(key); }
        public boolean isSupported() { return true; }
        public String getDescription() { return null; }
    }

    final List<String> calls = new ArrayList<String>();

    /**
     * Logs the arguments before the original runs and its result after.
     */
    final HookCallback recorder = new HookCallback() {
        @Override
        public void onInvoke(Method method, Object thiz, Object[] args) {
            calls.add("before " + Arrays.toString(args));
        }

        @Override
        public void onResult(Method method, Object thiz, Object[] args, Object result) {
            calls.add("after " + result);
        }
    };

    @After
    public void releaseBackend() {
        // HookManager is used only through static calls, so each test ends with shutdown to leave
        // none of its state for the next test.
        HookManager.shutdown();
    }

    @Test
    public void hookedCallsReachTheirCallbacksAroundTheOriginal() throws Exception {
        Runtime runtime = new Runtime();
        assertTrue(HookManager.setHandler(runtime, RuntimeEnvironment.getApplication(), false));
        Method greet = Target.class.getMethod("greet", String.class);
        HookManager.addCallback(greet, recorder);

        // Each invoker takes the target, the method or key, then eight argument slots, and unused
        // slots are null.
        assertEquals("hi Ann", ReflectiveInvoker.invoke(new Target(), greet, "Ann", null, null, null, null, null, null, null));
        assertEquals("hi Bo", ObjectInvoker.invokeWithLong(new Target(), runtime.keys.get(0), "Bo", null, null, null, null, null, null, null));
        // Each call gives its before entry, with the arguments printed as an array, then its after
        // entry.
        assertEquals(Arrays.asList("before [Ann]", "after hi Ann", "before [Bo]", "after hi Bo"), calls);

        // the original's own exception reaches the caller
        Method fail = Target.class.getMethod("fail", String.class);
        // The original's IllegalStateException arrives as itself, not wrapped.
        assertThrows(IllegalStateException.class,
                () -> ReflectiveInvoker.invoke(new Target(), fail, "x", null, null, null, null, null, null, null));
    }

    @Test
    public void withoutAMethodACallReturnsNullAndTheBlankBackendStaysOff() {
        SdkContext sdk = new SdkContext();
        // A ReflectiveHook on Target fails setup, so setHandler returns false and
        // isLoadedAndEnabled stays false.
        assertFalse(HookManager.setHandler(new ReflectiveHook(Target.class, sdk), RuntimeEnvironment.getApplication(), false));
        assertFalse(HookManager.isLoadedAndEnabled());

        assertNull(ReflectiveInvoker.invoke(null, null, null, null, null, null, null, null, null, null));
        // No method was hooked in this test, so the key 1L << 40 matches none, and both invokers
        // return null rather than throwing.
        assertNull(ObjectInvoker.invokeWithLong(null, 1L << 40, null, null, null, null, null, null, null, null));
    }
}
