/*
 * Drives the real login and register screens end to end under Robolectric. Each test fills the
 * fields, clicks, and then reads back toasts, the next started activity, preferences and the
 * profile table. Requests go over real HTTP to an in-process server whose address is placed in the
 * "server" property that Controller.url reads. Volley answers on its own threads, so click and
 * idle pump the main Looper in bounded loops until the screen reacts.
 */
package org.telegram.gps.push.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.ndeipi.messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.LaunchActivity;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;

import server.StubServer;

/** The login screen, registering and logging in, against the stub server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The field is static, so the server and every user registered on it outlive each test. That
     * is why each test registers a different email: a second registration of the same address is
     * refused.
     */
    private static StubServer stub;

    @Before
    public void pointAtStub() throws IOException {
        if (stub == null) {
            // Port 0 lets the system pick any free port, and address() reports the one it chose.
            stub = new StubServer(0);
        }
        // This is set before every test because the property is JVM-wide, and other tests point it
        // elsewhere and leave it there.
        System.setProperty("server", stub.address());
    }

    @Test
    public void firstStartShowsLoginFormWithSavedEmail() {
        // Stored under the key Email before the activity is built, so the form is filled from
        // preferences while it is created.
        Prefs.with(RuntimeEnvironment.getApplication()).save("Email", "saved@mail.com");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("saved@mail.com", text(activity, R.id.login_txtEmail));
        assertEquals("", text(activity, R.id.login_txtPassword));
        assertTrue(activity.findViewById(R.id.login_btnSave).isShown());
    }

    @Test
    public void registerThenLogIn() {
        RegisterActivity register = register("Ann", "Lee", "ann@mail.com", "secret77", "secret77", "0821234567");
        assertTrue(register.isFinishing());
        // The login screen is built from the very intent that registration started, so the email
        // shown is whatever registration passed on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(register, LoginActivity.class)).setup().get();
        assertEquals("ann@mail.com", text(login, R.id.login_txtEmail));

        logIn(login, "secret77");
        started(login, LaunchActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
        ProfileDataSource profiles = new ProfileDataSource(login);
        profiles.open();
        assertEquals("Lee", profiles.GetAllProfiles().get(0).GetSurname());
        // The uid saved under AccountsUser must equal the one getUser reads from the profile
        // table, so the two stores agree after login.
        assertEquals(profiles.getUser(null), Prefs.with(login).getString("AccountsUser", null));
        // The default is true, so this check passes only if login actually wrote false.
        assertFalse(Prefs.with(login).getBoolean("LoggedOut", true));
    }

    @Test
    public void registerChecksSendNothingAndServerErrorIsShown() {
        assertToast("Please enter all your details!", register("Ann", "", "bob@mail.com", "secret77", "secret77", "1"));
        assertToast("Invalid Email Address.", register("Ann", "Lee", "bob@mail", "secret77", "secret77", "1"));
        assertToast("Passwords are not matching. Try again.", register("Ann", "Lee", "bob@mail.com", "secret77", "secret78", "1"));
        // These passwords differ only in case and are still refused, so the comparison is
        // case-sensitive.
        assertToast("Passwords are not matching. Try again.", register("Ann", "Lee", "bob@mail.com", "secret77", "SECRET77", "1"));
        // "secret" has six characters and is refused, so a password needs at least seven.
        assertToast("PasswordActivity should be more than 6 characters", register("Ann", "Lee", "bob@mail.com", "secret", "secret", "1"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current NetworkInfo is kept so it can be restored afterwards, letting the last two
        // registrations reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertToast("Please connect to the internet to register!", register("Ann", "Lee", "bob@mail.com", "secret77", "secret77", "1"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // nothing above reached the server, so bob@mail.com registers once, and only once
        assertTrue(register("Ann", "Lee", "bob@mail.com", "secret77", "secret77", "1").isFinishing());
        assertToast("User already registered with bob@mail.com", register("Ann", "Lee", "bob@mail.com", "secret77", "secret77", "1"));
    }

    @Test
    public void loginErrorsAreShownAndStoreNothing() {
        register("Cy", "Moe", "cy@mail.com", "secret77", "secret77", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertToast("Please enter all credentials!", logIn(login, ""));
        assertToast("Incorrect email or password!", logIn(login, "secret78"));
        // a server answering with an error status: the login is sent again once, not without end
        System.setProperty("server", stub.address() + "/missing");
        // The toast count is taken first so the test can later check that exactly two more toasts
        // appeared: the first failure and the single retry.
        int toasts = ShadowToast.shownToastCount();
        assertToast("Cannot Reach Server. Retrying...", logIn(login, "secret77"));
        // 100 rounds of about 10 ms give any further retry roughly a second to appear. With only
        // one retry, the count still ends two higher.
        for (int i = 0; i < 100; i++) {
            idle();
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        System.setProperty("server", stub.address());
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertToast("Please connect to the internet to register!", logIn(login, "secret77"));
        // Both defaults are the opposite of a logged-in state, so these checks pass only if none
        // of the failed logins wrote either key.
        assertTrue(Prefs.with(login).getBoolean("LoggedOut", true));
        assertNull(Prefs.with(login).getString("AccountsUser", null));
    }

    /**
     * Fields are taken in the order of ids: name, surname, email, password, password again, cell.
     * Passing fewer than six throws ArrayIndexOutOfBoundsException.
     */
    private RegisterActivity register(String... fields) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] ids = {R.id.register_txtName, R.id.register_txtSurname, R.id.register_txtEmail,
                R.id.register_txtPassword, R.id.register_txtPassword2, R.id.register_txtCell};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
        }
        click(activity, R.id.btnRegister);
        return activity;
    }

    /**
     * Only the password is typed. The email is whatever the screen already shows, such as the one
     * kept from the last registration.
     */
    private LoginActivity logIn(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.login_txtPassword)).setText(password);
        click(activity, R.id.login_btnSave);
        return activity;
    }

    /** Clicks, then idles the main Looper (bounded) until Volley has delivered the server's answer, if one was asked for. */
    private static void click(Activity activity, int id) {
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        // The loop stops once the activity finishes or a new toast appears, or after 500 rounds
        // (about five seconds), so a click that triggers neither still returns.
        for (int i = 0; i < 500 && !activity.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
            idle();
        }
    }

    /** Runs what the main Looper holds, then gives Volley's threads 10 ms. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        LockSupport.parkNanos(10_000_000);
    }

    static Intent started(Activity activity, Class<?> expected) {
        // Takes the next intent the activity started. If nothing was started it is null, and the
        // next line throws NullPointerException rather than failing an assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void assertToast(String expected, Activity activity) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // A failed step must leave its screen open, so every toast check also asserts that the
        // activity is not finishing.
        assertFalse(activity.isFinishing());
    }
}
