/*
 * Shows a scan button with a highlight prompt and starts a QR-code scan when the button is tapped,
 * or right away in onCreate if a shared-preference flag is set, clearing that flag first. The scan
 * runs in a separate activity through ZXing's IntentIntegrator, and its result comes back in
 * onActivityResult. A returned code goes as an extra to ActivityMain and this screen finishes. A
 * scan without contents keeps the screen open and shows the cancelled message.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ActivityScan extends AppCompatActivity {

    /**
     * Kept as a field because onActivityResult shows or hides it after onCreate has returned.
     */
    private MyTextView scanCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        ImageButton scan = findViewById(R.id.button_scan);
        scanCancelled = findViewById(R.id.text_scan_cancelled);

        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.clickFooter(ActivityScan.this);
            }
        });

        // Auto-dismiss and auto-finish are off, so the prompt stays over the button. Touches
        // outside it are not captured and reach the views beneath.
        new MaterialTapTargetPrompt.Builder(ActivityScan.this)
                .setTarget(scan)
                .setPrimaryText("")
                .setSecondaryText(R.string.scan_description)
                .setSecondaryTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/kufi.ttf"))
                .setSecondaryTextGravity(Gravity.CENTER_HORIZONTAL)
                .setCaptureTouchEventOutsidePrompt(false)
                .setBackgroundColour(ContextCompat.getColor(ActivityScan.this, R.color.button_blue))
                .setAutoDismiss(false)
                .setAutoFinish(false)
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .show();

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doScan();
            }
        });

        SharedPreferences settings = getSharedPreferences(Utils.PREF_FILE_NAME, Utils.PREF_MODE);
        boolean fromDetails = settings.getBoolean(Utils.PREF_KEY_FROM_DETAILS, false);

        if (fromDetails) {
            SharedPreferences.Editor editor = settings.edit();
            // The flag is removed before scanning, so a later onCreate, such as after a
            // configuration change, does not start another scan unless the flag is set again.
            editor.remove(Utils.PREF_KEY_FROM_DETAILS);
            editor.apply();

            doScan();
        }
    }

    private void doScan() {

        // Limiting formats to QR_CODE makes the scanner ignore other barcode types, and the result
        // returns to this activity's onActivityResult.
        new IntentIntegrator(ActivityScan.this)
                .setPrompt(getString(R.string.scan_hint))
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setOrientationLocked(true)
                .setTimeout(Utils.REQUEST_TIMEOUT)
                .initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Returns null when the request code is not the scanner's, and the result then goes to the
        // superclass instead.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            // Null contents means the scan ended without a code, for example when the user backs
            // out of the scanner.
            if (scanResult.getContents() == null) {
                scanCancelled.setVisibility(View.VISIBLE);
            } else {

                scanCancelled.setVisibility(View.GONE);

                Intent joinIntent = new Intent(ActivityScan.this, ActivityMain.class);
                joinIntent.putExtra(Utils.SCANNED_BARCODE, scanResult.getContents());
                // Finishing removes the scan screen from the back stack, so pressing back in
                // ActivityMain does not return here.
                startActivity(joinIntent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
