/*
 * Shows the login form when the stored LoggedOut flag is true (its default), or otherwise goes
 * straight to the trial check. A login click checks connectivity, then checkLogin posts the email
 * and password with Volley. A response without an error becomes a Profile row in SQLite, LoggedOut
 * is set false, and checkForAppExpiry runs. That check reads the profile's creation time and the
 * mainUID preference from SQLite, writes the expired/proVersion preferences, and either finishes
 * the activity or opens LaunchActivity. The date fields are computed once at construction and also
 * serve as "now" in the trial arithmetic.
 */
package org.telegram.gps.push.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ndeipi.messenger.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.ui.LaunchActivity;

public class MainFragment extends Fragment {
	/**
	 * Hold the last results of checkInstallDate and checkIfProVersion; both are set together in
	 * checkForAppExpiry.
	 */
	private boolean expired, proVersion;
	private Date transDate;
	/**
	 * trialDays is the whole days elapsed since install, written by daysBetween; trialMax is the
	 * trial length, written by checkInstallDate; checkForAppExpiry needs both set before it
	 * subtracts them.
	 */
	private double trialDays, trialMax;
	private ProgressDialog pDialog;
	/**
	 * Counts automatic Volley retries in checkLogin; it is reset to 0 on every login click, so
	 * each click allows at most one retry.
	 */
	private int loginRetries;
	private static final String TAG = "MainFragment";
	
	private String SavingsUser, BudgetsUser, KeywordsUser, AccountsUser, TransActionUser, MessagesUser;
	Profile profile;
	
	EditText txtPassword, txtEmail;
	
