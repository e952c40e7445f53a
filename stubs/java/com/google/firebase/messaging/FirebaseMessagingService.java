// Stand-in for Firebase Cloud Messaging: the service that push messages are handed to. Nothing
// delivers them here; a host or test calls onMessageReceived with a RemoteMessage itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
