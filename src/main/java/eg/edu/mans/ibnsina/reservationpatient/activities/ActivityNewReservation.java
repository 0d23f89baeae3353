/*
 * Lets a patient choose a clinic and book one of its offered dates through three chained POST
 * requests to the server. onCreate wires the views and starts getClinics; picking a clinic in the
 * single-choice dialog starts getDates, and tapping a date in the grid and confirming starts
 * setDate. The callbacks share the clinic, id and date arrays, the selected clinic id and two
 * flags, gettingDates and settingDate, which stop a new clinic choice or booking while a request
 * is running. Each stage has its own progress bar and error view, switched by the small helpers at
 * the end. A successful booking shows a dialog that can't be cancelled and whose OK button closes
 * the screen.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.adapters.GridAdapter;
import eg.edu.mans.ibnsina.reservationpatient.views.ExpandableHeightGridView;
import eg.edu.mans.ibnsina.reservationpatient.views.MyButton;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleyCusObjectReq;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleySingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewReservation extends AppCompatActivity {

    /**
     * Used both as the log tag and as the Volley request tag that onDestroy cancels by.
     */
    private static final String TAG = "ActivityNewReservation";

    private RequestQueue queue;
    private SharedPreferences sharedPreferences;

    /**
     * One spinner per stage: loading clinics, loading dates and sending the chosen date.
     */
    private ProgressBar loadingClinic, loadingDates, loadingSetDate;
    private MyTextView errorClinic, noClinics, errorDates;
    private LinearLayout reservationExistLayout;
    private MyTextView reservationExistText, selectedClinic;

    private ScrollView mainScroll;
    private ExpandableHeightGridView datesGrid;
    /**
     * Clinic id sent as ClinicID by getDates and setDate; the empty string means nothing is chosen
     * yet, which the picker turns into no checked row.
     */
    private String selectedClinicScope = "";
    /**
     * gettingDates is set when a clinic is picked and cleared in both getDates callbacks;
     * settingDate is set on confirming a date and cleared in both setDate callbacks. While either
     * is true the clinic picker won't open, and while settingDate is true grid taps are ignored.
     */
    private boolean gettingDates = false, settingDate = false;

    /**
     * clinics and clinicsScopes are parallel arrays filled from the same JSON array, so dialog row
     * i maps to the id at index i. dates backs the grid adapter and is replaced whenever a
     * response brings a new dateList.
     */
    private String[] clinics, clinicsScopes, dates;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reservation);

        MyButton mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.clickFooter(ActivityNewReservation.this);
            }
        });

        loadingClinic = findViewById(R.id.clinic_loading);
        loadingDates = findViewById(R.id.dates_loading);
        loadingSetDate = findViewById(R.id.set_date_loading);

        errorClinic = findViewById(R.id.clinic_error);
        noClinics = findViewById(R.id.no_clinics);
        errorDates = findViewById(R.id.dates_error);

        selectedClinic = findViewById(R.id.selected_clinic);
        mainScroll = findViewById(R.id.main_scroll);
        LinearLayout selectClinics = findViewById(R.id.select_clinic);
        reservationExistLayout = findViewById(R.id.reservation_exist);
        reservationExistText = findViewById(R.id.reservation_exist_tv);
        MyButton reservationExistButton = findViewById(R.id.reservation_exist_bt);
        datesGrid = findViewById(R.id.dates_grid);

        // The clinic error view doubles as a retry button: it hides itself, shows the spinner
        // again and reissues getClinics.
        errorClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorClinic.setVisibility(View.GONE);
                loadingClinic.setVisibility(View.VISIBLE);

                getClinics();
            }
        });

        selectClinics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!gettingDates && !settingDate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewReservation.this, R.style.DialogTheme);

                    // -1 tells the dialog that no row is checked; otherwise the row is found by
                    // id, e.g. ids {"7","9"} with "9" selected gives checkedItem 1.
                    int checkedItem = selectedClinicScope.equals("") ? -1 :
                            Arrays.asList(clinicsScopes).indexOf(selectedClinicScope);

                    builder.setSingleChoiceItems(clinics, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hiding the grid, the dates error and the existing-reservation panel
                            // before getDates means only the new clinic's result shows, and
                            // setting gettingDates first blocks a second pick until this fetch
                            // ends.
                            selectedClinicScope = clinicsScopes[which];
                            selectedClinic.setText(clinics[which]);
                            gettingDates = true;
                            datesGrid.setVisibility(View.GONE);
                            errorDates.setVisibility(View.GONE);
                            reservationExistLayout.setVisibility(View.GONE);
                            loadingDates.setVisibility(View.VISIBLE);

                            getDates();
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        });

        // Opens the edit screen and closes this one, so Back from there does not return to this
        // booking screen.
        reservationExistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityNewReservation.this, ActivityEditReservation.class));
                finish();
            }
        });

        // SRC_IN keeps each spinner drawable's shape and alpha but replaces its colour with white.
        loadingClinic.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loadingDates.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loadingSetDate.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        sharedPreferences = getSharedPreferences(Utils.PREF_FILE_NAME, Utils.PREF_MODE);
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        datesGrid.setExpanded(true);

        datesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // position indexes dates, the array the current adapter was built from, so the
                // date shown in the confirm message is the same one sent to setDate.
                if (!settingDate) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(ActivityNewReservation.this)
                            .setMessage(getString(R.string.confirm_message) + " " + Utils.convertNumbers(dates[position]))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The grid is hidden and settingDate set before the request so
                                    // no second date can be booked meanwhile; showSetDateError
                                    // shows the grid again if booking fails.
                                    datesGrid.setVisibility(View.GONE);
                                    settingDate = true;
                                    loadingSetDate.setVisibility(View.VISIBLE);

                                    setDate(dates[position]);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();

                    // Button colours are set in the show listener because the dialog's buttons are
                    // only available once it is shown.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positive.setTextColor(ContextCompat.getColor(ActivityNewReservation.this, R.color.colorPrimaryDark));

                            Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negative.setTextColor(ContextCompat.getColor(ActivityNewReservation.this, R.color.colorPrimaryDark));
                        }
                    });

                    alertDialog.show();
                }
            }
        });

        getClinics();
    }

    /**
     * Posts InstID, filled from the patient-id preference, and ScopeID; a missing preference is
     * sent as an empty string. A successful reply with clinics fills both arrays and reveals
     * mainScroll, an empty clinic list shows the no-clinics text, and success false, bad JSON, an
     * empty reply or a Volley error all set the clinic error text with the reload hint and call
     * showError.
     */
    private void getClinics() {
        Map<String, String> params = new HashMap<>();
        params.put("InstID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ScopeID", sharedPreferences.getString(Utils.PREF_KEY_SCOPE_ID, ""));

        VolleyCusObjectReq jsonObjectRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.CLINICS_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Response: " + response.toString());

                // An empty JSON object is handled the same as a failed reply.
                if (response != null && response.length() > 0) {
                    try {
                        boolean success = response.getBoolean("success");

                        if (success) {
                            // The reply is expected as
                            // {"success":true,"clinics":[{"clinicName":...,"clinicId":...}]}; a
                            // missing key throws a JSONException, which the catch below turns into
                            // the error view.
                            if (response.getJSONArray("clinics").length() > 0) {
                                clinics = new String[response.getJSONArray("clinics").length()];
                                clinicsScopes = new String[response.getJSONArray("clinics").length()];

                                for (int i = 0; i < response.getJSONArray("clinics").length(); i++) {
                                    clinics[i] = response.getJSONArray("clinics").getJSONObject(i).getString("clinicName");
                                    clinicsScopes[i] = response.getJSONArray("clinics").getJSONObject(i).getString("clinicId");
                                }

                                loadingClinic.setVisibility(View.GONE);
                                mainScroll.setVisibility(View.VISIBLE);
                            } else {
                                loadingClinic.setVisibility(View.GONE);
                                noClinics.setVisibility(View.VISIBLE);
                            }
                        } else {
                            errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n"
                                    + getString(R.string.click_reload));

                            showError();
                        }
                    } catch (JSONException e) {
                        errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n"
                                + getString(R.string.click_reload));

                        if (e.getMessage() != null) {
                            Log.e(TAG, "Error Message: " + e.getMessage());
                        }

                        Log.e(TAG, "Error: " + e.toString());

                        showError();
                    }
                } else {
                    errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n"
                            + getString(R.string.click_reload));

                    Log.e(TAG, "No response");
                    Log.e(TAG, "Response: " + (response != null ? response.toString() : null));

                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only no-connection and timeout errors get the connection message; every other
                // Volley error gets the generic clinics error.
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    errorClinic.setText(getString(R.string.connection_error) + "\n\n\n"
                            + getString(R.string.click_reload));
                } else {
                    errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n"
                            + getString(R.string.click_reload));
                }

                if (error.getMessage() != null) {
                    Log.e(TAG, "Error Message: " + error.getMessage());
                }

                Log.e(TAG, "Error: " + error.toString());

                showError();
            }
        });

        // Each request waits Utils.REQUEST_TIMEOUT milliseconds at first and then uses Volley's
        // default retry count and backoff multiplier; getDates and setDate use the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // All three request kinds share this tag, so onDestroy cancels every one of them at once.
        jsonObjectRequest.setTag(TAG);
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts the patient id and the selected clinic id. With success true, the dateList strings
     * fill dates and a new GridAdapter; with success false, the reply's reservationDate is shown
     * in the existing-reservation panel, whose button leads to the edit screen.
     */
    private void getDates() {
        Map<String, String> params = new HashMap<>();
        params.put("PatientID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ClinicID", selectedClinicScope);

        VolleyCusObjectReq jsonObjectRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.DATES_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Response: " + response.toString());

                // Cleared before the reply is parsed so the clinic picker reopens whatever the
                // outcome.
                gettingDates = false;

                if (response != null && response.length() > 0) {
                    try {
                        boolean success = response.getBoolean("success");

                        if (success) {
                            dates = new String[response.getJSONArray("dateList").length()];

                            for (int i = 0; i < response.getJSONArray("dateList").length(); i++) {
                                dates[i] = response.getJSONArray("dateList").getString(i);
                            }

                            datesGrid.setAdapter(new GridAdapter(ActivityNewReservation.this, dates));
                            datesGrid.setVisibility(View.VISIBLE);
                        } else {
                            // A success false reply without reservationDate throws here and ends
                            // in the dates error instead of the panel.
                            reservationExistText.setText(getString(R.string.reservation_exist) +
                                    " " + Utils.convertNumbers(response.getString("reservationDate")));
                            reservationExistLayout.setVisibility(View.VISIBLE);
                        }

                        // Reached only when parsing succeeds; on a JSONException or an empty
                        // reply, showDatesError hides the spinner instead.
                        loadingDates.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        errorDates.setText(getString(R.string.get_dates_error));

                        if (e.getMessage() != null) {
                            Log.e(TAG, "Error Message: " + e.getMessage());
                        }

                        Log.e(TAG, "Error: " + e.toString());

                        showDatesError();
                    }
                } else {
                    errorDates.setText(getString(R.string.get_dates_error));

                    Log.e(TAG, "No response");
                    Log.e(TAG, "Response: " + (response != null ? response.toString() : null));

                    showDatesError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared on network failure too, so the user can pick the clinic again to retry.
                gettingDates = false;

                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    errorDates.setText(getString(R.string.connection_error));
                } else {
                    errorDates.setText(getString(R.string.get_dates_error));
                }

                if (error.getMessage() != null) {
                    Log.e(TAG, "Error Message: " + error.getMessage());
                }

                Log.e(TAG, "Error: " + error.toString());

                showDatesError();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setTag(TAG);
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts patient id, clinic id and the chosen date string exactly as it appeared in dateList. A
     * successful reply shows the server's message through showSuccess; a refused one may refresh
     * the grid with a new dateList and then shows the server's message in a dialog.
     */
    private void setDate(String date) {
        Map<String, String> params = new HashMap<>();
        params.put("PatientID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ClinicID", selectedClinicScope);
        params.put("ReservDate", date);

        VolleyCusObjectReq jsonObjectRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.SET_DATE_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Response: " + response.toString());
                settingDate = false;

                if (response != null && response.length() > 0) {
                    try {
                        boolean success = response.getBoolean("success");

                        if (success) {
                            showSuccess(response.getString("message"));
                        } else {
                            // The dates are replaced only when the reply lists at least one, so an
                            // empty list keeps the previous grid and its dates array unchanged.
                            if (response.getJSONArray("dateList").length() > 0) {
                                dates = new String[response.getJSONArray("dateList").length()];

                                for (int i = 0; i < response.getJSONArray("dateList").length(); i++) {
                                    dates[i] = response.getJSONArray("dateList").getString(i);
                                }

                                datesGrid.setAdapter(new GridAdapter(ActivityNewReservation.this, dates));
                            }

                            // showSetDateError makes the grid visible again; the dialog tells the
                            // user why this date was refused.
                            showSetDateError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        showSetDateError(getString(R.string.set_date_error));

                        if (e.getMessage() != null) {
                            Log.e(TAG, "Error Message: " + e.getMessage());
                        }

                        Log.e(TAG, "Error: " + e.toString());
                    }
                } else {
                    showSetDateError(getString(R.string.set_date_error));

                    Log.e(TAG, "No response");
                    Log.e(TAG, "Response: " + (response != null ? response.toString() : null));
                }

                // Runs on every path of this listener, including parse failures, so the booking
                // spinner never stays on after a reply.
                loadingSetDate.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                settingDate = false;

                // A network failure leaves the grid and dates as they were, so the same date can
                // be tapped again.
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    showSetDateError(getString(R.string.connection_error));
                } else {
                    showSetDateError(getString(R.string.set_date_error));
                }

                if (error.getMessage() != null) {
                    Log.e(TAG, "Error Message: " + error.getMessage());
                }

                Log.e(TAG, "Error: " + error.toString());

                loadingSetDate.setVisibility(View.GONE);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setTag(TAG);
        queue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling here stops pending callbacks from touching views after the activity is
            // destroyed.
            queue.cancelAll(TAG);
        }
    }

    /**
     * Callers set the clinic error text first; this only swaps the spinner for the error view,
     * which is also the reload button.
     */
    private void showError() {
        loadingClinic.setVisibility(View.GONE);
        errorClinic.setVisibility(View.VISIBLE);
    }

    /**
     * Callers set the dates error text first; unlike the clinic error, this view has no click
     * handler, so retrying means picking the clinic again.
     */
    private void showDatesError() {
        loadingDates.setVisibility(View.GONE);
        errorDates.setVisibility(View.VISIBLE);
    }

    /**
     * Used for every failed booking: it restores the grid hidden at confirmation so another date
     * can be chosen, then shows the message in a dialog that only dismisses.
     */
    private void showSetDateError(String str) {
        datesGrid.setVisibility(View.VISIBLE);

        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityNewReservation.this)
                .setMessage(str)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(ContextCompat.getColor(ActivityNewReservation.this, R.color.colorPrimaryDark));
            }
        });

        alertDialog.show();
    }

    /**
     * setCancelable(false) stops Back or an outside tap from closing the dialog, so leaving it
     * always goes through OK, which also finishes the activity.
     */
    private void showSuccess(String str) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityNewReservation.this)
                .setMessage(Utils.convertNumbers(str))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).setCancelable(false).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(ContextCompat.getColor(ActivityNewReservation.this, R.color.colorPrimaryDark));
            }
        });

        alertDialog.show();
    }
}
