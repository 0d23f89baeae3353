package eg.edu.mans.ibnsina.reservationpatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the app as Android would. It creates Picasso's content provider (the
 * one the manifest declares), launches the manifest's launcher activity, runs the main looper and
 * prints each screen it reaches with its visible texts, following every screen the app starts.
 * The QR camera is a device; its stand-in here hands -Dscan=CODE back as the scanner's result,
 * after pressing the scan button as a patient would. Without a code the start ends at the scanner.
 * Not part of the test run: mvn -B test -Dtest=AppStart [-Dscan=CODE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String code = System.getProperty("scan");

        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = null;
            while (intent == null) {
                settle(activity);
                print(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                View scan = activity.findViewById(R.id.button_scan);
                if (next == null && code != null && scan != null && scan.isShown()) {
                    scan.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next != null && next.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
                    if (code == null) {
                        out.println("== the scanner opens (no -Dscan=CODE given)");
                        return;
                    }
                    out.println("== the scanner reads " + code);
                    shadowOf(activity).receiveResult(next, Activity.RESULT_OK,
                            new Intent().putExtra(Intents.Scan.RESULT, code));
                    code = null;
                    next = shadowOf(activity).getNextStartedActivity();
                    if (next == null) {
                        continue;
                    }
                }
                if (next == null) {
                    return;
                }
                intent = next;
            }
        }
    }

    /** Runs the looper until the screen starts another one, or its texts stay the same a while. */
    private static void settle(Activity activity) throws InterruptedException {
        List<String> last = null;
        int same = 0;
        long end = System.currentTimeMillis() + 30000;
        while (same < 50 && System.currentTimeMillis() < end
                && shadowOf(activity).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            List<String> texts = texts(activity);
            same = texts.equals(last) ? same + 1 : 0;
            last = texts;
        }
    }

    private void print(Activity activity) {
        out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            out.println("   " + text.replace("\n", " "));
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
