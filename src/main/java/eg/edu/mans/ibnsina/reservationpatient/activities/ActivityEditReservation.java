/*
 * Lets a patient move an existing reservation to another date in four stages: pick a hospital from
 * the cached Utils.hospitals map, load that hospital's clinics, load the current reservation and
 * free dates for the chosen clinic, then post the date picked in the grid. The hospital choice is
 * written to SharedPreferences, and getClinics reads it back from there rather than from a field.
 * The flags gettingDates and settingDate stop the pickers from reopening while a request is
 * pending. Every Volley request carries TAG, so onDestroy can cancel whatever is still queued.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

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
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleyCusObjectReq;
import eg.edu.mans.ibnsina.reservationpatient.volley.VolleySingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditReservation extends AppCompatActivity {

    /**
     * Serves as the log tag and also as the Volley request tag that onDestroy passes to cancelAll.
     */
    private static final String TAG = ActivityEditReservation.class.getSimpleName();
    private MyTextView selectedClinic, selectedHospital, noClinics, noHospitals, errorClinic, errorDates,
            oldDate;
    private ScrollView mainScroll;
    private ProgressBar loadingClinic, loadingHospital, loadingDates, loadingSetDate;

    private RequestQueue queue;
    private SharedPreferences sharedPreferences;

    /**
     * The picker arrays come in parallel pairs: hospitals[i] is the display name for
     * hospitalsScopes[i], and clinics[i] is the name for clinicsScopes[i]. The index a dialog
     * reports is used directly on both arrays of a pair.
     */
    private String[] hospitals;
    /**
     * An empty string means no clinic has been picked yet, and the picker then opens with nothing
     * checked.
     */
    private String selectedClinicScope = "";
    private String[] clinicsScopes;
    private String[] clinics;
    private String selectedHospitalScope = "";
    private String[] hospitalsScopes;

    private ExpandableHeightGridView datesGrid;
    /**
     * Holds the date strings shown in the grid, and the grid position indexes into it. getDates
     * replaces it, and so does a failed setDate whose response carries a non-empty dateList.
     */
    private String[] dates;
    /**
     * Set from the "item" field of the dates response and sent back unchanged as "item" when a new
     * date is posted.
     */
    private String itemId = "";

    /**
     * True from a clinic pick until its dates response or error arrives. The hospital and clinic
     * pickers ignore taps while it is set.
     */
    private boolean gettingDates = false;
    /**
     * True from confirming a date until the set-date response or error arrives. It blocks the
     * pickers and further date taps.
     */
    private boolean settingDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reservation);

        // The back control just closes the screen, with no confirmation.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The footer's behaviour lives entirely in Utils.clickFooter.
        findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.clickFooter(ActivityEditReservation.this);
            }
        });

        loadingClinic = findViewById(R.id.clinic_loading);
        loadingHospital = findViewById(R.id.hospital_loading);
        loadingDates = findViewById(R.id.dates_loading);
        loadingSetDate = findViewById(R.id.set_date_loading);

        errorClinic = findViewById(R.id.clinic_error);
        noClinics = findViewById(R.id.no_clinics);
        noHospitals = findViewById(R.id.no_hospital);
        errorDates = findViewById(R.id.dates_error);

        selectedClinic = findViewById(R.id.selected_clinic);
        selectedHospital = findViewById(R.id.selected_hospital);
        oldDate = findViewById(R.id.old_date);
        mainScroll = findViewById(R.id.main_scroll);
        // Declared final because the hospital dialog's listener reveals it once a hospital has
        // been chosen.
        final LinearLayout clinicSelect = findViewById(R.id.select_clinic);
        LinearLayout hospitalSelect = findViewById(R.id.select_hospital);
        datesGrid = findViewById(R.id.dates_grid);

        hospitalSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing hospital while a dates or set-date request is in flight is ignored, so
                // a late response cannot fill the grid for a hospital that is no longer selected.
                if (!gettingDates && !settingDate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditReservation.this, R.style.DialogTheme);
                    // Finds the position to pre-check. If scopes are {"7","9"} and "9" is
                    // selected, the index is 1. An empty selection, or a scope missing from the
                    // array, gives -1 and nothing is checked.
                    int scopeIndex = !selectedHospitalScope.equals("") ? Arrays.asList(hospitalsScopes).indexOf(selectedHospitalScope) : -1;
                    builder.setSingleChoiceItems(hospitals, scopeIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedHospitalScope = hospitalsScopes[which];
                            selectedHospital.setText(hospitals[which]);
                            // The clinic label is reset because the clinic list is about to be
                            // reloaded for the new hospital.
                            selectedClinic.setText(getResources().getString(R.string.no_clinic_selected));

                            // The scope must be saved before getClinics runs, because getClinics
                            // builds its ScopeID parameter from SharedPreferences. Swapping these
                            // steps would request clinics for the previous hospital.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(Utils.PREF_KEY_SCOPE_ID, selectedHospitalScope);
                            editor.apply();
                            getClinics();
                            // Hides the old reservation date, the date grid and any dates error
                            // left over from the previous hospital's clinic.
                            oldDate.setVisibility(View.GONE);
                            datesGrid.setVisibility(View.GONE);
                            errorDates.setVisibility(View.GONE);
                            loadingHospital.setVisibility(View.GONE);
                            loadingClinic.setVisibility(View.VISIBLE);
                            clinicSelect.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // The clinic error text doubles as a retry button: tapping it hides the error, shows the
        // spinner and repeats the clinics request with the same saved scope.
        errorClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorClinic.setVisibility(View.GONE);
                loadingClinic.setVisibility(View.VISIBLE);
                getClinics();
            }
        });

        clinicSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!gettingDates && !settingDate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditReservation.this, R.style.DialogTheme);
                    // Pre-checks the current clinic in the same way as the hospital picker, with
                    // -1 for none.
                    int scopeIndex = !selectedClinicScope.equals("") ? Arrays.asList(clinicsScopes).indexOf(selectedClinicScope) : -1;
                    builder.setSingleChoiceItems(clinics, scopeIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedClinicScope = clinicsScopes[which];
                            selectedClinic.setText(clinics[which]);

                            // The flag is raised before the request is queued, so the pickers stay
                            // locked until getDates' listener clears it.
                            gettingDates = true;
                            oldDate.setVisibility(View.GONE);
                            datesGrid.setVisibility(View.GONE);
                            errorDates.setVisibility(View.GONE);
                            loadingDates.setVisibility(View.VISIBLE);
                            getDates();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Tints each indeterminate spinner white through a colour filter on its drawable.
        loadingHospital.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loadingClinic.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loadingDates.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loadingSetDate.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Loaded here and read later by the listeners and request builders for the patient id and
        // scope id.
        sharedPreferences = getSharedPreferences(Utils.PREF_FILE_NAME, Utils.PREF_MODE);

        // Uses the app-wide request queue from VolleySingleton, built from the application context
        // rather than from this activity.
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();

        datesGrid.setExpanded(true);
        datesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
                // Date taps are ignored while a set-date request is pending. The confirmation
                // message shows the date after Utils.convertNumbers, but setDate receives the raw
                // string from dates.
                if (!settingDate) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(ActivityEditReservation.this)
                            .setMessage(getString(R.string.confirm_message) + " " + Utils.convertNumbers(dates[position]))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The grid is hidden and the flag raised before posting.
                                    // showSetDateError brings the grid back on failure. On success
                                    // the grid stays hidden and showSuccess closes the screen.
                                    datesGrid.setVisibility(View.GONE);
                                    settingDate = true;
                                    loadingSetDate.setVisibility(View.VISIBLE);
                                    setDate(dates[position]);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // Button colours are applied in onShow because AlertDialog.getButton returns
                    // the buttons only once the dialog has been shown.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivityEditReservation.this, R.color.colorPrimaryDark));
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ActivityEditReservation.this, R.color.colorPrimaryDark));
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        // Only the hospital list is loaded at start, since clinics and dates depend on later
        // choices.
        getHospitals();
    }

    /**
     * Fills the hospital arrays from the in-memory Utils.hospitals map without any network call.
     * It relies on keySet() and values() of the same map iterating in the same order, so index i
     * of both arrays refers to one entry. An empty map shows the no-hospitals message and does not
     * reveal the main scroll.
     */
    private void getHospitals() {
        try {
            if (Utils.hospitals.size() > 0) {
                Set<String> scopes = Utils.hospitals.keySet();
                hospitalsScopes = scopes.toArray(new String[scopes.size()]);
                hospitals = Utils.hospitals.values().toArray(new String[0]);
                loadingHospital.setVisibility(View.GONE);
                mainScroll.setVisibility(View.VISIBLE);
            } else {
                loadingHospital.setVisibility(View.GONE);
                noHospitals.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the loading spinner may then stay visible.
            Log.e(TAG, "Error: " + e.toString());
        }
    }

    /**
     * Posts the patient id under "InstID" and the saved hospital scope under "ScopeID". On success
     * it rebuilds the parallel clinics and clinicsScopes arrays, and on failure it shows the
     * retryable error text.
     */
    private void getClinics() {
        Map<String, String> params = new HashMap<>();
        params.put("InstID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ScopeID", sharedPreferences.getString(Utils.PREF_KEY_SCOPE_ID, ""));

        VolleyCusObjectReq getClinicsRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.CLINICS_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Response: " + response.toString());
                        // A null or empty JSON object is treated as a failure and goes to the else
                        // branch.
                        if (response != null && response.length() > 0) {
                            try {
                                // A reply with "success" false gets the same clinics error and
                                // reload hint as a network failure.
                                if (response.getBoolean("success")) {
                                    // An empty "clinics" array is not an error: it shows the
                                    // no-clinics message and offers no retry.
                                    if (response.getJSONArray("clinics").length() > 0) {
                                        clinics = new String[response.getJSONArray("clinics").length()];
                                        clinicsScopes = new String[response.getJSONArray("clinics").length()];

                                        // Each array element supplies the display name from
                                        // clinicName and the id sent later as ClinicID from
                                        // clinicId, both stored at the same index.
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
                                    errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n" + getString(R.string.click_reload));
                                    showError();
                                }
                            } catch (JSONException e) {
                                errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n" + getString(R.string.click_reload));
                                if (e.getMessage() != null)
                                    Log.e(TAG, "Error Message: " + e.getMessage());
                                Log.e(TAG, "Error: " + e.toString());
                                showError();
                            }
                        } else {
                            errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n" + getString(R.string.click_reload));
                            Log.e(TAG, "No response");
                            Log.e(TAG, "Response: " + (response != null ? response.toString() : null));
                            showError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Lost connections and timeouts get the connection message. Every other Volley
                // error gets the clinics error. Both append the reload hint.
                if (error instanceof NoConnectionError || error instanceof TimeoutError)
                    errorClinic.setText(getString(R.string.connection_error) + "\n\n\n" + getString(R.string.click_reload));
                else
                    errorClinic.setText(getString(R.string.get_clinics_error) + "\n\n\n" + getString(R.string.click_reload));
                if (error.getMessage() != null)
                    Log.e(TAG, "Error Message: " + error.getMessage());
                Log.e(TAG, "Error: " + error.toString());
                showError();
            }
        });

        // Each request uses Utils.REQUEST_TIMEOUT as its timeout, together with Volley's default
        // retry count and backoff multiplier.
        getClinicsRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getClinicsRequest.setTag(TAG);
        queue.add(getClinicsRequest);
    }

    /**
     * Posts the patient id and the selected clinic id. The reply is either a "message" explaining
     * why no dates are offered, or "item", "reservationDate" and "dateList" for the existing
     * booking and its alternatives.
     */
    private void getDates() {
        Map<String, String> params = new HashMap<>();
        params.put("PatientID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ClinicID", selectedClinicScope);

        VolleyCusObjectReq getDatesRequest = new VolleyCusObjectReq(Request.Method.POST,
                Utils.DATES_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Response: " + response.toString());
                        // The flag is cleared first, so the pickers unlock whatever the reply
                        // turns out to be.
                        gettingDates = false;
                        if (response != null && response.length() > 0) {
                            try {
                                // A "message" key takes priority. Its text is shown in the dates
                                // error view, and the grid and old date stay hidden.
                                if (response.has("message")) {
                                    errorDates.setText(Utils.convertNumbers(response.getString("message")));
                                    errorDates.setVisibility(View.VISIBLE);
                                } else {
                                    // Saving itemId here is what setDate depends on, so a date can
                                    // only be posted after a successful dates load.
                                    itemId = response.getString("item");
                                    oldDate.setText(getText(R.string.edit_old_date) + " " + Utils.convertNumbers(response.getString("reservationDate")));

                                    dates = new String[response.getJSONArray("dateList").length()];
                                    for (int i = 0; i < response.getJSONArray("dateList").length(); i++) {
                                        dates[i] = response.getJSONArray("dateList").getString(i);
                                    }

                                    // A new adapter is built on every load, so the grid always
                                    // shows exactly the current dates array.
                                    GridAdapter gridAdapter = new GridAdapter(ActivityEditReservation.this, dates);
                                    datesGrid.setAdapter(gridAdapter);

                                    oldDate.setVisibility(View.VISIBLE);
                                    datesGrid.setVisibility(View.VISIBLE);
                                }
                                // Reached by both branches. If parsing throws before this point,
                                // showDatesError hides the spinner instead.
                                loadingDates.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                errorDates.setText(getString(R.string.get_dates_error));
                                if (e.getMessage() != null)
                                    Log.e(TAG, "Error Message: " + e.getMessage());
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
                // Cleared on network failure as well, so the user can pick the clinic again to
                // retry.
                gettingDates = false;
                if (error instanceof NoConnectionError || error instanceof TimeoutError)
                    errorDates.setText(getString(R.string.connection_error));
                else
                    errorDates.setText(getString(R.string.get_dates_error));
                if (error.getMessage() != null)
                    Log.e(TAG, "Error Message: " + error.getMessage());
                Log.e(TAG, "Error: " + error.toString());
                showDatesError();
            }
        });

        getDatesRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getDatesRequest.setTag(TAG);
        queue.add(getDatesRequest);
    }

    /**
     * Posts the patient id, clinic id, chosen date and saved itemId. On success the server message
     * goes to showSuccess. On failure a non-empty "dateList" rebuilds the grid with fresh dates
     * before the message is shown, while an empty list keeps the old dates.
     */
    private void setDate(String selectedDate) {
        Map<String, String> params = new HashMap<>();
        params.put("PatientID", sharedPreferences.getString(Utils.PREF_KEY_PATIENT_ID, ""));
        params.put("ClinicID", selectedClinicScope);
        params.put("ReservDate", selectedDate);
        params.put("item", itemId);

        VolleyCusObjectReq checkAvailableDate = new VolleyCusObjectReq(Request.Method.POST,
                Utils.SET_DATE_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Response: " + response.toString());
                        // Cleared first so further date taps work again once a reply arrives.
                        settingDate = false;
                        if (response != null && response.length() > 0) {
                            try {
                                if (response.getBoolean("success"))
                                    showSuccess(response.getString("message"));
                                else {
                                    // A failed reply without "dateList" or "message" throws here
                                    // and ends in the generic set-date error.
                                    if (response.getJSONArray("dateList").length() > 0) {
                                        dates = new String[response.getJSONArray("dateList").length()];
                                        for (int i = 0; i < response.getJSONArray("dateList").length(); i++) {
                                            dates[i] = response.getJSONArray("dateList").getString(i);
                                        }

                                        GridAdapter gridAdapter = new GridAdapter(ActivityEditReservation.this, dates);
                                        datesGrid.setAdapter(gridAdapter);
                                    }
                                    showSetDateError(response.getString("message"));
                                }
                            } catch (JSONException e) {
                                showSetDateError(getString(R.string.set_date_error));
                                if (e.getMessage() != null)
                                    Log.e(TAG, "Error Message: " + e.getMessage());
                                Log.e(TAG, "Error: " + e.toString());
                            }
                        } else {
                            showSetDateError(getString(R.string.set_date_error));
                            Log.e(TAG, "No response");
                            Log.e(TAG, "Response: " + (response != null ? response.toString() : null));
                        }
                        // Runs after every branch of a received response, so the set-date spinner
                        // never stays up after one.
                        loadingSetDate.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                settingDate = false;
                if (error instanceof NoConnectionError || error instanceof TimeoutError)
                    showSetDateError(getString(R.string.connection_error));
                else
                    showSetDateError(getString(R.string.set_date_error));
                if (error.getMessage() != null)
                    Log.e(TAG, "Error Message: " + error.getMessage());
                Log.e(TAG, "Error: " + error.toString());
                // On network failure the spinner is hidden here, after the error dialog has been
                // requested.
                loadingSetDate.setVisibility(View.GONE);
            }
        });

        // Same timeout and retry settings as the other two requests, and the same tag so onDestroy
        // cancels it too.
        checkAvailableDate.setRetryPolicy(new DefaultRetryPolicy(Utils.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        checkAvailableDate.setTag(TAG);
        queue.add(checkAvailableDate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver responses for cancelled requests, so no listener touches this
        // activity's views after it is destroyed. The null check covers a destroy before onCreate
        // assigned the queue.
        if (queue != null)
            queue.cancelAll(TAG);
    }

    /**
     * Swaps the clinic spinner for the clinic error view, whose text the caller has already set.
     */
    private void showError() {
        loadingClinic.setVisibility(View.GONE);
        errorClinic.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the dates spinner for the dates error view. Unlike the clinic error, it has no click
     * handler to retry.
     */
    private void showDatesError() {
        loadingDates.setVisibility(View.GONE);
        errorDates.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the grid visible again, since it was hidden before setDate, and shows the message in a
     * one-button dialog.
     */
    private void showSetDateError(String message) {
        datesGrid.setVisibility(View.VISIBLE);
        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityEditReservation.this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivityEditReservation.this, R.color.colorPrimaryDark));
            }
        });
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes this screen after
     * the reservation has moved.
     */
    private void showSuccess(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(Utils.convertNumbers(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivityEditReservation.this, R.color.colorPrimaryDark));
            }
        });
        alertDialog.show();
    }
}
