/*
 * Serializes SDK work onto one worker thread and hands work that must run on the main thread to
 * the Android Looper. A single lazily created instance records, under the static lock, which
 * thread owns the right to run serialized work and how deeply it has re-entered. The worker runs
 * posted requests in drainQueue, while direct calls run on the caller once it gains ownership.
 * Deferred tasks run on the main thread when ownership is fully released or a posted request
 * finishes. Because off-main callers block until the looper runs their work, the looper thread
 * drains that work itself whenever it would otherwise wait.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TaskScheduler {

    private static final String tag = TaskScheduler.class.getSimpleName();

    public static SchedulerMode mode = SchedulerMode.DEBUG;

    public static void setDebugMode(final boolean debug) {

        TaskScheduler.mode = debug ? SchedulerMode.DEBUG : SchedulerMode.STANDARD;
    }

    //----------- Client Interface -----------------------------------

    /**
     * Runs the task while holding scheduler ownership on the calling thread,
     * or on the main thread when the mode is {@code MAIN}.
     *
     * @param runnable code to run.
     */
    public static void dispatch(final Flags runnable) {

        // Outside MAIN mode, the task runs under ownership on the calling thread; whether it then
        // also runs on the main thread depends on Apptimize.flowFlag.
        if (SchedulerMode.MAIN != TaskScheduler.mode) {

            TaskScheduler.runSerialized(runnable);

            if (!Apptimize.flowFlag)return;
        }

        TaskScheduler.runOnMain(runnable);
    }

    public static long getWorkerThreadId() {

        return TaskScheduler.getInstance().readWorkerThreadId();
    }

    public static void post(final Flags runnable) {

        TaskScheduler.postAndWait(runnable, 0);
    }

    public static void postAndWait(final Flags task, final int timeout) {

        TaskScheduler.getInstance().enqueueAndWait(task, timeout);
    }

    public static void runSerialized(final Flags runnable) {

        TaskScheduler.getInstance().runWithOwnership(runnable);
    }

    public static void enqueueDeferred(final Flags runnable) {

        TaskScheduler.getInstance().addDeferred(runnable);
    }

    public static void runOnMain(final Flags runnable) {

        TaskScheduler.getInstance().runOnThread(runnable);
    }

    //---------- Instance members ------------------------------------------------

    private static TaskScheduler instance;

    private static final Object lock = new Object();

    static TaskScheduler getInstance() {

        // Creation and worker start both happen under the lock, so a concurrent caller blocks
        // until the worker has signalled its latch.
        synchronized(TaskScheduler.lock) {

            if(TaskScheduler.instance == null) {

                TaskScheduler.instance = new TaskScheduler();

                TaskScheduler.instance.startWorkerThread();
            }
        }

        return TaskScheduler.instance;
    }

    //---- infrastructure ------------------------------------------------------------------------

    private Looper looper;

    private Long ownerThreadId = null;

    private int nestingDepth = 0;

    Long workerThreadId = null;

    boolean running = false;

    private long looperThreadId;

    private final Queue<QueuedTask> runnableQueue = new ConcurrentLinkedQueue<QueuedTask>();

    private HandlerThread handlerThread;

    private final Queue<Flags> deferredQueue = new ConcurrentLinkedQueue<Flags>();

    private final Queue<PendingRequest> pendingRequests = new ConcurrentLinkedQueue<PendingRequest>();

    private TaskScheduler() {
        this.looper = Looper.getMainLooper();

        // Without a main looper, a HandlerThread started here provides the looper that main-thread
        // work is sent to.
        if (this.looper == null) {
            this.handlerThread = new HandlerThread(logMessages[0]);
            this.handlerThread.start();
            this.looper = this.handlerThread.getLooper();
        }


        // Kept so the blocking methods can tell when the caller is the looper thread, which must
        // keep running queued main-thread work instead of only waiting.
        this.looperThreadId = this.looper.getThread().getId();
    }

    private long readWorkerThreadId() {
        return this.workerThreadId;
    }

    //---- the worker as the SDK's storage (SdkContext.getStorage) --------------------------------

    // Waits until the tasks posted so far have run
    void sync() {
        // An empty task is enough: a non-worker caller gains ownership only when nobody owns it
        // and no request is pending; on the worker thread itself, it returns at once.
        runWithOwnership(new Flags() {
            @Override
            public void run() {
            }
        });
    }

    // Whether this process keeps the store; a single process always does
    boolean isEnabled() {
        return true;
    }

    boolean isCurrentThread() {
        return Thread.currentThread().getId() == readWorkerThreadId();
    }

    void checkThread() {
        if (!isCurrentThread()) {
            Logger.warning(tag, Thread.currentThread().getName());
        }
    }

    private void startWorkerThread() {

        // getInstance does not return until WorkerLoop counts this latch down; an interrupt is
        // logged and simply ends the wait.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final Thread thread = new Thread(new WorkerLoop(this, countDownLatch));

        thread.setName(tag);

        thread.setPriority(9);

        thread.start();

        try {

            countDownLatch.await();

        } catch (final InterruptedException e) {
            Logger.errorForced(tag, logMessages[2] + e);
        }
    }

    final void drainQueue() {

        while (true == this.running) {

            try {

                PendingRequest taskItem = null;

                synchronized(TaskScheduler.lock) {

                    // The worker takes the next request when nobody owns the scheduler or it
                    // already does, and then owns it at depth one for that request.
                    if (!this.pendingRequests.isEmpty() && (this.ownerThreadId == null || this.ownerThreadId.longValue() == this.workerThreadId.longValue())) {

                        this.ownerThreadId = this.workerThreadId;

                        this.nestingDepth = 1;

                        taskItem = this.pendingRequests.poll();

                    }else if (this.pendingRequests.isEmpty() && this.ownerThreadId != null && this.ownerThreadId.longValue() == this.workerThreadId.longValue()) {

                        // The queue is empty and the worker still owns: it releases ownership and
                        // wakes threads blocked on the lock, including a poster waiting for its
                        // done flag.
                        this.ownerThreadId = null;

                        this.nestingDepth = 0;

                        TaskScheduler.lock.notifyAll();

                        if (Apptimize.flowFlag)TaskScheduler.lock.wait();

                    }else TaskScheduler.lock.wait();
                }

                try {

                    if (taskItem != null) {

                        ExecutorFactory.execute(TaskScheduler.tag, taskItem.task);

                        taskItem.done = true;

                        // Deferred tasks queued during the request run on the main thread while
                        // the worker still owns, before the next request is taken.
                        this.drainDeferredQueue();
                    }

                } catch (final Exception t) {

                    throw t;
                }

            } catch(final Exception t) {

                // A failing task is logged and the loop moves on to the next request, unless
                // Apptimize.flowFlag ends the loop.
                Logger.errorForcedThrowable(TaskScheduler.tag, logMessages[3], t);

                if (Apptimize.flowFlag)break;
            }
        }
    }

    private void enqueueAndWait(final Flags runnable, int timeout) {

        final PendingRequest postRequest = new PendingRequest(this, runnable);

        synchronized(TaskScheduler.lock) {

            this.pendingRequests.add(postRequest);

            TaskScheduler.lock.notifyAll();
        }

        // only the looper thread waits, helping to run queued main-thread work meanwhile
        if (timeout > 0 && Thread.currentThread().getId() == looperThreadId) {

            // The timeout counts tasks run here, not time: with a timeout of 2, one wake that runs
            // two main-thread tasks ends the wait even if the request is not done. Wakes that run
            // no tasks leave it at 2.
            while (timeout > 0 && !postRequest.done) {

                synchronized(TaskScheduler.lock) {

                    // Waits only when there is neither a result nor main-thread work to run; a
                    // worker task blocked in runOnMain could otherwise never finish.
                    if (!postRequest.done && this.runnableQueue.isEmpty()) {

                        try {

                            TaskScheduler.lock.wait();

                        } catch (final InterruptedException e) { }
                    }
                }

                timeout -= this.runPendingTasks();

                if (Apptimize.flowFlag)break;
            }

        }
    }

    private void runWithOwnership(Flags runnable) {

        boolean acquired = false;

        final long callerId = Thread.currentThread().getId();

        while (runnable != null) {

            try {

                synchronized(TaskScheduler.lock) {

                    // Ownership is granted to the worker at any time, to any thread when nobody
                    // owns and no request is pending, and again to the current owner, which raises
                    // the depth.
                    if (callerId == this.workerThreadId.longValue() || (this.ownerThreadId == null && this.pendingRequests.isEmpty()) || (this.ownerThreadId != null && this.ownerThreadId.longValue() == callerId)) {

                        this.ownerThreadId = callerId;

                        this.nestingDepth++;

                        acquired = true;
                    }
                }

                if (callerId == this.looperThreadId) {

                    // The looper thread runs queued main-thread work on every pass, so an owner
                    // waiting on the main thread can finish and release.
                    this.runPendingTasks();
                }

                if (acquired) {

                    try {

                        if (ConsoleLog.monitor != null)ConsoleLog.monitor.onSerializedRun(runnable);

                        runnable.run();

                        runnable = null;

                    } catch (Throwable e) {

                        if (ConsoleLog.monitor != null)ConsoleLog.monitor.onRunFinished();

                        throw e;

                    }

                    if (ConsoleLog.monitor != null)ConsoleLog.monitor.onRunFinished();

                }else{

                    synchronized(TaskScheduler.lock) {

                        // Waits only while another thread owns; when nobody owns but requests are
                        // pending, it re-checks at once. The looper thread skips the wait while
                        // main-thread work is queued.
                        if (this.ownerThreadId != null && this.ownerThreadId.longValue() != callerId && (this.looperThreadId != callerId || this.runnableQueue.isEmpty())) {

                            try {

                                TaskScheduler.lock.wait();

                            } catch (final InterruptedException e) { }

                        }
                    }
                }
            } catch (Throwable e) {

                throw e;
            } finally {

                if (acquired) {

                    boolean released = false;

                    try {

                        synchronized(TaskScheduler.lock) {

                            // Only the outermost release, with depth back at zero, drains deferred
                            // work and frees ownership. For example, a nested runSerialized inside
                            // a worker request goes from 2 back to 1 and leaves the worker owning.
                            if (--this.nestingDepth == 0) {
                                released = true;
                            }
                        }

                        if (released) {
                            // Deferred work runs while this thread still owns, so no other
                            // serialized task starts in between.
                            drainDeferredQueue();
                        }
                    } finally {

                        if (released) {

                            synchronized(TaskScheduler.lock) {

                                // Cleared in a finally block, so ownership is freed even if a
                                // deferred task throws.
                                this.ownerThreadId = null;

                                TaskScheduler.lock.notifyAll();
                            }
                        }
                    }
                }
            }

            if (Apptimize.flowFlag)
                return;
        }

    }

    /**
     * Runs queued main-thread tasks until the queue is empty, including any added meanwhile, and
     * returns how many ran; enqueueAndWait subtracts that count from its timeout.
     */
    final int runPendingTasks() {

        int counter = 0;

        QueuedTask item = null;

        do{

            synchronized(TaskScheduler.lock) {

                if (this.runnableQueue.isEmpty() ) {

                    item = null;

                }else{

                    item = this.runnableQueue.poll();
                }
            }

            if (item != null) {

                ++counter;

                try {

                    ExecutorFactory.execute(TaskScheduler.tag, item.task);
                }
                finally {

                    // Done is set and notified under the item's own monitor, even when the task
                    // throws, matching the check-then-wait in runOnThread so that wake-up cannot
                    // be lost.
                    synchronized(item) {

                        item.done = true;

                        item.notify();
                    }
                }
            }
        } while (item != null);

        return counter;
    }

    private void drainDeferredQueue() {

        Flags deferred;

        do{

            synchronized(TaskScheduler.lock) {

                deferred = this.deferredQueue.poll();

            }

            if (deferred != null) {
                // Each deferred task runs on the main thread, and the drain blocks until it
                // finishes; tasks deferred meanwhile are picked up before the loop ends.
                this.runOnThread(deferred);
            }
        } while (deferred != null);
    }

    private void runOnThread(final Flags runnable) {

        try {

            // Already on the main thread, the task runs inline, because queueing and waiting here
            // would block the very thread that must run it.
            if (DeviceUtils.isMainThread()) {

                try {

                    if (ConsoleLog.monitor != null)ConsoleLog.monitor.onMainThreadRun(runnable);

                    runnable.run();

                } catch (Throwable e) {

                    if (ConsoleLog.monitor != null)ConsoleLog.monitor.onRunFinished();

                    throw e;

                }

                if (ConsoleLog.monitor != null)ConsoleLog.monitor.onRunFinished();

            }else {
                final QueuedTask runnableItem = new QueuedTask(runnable);

                synchronized(TaskScheduler.lock) {

                    this.runnableQueue.add(runnableItem);

                    // Wakes a looper thread blocked in enqueueAndWait or runWithOwnership, so it
                    // can run this item itself.
                    TaskScheduler.lock.notifyAll();
                }

                final Handler handler = new Handler(this.looper);

                // The shared postRunnable is also posted, for when the looper thread is not
                // blocked inside this class.
                handler.post(this.postRunnable);

                synchronized(runnableItem) {

                    try {

                        // Checked under the item's monitor, so a task that has already finished
                        // skips the wait.
                        if (!runnableItem.done) {

                            runnableItem.wait();
                        }

                    } catch (final InterruptedException e) {

                        // An interrupt ends the wait with a log entry, possibly before the task
                        // has run.
                        Logger.errorRemoteThrowable(TaskScheduler.tag, logMessages[1], e);
                    }
                }
            }
        } catch (Throwable e) {

            throw e;

        }


    }

    private Flags postRunnable = new MainThreadDrain(this);

    private void addDeferred(final Flags runnable) {

        synchronized(TaskScheduler.lock) {

            // Only queued here; it runs on the main thread at the next full release of ownership
            // or after the worker's next request.
            this.deferredQueue.add(runnable);

            TaskScheduler.lock.notifyAll();
        }

    }

    private static final String logMessages[];

    static {
        final String[] encoded = { "", "", "", "" };
        logMessages = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            logMessages[i] = decode(encoded[i]);
        }
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
