package com.miraro.music;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (see README): boots the app from its launcher and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        android.app.Activity main = AppHost.startFromLauncher();
        File png = new File("target/start.png");
        AppHost.screenshot(main, png);
        System.out.println("Started " + main.getClass().getName() + ", screen written to " + png.getAbsolutePath());
    }
}
