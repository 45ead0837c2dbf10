/*
 * Registers callbacks with HookManager for two View methods and one AdapterView method, each found
 * by reflection and paired with a hook object that keeps a reference to this installer.
 * Registration runs once, from the constructor, after the factory and its queue are stored, so any
 * hook that runs has both fields set.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

public class ClickHookInstaller
{
    static final String TAG;
    private static final String[] strings;
    ViewNodeFactory factory;
    MainThreadQueue queue;
    
    public ClickHookInstaller(final ViewNodeFactory factory) {
        this.factory = factory;
        this.queue = factory.getQueue();
        // Must stay last: the hook objects receive this, and they would see null fields if
        // installation ran before the assignments above.
        this.installHooks();
    }
    
    private void installHooks() {
        try {
            HookManager.addCallbackIfAbsent(View.class.getMethod(ClickHookInstaller.strings[0], new Class[0]), new ViewClickHook(this));
            // The AdapterView method is matched by its parameter types (View, int, long);
            // getMethod finds only public methods with exactly this signature.
            HookManager.addCallbackIfAbsent(AdapterView.class.getMethod(ClickHookInstaller.strings[1], View.class, Integer.TYPE, Long.TYPE), new AdapterViewHook(this));
            HookManager.addCallbackIfAbsent(View.class.getMethod(ClickHookInstaller.strings[2], new Class[0]), new ViewClickHook(this));
        }
        catch (NoSuchMethodException ex) {
            Logger.warningThrowable(ClickHookInstaller.TAG, ClickHookInstaller.strings[3], ex);
        }
    }
    
    static {
        // Strings are stored XOR-encoded with a repeating five-value key.
        final String[] encoded = { "", "", "", "" };
        final int[] key = { 70, 122, 20, 60, 69 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            strings[n] = new String(chars).intern();
        }
        TAG = ClickHookInstaller.class.getSimpleName();
    }
}
