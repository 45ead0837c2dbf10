package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * The SDK manager's start on its own thread: once the manager exists, it checks the endpoints and downloads the
 * configuration (StartupConfigCallback takes it); when no endpoint answers, the periodic sync takes over at once.
 * The hash of the URLs and the key names where the configuration came from.
 */
class StartupTask implements Runnable {
    final List<String> urls;
    final NetworkClient networkClient;
    final String urlsHash;

    StartupTask(List<String> urls, NetworkClient networkClient, String key) {
        this.urls = urls;
        this.networkClient = networkClient;
        // The key goes in as a one-item list beside two empty lists, so the hash covers both the
        // URLs and the key.
        this.urlsHash = Strings.hashLists(urls, Collections.singletonList(key), Collections.<String>emptyList(),
                Collections.<String>emptyList());
    }

    @Override
    public void run() {
        // the start creates the manager while it holds the class's lock, so this waits for it
        SdkManager manager = SdkManager.getInstance();
        // No manager, or no endpoint that answers: shut down with false and download nothing.
        if (manager == null || !manager.checkTargets()) {
            SdkManager.callShutdown(false);
            return;
        }
        ApiClient client = networkClient.apiClient;
        client.send(new JsonResponseParser(client, DeviceId.get(), null), new StartupConfigCallback(this));
    }
}
