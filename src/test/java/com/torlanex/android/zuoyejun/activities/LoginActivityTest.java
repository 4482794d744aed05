/*
 * Robolectric tests of signing in, driven through AppRunner against the server that ServedTest
 * starts for each test. Each test starts the app as a user would, types into the login fields, and
 * checks both sides: what AppPropertyStore holds afterwards, the IM login, the toasts of failed
 * tries, and what the server's store records. The last test clears the server's tickets, lets
 * MainActivity's refused request open a LoginActivity for result, and checks that MainActivity
 * sends the request again once that result comes back.
 */
package com.torlanex.android.zuoyejun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.shev.LaunchActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.Server;
import server.Store;

/**
 * Sign-in from the app's start against the server stand-in: the RSA key fetched when missing,
 * authenticate, authorize, profile and MainActivity; the messages of a wrong password and an empty
 * field; and the relogin a refused long ticket opens, back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppRunner.ServedTest {

    /**
     * Read from the Robolectric application for each test instance; its DAO session backs every
     * AppPropertyStore read in the asserts.
     */
    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
    private final AppPropertyDao properties = app.getDaoSession().getAppPropertyDao();

    @Test
    public void teacherSignsInWithTheFetchedKeyAndHisProfileIsStored() throws Exception {
        Activity screen = AppRunner.startAndSignIn("teacher", "123456");

        assertTrue(screen instanceof MainActivity);
        // The stored modulus equals the server's key, so the key was fetched and kept during
        // sign-in.
        assertEquals(server.store().rsaModulus().toString(), AppPropertyStore.getRsaModulus(properties));
        assertEquals(1, AppPropertyStore.getUserType(properties));
        assertEquals(server.store().userByName("teacher").name, AppPropertyStore.getUserName(properties));
        assertFalse(AppPropertyStore.getLongTicket(properties).isEmpty());
        assertTrue(AppPropertyStore.isImLogin(properties));
        // The IM client's current user is the server's user id, not the user name.
        assertEquals(server.store().userByName("teacher").id, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void studentSignsInAsAStudent() throws Exception {
        Activity screen = AppRunner.startAndSignIn("student1", "123456");

        assertTrue(screen instanceof MainActivity);
        assertEquals(2, AppPropertyStore.getUserType(properties));
        Store.User student = server.store().userByName("student1");
        assertEquals(student.id, AppPropertyStore.getUserId(properties));
        // The stored school is the name of the T1 ancestor of the student's first T3 department,
        // worked out from the server's store.
        assertEquals(server.store().ancestor(server.store().departmentsOf(student, "T3").get(0), "T1").name,
                AppPropertyStore.getUserSchool(properties));
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginWithItsMessage() throws Exception {
        Activity screen = tryToSignIn("teacher", "654321");

        assertTrue(AppRunner.waitFor(toast(app.getString(R.string.login_username_password_not_match))));
        // The failed try empties the password field and stores no long ticket.
        assertEquals("", ((EditText) screen.findViewById(R.id.input_password)).getText().toString());
        assertEquals("", AppPropertyStore.getLongTicket(properties));
    }

    @Test
    public void anEmptyFieldAsksForBothAndSendsNothing() throws Exception {
        // A password of a single space gets the same message as an empty field.
        tryToSignIn("teacher", " ");

        assertTrue(AppRunner.waitFor(toast(app.getString(R.string.login_request_username_password))));
        // The modulus is still empty: the check stopped the sign-in before any key was fetched.
        assertEquals("", AppPropertyStore.getRsaModulus(properties));
    }

    @Test
    public void aConfigWithoutTheKeyStopsWithItsMessageInsteadOfAskingAgain() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // Server.on is private, so it is reached by reflection to replace this path's answer with
        // one that has a name but no key.
        Method on = Server.class.getDeclaredMethod("on", String.class, Server.Handler.class);
        on.setAccessible(true);
        on.invoke(server, "/application/getApplicationByAccessKey", new Server.Handler() {
            @Override
            public Object handle(Server.Call call) {
                asked.incrementAndGet();
                return Collections.singletonMap("name", "app");
            }
        });
        tryToSignIn("teacher", "123456");

        assertTrue(AppRunner.waitFor(toast(app.getString(R.string.data_error_please_contact_admin))));
        // Lets any further request run out, so a second ask would be counted before the check.
        AppRunner.idle(0);
        assertEquals(1, asked.get());
    }

    @Test
    public void anExpiredTicketOpensTheLoginAndTheScreenRetriesAfterIt() throws Exception {
        AppRunner.startAndSignIn("teacher", "123456");
        // The app still keeps its long ticket while the server no longer knows it.
        expireAllTickets();

        // The next start goes straight to MainActivity, whose requests are now refused.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppRunner.idle(300);
        // Builds the screen the new start asked for, MainActivity.
        final MainActivity main = (MainActivity) AppRunner.next();
        final ShadowActivity shadow = shadowOf(main);
        final Intent[] forResult = new Intent[1];
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each start taken here is removed, so other for-result starts are passed over
                // while polling.
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                // MainActivity's server-time request (50002) is the one watched here.
                if (started != null && started.intent.getIntExtra("netRequestCode", 0) == 50002) {
                    forResult[0] = started.intent;
                }
                return forResult[0] != null;
            }
        }));
        assertEquals(LoginActivity.class.getName(), forResult[0].getComponent().getClassName());
        // The refused ticket is dropped from the app before the login opens.
        assertEquals("", AppPropertyStore.getLongTicket(properties));

        // Built from the very intent MainActivity sent, so its result can be handed back below.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forResult[0]).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("teacher");
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        AppRunner.click(login, R.id.btn_login);
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        ShadowActivity loginShadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, loginShadow.getResultCode());

        // Back on MainActivity: it sends the refused request again with the new ticket.
        AppPropertyStore.setServerTimeDiff(properties, 123456789L);
        // Delivers the login's result to MainActivity as the system would for its request.
        shadow.receiveResult(forResult[0], Activity.RESULT_OK, loginShadow.getResultIntent());
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(AppPropertyStore.getServerTimeDiff(properties)) < 60000;
            }
        }));
        // The ticket stored after the relogin is one the server knows.
        assertNotNull(server.store().userByTicket(AppPropertyStore.getLongTicket(properties)));
    }

    /** The start up to the login screen (the guide, its start button), the fields typed in, the tap. */
    private static LoginActivity tryToSignIn(String userName, String password) throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ViewPager guide = (ViewPager) launch.findViewById(R.id.viewpager);
        // Unlike startAndSignIn this expects the guide, as on a first start; the last page is
        // where the start button shows.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        AppRunner.idle(300);
        AppRunner.click(launch, R.id.btn_start_app);
        LoginActivity login = (LoginActivity) AppRunner.next();
        ((EditText) login.findViewById(R.id.input_username)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        AppRunner.click(login, R.id.btn_login);
        return login;
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only, so an older matching toast no longer counts
                // once another follows.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The server forgets every long ticket it gave, as when they expire. */
    @SuppressWarnings("unchecked")
    private void expireAllTickets() throws Exception {
        // Store keeps its tickets in a private map, reached by reflection; clearing it makes every
        // ticket unknown to the server.
        Field tickets = Store.class.getDeclaredField("tickets");
        tickets.setAccessible(true);
        ((Map<String, String>) tickets.get(server.store())).clear();
    }
}
