/*
 * Follows the forgot-password path from the login screen. It checks that the WebView is given the
 * page URL built from the server property, that back walks the web history before finishing, and
 * that each link or home button starts the expected screen or finishes the current one. No server
 * needs to listen, since Robolectric's WebView only records the URLs it is given.
 */
package org.telegram.gps.push.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ndeipi.messenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forgot-password page, and the links between the screens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void forgotPasswordPageWalksBackThenFinishesAndLinksLeadOn() {
        // The expected page URL below is this base followed by the page path.
        System.setProperty("server", "http://127.0.0.1:8080");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_linkPassword).performClick();
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, LoginTest.started(login, PasswordActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.pwdwebView);
        String page = "http://127.0.0.1:8080/app/login/include/forgotpassword.php";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNotNull(((ImageView) activity.findViewById(R.id.pwdheader_btnHome)).getDrawable());

        // A result of false means the WebView keeps this URL itself rather than handing it to
        // another app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?sent=1"));
        // Loaded by hand so the history holds a second entry for back to return from.
        web.loadUrl(page + "?sent=1");
        // The first back returns to the previous page and leaves the activity open. The second,
        // with no history left, finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.pwd_linkLogin).performClick();
        LoginTest.started(activity, LoginActivity.class);
        // A fresh screen with no intent is built, because the one above is already finishing.
        PasswordActivity other = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        other.findViewById(R.id.pwdheader_btnHome).performClick();
        assertTrue(other.isFinishing());

        login.findViewById(R.id.login_linkRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, LoginTest.started(login, RegisterActivity.class)).setup().get();
        register.findViewById(R.id.register_linkLogin).performClick();
        assertTrue(register.isFinishing());
    }
}
