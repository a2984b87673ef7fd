/*
 * Shows MainFragment over the whole content area at start. Its two methods take a View, the form
 * that android:onClick handlers use, and they start the register and password screens.
 */
package org.telegram.gps.push.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commit();
    }

    public void toRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void openPassword(View view) {
        startActivity(new Intent(this, PasswordActivity.class));
    }
}
