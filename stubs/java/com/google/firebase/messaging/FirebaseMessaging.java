// Stand-in for Firebase Cloud Messaging: topic subscriptions are only recorded, in SUBSCRIBED_TOPICS.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    /** The topics this install is subscribed to. */
    public static final Set<String> SUBSCRIBED_TOPICS = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        SUBSCRIBED_TOPICS.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        SUBSCRIBED_TOPICS.remove(topic);
        return Tasks.forResult(null);
    }
}
