/*
 * Registration screen: the register button starts a chain of checks in which each step calls the
 * next only when it passes. The order is: all fields filled, email pattern, password confirmation,
 * password length, then an active network connection. Only then are the details posted to the
 * server with Volley. The JSON reply decides the outcome: on success the email is saved through
 * Prefs, LoginActivity is started and this screen finishes; on failure the server's message is
 * shown. A non-cancelable progress dialog covers the wait and is hidden by both response
 * listeners.
 */
package org.telegram.gps.push.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ndeipi.messenger.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

    public class RegisterActivity extends Activity {
            private static final String TAG = RegisterActivity.class.getSimpleName();
            private Button btnRegister;
            EditText txtPassword;
            EditText txtPassword2;
            EditText txtCell;
            EditText txtEmail;
            EditText txtName;
            EditText txtSurname;
            Profile profile;
            /**
             * Made non-cancelable in onCreate, so the user cannot dismiss it while a request is
             * pending; only hideDialog closes it.
             */
            private ProgressDialog pDialog;
            private DatabaseHelper db;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                Log.e(TAG, "Running onCreate...");
                super.onCreate(savedInstanceState);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Replaces the mode set on the line above: the window pans instead of resizing for
                // the keyboard, and the keyboard is requested as soon as the screen opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Window features must be requested before setContentView, or Android throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.activity_register);

                txtName = findViewById(R.id.register_txtName);
                txtSurname = findViewById(R.id.register_txtSurname);
                txtEmail = findViewById(R.id.register_txtEmail);
                txtPassword = findViewById(R.id.register_txtPassword);
                txtPassword2 = findViewById(R.id.register_txtPassword2);
                txtCell = findViewById(R.id.register_txtCell);
                btnRegister = findViewById(R.id.btnRegister);

                Log.e(TAG, "Checking All Profiles...");
                pDialog = new ProgressDialog(this);
                pDialog.setCancelable(false);
                btnRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "Running btnRegister.setOnClickListener...");
                        checkIfAllFieldsAreCompleted();
                    }
                });
            }

                protected void checkIfAllFieldsAreCompleted() {
                    Log.e(TAG, "Running checkIfAllFieldsAreCompleted...");
                    String name = txtName.getText().toString();
                    String email = txtEmail.getText().toString();
                    String password = txtPassword.getText().toString();
                    String cell = txtCell.getText().toString();
                    String surname = txtSurname.getText().toString();

                    // Check for empty data in the form
                    if (!name.isEmpty() && !email.isEmpty() && !password.isEmpty() && !cell.isEmpty() && !surname.isEmpty()) {
                        isEmailFormatCorrect();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter all your details!", Toast.LENGTH_LONG).show();
                    }
                }

                private void isEmailFormatCorrect() {
                    String email = txtEmail.getText().toString().trim();
                    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9._-]+";
                    if (email.matches(emailPattern)) {
                        Log.e(TAG, "Email format is correct proceeding...");
                        isPasswordMatching();
                    } else {
                        Log.e(TAG, "Invalid Email Address.");
                        Toast.makeText(getApplicationContext(),"Invalid Email Address.", Toast.LENGTH_SHORT).show();
                    }
                }

                public boolean isPasswordMatching() {
                    Log.e(TAG, "Running isPasswordMatching...");
                    String strPwd = txtPassword.getText().toString();
                    String strConfPwd = txtPassword2.getText().toString();
                    // Pattern.quote makes every character of the password literal and matches()
                    // requires the whole confirmation to fit, so this passes only on exact
                    // equality. For example, "a.b" against "axb" fails even though "." is a regex
                    // wildcard.
                    Pattern pattern = Pattern.compile(Pattern.quote(strPwd));
                    Matcher matcher = pattern.matcher(strConfPwd);
                    if(matcher.matches()) {
                        Log.e(TAG, "Password characters are matching...");
                        checkPasswordLength();
                    } else {
                        Log.e(TAG, "Password characters are not matching...");
                        Toast.makeText(getApplicationContext(), "Passwords are not matching. Try again.", Toast.LENGTH_LONG).show();
                    }
                    // The chain continues through the call inside the branch; the caller ignores
                    // this returned result.
                    return matcher.matches();
                }

            private void checkPasswordLength() {
                String pass = txtPassword.getText().toString();
                Log.e(TAG, "Checking if password has a minimum of 7 characters...");
                // Seven characters is the minimum: "abcdef" (6) is rejected with an error on the
                // field and a toast, while "abcdefg" passes.
                if (!TextUtils.isEmpty(pass) && pass.length() >= 7) {
                    Log.e(TAG, "DONE. Password has a minimum of 7 characters. Proceeding..");
                    checkInternetConnection();
                } else {
                    Log.e(TAG, "DONE. Password less than 7 Charaters");
                    txtPassword.setError("Minimum password length of 7 Characters");
                    Toast.makeText(getApplicationContext(), "PasswordActivity should be more than 6 characters", Toast.LENGTH_LONG).show();
                }
            }

            private void checkInternetConnection() {
                // The fields are read again untrimmed, and these values are what gets sent to the
                // server.
                String name = txtName.getText().toString();
                String email = txtEmail.getText().toString();
                String password = txtPassword.getText().toString();
                String cell = txtCell.getText().toString();
                String surname = txtSurname.getText().toString();
                Log.e(TAG, "Checking for an internet connection...");
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected;
                // netInfo is null when no network is active, and any state other than CONNECTED,
                // including CONNECTING, counts as offline.
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
                if(isConnected) {
                    Log.e(TAG, "Internet is available. Sending user details to server...");
                    registerUser(name, email, password, cell, surname);
                } else {
                    Toast.makeText(getApplicationContext(), "Please connect to the internet to register!", Toast.LENGTH_LONG).show();
                }
            }

            /**
             * Function to store user in MySQL database will post params(tag, name,
             * email, cell, surname, password) to registration url
             * */
            private void registerUser(final String name, final String email,
                                      final String password, final String cell, final String surname) {
                Log.e(TAG, "Running registerUser Method...");
                String tag_string_req = "req_register";
                // The dialog is shown before the request is queued; both listeners hide it, so it
                // stays up until the server answers or Volley reports an error.
                pDialog.setMessage("Registering ...");
                Log.e(TAG, "Running Registering dialog...");
                showDialog();
                Log.e(TAG, "01");
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        Controller.url("/app/login/"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Receiving response from server...");
                        Log.d(TAG, "Register Response: " + response.toString());
                        // Hidden before parsing, so the dialog also closes when the reply is not
                        // valid JSON.
                        hideDialog();
                        try {
                            // The reply must carry a boolean "error". When it is false the code
                            // also needs "uid" and a "user" object with name, email, cell, surname
                            // and created_at; when it is true it needs "error_msg". A missing key
                            // throws JSONException and ends in the "Json error" toast.
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // User successfully stored in MySQL
                                String uid = jObj.getString("uid");
                                JSONObject user = jObj.getJSONObject("user");
                                // These locals shadow the method parameters, so the values logged
                                // and saved below come from the server reply, not from the form.
                                String name = user.getString("name");
                                String email = user.getString("email");
                                String cell = user.getString("cell");
                                String surname = user.getString("surname");
                                String created_at = user.getString("created_at");

                                Log.e(TAG, "User successfully stored in MySQL now storing user in SQLite...");
                                Log.e(TAG, "JSON Object - user = user");
                                Log.e(TAG, "uid = " + uid);
                                Log.e(TAG, "name = " + name);
                                Log.e(TAG, "email = " + email);
                                Log.e(TAG, "cell = " + cell);
                                Log.e(TAG, "surname = " + surname);
                                Log.e(TAG, "created_at = " + created_at);

                                // Only the email is persisted, under the key "Email"; uid and the
                                // other returned fields are only logged.
                                Prefs.with(RegisterActivity.this).save("Email", email);
                                // Launch login activity
                                Log.e(TAG,"Launching login Activity...");
                                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                                startActivity(i);
                                // Finishing removes this form from the back stack, so pressing
                                // back in the login screen does not return to it.
                                finish();
                            } else {
                                // Error occurred in registration. Get the error
                                // message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Registration Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        hideDialog();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Posting params to register url
                        Map<String, String> params = new HashMap<String, String>();
                        // Names the action for the server, alongside the user's details.
                        params.put("tag", "register");
                        params.put("name", name);
                        params.put("email", email);
                        params.put("cell", cell);
                        params.put("surname", surname);
                        params.put("password", password);

                        return params;
                    }

                };
                Log.e(TAG,"Adding String Request to Volley Queue...");
                Log.e(TAG, "tag = register");
                Log.e(TAG, "name = " + name);
                Log.e(TAG, "cell = " + cell);
                Log.e(TAG, "surname = " + surname);
                Log.e(TAG, "password = ***");
                Log.e(TAG, "02");
                Log.i(TAG, "strReq = " + strReq);
                Log.i(TAG, "tag_string_req = " + tag_string_req);
                // Adding request to request queue
                Controller.getInstance().addToRequestQueue(strReq, tag_string_req);
                Log.e(TAG, "03");
                Log.e(TAG, "Request sent to server. Now awaiting response...");

            }

            private void showDialog() {
                // The check keeps a second call from showing the dialog again while it is already
                // visible.
                if (!pDialog.isShowing())
                    pDialog.show();
            }

            private void hideDialog() {
                // The check makes hiding a dialog that is not showing do nothing, so both
                // listeners can call this freely.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            /**
             * Takes a View so it can act as a click handler; it leaves through the normal back
             * navigation and then finishes this screen.
             */
            public void toLogin(View view) {
                // Link to Login Screen
                onBackPressed();
                this.finish();
            }
        }
