// Stand-in for the online music SDK: a unit of background work; onPostRun runs on the main thread.
package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class Job {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected abstract void run();

    /** Runs on the main thread once run() has returned. */
    protected void onPostRun() {
    }

    /** Milliseconds the job may take before onTimeOut; 0 for no limit. */
    public int getMaxTime() {
        return 0;
    }

    /** Runs on the main thread when the job took longer than getMaxTime(); it is then interrupted. */
    public void onTimeOut() {
    }

    static void submit(ExecutorService pool, final Job job) {
        final Future<?> future = pool.submit(new Runnable() {
            @Override
            public void run() {
                job.run();
                if (!Thread.currentThread().isInterrupted()) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            job.onPostRun();
                        }
                    });
                }
            }
        });
        if (job.getMaxTime() > 0) {
            sMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone() && future.cancel(true)) {
                        job.onTimeOut();
                    }
                }
            }, job.getMaxTime());
        }
    }
}
