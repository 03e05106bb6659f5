package com.miraro.music;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a process of its own, as on a device: the app keeps one main screen per process
 * in its singletons and ends its process on exit, so each test gets a fresh sandbox (class loader).
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final AtomicInteger processes = new AtomicInteger();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("process" + processes.incrementAndGet())
                .build();
    }
}
