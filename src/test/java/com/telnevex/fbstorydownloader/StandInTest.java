package com.telnevex.fbstorydownloader;

import org.junit.AfterClass;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import facebook.StandInServer;

/** Runs the Facebook stand-in server on a copy of stubs/data and points the app at it. */
public abstract class StandInTest {
    public static final String COOKIE = "c_user=100000000000001; xs=sample-xs-secret";
    protected static StandInServer server;
    protected static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        Path from = Paths.get("stubs/data");
        data = Files.createTempDirectory("fbdata").toFile();
        try (var paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = StandInServer.start(data, 0);
        System.setProperty("fb.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A new default EventBus for each test: Robolectric clears the main looper between tests, and a
     * main-thread delivery left queued there would stop the old bus from delivering again.
     */
    @Before
    public void newEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void logIn() {
        Pref.write("cookie", COOKIE);
        Pref.setFbLogin(true);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
