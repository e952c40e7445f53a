// Stand-in for the Android Priority Job Queue library: the settings a Job is built with.
package com.path.android.jobqueue;

public class Params {
    final int priority;

    /** A job of higher priority leaves the queue first. */
    public Params(int priority) {
        this.priority = priority;
    }
}
