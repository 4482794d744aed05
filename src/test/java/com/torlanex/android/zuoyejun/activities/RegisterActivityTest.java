/*
 * Reaches RegisterActivity the way a user would: sign in as teacher, open the class tab's class
 * list, open its first class, select the last tab of the class home and press its button. It
 * registers a user, checks that the server's Store holds it, logs out through the settings and
 * signs in again as the new user. It ends by checking that the stored user id equals the server's
 * id for that user. `classList` finds the list among nested fragments and `hasRows` is the wait
 * condition for it to fill.
 */
package com.torlanex.android.zuoyejun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.classes.ClassInfoActivity;
import com.torlanex.android.zuoyejun.fragments.classes.ClassGroupListFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassTabFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The dev register screen (class home, chat tab, its button), pointed at this machine's server
 * stand-in: the user it registers can then sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppRunner.ServedTest {

    /**
     * The application Robolectric creates; the final check reads the signed-in user id from its
     * property table.
     */
    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();

    @Test
    public void aRegisteredUserCanSignIn() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_class);
        // Lets the class tab's fragments attach and create their views before classList searches
        // them.
        AppRunner.idle(500);
        RecyclerView classes = classList((FragmentActivity) main);
        // More than one row means data arrived, since row 0 is always the header.
        assertTrue(AppRunner.waitFor(hasRows(classes)));
        // Drops the intents started so far, so the next started activity read below is the class
        // home this click opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A RecyclerView only creates view holders for rows it has laid out; measuring and laying
        // it out at 1080 by 4000 pixels makes position 1 return a holder instead of null.
        classes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        classes.layout(0, 0, 1080, 4000);
        classes.findViewHolderForAdapterPosition(1).itemView.performClick(); // row 0 is the header
        Activity classHome = nextWhileAnswersWait();
        assertTrue(classHome instanceof ClassInfoActivity);
        TabLayout tabs = (TabLayout) classHome.findViewById(R.id.tabs);
        // Using the tab count minus one keeps this on the last tab, whatever the number of tabs.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        AppRunner.idle(300);
        // shown looks the button up among the views actually displayed, since the other tabs'
        // pages can hold views with the same id.
        assertEquals("注册", ((TextView) AppRunner.shown(classHome.getWindow().getDecorView(), R.id.btn)).getText().toString());
        AppRunner.click(classHome, R.id.btn);
        Activity register = AppRunner.next();
        assertTrue(register instanceof RegisterActivity);

        ((EditText) register.findViewById(R.id.tv_username)).setText("zhaolei");
        ((EditText) register.findViewById(R.id.tv_password)).setText("abc123");
        AppRunner.click(register, R.id.aaa);
        // The toast shown after pressing register must not echo the password.
        assertFalse(ShadowToast.getTextOfLatestToast().contains("abc123"));
        // Registration answers asynchronously; the success toast is what the test waits for before
        // asking the store.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "注册成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        Store.User registered = server.store().userByName("zhaolei");
        assertNotNull(registered);

        // Log out through the settings, then sign in as the new user.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.idle(100);
        // performIdentifierAction returns true only when the settings item was handled.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.setting, 0));
        Activity settings = AppRunner.next();
        AppRunner.click(settings, R.id.btn_exit);
        final Activity login = AppRunner.next();
        ((EditText) login.findViewById(R.id.input_username)).setText("zhaolei");
        ((EditText) login.findViewById(R.id.input_password)).setText("abc123");
        AppRunner.click(login, R.id.btn_login);
        // A one-element array lets the anonymous Callable hand back the activity, since a local it
        // captures must be final.
        final Activity[] reached = new Activity[1];
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll takes the next started activity, so the wait ends once the login has
                // opened anything.
                reached[0] = AppRunner.next();
                return reached[0] != null;
            }
        }));
        assertTrue(reached[0] instanceof MainActivity);
        // Ties the id the app stored at sign-in to the id the server gave the registered user.
        assertEquals(registered.id, AppPropertyStore.getUserId(app.getDaoSession().getAppPropertyDao()));
    }

    /** The class list of the class tab (its other list holds the groups). */
    private static RecyclerView classList(FragmentActivity main) {
        // The class tab's lists are child fragments, so its child manager is searched, not the
        // activity's.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ClassTabFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    // Null entries are skipped; the list is told apart by its questionGroupType
                    // argument. It returns null when no class list is attached, which fails the
                    // caller at its first use.
                    if (f != null && f.getArguments().getInt("questionGroupType") == ClassGroupListFragment.TYPE_CLASS) {
                        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                    }
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> hasRows(final RecyclerView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Greater than 1 because the header row is always there.
                return list.getAdapter().getItemCount() > 1;
            }
        };
    }
}
