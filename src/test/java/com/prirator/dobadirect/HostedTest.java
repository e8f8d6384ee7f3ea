package com.prirator.dobadirect;

import com.facebook.soloader.SoLoader;
import com.prirator.stubs.CollectorServer;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The host's part for tests that run the app under Robolectric: SoLoader in test mode (the JVM
 * has no Android native libraries) and the agent's collector stand-in, which the app reaches
 * through its setting ixnodorDomain. Runs before the app's Application is created.
 */
public abstract class HostedTest {
    protected static CollectorServer collector;
    /** When the process's first app was created (and so the agent started). */
    protected static long appCreated;

    @BeforeClass
    public static void host() throws Exception {
        SoLoader.setInTestMode();
        if (collector == null) {
            collector = new CollectorServer();
            collector.start();
            System.setProperty("ixnodorDomain", collector.url());
        }
    }

    @Before
    public void appCreated() {
        if (appCreated == 0) {
            appCreated = System.currentTimeMillis();
        }
    }
}
