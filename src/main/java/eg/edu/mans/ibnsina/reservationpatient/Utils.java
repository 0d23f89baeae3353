/*
 * Central holder of app-wide constants: preference file name and keys, server endpoint paths built
 * from one base URL, JSON field names, an intent key, and timing values. It also offers two static
 * helpers, one that rewrites digits for display and one that opens an external web page from a
 * footer tap; neither keeps any state.
 */
package eg.edu.mans.ibnsina.reservationpatient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static final String PACKAGE_NAME = "eg.edu.mans.ibnsina.reservationpatient";

    //---Client Default Preference----

    public static final String PREF_FILE_NAME = PACKAGE_NAME + ".ReservationPatientPref";
    /**
     * Each preference key is prefixed with the package name, so keys cannot clash with other
     * entries in the same preference file.
     */
    public static final String PREF_KEY_SCOPE_ID = PACKAGE_NAME + ".ScopeId";
    public static final String PREF_KEY_PATIENT_ID = PACKAGE_NAME + ".PatientId";
    public static final String PREF_KEY_FROM_DETAILS = PACKAGE_NAME + ".FromDetails";
    /**
     * MODE_PRIVATE means only this app can read and write the preference file.
     */
    public static final int PREF_MODE = Context.MODE_PRIVATE;

    //-----ColorACCENT-----

    public static final int ACCENT_COLOR = 0xFFFFFFFF;

    //-----Server URL-----

    private static final String SERVER_URL = "http://reservation-server.example/mus/";
    /**
     * All four endpoints are concatenated onto the same base, so changing the base moves every
     * request together.
     */
    public static final String PATIENT_DATA_URL = SERVER_URL + "IbnSena/WebServices/mobileAgentReservation.py/patientInfo";
    public static final String CLINICS_URL = SERVER_URL + "IbnSena/WebServices/mobileAgentReservation.py/getClinics";
    public static final String DATES_URL = SERVER_URL + "IbnSena/Reservation/ReservLib.py/getAvailableDate";
    public static final String SET_DATE_URL = SERVER_URL + "IbnSena/Reservation/ReservLib.py/CheckAvailabeDates";

    //-----JSON Objects-----

    public static final String
            KEY_HOSPITALS = "Hospitals",
            KEY_HOSPITAL_NAME = "HospitalName",
            KEY_HOSPITAL_ID = "HospitalID",
            KEY_IMAGE = "img",
            KEY_CLINICS = "clinics",
            KEY_CLINIC_NAME = "clinicName",
            KEY_CLINIC_ID = "clinicId",
            KEY_PATIENT_ID = "PatientID",
            KEY_MOTHER_NAME = "motherName",
            KEY_MESSAGE = "message",
            KEY_SUCCESS = "success",
            KEY_DATE_LIST = "dateList",
            KEY_ITEM = "item",
            KEY_ADDRESS = "address",
            KEY_NAME = "name",
            KEY_SCOPE_ID = "ScopeID",
            KEY_INST_ID = "InstID",
            KEY_CLINIC_ID_ = "ClinicID",
            KEY_RESERV_DATE = "ReservDate",
            KEY_RESERVATION_DATE = "reservationDate";

    //-----barcode reader-----
    public static final String SCANNED_BARCODE = "ScannedBarcode";

    //-----Timeout-----

    public static final int REQUEST_TIMEOUT = 60000;

    //-----Splash-----

    public static final int SPLASH_PERIOD = 2000;

    //----Others----

    public static final Map<String, String> hospitals = new HashMap<>();

    /**
     * Replaces each ASCII digit with its Arabic-Indic form in ten chained passes, leaving every
     * other character as it is; for example "15" becomes "١٥". The patterns are single digits, so
     * the regex semantics of replaceAll add nothing here. A null argument throws
     * NullPointerException.
     */
    public static String convertNumbers(String str) {
        return str.replaceAll("0", "٠").replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").
                replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧")
                .replaceAll("8", "٨").replaceAll("9", "٩");
    }

    /**
     * Asks the system to view a fixed web address with ACTION_VIEW. Any exception, such as having
     * no app that can handle the intent, is caught and ignored, so the tap then does nothing.
     */
    public static void clickFooter(Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://it-center.example/"));
            context.startActivity(i);
        } catch (Exception e) {
        }

    }
}
