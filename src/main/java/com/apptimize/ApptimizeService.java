package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's Service, which the SDK's processes bind to keep their state in step.
 */
public class ApptimizeService extends Service {
    private CacheSyncMessenger sync;

    @Override
    public void onCreate() {
        super.onCreate();
        sync = new CacheSyncMessenger(new AppConfig(this), this, new EventBus());
        // Published statically for this process. It is cleared in onDestroy so a dead messenger is
        // not reached.
        AppConfig.service = sync;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so sync is always set here.
        return sync.getMessenger().getBinder();
    }

    @Override
    public void onDestroy() {
        AppConfig.service = null;
        super.onDestroy();
    }
}
