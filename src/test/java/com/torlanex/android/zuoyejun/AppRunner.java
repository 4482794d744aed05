/*
 * Drives the app under Robolectric as the device and system would. ServedTest starts a per-test
 * server and points Urls at it; startAndSignIn, next and click move through screens; idle and
 * waitFor repeatedly call step, which runs the main looper and every service the app started,
 * until time has passed, the app's OkHttp calls have settled, or a condition holds. visibleTexts
 * and screenshot read back what a screen shows.
 */
package com.torlanex.android.zuoyejun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.shev.LaunchActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Server;

/**
 * Does the host's part for the app under Robolectric: points it at a server, runs the services it
 * starts, starts the activities it asks for, and lets the main looper run while network answers
 * arrive.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** A test against the server replacement: started on a free port with the app pointed at it before each test, stopped after. */
    public abstract static class ServedTest {

        protected Server server;

        @Before
        public void startServer() throws Exception {
            // pointAt runs before the test body, so every address the app builds from Urls goes to
            // this server.
            server = Server.start(0, null);
            pointAt(server.baseUrl());
        }

        /** Lets the calls that the app started answer while this test's environment stands, then stops the server. */
        @After
        public void stopServer() throws Exception {
            // idle(0) steps at least once and goes on until the app's calls have settled, at most
            // 10 s, so no answer is still on its way when the server stops.
            idle(0);
            server.stop();
        }

        /**
         * Starts the screen the app asked for last while the server holds its answers back, as a
         * phone's network would until the screen is up (ClassInfoActivity's tab listener, run by its
         * chat-member answer, needs the options menu that only a shown screen has).
         */
        protected Activity nextWhileAnswersWait() throws Exception {
            // The lock is held only while next builds the screen through setup; the held answers
            // go out once it returns.
            synchronized (server.store()) {
                return next();
            }
        }
    }

    /** Points the app at the server whose base address is given (http://127.0.0.1:PORT/shev). */
    public static void pointAt(String base) {
        Urls.defaultUrl = base;
        Urls.refreshUrls(base);
        Urls.appUpdateInfo = base.substring(0, base.lastIndexOf('/')) + "/android/update/update.json";
        Urls.createUser = base + "/user/createUser";
        // Copied after refreshUrls, so it takes uploadResource as that call left it.
        Urls.testUpload = Urls.uploadResource;
    }

    /**
     * The start as a user goes through it: LaunchActivity (the guide on a first start, left by its
     * last page's start button), then LoginActivity with the user name and password typed in and
     * the login button tapped; gives the screen reached after it (MainActivity on success), or the
     * login screen when no other screen opens.
     */
    public static Activity startAndSignIn(String userName, String password) throws Exception {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(300);
        ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
        // The guide is only checked for, since a later start may go without it; its start button
        // is clicked on the last page, where it shows, because click only finds shown views.
        if (guide != null && guide.getAdapter() != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            idle(300);
            click(screen, R.id.btn_start_app);
        }
        // Builds the screen LaunchActivity asked for, the login screen.
        final Activity login = next();
        ((EditText) login.findViewById(R.id.input_username)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        click(login, R.id.btn_login);
        final Activity[] reached = new Activity[1];
        // next is polled rather than taken once, because the screen after the login is only asked
        // for when the server's answers have run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                reached[0] = next();
                return reached[0] != null;
            }
        });
        if (reached[0] != null) {
            // A second of idling lets the reached screen's own start-up requests answer before the
            // caller looks at it.
            idle(1000);
        }
        return reached[0] != null ? reached[0] : login;
    }

    /** Runs the main looper and the started services until the condition holds, for 10 s at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Returns false after 10 s instead of throwing, leaving the verdict to the caller; each
        // round is a step and then a check, about 20 ms apart plus the step's own time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Runs the main looper and the started services for the given time, and on until the app's
     * network calls have answered and their answers have run (10 s more at most).
     */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long last = end + 10000;
        // At least one step runs even for 0 ms. && binds tighter than ||, so the loop goes on
        // until end, and after it only while something is unsettled and before last; idle(300)
        // with a call still running at 300 ms keeps stepping until it settles or 10.3 s have
        // passed.
        do {
            step();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end || !settled() && System.currentTimeMillis() < last);
    }

    /**
     * No network call under way, then no answer waiting on the main looper (a call posts its
     * answer before it counts as finished) and no started service waiting to run.
     */
    private static boolean settled() {
        return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null;
    }

    private static void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Drains every started service, including ones a service starts while running; each is
        // built from its intent's class and given one startCommand with flags 0 and start id 1.
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        }
        // The second idle runs what the services posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked for last, as the system would, or gives null. */
    public static Activity next() throws Exception {
        // Taking the intent removes it from Robolectric's record, so each started activity is
        // built at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent must name its component; the class loaded by that name is set up through
        // resume, as the system would.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Clicks the view with the given id that is shown on the screen, as a tap would. */
    public static void click(Activity activity, int id) {
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            // Names the id's resource entry in the failure, so a failing test shows which view it
            // missed.
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }

    /** The shown view with the given id at or below the given view, or null. */
    public static View shown(View view, int id) {
        // A hidden view ends the search of its whole subtree; isShown is also false when an
        // ancestor is hidden.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in order: the first shown match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews (buttons and inputs too) that are shown on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field gives its hint instead, so empty inputs still appear in the list.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (shows the screen only in native graphics). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 × 1, since createBitmap rejects a zero width or height, as a window has
        // before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 has no effect; finally closes the stream even
            // when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
