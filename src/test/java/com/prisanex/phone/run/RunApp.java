package com.prisanex.phone.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main(): runs AppTour under Robolectric outside `mvn test`, then exits. */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(AppTour.class);
        for (Failure f : r.getFailures()) { System.err.println(f); System.err.println(f.getTrace()); }
        System.out.println("RunApp: " + r.getRunCount() + " run, " + r.getFailureCount() + " failed, " + r.getRunTime() + " ms");
        // Exit explicitly: Robolectric leaves non-daemon threads behind, and exec:java would wait for them forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
