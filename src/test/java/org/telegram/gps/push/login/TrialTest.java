/*
 * Checks the trial gate that LoginActivity applies at start when preferences say the user is not
 * logged out. A profile created 90 days ago gets a reminder and LaunchActivity is opened. One
 * created 100 days ago gets the ended message, and the activity finishes without starting
 * anything.
 */
package org.telegram.gps.push.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.LaunchActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The trial check that runs on start once logged in. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Test
    public void trialWithDaysLeftRemindsAndOpensMessenger() {
        LoginActivity activity = startWithProfileCreatedDaysAgo(90);
        // 90 days used with 6 left means a 96-day trial as counted here, so 100 days is past its
        // end.
        assertEquals("Trial Period is left with 6 day(s).", ShadowToast.getTextOfLatestToast());
        LoginTest.started(activity, LaunchActivity.class);
    }

    @Test
    public void endedTrialFinishesAndOpensNothing() {
        LoginActivity activity = startWithProfileCreatedDaysAgo(100);
        assertEquals("App Trial Period has ended. Please Contact Developer - support@vendor.example!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static LoginActivity startWithProfileCreatedDaysAgo(long days) {
        Profile profile = new Profile(0);
        profile.SetUID("uid-1");
        profile.SetSetupStage(1);
        // an hour more, so that a change of clocks in between leaves the count of whole days as it is
        profile.SetProfileCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - days * 86400000L - 3600000L)));
        ProfileDataSource profiles = new ProfileDataSource(RuntimeEnvironment.getApplication());
        profiles.open();
        profiles.Insert(profile);
        // false is written so that start-up takes the logged-in path and runs the trial check.
        Prefs.with(RuntimeEnvironment.getApplication()).save("LoggedOut", false);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
