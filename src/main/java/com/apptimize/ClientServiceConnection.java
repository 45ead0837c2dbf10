package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The connection of a ServiceClient to the Service: once bound, the client registers; when lost, it binds anew.
 */
class ClientServiceConnection implements ServiceConnection {
    final ServiceClient outer;

    ClientServiceConnection(ServiceClient outer) {
        this.outer = outer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A connection without a binder has no Service to register with (a test host's default binding)
        if (service == null) {
            return;
        }
        // The messenger is set before registration, which goes out after it.
        outer.remoteService = new Messenger(service);
        outer.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the Service clears the client's state before it binds again.
        outer.reset();
    }
}
