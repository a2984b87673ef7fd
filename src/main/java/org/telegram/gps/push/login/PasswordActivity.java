/*
 * Shows the server's forgot-password page in a WebView and keeps its own history of visited URLs,
 * so the back key walks back through pages before closing the screen. onCreate configures the
 * WebView and loads the start URL. The WebViewClient records each navigation on a stack that
 * onKeyDown later pops. The home button closes the screen, and openLogin opens the login screen.
 */
package org.telegram.gps.push.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ndeipi.messenger.R;

import java.util.Stack;

public class PasswordActivity extends Activity {

    private static final String TAG = PasswordActivity.class.getSimpleName();
    ImageView home;
    private WebView web;
    /**
     * Holds the URLs the user has left, newest on top; lastUrl is always the page currently shown,
     * so the two together form the full history.
     */
    private Stack<String> urls = new Stack<String>();
    private String lastUrl = Controller.url("/app/login/include/forgotpassword.php");


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        try {
            web = findViewById(R.id.pwdwebView);
            home = findViewById(R.id.pwdheader_btnHome);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home button closes the screen whether or not any history is stored.
                    if (urls.size() > 0) {
                        finish();
                    } else {
                        finish();
                    }
                }
            });
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setSupportMultipleWindows(false);
            settings.setSupportZoom(false);

            web.setWebViewClient(new WebViewClient() {
                // Pushes the page being left before recording the new one. For example, starting
                // at the forgot-password page and tapping a link gives a stack of [start page] and
                // sets lastUrl to the link. Returning false lets the WebView load the URL itself.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    urls.push(lastUrl);
                    lastUrl = url;
                    return false;
                }
            });

            web.setVerticalScrollBarEnabled(false);
            web.setHorizontalScrollBarEnabled(false);
            web.loadUrl(lastUrl);
        } catch (Exception e) {
            System.out.println("Caught the exception!");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pops one step, so from the example above back reloads the start page and empties the
            // stack; the next back press then finishes.
            if (urls.size() > 0) {
                lastUrl = urls.pop();
                web.loadUrl(lastUrl);
            } else {
                finish();
            }
            // Returns true to consume the back key, so the default Activity back handling does not
            // also close the screen.
            return true;
        }
        // Other keys are reported as unhandled.
        return false;
    }

    public void openLogin(View view) {
        System.out.println("openLogin Pressed...");
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(i);
    }
}
