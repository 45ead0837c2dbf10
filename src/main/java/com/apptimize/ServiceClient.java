/*
 * Talks to ApptimizeService through Messengers over a bound-service connection. bind starts the
 * connection. sendRegistration sends this process's pid and reply Messenger, then opens
 * connectedLatch. sendWithRetry waits on that latch before each send and rebinds after a dead
 * connection. Tracking calls build a Bundle and either hand it straight to AppConfig in local mode
 * or queue a task on the executor. scheduleRecheck and verifyResult take incoming messages: the
 * first schedules delayed rechecks per config key, the second reports version mismatches.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends BaseServiceClient {
    private static final String TAG = ServiceClient.class.getSimpleName();

    /**
     * Bundle keys and log messages, looked up by index; the static block fills every slot from
     * decode before any instance exists.
     */
    private static final String[] strings = new String[22];

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
    }

    final AppConfig registry;
    final Context context;
    final EventBus reporter;

    /**
     * Opened by sendRegistration; reset swaps in a fresh closed latch, so senders after a
     * reconnect wait again.
     */
    private CountDownLatch connectedLatch;

    ServiceCallback callback = null;
    /**
     * Target of every send; reset sets it back to null.
     */
    Messenger remoteService = null;
    private Messenger replyMessenger;
    private final int pid;
    /**
     * Guarded by this; it becomes true when a bind attempt starts, so a second bind call returns
     * early.
     */
    private boolean bound = false;
    private ServiceConnection serviceConnection;
    boolean stopped = false;

    private AsyncTaskRunner executor;
    private LooperHolder looperHolder;
    /**
     * Recheck futures by config key; scheduleRecheck cancels the previous future for a key before
     * storing a new one.
     */
    private Map<String, Future> pendingTasks;

    // Strings are stored XOR-ed with a repeating five-character key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Used after a failed bind or a dead service. The new latch makes the next awaitBound block
     * until sendRegistration runs again, and clearing bound lets bind try again.
     */
    public void reset() {
        this.remoteService = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.bound = false;
        }
    }

    public ServiceClient(AppConfig appConfig, Context context, EventBus errorReportQueue) {
        connectedLatch = new CountDownLatch(1);
        serviceConnection = new ClientServiceConnection(this);

        // Backed by a single-thread executor, so the tasks it runs execute one at a time.
        executor = new AsyncTaskRunner(Executors.newSingleThreadExecutor());

        pendingTasks = new HashMap<String, Future>();

        registry = appConfig;
        this.context = context;

        reporter = errorReportQueue;

        pid = Process.myPid();
        looperHolder = LooperHolder.getInstance();
        // Replies from the service are handled by ReplyHandler on the LooperHolder's looper.
        replyMessenger = new Messenger(new ReplyHandler(this, looperHolder.getLooper()));
    }

    @Override
    public int getPid() {
        return pid;
    }

    @Override
    public void bind() {
        // Check-and-set under the lock lets only one caller start binding; the others return even
        // before that bind completes.
        synchronized (this) {
            if (this.bound) {
                return;
            }

            this.bound = true;
        }

        final Intent intent = new Intent(context, ApptimizeService.class);
        // BIND_AUTO_CREATE creates the service if needed. A false return means no connection will
        // follow, so reset clears bound for a later attempt.
        if (!this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            this.reset();
        }
    }

    /**
     * Has no timeout: after binding, the caller blocks until sendRegistration counts the latch
     * down.
     */
    private void awaitBound() throws InterruptedException, RemoteException {
        this.bind();
        // A bind that failed leaves no connection to wait for
        if (!this.bound) {
            // sendWithRetry catches this, resets, and counts it as a failed attempt.
            throw new DeadObjectException();
        }
        this.connectedLatch.await();
    }

    final void sendRegistration() {
        //Passes the pid to which reports back to this process
        final Bundle data = new Bundle();
        data.putInt(strings[0], pid);

        final Message msg = Message.obtain();
        // The what codes used here: 1 event, 2 registration, 3 record, 4 register, 5 unregister, 6
        // stop.
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(data);

        boolean sent = false;
        int i = 0;
        // At most three sends. Only TransactionTooLargeException clears sent, which forces another
        // try after 30 ms; other remote errors are logged and end the loop.
        while (!sent && i < 3) {
            sent = true;
            try {
                // Needs remoteService already set; this method neither binds nor waits.
                remoteService.send(msg);
            } catch (final RemoteException e) {
                // If possible wait and retry
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    try
                    {
                        sent = false;
                        Thread.sleep(30);
                    } catch (final InterruptedException ie) {
                    }
                } else {
                    Logger.errorForcedThrowable(TAG, strings[1], e);
                }
            }
            i++;
        }
        // The sends wait for this, also when the registration failed: they then meet the error themselves
        connectedLatch.countDown();
    }

    final void noop() {
    }

    /**
     * Up to three attempts, each binding and waiting first. A dead service resets the connection,
     * so the next attempt rebinds and waits for a new registration. A too-large transaction pauses
     * 30 ms and retries. Example: two DeadObjectExceptions, then success, sends on attempt three;
     * a third failure ends the method with no further action.
     */
    final void sendWithRetry(final Message msg) {
        boolean done = false;
        int i = 0;
        while (!done && i < 3) {
            done = true;
            try {
                this.awaitBound();
                remoteService.send(msg);
            } catch (final DeadObjectException e) {
                this.reset();
                done = false;
            } catch (final RemoteException e) {
                // If possible wait and retry
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    try {
                        done = false;
                        Thread.sleep(30);
                    } catch (final InterruptedException ie) {
                    }
                }
                else {
                    Logger.errorForcedThrowable(TAG, strings[4], e);
                }
            } catch (final InterruptedException e) {
                // done stays true, so an interrupt ends the retries.
                Logger.errorForcedThrowable(TAG, strings[5], e);
            }
            i++;
        }
    }

    @Override
    public void trackEvent(final String eventName, final String appKey, final long eventTime,
                    final Object[] parameters) {
        // Checked before bundling, since the whole array is stored below with putSerializable.
        Strings.checkSerializable(parameters);
        final Bundle data = new Bundle();
        data.putString(strings[21], eventName);
        data.putString(strings[20], appKey);
        data.putLong(strings[17], eventTime);
        data.putInt(strings[19], pid);
        data.putSerializable(strings[18], parameters);

        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);

        // In local mode the message is handled synchronously on the caller's thread; otherwise it
        // is wrapped in a TrackEventTask for the executor.
        if (registry.isLocal()) {
            registry.handleTrackEvent(msg);
        } else {
            executor.submit(new TrackEventTask(this, msg));
        }
    }

    @Override
    public void trackRecord(final String recordName, final String appKey, final long eventTime,
                             final Object[] arguments)
    {
        // Mirrors trackEvent with what code 3 and its own key slots.
        Strings.checkSerializable(arguments);
        final Bundle data = new Bundle();
        data.putString(strings[13], recordName);
        data.putString(strings[12], appKey);
        data.putLong(strings[16], eventTime);
        data.putInt(strings[14], pid);
        data.putSerializable(strings[15], arguments);

        final Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);

        if (registry.isLocal()) {
            registry.handleTrackRecord(msg);
        } else {
            executor.submit(new TrackRecordTask(this, msg));
        }
    }

    @Override
    public void setCallback(final ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void register() {
        final Message msg = Message.obtain();
        msg.what = 4;
        // arg1 carries this process's pid; replyTo lets the service answer on replyMessenger.
        msg.arg1 = Process.myPid();
        msg.replyTo = replyMessenger;
        executor.submit(new RegisterTask(this, msg));
    }

    @Override
    public void unregister() {
        final Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = Process.myPid();
        executor.submit(new UnregisterTask(this, msg));
    }

    @Override
    public void stop() {
        // Repeat calls skip sending another stop message; nothing shown here clears stopped.
        if (!stopped) {
            stopped = true;
            final Message msg = Message.obtain();
            msg.what = 6;
            executor.submit(new StopTask(this, msg));
        }
    }

    /**
     * Debounces rechecks per config key. If the version in the message differs from the reloaded
     * local one, any pending recheck is cancelled and a new RecheckTask is scheduled 2000 ms out.
     * If they match, the pending one is cancelled and dropped. Example: the message says 5 and the
     * local read gives 4, so a recheck runs in two seconds unless a later message replaces it.
     */
    final void scheduleRecheck(final Message msg) {
        final Bundle data = msg.getData();
        final String configKey = data.getString(strings[2]);
        final long lastModified = data.getLong(strings[3]);
        final CacheEntry entry = this.registry.getCacheEntry(configKey);
        // Unknown key: only the key is logged and nothing is scheduled.
        if (entry == null) {
            Logger.warning(TAG, String.valueOf(configKey));
            return;
        }
        final ConfigSnapshot state = entry.getState();
        // Holding the snapshot's lock keeps reload, compare and the pendingTasks update together
        // with respect to other code locking the same snapshot.
        synchronized (state) {
            state.reload();
            final long currentModified = state.getCheckedVersion();

            if (lastModified != currentModified) {
                final Future future = pendingTasks.get(configKey);
                if (future != null) {
                    // cancel(false) does not interrupt a recheck that has already started running.
                    future.cancel(false);
                }
                pendingTasks.put(configKey, ExecutorHolder.scheduledExecutor.schedule(new RecheckTask(this, configKey, lastModified, currentModified), 2000, TimeUnit.MILLISECONDS));
            } else {
                Future future = pendingTasks.get(configKey);
                if (future != null) {
                    future.cancel(false);
                    pendingTasks.remove(configKey);
                }
            }
        }
    }

    /**
     * Compares the version the message expected for a key and its arguments with the one the local
     * cache entry reports. On a mismatch, unless the key equals strings[8], it logs the details
     * and reports a MISMATCH event through the EventBus.
     */
    final void verifyResult(final Message msg){
        Bundle data = msg.getData();
        String configKey = data.getString(strings[7]);
        final String key = data.getString(strings[9]);
        final long expected = data.getLong(strings[10]);
        final Object[] arguments = (Object[]) data.getSerializable(strings[11]);
        final CacheEntry entry = this.registry.getCacheEntry(configKey);
        if (entry == null) {
            Logger.warning(TAG, String.valueOf(configKey));
            return;
        }
        long actual = entry.lookupVersion(key, arguments);
        if (expected != actual && !strings[8].equals(key)) {
            Logger.warning(TAG, String.format(strings[6], key, configKey, Arrays.toString(arguments), expected, actual) );
            reporter.report(EventType.MISMATCH,
                               new MismatchReport(this, configKey, key, arguments, expected, actual));
        }
    }
}
