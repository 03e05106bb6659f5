// Stand-in for the online music SDK: background threads for image loading.
package com.baidu.music.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageThreadPool {

    private static final ExecutorService sPool = Executors.newFixedThreadPool(2);

    public static void submits(Job job) {
        Job.submit(sPool, job);
    }
}
