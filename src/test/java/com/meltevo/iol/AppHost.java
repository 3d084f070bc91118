package com.meltevo.iol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import cms.CmsServer;
import com.meltevo.iol.activities.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the CMS server replacement, started with the sample data
 * in stubs/data on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected CmsServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void startServer(int pageSize) throws Exception {
        // The page size is passed to the server. Tests use 2 or 4 so that publications span
        // several pages.
        server = CmsServer.load(new File("stubs/data"), pageSize);
        // Must be set before startApp so the app under test reaches this server.
        System.setProperty("iol.server", server.start());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected MainActivity startApp() {
        // setup runs create, start and resume, so the first News section is already requested on
        // return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Taps a section's button and runs the switch at once, before any download answers. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(int button) {
        activity.findViewById(button).performClick();
        // Without this, the commit is still pending and findFragmentById returns the previous
        // section.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected View progress() {
        return activity.findViewById(R.id.progress);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about 10 s. Each round idles the main looper so posted
        // results get delivered; the assert fails the test on timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Holds every download from now on until drain runs it, so a test can act while one is under way. */
    protected static PausedExecutorService holdDownloads() {
        PausedExecutorService executor = new PausedExecutorService();
        // Only AsyncTask work goes through this executor, and the override stays for the rest of
        // the test.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return executor;
    }

    protected static void drain(PausedExecutorService executor) {
        // Running a task can queue another, such as the next page, so loop until none are left.
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    protected void waitLoaded() {
        waitFor(() -> progress().getVisibility() == View.GONE);
    }
}
