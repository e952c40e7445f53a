// Stand-in for the Android Priority Job Queue library: a unit of background work run by JobManager.
package com.path.android.jobqueue;

public abstract class Job {
    final int priority;
    long id;
    volatile boolean cancelled;

    protected Job(Params params) {
        priority = params.priority;
    }

    /** Called on the adding thread before the job is queued. */
    public abstract void onAdded();

    /** The work, on a JobManager thread; a throw drops the job. */
    public abstract void onRun() throws Throwable;

    /** Called once when the job is dropped: cancelled while waiting, or after onRun when it was cancelled or threw. */
    protected abstract void onCancel();

    /** True once the job was cancelled; a running job polls this and stops early. */
    public final boolean isCancelled() {
        return cancelled;
    }
}
