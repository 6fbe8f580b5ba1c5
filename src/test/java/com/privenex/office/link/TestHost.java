/*
 * Drives a test's side of Android: main-looper idling, services the app starts, and blocking calls
 * made from a separate caller thread. sServices keeps one ServiceController per service class
 * name, so repeated starts reach the same instance. stopped relies on that instance. call runs a
 * request on its own thread and loops, starting services, handing on new activities and idling the
 * looper whenever the caller waits. It fails after 60 seconds.
 */
package com.privenex.office.link;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host for tests: lets the main looper run what other threads post to it, and runs the
 * services that the app starts, one instance a service class as Android keeps it.
 */
public class TestHost {

    /**
     * The key is the service's class name; an entry from an earlier test's Application is replaced
     * in runStartedServices.
     */
    private static final HashMap<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // The looper is idled once more after the condition holds, so even a condition that is
        // true at once runs pending main-looper work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // An interruption is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs a call that blocks until a service replies (as WebStorageData's requests do) on a caller
     * thread of its own, while this thread runs each service started and delivers the replies once
     * the caller waits for them.
     */
    public static <T> T call(Callable<T> request) throws Exception {
        return call(request, null);
    }

    /** The same, handing each activity that the services start (a sign-in screen) to onActivity. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Callable<T> request, Consumer<Activity> onActivity) throws Exception {
        FutureTask<T> task = new FutureTask<>(request);
        Thread caller = new Thread(task, "caller");
        caller.start();
        long deadline = System.currentTimeMillis() + 60000;
        // The loop polls every 2 ms; if the caller is still busy after 60 seconds, it is
        // interrupted and the test fails.
        while (!task.isDone()) {
            if (System.currentTimeMillis() > deadline) {
                caller.interrupt();
                fail("the request got no reply");
            }
            runStartedServices();
            Intent screen = onActivity == null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (screen != null) {
                // The pause gives the service time to start waiting for the screen's answer before
                // the activity is built and handed on.
                Thread.sleep(50); // the service waits for the screen's answer
                onActivity.accept(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(screen.getComponent().getClassName()), screen).setup().get());
            }
            // The main looper is idled only while the caller blocks, so replies are delivered only
            // once it waits for them.
            if (caller.getState() == Thread.State.WAITING || caller.getState() == Thread.State.TIMED_WAITING) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            sleep();
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            // The caller's own exception is rethrown in place of the ExecutionException wrapper.
            throw (Exception) e.getCause();
        }
    }

    /** A request of the storage service cls, as WebStorageData names it. */
    public static Intent request(Class<? extends Service> cls, int request) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("com.obtavex.g.webstorage.REQUEST", request);
    }

    /** Whether the service cls, as run here, has stopped itself. */
    public static boolean stopped(Class<? extends Service> cls) {
        // The service must already have been run through runStartedServices; otherwise there is no
        // controller for the class.
        return shadowOf(sServices.get(cls.getName()).get()).isStoppedBySelf();
    }

    /** Runs what the app has started so far: services get their command. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Every intent started so far is drained in order, including any that the services started
        // along the way.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = sServices.get(name);
            // A new controller is built when there is none yet or when the cached one belongs to
            // another Application, as it does after a new test starts.
            if (controller == null || controller.get().getApplication() != app) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                sServices.put(name, controller);
            }
            // Each start passes flags 0 and start id 1.
            controller.withIntent(started).startCommand(0, 1);
        }
    }
}
