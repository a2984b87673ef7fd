/*
 * Walks the view tree under the content area depth-first and prints every TextView that has an id,
 * EditTexts included, as its resource entry name followed by its text.
 */
package org.telegram.gps.push.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its launcher does, under Robolectric, and prints what the first screen shows.
 * Not a test: run it with mvn test -Dtest=Launcher -Dserver=http://127.0.0.1:8080
 * */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content));
    }

    private void print(View view) {
        // A view with no id is skipped, because getResourceEntryName needs a real resource id. Its
        // children are still visited below.
        if (view.getId() != View.NO_ID && view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