	View btnLogin; 
	/**
	 * Host activity captured in onAttach; used wherever a Context or finish() is needed, including
	 * inside the Volley callbacks.
	 */
	Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		
		Log.e(TAG, "Running onCreate...");
	}
	
	@Override
	public void onAttach(Activity activity) {  
		super.onAttach(activity); 
		
		this.activity = activity;
	}
	
	/**
	 * These initialisers run once, when the fragment is constructed, so every string below and the
	 * "now" used by daysBetween reflect that moment rather than the time of each call.
	 */
	Calendar c = Calendar.getInstance();
	SimpleDateFormat df = new SimpleDateFormat("MMM-yyyy");
	String currentMonth = df.format(c.getTime());
	String formattedDate = df.format(c.getTime());
	SimpleDateFormat dfTopDate = new SimpleDateFormat("dd-MMM-yyyy");
	String formattedDateTopDate = dfTopDate.format(c.getTime());
	String fixedDate = df.format(c.getTime());
	SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	String day = dayFormat.format(c.getTime());
	SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	String month = monthFormat.format(c.getTime());
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    String year = yearFormat.format(c.getTime());
	
	/**
	 * Same pattern the profile's created time is parsed with in daysBetween, so dateForStoring and
	 * stored values use one text form.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	String dateForStoring = simpleDateFormat.format(c.getTime());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflate layout for this fragment
        View view = inflater.inflate(R.layout.activity_login, container, false);
		
		Log.e(TAG, "Running onCreateView...");
		
		// Publishes the construction-time dates to shared preferences on every view creation,
		// whichever branch runs below.
		Prefs.with(activity).save("DatePickerText", formattedDate );
		Prefs.with(activity).save("TopDateText", formattedDateTopDate );
		Prefs.with(activity).save("DateForStoring", dateForStoring );
		
		Prefs.with(activity).save("SystemYear", year);
		Prefs.with(activity).save("SystemMonth", month);
		
		boolean LogOutStatus = true;
		try {
			 // Defaults to true, so a missing preference or a failed read both lead to the login
			 // form.
			 LogOutStatus = Prefs.with(getActivity().getApplicationContext()).getBoolean("LoggedOut", true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final boolean loggedOut = LogOutStatus;
		
		Log.e(TAG, "LOGGED OUT STATUS IS NOW = " + loggedOut);
		
		// Only this branch wires the form; when already logged in, the view is returned without a
		// click listener and the trial check runs at once.
		if(loggedOut == true) { 
			// This local dialog hides the pDialog field and is only shown while connectivity is
			// checked.
			final ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setCancelable(false);
			
			txtPassword = view.findViewById(R.id.login_txtPassword);
			txtEmail = view.findViewById(R.id.login_txtEmail);
			try {
				// Prefills the last stored email, or leaves the field empty when none is stored.
				txtEmail.setText(Prefs.with(getActivity().getApplication()).getString("Email", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnLogin = view.findViewById(R.id.login_btnSave);
			 
			
			btnLogin.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {

					String email = txtEmail.getText().toString();
					String password = txtPassword.getText().toString();  
					
					// Check if user filled details
					if (email.trim().length() > 0 && password.trim().length() > 0) {
						
						pDialog.setMessage("Checking internet connection...");
						pDialog.show(); 

						Log.e(TAG, "Checking internet connection...");

						boolean isConnected = false;
						ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo actNetInfo = connMgr.getActiveNetworkInfo();
						// Only an active network in CONNECTED state counts; a null NetworkInfo
						// means there is no default network.
						if (actNetInfo != null && actNetInfo.getState() == NetworkInfo.State.CONNECTED) {
							isConnected = true;
						}

						if(isConnected) {
							pDialog.dismiss();

							Log.e(TAG, "Internet is available. Sending user details to server...");
							
							pDialog.setMessage("Logging in ...");

							// Resets the retry budget before the first attempt; see
							// onErrorResponse.
							loginRetries = 0;
							checkLogin(email, password);

							// checkLogin only queues the request, so this dismiss runs before the
							// server answers; the request has its own dialog.
							pDialog.dismiss();
						}
						else {
							pDialog.dismiss(); 
							Toast.makeText(getActivity().getApplicationContext(), "Please connect to the internet to register!", Toast.LENGTH_LONG).show();
						}	
						
					} else {
						// user doesn't filled
						Toast.makeText(getActivity().getApplicationContext(), "Please enter all credentials!", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
		else {
			checkForAppExpiry();
		}
		
		return view;
		
	}
	
	/**
     * function to verify login details in mysql db
     * */
    protected void checkLogin(final String email, final String password) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
       
        // Separate dialog for the request; it is dismissed in getParams when Volley builds the
        // body, and again when a response arrives.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Logging in ...");
        pDialog.show();
        
        StringRequest strReq = new StringRequest(Request.Method.POST, Controller.url("/messenger/login/"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                
              //Clear all requests
    			Controller.getInstance().getRequestQueue().cancelAll(getActivity());
                
                pDialog.dismiss();
                
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key throws JSONException, which lands in the catch below
                    // and shows a toast.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                    	Log.e(TAG, "Setting up user profile...");
                    	
                        // Now store the user in SQLite
                        String uid = jObj.getString("uid");
                        
                        JSONObject user = jObj.getJSONObject("user");
                        String name = user.getString("name");
                        String email = user.getString("email");
                        String cell = user.getString("cell");
                        
                        String surname = user.getString("surname");
                        String encrypted_password = user.getString("encrypted_password");
                        
                        String created_at = user.getString("created_at");

                        Log.e(TAG, "User successfully stored in MySQL...");
                        
                        
                        
                        Log.e(TAG, "JSON Object - user = " + "user");
                        Log.e(TAG, "uid = " + uid);
                        Log.e(TAG, "name = " + name);
                        Log.e(TAG, "email = " + email);
                        Log.e(TAG, "cell = " + cell);
                        Log.e(TAG, "encrypted_password = [hidden]");
                        Log.e(TAG, "surname = " + surname);
                        Log.e(TAG, "created_at = " + created_at);
                        
                        // Builds the local profile from the server's user object: created_at also
                        // seeds LastComputed, the setup stage starts at 1 and notifications are
                        // on.
                        profile = new Profile(0);
                    		
                    	profile.SetUID(uid);
                        profile.SetAllowNotifications(true);
                        profile.SetMobile(cell);
                        
                        profile.SetSetupStage(1);
                        profile.SetLastComputed(created_at);
                        
                        profile.SetProfileCreated(created_at);
                        profile.SetName(name);  
                        profile.SetSurname(surname);

                        profile.SetEmail(email);
                        profile.SetPassword(encrypted_password);
                        
                        ProfileDataSource datasource = new ProfileDataSource(getActivity().getBaseContext());
                        
                        Log.e(TAG, "Creating user profile in SQLite...");
                        
                        // LoggedOut is cleared only after the insert, so a JSON error above leaves
                        // the flag untouched and the login form shows again next time.
                        datasource.open();
                        datasource.Insert(profile);
                        datasource.close();
                    	Prefs.with(getActivity().getApplicationContext()).save("LoggedOut", false);

                        AccountsUser = uid;
                        
                		// Stores the server uid in preferences for other screens; the AccountsUser
                		// field keeps it for this instance.
                		Prefs.with(activity).save("AccountsUser", uid);
                		
                		LaunchMainActivity();
                        
                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

			// Marks the tour as played on the first login; both branches then continue into
			// checkForAppExpiry.
			private void LaunchMainActivity()  {
				
				Log.e(TAG, "Launching BaseActivity...");
				
				boolean tourPlayed = false;
				
				try {
					// Defaults to false, so a failed read is treated as a first login.
					tourPlayed  = Prefs.with(getActivity().getApplicationContext()).getBoolean("tourPlayed", false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
				
				Log.e(TAG, "TOUR PLAYED STATUS = " + tourPlayed);
				
				if(tourPlayed == true) {
					checkForAppExpiry();
				}
				else {
					
					Prefs.with(getActivity().getApplicationContext()).save("tourPlayed", true);
					
					Log.e(TAG, "LAUNCHING TourSwipeContainer...");
					
					checkForAppExpiry();
					
				}
			}
			
        	}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Volley Login Error: " + error.getMessage());
					Toast.makeText(getActivity(), "Cannot Reach Server. Retrying...", Toast.LENGTH_SHORT).show();
					// Retries only when the error carries no message, and only once per click: the
					// first failure moves loginRetries from 0 to 1 (0 < 1, retry), the second from
					// 1 to 2 (1 < 1 is false, stop).
					if(error.getMessage() == null && loginRetries++ < 1){
						checkLogin(email, password);
					}
				}
 
        	}) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form parameters in the POST body.
                params.put("tag", "login");                
                params.put("email", email);
                params.put("password", password);
                
                // Volley calls getParams while building the request body, so the request dialog
                // closes when the request goes out, not when the answer arrives.
                pDialog.dismiss();
                return params;
            }

        };

        // Adding request to request queue
        Controller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    
    /**
     * Order matters: checkInstallDate must run first, because it fills trialMax and, through
     * daysBetween, trialDays, which the non-expired branch subtracts.
     */
    private void checkForAppExpiry() {

			expired = checkInstallDate();
			proVersion = checkIfProVersion();
		
			// A matching profile UID overrides the trial entirely, and this branch launches no
			// activity.
			if(proVersion) {
				Prefs.with(getActivity().getApplicationContext()).save("disableSMSImport", false);
				Prefs.with(getActivity().getApplicationContext()).save("expired", false);
				Prefs.with(getActivity().getApplicationContext()).save("proVersion", true);	
			}
			else {
				if(expired) { 
					Toast.makeText(getActivity().getApplicationContext(), "App Trial Period has ended. Please Contact Developer - support@vendor.example!", Toast.LENGTH_LONG).show();
					
					Prefs.with(getActivity().getApplicationContext()).save("expired", true);
					Prefs.with(getActivity().getApplicationContext()).save("proVersion", false);
					
					// Ends the host activity, so an expired trial never reaches LaunchActivity.
					activity.finish();
				}
				else {
					Prefs.with(getActivity().getApplicationContext()).save("expired", true);
					Prefs.with(getActivity().getApplicationContext()).save("proVersion", false);
					
					double firstShowAlert = 65.0, secondShowAlert = 58.0, thirdShowAlert = 51.0, forthShowAlert = 45.0, fifthShowAlert = 38.0, 
						sixthShowAlert = 31.0, seventhShowAlert = 24.0, eighthShowAlert = 17.0;
					
					// Remaining trial days. Example: trialMax 96 with 31 days elapsed gives 65.0,
					// which matches the first threshold and shows "Trial Period is left with 65
					// day(s)."; 12 days left shows nothing, and from 10 days down the toast shows
					// every time.
					Double daysPopUp = trialMax - trialDays;
					
					Prefs.with(getActivity().getApplicationContext()).save("daysPopUp", 0);

					// Exact equality can match because both operands are whole numbers:
					// daysBetween truncates by integer millisecond division.
					if( (daysPopUp == firstShowAlert) || (daysPopUp == secondShowAlert) || 
							(daysPopUp == thirdShowAlert) || (daysPopUp == forthShowAlert) ||
							(daysPopUp == fifthShowAlert) || (daysPopUp == sixthShowAlert) ||
							(daysPopUp == seventhShowAlert) || (daysPopUp == eighthShowAlert) ||
							(daysPopUp <= 10) ) {
						Toast.makeText(getActivity().getApplicationContext(), "Trial Period is left with " + 
								(int) (trialMax - trialDays) + " day(s).", Toast.LENGTH_LONG).show();
	            	}
					
					continueRunningApp();
				}
			}
    }
    
    /**
     * Replaces this screen with LaunchActivity; finish() keeps the login screen out of the back
     * stack.
     */
    private void continueRunningApp() {
    	 Log.i(TAG, "CALLING THE MAIN ACTIVITY FROM continueRunningApp()");
		
		 Intent i1 = new Intent(activity, LaunchActivity.class);
		 startActivity(i1);
		 activity.finish();
    }
    
    /**
     * The trial length is fixed at 96 days, and the method returns true once the elapsed whole
     * days reach it (95 gives false, 96 gives true). daysBetween takes its dates from elsewhere,
     * so the null arguments do not affect the result.
     */
    public boolean checkInstallDate() {
    	double daysLapsed = 0.0;
    	
    	Date date1 = null, date2 = null;	
    	
    	daysLapsed = daysBetween(date1, date2);
    	
    	double trialDays = 96.0;
    	
    	trialMax = trialDays;

    	if (daysLapsed >= trialDays) {	
    		Log.e(TAG, "daysBetween = " + daysLapsed);
    		return true;
    	} else {
    		Log.e(TAG, "daysBetween = " + daysLapsed);
    		return false;
    	}
	}
    
    /**
     * Measures from the profile's stored creation time to the fragment's construction time; the
     * arguments are not read. It also writes the trialDays field as a side effect.
     */
    public double daysBetween(Date dateOne, Date dateTwo) {
    	
    	Date timeOne = c.getTime(), timeTwo = null;
    	
    	String installTimeFromDB = installTimeFromDB();
    	
    	try {
    		// Expects the "yyyy-MM-dd HH:mm:ss" form; on ParseException the trace is printed and
    		// timeTwo stays null.
    		timeTwo = simpleDateFormat.parse(installTimeFromDB);
			System.out.println(timeTwo);

			System.out.println(simpleDateFormat.format(timeTwo));
			
			System.out.println(simpleDateFormat.format(timeOne));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
            
            long TIME_MAXIMUM = 86400000, minutes = 60000;
            long timeOneMillis = (long) timeOne.getTime();
            long timeTwoMillis = (long) timeTwo.getTime();
            
            // Long division truncates before the conversion to double, so 2 days 23 hours
            // (255600000 ms) gives 2.0, not about 2.96; minutesLapsed truncates the same way.
            double days =  (( timeOneMillis - timeTwoMillis )/( TIME_MAXIMUM ));	
            double minutesLapsed = (( timeOneMillis - timeTwoMillis )/( minutes ));	
    		
        	Log.d(TAG, "time now is = " + (double)timeOneMillis);
        	Log.d(TAG, "install time was = " + (double)timeTwoMillis);

        	Log.d(TAG, "days lapsed = " + (days));
        	Log.d(TAG, "minutes lapsed = " + (minutesLapsed));
        	
        	trialDays = days;
        	
        	return days;
	}
    
    /**
     * Reads the created-at text of the profile row whose id is 1, and returns null when no such
     * row exists. It opens and closes its own database handle.
     */
    private String installTimeFromDB() {
    	
    	Log.d(TAG,  "Running installTimeFromDB in " + "MainFragment");
    	
		String Query = "SELECT " + DatabaseHelper.profileCreated + 
				" FROM " + DatabaseHelper.profileTable + 
				" WHERE " + DatabaseHelper.profileId + " = '" + "1" + "'" +
				" LIMIT 1";
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sum = null;

		Cursor cursor = db.rawQuery(Query, null);
		
		try {
			cursor.moveToFirst();
			
			// The result of moveToFirst is ignored; getCount guards the read instead.
			if (cursor.getCount() > 0)
				sum = cursor.getString(0);			
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
			db.close();
		}
		
		Log.d(TAG,  "DONE ");
		return sum;
	}
    
    /**
     * Returns true only when some profile row's UID equals the stored mainUID preference. An
     * absent preference becomes "", and a failed read passes the text "null" through
     * String.valueOf.
     */
    private boolean checkIfProVersion() {
    	
    	Log.d(TAG,  "Running checkIfProVersion in " + "MainFragment");
    	
    	String mainUID = null;
    	
    	try {
			mainUID = Prefs.with(getActivity().getApplicationContext()).getString("mainUID","");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The UID is a bound parameter; SQLite returns 1 or 0 here, which is read with getInt.
		String Query = "SELECT CASE WHEN EXISTS " + 
				"( SELECT * FROM " + DatabaseHelper.profileTable + " WHERE " + DatabaseHelper.profileUID + " = ?)" + 
				" THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END";
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int value = 0;
		boolean proVersion = false;

		Cursor cursor = db.rawQuery(Query, new String[] { String.valueOf(mainUID) });
		
		try {
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0) {
				value = cursor.getInt(0);
				// Any value other than 0 or 1 leaves the result false.
				if(value == 0) {
					proVersion = false;
				}
				else if(value == 1) {
					proVersion = true;
				}
			}
				
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null) {
				cursor.close();

			}
			db.close();
		}
		
		Log.d(TAG,  "VALUE IS : " + proVersion);
		Log.d(TAG,  "DONE ");
		return proVersion;
	}
    
    /**
     * Opens LaunchActivity when a profile exists and LoggedOut was false. Once a profile is found,
     * LoggedOut is reset to false either way.
     */
    private void checkUserProfile() {
		
    	Log.e(TAG, "Checking profile data...");
    	
    	 Profile profile = null;
    	 
    	 ProfileDataSource dataSource = new ProfileDataSource(activity);
    		
    	dataSource.open();

 		if (dataSource.GetAllProfiles().size() > 0) {
 			profile = dataSource.GetAllProfiles().get(0);
 		}
 		
 		dataSource.close();

 		if (profile != null) {
 			
 			Log.e(TAG, "Profile is not Null running BaseActivity.class...");
 			boolean loggedOut = false;
 			try {
				 // Reads the old flag before overwriting it, so the branch below sees the value
				 // from before this call.
				 loggedOut = Prefs.with(getActivity().getApplicationContext()).getBoolean("LoggedOut", false);
				
				 // Now change status
				 Prefs.with(getActivity().getApplicationContext()).save("LoggedOut", false);
				 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
 			
 			if(loggedOut == true) {
	    			
	 			Log.e(TAG, "LOGOUT STATUS = " + loggedOut);
	    	} 
	    	else {
	    		
	    	Intent i = new Intent(activity, LaunchActivity.class);
			startActivity(i);
			activity.finish();
	    	}

 		} 
 		
 		Log.e(TAG, "Done with User Profile. ..");
    
	}
    
    /**
     * Uses the pDialog field, not the local dialogs created in onCreateView and checkLogin.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
