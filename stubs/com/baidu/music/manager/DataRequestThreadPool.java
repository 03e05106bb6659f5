// Stand-in for the online music SDK: background threads for data requests.
package com.baidu.music.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataRequestThreadPool {

    private static final ExecutorService sPool = Executors.newFixedThreadPool(3);

    public static void submit(Job job) {
        Job.submit(sPool, job);
    }
}
