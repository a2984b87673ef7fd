// Stand-in for the messenger's main screen, a whole program that is not rebuilt here:
// a plain activity, so that the login part has something to open once login and the trial check pass.
package org.telegram.ui;

import android.app.Activity;

public class LaunchActivity extends Activity {
}
