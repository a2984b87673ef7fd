/*
 * Keeps the running Application in a static field once it is created, and builds one Volley
 * request queue on first use that all callers share. The static url helper prefixes a request path
 * with the server base taken from a system property.
 */
package org.telegram.gps.push.login;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Controller extends Application {
    private static Controller mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized Controller getInstance() {
        return mInstance;
    }

    /**
     * The app's server: the system property "server" (scheme, host and port), else the original address over HTTPS
     * */
    public static String url(String path) {
        // The property is read on every call and never cached, so a test that changes it between
        // requests reaches the new server. The path is appended with no separator added.
        return System.getProperty("server", "https://203.0.113.10") + path;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built from the application context, so it does not hold on to any one
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
