/*
 * Acts as the hub that other processes of the app register with over Android Messenger IPC, so
 * cache state stays in step between them. Each client pid is stored with its reply Messenger.
 * Broadcasts go to every live client and the latest one per key is kept, so a late client gets it
 * replayed, unless a pause was requested, in which case it gets a pause message instead. Cache
 * updates record which pids touched a fingerprint and report a version mismatch; change notices go
 * to the other clients and then reset that record. At most one pid holds focus at a time.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CacheSyncMessenger extends SyncBase {
    private static final String[] strings;
    private final AppConfig config;
    private final Context context;
    private final EventBus eventBus;

    /**
     * Holds the same pids as the keys of clients, and pruneDeadProcesses removes from both
     * together.
     */
    private Set<Integer> pids = new HashSet<>();
    private Map<Integer, Messenger> clients = new HashMap<>();
    private LooperHolder session;
    private Messenger messenger = null;
    private boolean paused = false;
    /**
     * Latest broadcast Bundle per type/name key, replayed by registerClient to each client that
     * registers while not paused.
     */
    private Map<String, Bundle> lastData = new HashMap<>();
    /**
     * Per fingerprint, the pids seen in onCacheUpdate since the last notifyChanged for it.
     */
    private Map<String, Set<Integer>> pidsByKey = new HashMap<>();
    /**
     * Zero means no process holds focus.
     */
    private int focusPid = 0;
    private final int myPid;

    public CacheSyncMessenger(AppConfig config, Context context, EventBus eventBus) {
        this.config = config;
        this.context = context;
        this.eventBus = eventBus;
        myPid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // Built lazily on the first call; later calls return the same Messenger bound to the same
        // looper.
        if (messenger == null) {
            session = LooperHolder.getInstance();
            messenger = new Messenger(new MessageHandler(this, session.getLooper()));
        }
        return messenger;
    }

    private Set<Integer> pidsFor(String key) {
        // Creates an empty set on first lookup so callers can add to it directly; isSoleClient
        // also creates entries this way.
        if (!pidsByKey.containsKey(key)) {
            pidsByKey.put(key, new HashSet<Integer>());
        }
        return pidsByKey.get(key);
    }

    // Sends up to three times while the transaction is too large, pausing briefly between attempts.
    private void sendSafely(Messenger messenger, Message message) {
        // broken is reset on every pass and set again only by TransactionTooLargeException, so
        // other RemoteExceptions are logged once and not retried. After a third oversized failure
        // the message is dropped with no log.
        for (int attempt = 0, broken = 1; broken == 1 && attempt < 3; attempt++) {
            broken = 0;
            try {
                // Sending a fresh copy each time lets the same template message be reused across
                // attempts and clients.
                messenger.send(Message.obtain(message));

            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    broken = 1;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) { }
                } else {
                    Logger.errorForcedThrowable(TAG, strings[13], e);
                }
            }
        }
    }

    public void registerClient(Message message) {
        // Registering a pid that is already known replaces its reply Messenger.
        int pid = message.getData().getInt(strings[4]);
        pids.add(pid);
        clients.put(pid, message.replyTo);

        Message idReply = Message.obtain();
        idReply.what = 4;
        sendSafely(message.replyTo, idReply);
        // A paused client gets only the pause message, never the stored broadcasts.
        if (paused) {
            Message pauseMessage = Message.obtain();
            pauseMessage.what = 5;
            sendSafely(message.replyTo, pauseMessage);
        } else {
            for (Map.Entry<String, Bundle> entry : lastData.entrySet()) {
                Message broadcast = Message.obtain();
                broadcast.what = 2;
                broadcast.setData(entry.getValue());
                sendSafely(message.replyTo, broadcast);
            }
        }

    }

    @Override
    public void onCacheUpdate(Message message) {
        Bundle bundle = message.getData();
        String fingerprint = bundle.getString(strings[8]);
        String methodName = bundle.getString(strings[9]);
        long version = bundle.getLong(strings[10]);
        Object[] args = (Object[]) bundle.getSerializable(strings[5]);
        CacheEntry cacheEntry = config.getCacheEntry(fingerprint);
        // An unknown fingerprint is logged and dropped before its pid is recorded.
        if (cacheEntry == null) {
            Logger.warning(TAG, String.valueOf(fingerprint));
            return;
        }
        int messagePid = bundle.getInt(strings[7]);
        pidsFor(fingerprint).add(messagePid);

        if (messagePid != myPid) {
            long current = cacheEntry.lookupVersion(methodName, args);
            // A mismatch counts only while the sender is the sole pid recorded for the
            // fingerprint. Example: pid 200 sends version 5 while the local version is 7, so {200}
            // has size 1 and a report goes out. Adding myPid makes the size 2, so further updates
            // are not reported until notifyChanged clears the set.
            if (pidsFor(fingerprint).size() == 1 && version != current) {
                pidsFor(fingerprint).add(myPid);
                Logger.warning(TAG, String.format(strings[6],
                        methodName,
                        fingerprint,
                        Arrays.toString(args),
                        version,
                        current));
                this.eventBus.report(EventType.SYNC_MISMATCH, new SyncTask(this, fingerprint, methodName, args, version, current));
            }
        }
        // Runs for every known fingerprint, whether it came from this process or matched.
        cacheEntry.getState().markChecked();

    }

    @Override
    public void broadcast(Message message) {
        // Drops dead processes first so sends go only to live clients.
        Message broadcast = Message.obtain(message);
        broadcast.what = 2;
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
            sendSafely(entry.getValue(), broadcast);
        }
        Bundle data = message.getData();
        String type = data.getString(strings[0]);
        // The key joins the two strings, and a null one becomes the text "null".
        String key = data.getString(strings[1]) + "" + type;
        lastData.put(key, data);
    }

    final void handleFocusRequest(Message message) {
        Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 0;
        // Granted when no one holds focus or the requester already does. If pid 300 holds it, a
        // request from 301 gets arg1 0.
        if (focusPid == message.arg1 || focusPid == 0) {
            focusPid = message.arg1;
            reply.arg1 = 1;
        }
        sendSafely(message.replyTo, reply);
    }

    final void handleFocusRelease(Message message) {
        // Only the current holder can release. Releases from other pids are ignored.
        if (focusPid == message.arg1) {
            focusPid = 0;
        }
    }

    final void pauseAll() {
        // The pause goes out only on the first call; clients that register later get it from
        // registerClient.
        if (!paused) {
            paused = true;
            Message message = Message.obtain();
            message.what = 5;
            for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
                sendSafely(entry.getValue(), message);
            }
        }
    }

    private void pruneDeadProcesses() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[2]);
        // If the service or the process list is unavailable, nothing is pruned.
        if (activityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
        if (running == null) {
            Logger.warning(TAG, strings[3]);
            return;
        }
        Set<Integer> activePids = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo processInfo : running) {
            activePids.add(processInfo.pid);
        }

        // Removes through the iterator so the set can change while it is walked.
        for (Iterator<Integer> iterator = pids.iterator(); iterator.hasNext(); ) {
            Integer pid = iterator.next();
            if (!activePids.contains(pid)) {
                iterator.remove();
                clients.remove(pid);
            }
        }
    }

    private boolean isSoleClient(int pid, String key) {
        return pidsFor(key).size() == 1 && pidsFor(key).contains(pid);
    }

    @Override
    public void notifyChanged(String fingerprint, long version) {
        pruneDeadProcesses();
        Bundle bundle = new Bundle();
        bundle.putString(strings[12], fingerprint);
        bundle.putLong(strings[11], version);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(bundle);
        for (Map.Entry<Integer, Messenger> entry : clients.entrySet()) {
            // Skips this process and a pid that is the only one recorded for the fingerprint,
            // since it is taken as the source of the change.
            if ((entry.getKey().equals(myPid)) || isSoleClient(entry.getKey(), fingerprint)) {
                continue;
            }
            sendSafely(entry.getValue(), message);
        }
        // Clearing lets the next round of updates for this fingerprint be checked for a mismatch
        // again.
        pidsFor(fingerprint).clear();
    }

    static final String TAG;

    static {
        // Fills all fourteen entries the same way before strings and TAG are assigned.
        String[] decoded = new String[14];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
        TAG = CacheSyncMessenger.class.getSimpleName();
    }

    /**
     * XORs each char with a key that repeats every five positions, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
