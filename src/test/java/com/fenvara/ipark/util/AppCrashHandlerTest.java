/*
 * Checks that AppCrashHandler, already the default uncaught-exception handler after test setup,
 * logs a crash through Timber with its throwable. It must then pass that same throwable on to the
 * handler that was the default when it was constructed.
 */
package com.fenvara.ipark.util;

import com.fenvara.ipark.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppCrashHandlerTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOnToThePreviousHandler() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        final List<Throwable> handedOn = new ArrayList<>();
        final List<Throwable> logged = new ArrayList<>();
        // The recording handler is made the default before AppCrashHandler is built, because the
        // handler it hands on to is the one in place when it is constructed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handedOn.add(throwable);
            }
        });
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only log calls that carry a throwable are counted, so plain messages do not
                // change the tally.
                if (t != null) {
                    logged.add(t);
                }
            }
        });
        RuntimeException crash = new RuntimeException("crash");

        new AppCrashHandler(app).uncaughtException(Thread.currentThread(), crash);

        // Exactly one entry, and the very same object, rules out the crash being logged twice or
        // wrapped.
        assertEquals(1, logged.size());
        assertSame(crash, logged.get(0));
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }
}
