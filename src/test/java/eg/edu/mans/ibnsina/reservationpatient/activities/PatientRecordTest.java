/*
 * Tests ActivityMain, the patient record screen, against TestServer. Opened with a scanned code in
 * the SCANNED_BARCODE extra, it sends the code to the patientInfo call, then either shows the
 * record, stores the scope and patient IDs in shared preferences and fills Utils.hospitals, or
 * shows an error layout with the server's message or a fixed text. Each test sets up Picasso's
 * provider, clears the static hospital map and starts a fresh server, which tearDown stops.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import static eg.edu.mans.ibnsina.reservationpatient.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.TestServer;
import eg.edu.mans.ibnsina.reservationpatient.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatientRecordTest {

    /**
     * A successful answer with two hospitals; its ID and address use western digits, which the
     * screen is expected to show in Arabic-Indic form.
     */
    private static final String RECORD = "{\"success\":true,\"ScopeID\":\"7\",\"InstID\":\"2019001\","
            + "\"img\":\"http://reservation-server.example/photo.png\",\"name\":\"أحمد علي\","
            + "\"motherName\":\"فاطمة حسن\",\"address\":\"12 شارع الجمهورية\","
            + "\"Hospitals\":[{\"HospitalID\":\"7\",\"HospitalName\":\"الجامعي\"},"
            + "{\"HospitalID\":\"8\",\"HospitalName\":\"الأطفال\"}]}";

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The screen loads the img field through Picasso, whose content provider is not created
        // here on its own, so it is set up before any activity starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static, so entries left by an earlier test in the same run could make the hospital
        // assertions pass or fail for the wrong reason.
        Utils.hospitals.clear();
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null code leaves the extra out entirely, the case noCodeShowsTheScanError covers.
     */
    private static ActivityController<ActivityMain> build(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        if (code != null) {
            intent.putExtra(Utils.SCANNED_BARCODE, code);
        }
        return Robolectric.buildActivity(ActivityMain.class, intent);
    }

    private static ActivityMain open(String code) {
        // setup takes the activity through create, start and resume, so the lookup request is
        // already on its way when this returns.
        return build(code).setup().get();
    }

    private static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the error layout and gives its text. */
    private static String error(ActivityMain main) {
        // The answer is handled on the main looper, so the error layout only turns visible while
        // waitFor idles it.
        waitFor(() -> main.findViewById(R.id.layout_not_registered).getVisibility() == View.VISIBLE);
        return text(main, R.id.text_not_registered);
    }

    @Test
    public void aCodeShowsTheRecordAndContinueOpensTheMenu() {
        server.answer("patientInfo", RECORD);
        ActivityMain main = open("2019001");

        // Waits on the continue button because it stays gone until a successful answer, as the
        // refusal test checks.
        waitFor(() -> main.findViewById(R.id.bt_continue).getVisibility() == View.VISIBLE);
        // The scanned code travels to the server as the InstID form field.
        assertEquals("2019001", server.received("patientInfo").get("InstID"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_registered).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        assertEquals("أحمد علي", text(main, R.id.patient_name));
        // The ID is shown with Arabic-Indic digits: 2019001 becomes ٢٠١٩٠٠١, while the request
        // above still carried western digits; the address number converts the same way.
        assertEquals("٢٠١٩٠٠١", text(main, R.id.patient_id));
        assertEquals("فاطمة حسن", text(main, R.id.mother_name));
        assertEquals("١٢ شارع الجمهورية", text(main, R.id.address));

        SharedPreferences preferences = main.getSharedPreferences(Utils.PREF_FILE_NAME, Context.MODE_PRIVATE);
        // ScopeID and InstID from the answer land under the preference keys the reservation
        // screens read.
        assertEquals("7", preferences.getString(Utils.PREF_KEY_SCOPE_ID, null));
        assertEquals("2019001", preferences.getString(Utils.PREF_KEY_PATIENT_ID, null));
        // Each entry of Hospitals becomes HospitalID to HospitalName in the static map the edit
        // screen lists from.
        assertEquals("الجامعي", Utils.hospitals.get("7"));
        assertEquals("الأطفال", Utils.hospitals.get("8"));

        // Continue starts the application menu; Robolectric records the started intent instead of
        // launching it.
        main.findViewById(R.id.bt_continue).performClick();
        assertEquals(ActivityApplications.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenDuringTheLookupStillShowsTheRecordOnReturn() {
        server.answer("patientInfo", RECORD);
        // Paused and stopped straight after resuming, before the looper has run, so the answer is
        // handled by a screen that has been stopped and restarted; the record must still appear.
        ActivityController<ActivityMain> controller = build("2019001").create().start().resume();
        controller.pause().stop().restart().resume();
        ActivityMain main = controller.get();
        waitFor(() -> main.findViewById(R.id.bt_continue).getVisibility() == View.VISIBLE);
        assertEquals("أحمد علي", text(main, R.id.patient_name));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndScanGoesBackToScanning() {
        // success false with a message is a refusal; the message is shown as it came.
        server.answer("patientInfo", "{\"success\":false,\"message\":\"لا يوجد مريض بهذا الكود\"}");
        ActivityMain main = open("999");

        assertEquals("لا يوجد مريض بهذا الكود", error(main));
        assertEquals(View.GONE, main.findViewById(R.id.bt_continue).getVisibility());

        // Scanning again sets PREF_KEY_FROM_DETAILS, starts ActivityScan and finishes this screen,
        // as the three assertions below check.
        main.findViewById(R.id.button_scan).performClick();
        assertTrue(main.getSharedPreferences(Utils.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Utils.PREF_KEY_FROM_DETAILS, false));
        assertEquals(ActivityScan.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anHttpErrorOrAnUnreadableAnswerShowsTheDataError() {
        String dataError = RuntimeEnvironment.getApplication().getString(R.string.get_data_error);
        // A 500 with no body is the first of three failures that must all show the same
        // get_data_error text.
        server.answer("patientInfo", 500, "");
        assertEquals(dataError, error(open("2019001")));

        // A body that is not JSON.
        server.answer("patientInfo", "<html>not json</html>");
        assertEquals(dataError, error(open("2019001")));

        // success true without the record fields counts as unreadable too.
        server.answer("patientInfo", "{\"success\":true}");
        assertEquals(dataError, error(open("2019001")));
    }

    @Test
    public void noCodeShowsTheScanError() {
        // Without a code the screen shows scan_error and makes no request.
        ActivityMain main = open(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_error), error(main));
        // Null because no patientInfo request reached the server.
        assertEquals(null, server.received("patientInfo"));
    }
}
