/*
 * Tests how ServiceClient instances in separate processes talk to one bound Service. Before each
 * test the Service is created and the binder from its onBind is registered with the shadow
 * Application, so bindService calls reach it in the same JVM. ShadowProcess.setPid makes each
 * client look like its own process, and the tests set the pid before each call so it comes from
 * the matching process. Client queues what it hears: EventBus reports and Service callbacks, read
 * with a five-second timeout. The After hook clears CacheEntry's static client and destroys the
 * Service.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {
    private Application app;
    private ServiceController<ApptimizeService> service;

    // What a client hears: its reports, and the Service's answers
    static class Client extends EventBus implements ServiceCallback {
        /**
         * next() returns null on timeout, so a missing message fails the equality checks instead
         * of blocking the test.
         */
        final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
        ServiceClient client;

        @Override
        void report(EventType type, Map<String, ?> data) {
            heard.add(type);
        }

        @Override
        public void onFocusResult(boolean granted) {
            heard.add(granted);
        }

        @Override
        public void onPause() {
            heard.add("paused");
        }

        Object next() throws InterruptedException {
            return heard.poll(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Owner reports version 7, which the tests expect to see as the checked version; its other
     * hooks do nothing.
     */
    static class Owner implements ConfigListener {
        public long getVersion() {
            return 7;
        }

        public void loadFromStore() {
        }

        public void flushStore() {
        }

        public void reportVersion() {
        }
    }

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        // The Service is created while the pid is 100, apart from the client pids 1 and 2 used
        // below.
        ShadowProcess.setPid(100);
        service = Robolectric.buildService(ApptimizeService.class).create();
        // Any bind to the Service's component is handed the binder that onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void stopService() {
        // CacheEntry.client is static, so it is reset here to keep one test's client from reaching
        // the next test.
        CacheEntry.client = null;
        service.destroy();
    }

    // A client in the process with this id, bound and registered
    private Client client(int pid) {
        ShadowProcess.setPid(pid);
        Client heard = new Client();
        // The Client is both the EventBus the ServiceClient reports to and its callback. Idling
        // the main looper after bind lets the connection complete before the client is returned.
        heard.client = new ServiceClient(new AppConfig(app), app, heard);
        heard.client.setCallback(heard);
        heard.client.bind();
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void aStopPausesEveryRegisteredClient() throws Exception {
        Client a = client(1);
        Client b = client(2);
        // A stop from a is expected to pause b as well as a. Each has its own queue, so the order
        // of the checks does not matter.
        a.client.stop();
        assertEquals("paused", b.next());
        assertEquals("paused", a.next());
    }

    @Test
    public void aClientsRecordIsCheckedOnTheServicesSide() throws Exception {
        Client a = client(1);
        Owner owner = new Owner();
        CacheEntry.client = a.client;
        // The logger and the entry come from builders for the same Owner, and CacheEntry.client is
        // a, so the log goes through a to the Service. The poll waits up to 50 × 100 ms, or 5 s,
        // for the entry's checked version to become 7.
        EventLogger logger = new CacheEntryBuilder(owner).setSource(null);
        // The record's key is lost with the Bundle's blank keys: the Service's side finds the unnamed entry
        CacheEntry entry = new CacheEntryBuilder(owner).build(null);
        logger.log("", "x");
        for (int i = 0; i < 50 && entry.getState().getCheckedVersion() != 7; i++) {
            Thread.sleep(100);
        }
        assertEquals(7, entry.getState().getCheckedVersion());
    }

    @Test
    public void aClientsChangeReachesTheOtherClient() throws Exception {
        Client a = client(1);
        Client b = client(2);
        CacheEntry entry = new CacheEntryBuilder(new Owner()).build(null);
        CacheEntry.client = a.client;
        // The version that the change carries is lost with the Bundle's blank keys: the other client sees a mismatch
        entry.logEvent(entry.name, 7, "", new Object[] {"x"});
        // b, the other client, is expected to get a MISMATCH report for a's change.
        assertEquals(EventType.MISMATCH, b.next());
    }

    @Test
    public void theFocusIsGrantedToOneClientAtATime() throws Exception {
        Client a = client(1);
        Client b = client(2);
        // Each register runs under its own client's pid. a takes the focus first, so b is refused
        // with false.
        ShadowProcess.setPid(1);
        a.client.register();
        assertEquals(true, a.next());
        ShadowProcess.setPid(2);
        b.client.register();
        assertEquals(false, b.next());

        ShadowProcess.setPid(1);
        a.client.unregister();
        ShadowProcess.setPid(2);
        Object granted = false;
        // After a unregisters, b tries up to 20 times, each waiting up to 5 s, until it is
        // granted. A null from a timeout also ends the loop and then fails the check.
        for (int i = 0; i < 20 && Boolean.FALSE.equals(granted); i++) {
            b.client.register();
            granted = b.next();
        }
        assertEquals(true, granted);
    }

    @Test
    public void aFailedBindDoesNotHoldTheClientsMessages() throws Exception {
        final CountDownLatch binds = new CountDownLatch(2);
        // This context refuses every bind and counts the attempts. Two registers reaching two
        // binds show that the first failure did not leave the second waiting.
        ContextWrapper unbindable = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                binds.countDown();
                return false;
            }
        };
        ServiceClient client = new ServiceClient(new AppConfig(app), unbindable, new EventBus());
        client.register();
        client.register();
        assertTrue(binds.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedRegistrationDoesNotHoldTheClientsMessages() throws Exception {
        final CountDownLatch sends = new CountDownLatch(2);
        // A proxy binder whose transact always throws RemoteException and counts the sends; its
        // other calls return null.
        final IBinder refusing = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws RemoteException {
                        if (method.getName().equals("transact")) {
                            sends.countDown();
                            throw new RemoteException();
                        }
                        return null;
                    }
                });
        ContextWrapper connecting = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                // The connection is reported before bindService returns, handing over the refusing
                // binder.
                conn.onServiceConnected(new ComponentName(app, ApptimizeService.class), refusing);
                return true;
            }
        };
        ServiceClient client = new ServiceClient(new AppConfig(app), connecting, new EventBus());
        client.register();
        // the registration's send fails, then the message's own send is tried
        assertTrue(sends.await(5, TimeUnit.SECONDS));
    }
}
