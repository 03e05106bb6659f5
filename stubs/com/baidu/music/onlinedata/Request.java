// Stand-in for the online music SDK: runs a catalogue look-up off the main thread and hands its result to a listener on the main thread.
package com.baidu.music.onlinedata;

import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import java.util.function.Consumer;
import java.util.function.Supplier;

final class Request {

    static <T> void submit(final Supplier<T> load, final Consumer<T> deliver) {
        DataRequestThreadPool.submit(new Job() {
            T mResult;

            @Override
            protected void run() {
                mResult = load.get();
            }

            @Override
            protected void onPostRun() {
                deliver.accept(mResult);
            }
        });
    }
}
