package alo360.vn.housebooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/** Base of the screen tests: starts the API stand-in once per test run on the proxy port, and drives the screens. */
@RunWith(RobolectricTestRunner.class)
abstract class StandIn {
    private static boolean started;

    @BeforeClass
    public static synchronized void start() throws Exception {
        if (!started) {
            try {
                ApiStandIn.start(Integer.getInteger("http.proxyPort"), Paths.get("stubs/server/standin/seed.tsv"));
            } catch (BindException startedByAnotherClassLoaderOfThisRun) {
                // the stand-in is already listening
            }
            started = true;
        }
    }

    /** Runs the main looper until the condition holds: replies come from real background threads. */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the request's progress dialog has closed. */
    static void awaitReply() {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** The message of the notice on top, or null. */
    static String notice() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Starts a screen with string extras given as name, value pairs, and waits for its first reply. */
    static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget what earlier steps started
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        awaitReply();
        return activity;
    }

    /** Logs in through the real LoginActivity, which saves the user as the app does. */
    static LoginActivity login(String code, String password) {
        LoginActivity a = launch(LoginActivity.class);
        type(a, R.id.edtTaiKhoan, code);
        type(a, R.id.edtMatKhau, password);
        a.findViewById(R.id.btnDangNhap).performClick();
        awaitReply();
        return a;
    }

    static void type(Object root, int id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    static void click(Object root, int id) {
        assertTrue(find(root, id).performClick());
    }

    static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static boolean shown(Object root, int id) {
        return find(root, id).getVisibility() == View.VISIBLE;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static Class<?> started(Activity a) {
        Intent next = next(a);
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    static void assertStarted(Class<?> expected, Activity a) {
        assertEquals(expected, started(a));
    }
}
