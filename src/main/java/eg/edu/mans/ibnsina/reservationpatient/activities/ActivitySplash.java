/*
 * Shows a splash layout with a clickable footer and, after Utils.SPLASH_PERIOD, replaces itself
 * with ActivityScan. The delayed step is posted on a handler owned by the activity, so onDestroy
 * can cancel it.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Created along with the activity on the main thread, so its posted runnables run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.clickFooter(ActivitySplash.this);
            }
        });

        // After 2000 ms (2 s) the scan screen opens, unless the splash is destroyed first.
        // Finishing keeps the splash off the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(ActivitySplash.this, ActivityScan.class);
                startActivity(intent);
                finish();
            }

        }, Utils.SPLASH_PERIOD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch of the scan screen.
        handler.removeCallbacksAndMessages(null);
    }
}
