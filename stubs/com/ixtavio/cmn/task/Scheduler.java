// Stand-in for the maker's task scheduler: runs a task on a background thread unless a run is
// under way (started less than timeout ms ago, not called back) or the last one ended less than interval ms ago.
package com.ixtavio.cmn.task;

public class Scheduler {
    public interface Task {
        void run(Callback action);
    }

    public interface Callback {
        void onComplete();
    }

    private final Task task;
    private final int interval;
    private final int timeout;
    private boolean running;
    private long startTime;
    private long completeTime = -1;

    public Scheduler(Task task, int interval, int timeout) {
        this.task = task;
        this.interval = interval;
        this.timeout = timeout;
    }

    public synchronized void execute() {
        long now = System.currentTimeMillis();
        if ((running && now - startTime < timeout) || (completeTime >= 0 && now - completeTime < interval)) {
            return;
        }
        running = true;
        startTime = now;
        new Thread(() -> task.run(() -> {
            synchronized (Scheduler.this) {
                running = false;
                completeTime = System.currentTimeMillis();
            }
        })).start();
    }
}
