/*
 * Drives the menu, new, edit and delete reservation screens under Robolectric against TestServer.
 * setUp stores patient ID 2019001 and scope 1 in the preferences the screens read and clears the
 * static hospital map; helpers pick rows from the newest AlertDialog, book a grid date through its
 * confirmation dialog, and open a screen then wait until its clinics and dates have loaded. Tests
 * check the form fields each call sends, how success flags, a held item, a message or a fresh date
 * list change what is shown, and that stopping a screen while it loads does not leave a spinner
 * up.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import static eg.edu.mans.ibnsina.reservationpatient.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.TestServer;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.hexgrid.HexagonViewEastWest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReservationScreensTest {

    /**
     * One clinic, so picking row 0 selects الباطنة with id 101, the ClinicID later sent to
     * getAvailableDate and CheckAvailabeDates.
     */
    private static final String CLINICS = "{\"success\":true,\"clinics\":[{\"clinicName\":\"الباطنة\",\"clinicId\":\"101\"}]}";

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // commit finishes writing before it returns, so screens built right after read these IDs;
        // tests expect 2019001 as InstID and PatientID and 1 as ScopeID.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Utils.PREF_KEY_PATIENT_ID, "2019001").putString(Utils.PREF_KEY_SCOPE_ID, "1").commit();
        // Static, so hospitals left by another test would change what the edit screen offers.
        Utils.hospitals.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog dialog() {
        // The newest dialog in the test; pick and book depend on the dialog they have just opened
        // being the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the picker behind the view and picks the row. */
    private static void pick(Activity activity, int picker, int row) {
        activity.findViewById(picker).performClick();
        // Clicks the row by position with no view; the picker's listener is given the position
        // alone to choose by.
        dialog().getListView().performItemClick(null, row, 0);
    }

    /** Taps the date in the grid, checks the question and confirms it. */
    private static void book(Activity activity, int position, String shownDate) {
        ((GridView) activity.findViewById(R.id.dates_grid)).performItemClick(null, position, 0);
        // The question is confirm_message, a space, and the date in Arabic-Indic digits, e.g.
        // 2026-12-22 shows as ٢٠٢٦-١٢-٢٢.
        assertEquals(string(R.string.confirm_message) + " " + shownDate, dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ActivityNewReservation newReservationWithDates(TestServer server, String dates) {
        server.answer("getClinics", CLINICS);
        server.answer("getAvailableDate", dates);
        // Starting the screen sends getClinics; main_scroll is only shown once the clinics have
        // arrived.
        ActivityNewReservation screen = Robolectric.setupActivity(ActivityNewReservation.class);
        waitFor(() -> shown(screen, R.id.main_scroll));
        pick(screen, R.id.select_clinic, 0);
        // Picking the clinic sends getAvailableDate; once dates_loading hides, the answer has been
        // handled, whichever view it ended up showing.
        waitFor(() -> !shown(screen, R.id.dates_loading));
        return screen;
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        Activity menu = Robolectric.setupActivity(ActivityApplications.class);
        RecyclerView entries = menu.findViewById(R.id.applications);
        // Three entries exist only after the list has been laid out on the looper, so this waits
        // for them.
        waitFor(() -> entries.getChildCount() == 3);
        int[] labels = {R.string.edit_reservation, R.string.new_reservation, R.string.delete_reservation};
        Class<?>[] screens = {ActivityEditReservation.class, ActivityNewReservation.class, ActivityDeleteReservation.class};
        for (int i = 0; i < 3; i++) {
            // Entry order is edit, new, delete, matching labels and screens index by index.
            View hexagon = entries.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(string(labels[i]), ((TextView) hexagon.findViewById(R.id.label_name)).getText().toString());
            hexagon.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own click's intent.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aHexagonMeasuredAgainDrawsOnlyItsNewOutline() {
        Activity menu = Robolectric.setupActivity(ActivityApplications.class);
        RecyclerView entries = menu.findViewById(R.id.applications);
        waitFor(() -> entries.getChildCount() == 3);
        // Re-measures the first hexagon as a square half its height and records the bounds of
        // every path onDraw clips to; both clips must fit inside the new size, so nothing sized
        // from the first measure is drawn.
        HexagonViewEastWest hexagon = entries.getChildAt(0).findViewById(R.id.east_west);
        int side = View.MeasureSpec.makeMeasureSpec(hexagon.getMeasuredHeight() / 2, View.MeasureSpec.EXACTLY);
        hexagon.measure(side, side);
        List<RectF> clips = new ArrayList<>();
        // A canvas with no bitmap whose only override is clipPath, which captures each path's
        // bounds instead of clipping.
        hexagon.onDraw(new Canvas() {
            @Override
            public boolean clipPath(Path path, Region.Op op) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                clips.add(bounds);
                return true;
            }
        });
        assertEquals(2, clips.size());
        for (RectF clip : clips) {
            assertTrue(clip.toString(), clip.right <= hexagon.getMeasuredWidth() && clip.bottom <= hexagon.getMeasuredHeight());
        }
    }

    @Test
    public void everyFooterOpensTheItCentreAndEveryBackButtonCloses() {
        // Each of the seven screens has a footer opening the same address with ACTION_VIEW;
        // screens whose layout has a back view must also finish when it is tapped.
        Class<?>[] screens = {ActivitySplash.class, ActivityScan.class, ActivityMain.class, ActivityApplications.class,
                ActivityNewReservation.class, ActivityEditReservation.class, ActivityDeleteReservation.class};
        for (Class<?> type : screens) {
            Activity screen = Robolectric.setupActivity(type.asSubclass(Activity.class));
            screen.findViewById(R.id.footer).performClick();
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse("http://it-center.example/"), browser.getData());
            // findViewById gives null where the layout has no back view, and that screen skips the
            // close check.
            if (screen.findViewById(R.id.back) != null) {
                screen.findViewById(R.id.back).performClick();
                assertTrue(type.getSimpleName(), screen.isFinishing());
            }
        }
    }

    @Test
    public void aNewReservationLoadsClinicsAndDatesAndBooksTheConfirmedDate() {
        // Two dates, so grid position 1 is 2026-12-22.
        ActivityNewReservation screen = newReservationWithDates(server,
                "{\"success\":true,\"dateList\":[\"2026-12-20\",\"2026-12-22\"]}");
        assertEquals("2019001", server.received("getClinics").get("InstID"));
        assertEquals("1", server.received("getClinics").get("ScopeID"));
        assertEquals("الباطنة", text(screen, R.id.selected_clinic));
        assertEquals("101", server.received("getAvailableDate").get("ClinicID"));
        assertTrue(shown(screen, R.id.dates_grid));
        assertEquals(2, ((GridView) screen.findViewById(R.id.dates_grid)).getAdapter().getCount());

        // The server's message uses western digits; the dialog must show them in Arabic-Indic
        // form.
        server.answer("CheckAvailabeDates", "{\"success\":true,\"message\":\"تم الحجز يوم 2026-12-22\"}");
        book(screen, 1, "٢٠٢٦-١٢-٢٢");
        waitFor(() -> dialogMessage().equals("تم الحجز يوم ٢٠٢٦-١٢-٢٢"));
        // The booking sends the date as the server gave it, unconverted, with the clinic id and
        // the patient ID from setUp's preferences.
        Map<String, String> sent = server.received("CheckAvailabeDates");
        assertEquals("2026-12-22", sent.get("ReservDate"));
        assertEquals("101", sent.get("ClinicID"));
        assertEquals("2019001", sent.get("PatientID"));
        // Acknowledging the success message closes the screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aReusedDateCellTakesTheColoursOfItsPositionAndTheTextKeepsItsSize() {
        ActivityNewReservation screen = newReservationWithDates(server,
                "{\"success\":true,\"dateList\":[\"2026-12-20\",\"2026-12-22\"]}");
        GridView grid = screen.findViewById(R.id.dates_grid);
        // Builds row 0's view and hands it back as the recycled view for row 1, as the grid does
        // while scrolling; row 1 must take its own accent background and primary dark text rather
        // than keep row 0's.
        TextView reused = (TextView) grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), ((ColorDrawable) reused.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(screen, R.color.colorPrimaryDark), reused.getCurrentTextColor());
        assertEquals(screen.getResources().getDimension(R.dimen.grid_text), reused.getTextSize(), 0.01f);
    }

    @Test
    public void aRefusedBookingShowsItsMessageAndTheFreshDates() {
        ActivityNewReservation screen = newReservationWithDates(server,
                "{\"success\":true,\"dateList\":[\"2026-12-20\",\"2026-12-22\"]}");
        // A refusal can carry a new dateList, which replaces the grid: here one date, 2026-12-27.
        server.answer("CheckAvailabeDates", "{\"success\":false,\"message\":\"اليوم مكتمل\",\"dateList\":[\"2026-12-27\"]}");
        book(screen, 0, "٢٠٢٦-١٢-٢٠");
        waitFor(() -> dialogMessage().equals("اليوم مكتمل"));
        GridView grid = screen.findViewById(R.id.dates_grid);
        assertTrue(shown(screen, R.id.dates_grid));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("٢٠٢٦-١٢-٢٧", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // A refused booking leaves the screen open so another date can be picked.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aHeldReservationShowsItsDateAndOpensTheEditScreen() {
        ActivityNewReservation screen = newReservationWithDates(server,
                "{\"success\":false,\"item\":\"5\",\"reservationDate\":\"2026-12-20\",\"dateList\":[]}");
        assertTrue(shown(screen, R.id.reservation_exist));
        assertFalse(shown(screen, R.id.dates_grid));
        assertEquals(string(R.string.reservation_exist) + " ٢٠٢٦-١٢-٢٠", text(screen, R.id.reservation_exist_tv));
        // The button starts the edit screen and finishes this one.
        screen.findViewById(R.id.reservation_exist_bt).performClick();
        assertEquals(ActivityEditReservation.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClinicErrorRetriesOnTap() {
        // A 500 with no body makes the clinic load fail; clinic_error then reads
        // get_clinics_error, three line breaks, and click_reload.
        server.answer("getClinics", 500, "");
        ActivityNewReservation screen = Robolectric.setupActivity(ActivityNewReservation.class);
        waitFor(() -> shown(screen, R.id.clinic_error));
        assertEquals(string(R.string.get_clinics_error) + "\n\n\n" + string(R.string.click_reload),
                text(screen, R.id.clinic_error));

        server.answer("getClinics", CLINICS);
        // Tapping the error view asks again, this time with a good answer, and the form replaces
        // the error.
        screen.findViewById(R.id.clinic_error).performClick();
        waitFor(() -> shown(screen, R.id.main_scroll));
        assertFalse(shown(screen, R.id.clinic_error));
    }

    @Test
    public void leavingTheNewReservationScreenWhileClinicsLoadStillShowsThemOnReturn() {
        server.answer("getClinics", CLINICS);
        // Stopped and restarted straight after resuming, before the clinics answer is handled; the
        // loading view must still be gone once it arrives.
        ActivityController<ActivityNewReservation> controller = Robolectric.buildActivity(ActivityNewReservation.class).create().start().resume();
        controller.pause().stop().restart().resume();
        waitFor(() -> shown(controller.get(), R.id.main_scroll));
        assertFalse(shown(controller.get(), R.id.clinic_loading));
    }

    /** Opens the edit screen, picks a hospital and a clinic; the dates are still on their way. */
    private ActivityController<ActivityEditReservation> editPickingClinic(String dates) {
        // The edit screen lists hospitals from Utils.hospitals; the key 2 becomes the ScopeID
        // getClinics sends.
        Utils.hospitals.put("2", "الأطفال");
        server.answer("getClinics", CLINICS);
        server.answer("getAvailableDate", dates);
        ActivityController<ActivityEditReservation> controller = Robolectric.buildActivity(ActivityEditReservation.class).setup();
        ActivityEditReservation screen = controller.get();
        // Shown straight after setup, before any server answer, because a hospital is already
        // known.
        assertTrue(shown(screen, R.id.main_scroll));
        pick(screen, R.id.select_hospital, 0);
        assertEquals("الأطفال", text(screen, R.id.selected_hospital));
        waitFor(() -> !shown(screen, R.id.clinic_loading));
        // The picked hospital's key goes out as ScopeID, not setUp's scope 1.
        assertEquals("2", server.received("getClinics").get("ScopeID"));
        pick(screen, R.id.select_clinic, 0);
        // Returns right after picking the clinic, so getAvailableDate has been sent but its answer
        // not yet handled.
        return controller;
    }

    private ActivityEditReservation editWithClinicPicked(String dates) {
        ActivityEditReservation screen = editPickingClinic(dates).get();
        // Once dates_loading hides, the dates answer has been applied to the screen.
        waitFor(() -> !shown(screen, R.id.dates_loading));
        return screen;
    }

    @Test
    public void editingMovesTheHeldReservationToTheConfirmedDate() {
        // For editing, success false with item 5 and reservationDate is the reservation to move:
        // its date is shown as the old date and dateList fills the grid.
        ActivityEditReservation screen = editWithClinicPicked(
                "{\"success\":false,\"item\":\"5\",\"reservationDate\":\"2026-12-20\",\"dateList\":[\"2026-12-22\"]}");
        assertEquals(string(R.string.edit_old_date) + " ٢٠٢٦-١٢-٢٠", text(screen, R.id.old_date));
        assertTrue(shown(screen, R.id.dates_grid));

        server.answer("CheckAvailabeDates", "{\"success\":true,\"message\":\"تم تعديل الحجز\"}");
        book(screen, 0, "٢٠٢٦-١٢-٢٢");
        waitFor(() -> dialogMessage().equals("تم تعديل الحجز"));
        // The held item number goes with the new date in the same request.
        assertEquals("5", server.received("CheckAvailabeDates").get("item"));
        assertEquals("2026-12-22", server.received("CheckAvailabeDates").get("ReservDate"));
        // Acknowledging the result closes the edit screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void leavingTheEditScreenWhileDatesLoadStillShowsThemOnReturn() {
        ActivityController<ActivityEditReservation> controller = editPickingClinic(
                "{\"success\":false,\"item\":\"5\",\"reservationDate\":\"2026-12-20\",\"dateList\":[\"2026-12-22\"]}");
        ActivityEditReservation screen = controller.get();
        // The restart happens while the dates answer is pending; the grid must still appear and
        // its loading view hide.
        controller.pause().stop().restart().resume();
        waitFor(() -> shown(screen, R.id.dates_grid));
        assertFalse(shown(screen, R.id.dates_loading));
    }

    @Test
    public void theEditScreenShowsTheServersMessageInsteadOfDates() {
        // success true with a message means there is nothing to edit: the message shows in
        // dates_error with digits converted, and the grid and old date stay hidden even though a
        // dateList came.
        ActivityEditReservation screen = editWithClinicPicked(
                "{\"success\":true,\"message\":\"لا يوجد لديك حجز في 2 عيادة\",\"dateList\":[\"2026-12-22\"]}");
        assertTrue(shown(screen, R.id.dates_error));
        assertEquals("لا يوجد لديك حجز في ٢ عيادة", text(screen, R.id.dates_error));
        assertFalse(shown(screen, R.id.dates_grid));
        assertFalse(shown(screen, R.id.old_date));
    }

    @Test
    public void noHospitalsShowsNoHospitals() {
        // With Utils.hospitals empty the edit screen shows no_hospital, keeps the form hidden and
        // sends no getClinics request.
        ActivityEditReservation screen = Robolectric.setupActivity(ActivityEditReservation.class);
        assertTrue(shown(screen, R.id.no_hospital));
        assertFalse(shown(screen, R.id.main_scroll));
        assertNull(server.received("getClinics"));
    }
}
