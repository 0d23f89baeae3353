/*
 * Looks up a patient by the barcode passed in the launching Intent and shows either their details
 * or an error message. onCreate binds the views and listeners, then either sends a POST request
 * with the barcode or goes straight to the error state. On a successful response the handler
 * stores the scope and patient IDs in shared preferences, fills the views, records the hospitals,
 * and reveals the registered layout after one second. Every failure path first sets txtError and
 * then calls showError, which reveals the not-registered layout after the same delay. Requests
 * carry TAG so that onDestroy can cancel any still pending.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.views.MyButton;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextInputEditText;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleyCusObjectReq;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity {

    /**
     * Serves as both the log tag and the Volley request tag, so it must match between setTag in
     * getPatientData and cancelAll in onDestroy.
     */
    private static final String TAG = "ActivityMain";

    private RequestQueue queue;

    private ProgressBar loading;
    private ConstraintLayout layoutNotRegistered, layoutRegistered;
    private MyButton btContinue;
    private ImageView patientImage;
    private MyTextView patientName;
    private MyTextInputEditText patientId, motherName, address;

    private SharedPreferences sharedPreferences;

    /**
     * Shown inside layoutNotRegistered; each error path sets its text before calling showError.
     */
    private MyTextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loading = findViewById(R.id.loading);
        layoutNotRegistered = findViewById(R.id.layout_not_registered);
        layoutRegistered = findViewById(R.id.layout_registered);
        ImageButton scanButton = findViewById(R.id.button_scan);
        btContinue = findViewById(R.id.bt_continue);
        patientImage = findViewById(R.id.patient_image);
        patientName = findViewById(R.id.patient_name);
        txtError = findViewById(R.id.text_not_registered);
        patientId = findViewById(R.id.patient_id);
        motherName = findViewById(R.id.mother_name);
        address = findViewById(R.id.address);

        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clickFooter(ActivityMain.this);
            }
        });

        // Tints the indeterminate spinner with the accent colour, which stays visible until one of
        // the delayed runnables hides it.
        loading.getIndeterminateDrawable().setColorFilter(Utils.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);

        sharedPreferences = getSharedPreferences(Utils.PREF_FILE_NAME, Utils.PREF_MODE);

        // Taken from the singleton once here; getPatientData adds to it and onDestroy cancels on
        // it.
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();

        // The Continue button becomes visible only after a successful lookup; finish is not
        // called, so this screen stays below ActivityApplications.
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMain.this, ActivityApplications.class);
                startActivity(intent);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the from-details flag before opening the scanner, then finishes this screen
                // so it does not remain under ActivityScan.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(Utils.PREF_KEY_FROM_DETAILS, true);
                editor.apply();

                Intent intent = new Intent(ActivityMain.this, ActivityScan.class);
                startActivity(intent);
                finish();
            }
        });

        // A lookup starts only when the barcode extra is present and non-empty; a missing extra or
        // an empty one both end with the scan_error message.
        if (getIntent() != null && getIntent().getStringExtra(Utils.SCANNED_BARCODE) != null &&
                !getIntent().getStringExtra(Utils.SCANNED_BARCODE).equals("")) {
            getPatientData(getIntent().getStringExtra(Utils.SCANNED_BARCODE));
        } else {
            txtError.setText(getString(R.string.scan_error));
            showError();
        }

    }

    /**
     * This method is responsible to get patient data using Volley framework
     *
     * @param patientId the scanned barcode of the patient.
     */
    private void getPatientData(String patientId) {
        // The scanned barcode is sent as the InstID form parameter.
        Map<String, String> params = new HashMap<>();
        params.put("InstID", patientId);

        VolleyCusObjectReq getPatientDataRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.PATIENT_DATA_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Response: " + response.toString());
                // length() counts the keys, so an empty object {} takes the same get_data_error
                // path as a null response.
                if (response != null && response.length() > 0) {
                    try {
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, which lands in the catch below.
                        boolean success = response.getBoolean("success");
                        if (success) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Both IDs are applied before the remaining fields are read; if a
                            // later key such as "img" is missing, the preferences are already
                            // written even though the error layout is shown.
                            editor.putString(Utils.PREF_KEY_SCOPE_ID, response.getString("ScopeID"));
                            editor.putString(Utils.PREF_KEY_PATIENT_ID, response.getString("InstID"));
                            editor.apply();

                            // Picasso loads the image asynchronously, showing the user drawable
                            // while loading and also when the load fails.
                            Picasso.get().load(response.getString("img")).
                                    placeholder(R.drawable.user).
                                    error(R.drawable.user).into(patientImage);

                            patientName.setText(response.getString("name"));
                            // The ID and the address pass through Utils.convertNumbers before
                            // display, while the name and mother's name are shown as received.
                            ActivityMain.this.patientId.setText(Utils.convertNumbers(response.getString("InstID")));
                            motherName.setText(response.getString("motherName"));
                            address.setText(Utils.convertNumbers(response.getString("address")));

                            // Adds one entry per element of "Hospitals", keyed by HospitalID. The
                            // collection is not cleared here, so entries from earlier lookups
                            // stay.
                            for (int i = 0; i < response.getJSONArray("Hospitals").length(); i++) {
                                Utils.hospitals.put(
                                        response.getJSONArray("Hospitals").getJSONObject(i).getString("HospitalID"),
                                        response.getJSONArray("Hospitals").getJSONObject(i).getString("HospitalName"));
                            }

                            // Keeps the spinner visible for one second, the same delay showError
                            // uses, before the details and the Continue button appear.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                    layoutRegistered.setVisibility(View.VISIBLE);
                                    btContinue.setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        } else {
                            // When success is false, the server's own message is shown in place of
                            // a built-in string.
                            txtError.setText(response.getString("message"));
                            showError();
                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete success body falls back to the generic
                        // get_data_error text.
                        txtError.setText(getString(R.string.get_data_error));
                        if (e.getMessage() != null)
                            Log.e(TAG, "Error Message: " + e.getMessage());
                        Log.e(TAG, "Error: " + e.toString());
                        showError();
                    }
                } else {
                    txtError.setText(getString(R.string.get_data_error));
                    Log.e(TAG, "No response");
                    Log.e(TAG, "Response: " + (response != null ? response.toString() : null));
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network absence and timeouts get the connection_error message; every other
                // VolleyError gets get_data_error.
                if (e instanceof NoConnectionError || e instanceof TimeoutError)
                    txtError.setText(getString(R.string.connection_error));
                else {
                    txtError.setText(getString(R.string.get_data_error));
                }
                if (e.getMessage() != null)
                    Log.e(TAG, "Error Message: " + e.getMessage());
                Log.e(TAG, "Error: " + e.toString());
                showError();
            }
        });

        // Uses the app's own timeout with Volley's default retry count and backoff multiplier.
        getPatientDataRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getPatientDataRequest.setTag(TAG);
        queue.add(getPatientDataRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is assigned in onCreate, so the check covers a destroy before that assignment
        // ran.
        if (queue != null) {
            queue.cancelAll(TAG);
        }
    }

    /**
     * This method is responsible to show custom error message
     */
    private void showError() {
        // Only hides the spinner and reveals the not-registered layout. It relies on txtError
        // already holding the message, and it does not touch layoutRegistered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
                layoutNotRegistered.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }
}
