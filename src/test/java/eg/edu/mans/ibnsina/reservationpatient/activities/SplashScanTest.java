package eg.edu.mans.ibnsina.reservationpatient.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScanTest {

    @Test
    public void splashOpensTheScanScreenAfterTwoSecondsAndFinishes() {
        // Created only: showing the screen runs frames that move the clock on.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).create().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ActivityScan.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aScannedCodeOpensThePatientScreenAndFinishes() {
        ActivityScan scan = Robolectric.setupActivity(ActivityScan.class);
        scan.findViewById(R.id.button_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());

        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "P-1001"));

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals("P-1001", next.getStringExtra(Utils.SCANNED_BARCODE));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aCancelledScanShowsTheCancelledText() {
        ActivityScan scan = Robolectric.setupActivity(ActivityScan.class);
        View cancelled = scan.findViewById(R.id.text_scan_cancelled);
        assertEquals(View.GONE, cancelled.getVisibility());
        scan.findViewById(R.id.button_scan).performClick();

        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertEquals(View.VISIBLE, cancelled.getVisibility());
        // The scanner's own intent is the last one started: the patient screen did not open.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void fromDetailsStartsTheScannerOnceAndIsRemoved() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Utils.PREF_FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(Utils.PREF_KEY_FROM_DETAILS, true).apply();

        ActivityScan scan = Robolectric.setupActivity(ActivityScan.class);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(scan).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(preferences.contains(Utils.PREF_KEY_FROM_DETAILS));

        ActivityScan again = Robolectric.setupActivity(ActivityScan.class);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}
