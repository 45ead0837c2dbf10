package com.apptimize;

/**
 * Entry point for hooked methods; forwards the call to {@link HookManager}.
 */
public class ObjectInvoker {
    /**
     * Forwards the call to {@link HookManager}, passing the target key resolved by {@link DexHookRunner}.
     *
     * @param targetKey A long that identifies the hooked method.
     *
     * @param arg1 The first argument of the hooked call.
     */
    @SuppressWarnings("unused")
    public static Object invokeWithLong(
        Object thiz,
        long targetKey,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4,
        Object arg5,
        Object arg6,
        Object arg7,
        Object arg8) {
            return HookManager.dispatchInvoke(
                    thiz,
                    DexHookRunner.resolve(targetKey),
                    arg1,
                    arg2,
                    arg3,
                    arg4,
                    arg5,
                    arg6,
                    arg7,
                    arg8);
    }
}
