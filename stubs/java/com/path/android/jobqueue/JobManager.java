// Stand-in for the Android Priority Job Queue library: runs added jobs, by priority, on its own threads.
package com.path.android.jobqueue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobManager {
    private static final int THREADS = 2;
    private final List<Job> waiting = new ArrayList<>();
    private final Map<Long, Job> running = new HashMap<>();
    // Ids go on from the clock, so an id kept from an earlier run never names a new job.
    private long lastId = System.currentTimeMillis();

    public JobManager(Context context) {
        for (int i = 0; i < THREADS; i++) {
            Thread thread = new Thread(this::consume, "JobManager-" + i);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Queues the job and returns its id. */
    public long addJob(Job job) {
        job.onAdded();
        synchronized (this) {
            job.id = ++lastId;
            int i = 0;
            while (i < waiting.size() && waiting.get(i).priority >= job.priority) {
                i++;
            }
            waiting.add(i, job);
            notifyAll();
            return job.id;
        }
    }

    /**
     * Cancels the job: a waiting one leaves the queue and gets onCancel() at once; a running one is
     * marked (isCancelled()) unless onlyIfWaiting. Returns whether the job was cancelled.
     */
    public boolean cancelJob(long id, boolean onlyIfWaiting) {
        Job job = null;
        synchronized (this) {
            for (Job w : waiting) {
                if (w.id == id) {
                    job = w;
                }
            }
            if (job == null) {
                job = running.get(id);
                if (job == null || onlyIfWaiting || job.cancelled) {
                    return false;
                }
                job.cancelled = true;
                return true;
            }
            waiting.remove(job);
            job.cancelled = true;
        }
        job.onCancel();
        return true;
    }

    /** cancelJob on another thread. */
    public void cancelJobInBackground(final long id, final boolean onlyIfWaiting) {
        new Thread(() -> cancelJob(id, onlyIfWaiting)).start();
    }

    /** Cancels every waiting and running job. */
    public void clear() {
        List<Job> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(waiting);
            waiting.clear();
            for (Job job : running.values()) {
                job.cancelled = true;
            }
        }
        for (Job job : dropped) {
            job.cancelled = true;
            job.onCancel();
        }
    }

    private void consume() {
        while (true) {
            Job job;
            synchronized (this) {
                while (waiting.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                job = waiting.remove(0);
                running.put(job.id, job);
            }
            boolean failed = false;
            try {
                job.onRun();
            } catch (Throwable t) {
                t.printStackTrace();
                failed = true;
            }
            synchronized (this) {
                running.remove(job.id);
            }
            if (failed || job.cancelled) {
                job.onCancel();
            }
        }
    }
}
