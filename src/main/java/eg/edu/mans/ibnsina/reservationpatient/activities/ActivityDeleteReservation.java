/*
 * Screen for deleting a reservation. onCreate only inflates its layout and wires two views. The
 * footer opens the shared external page through Utils.clickFooter, and the back button finishes
 * the activity, which returns to whichever screen launched it. No reservation data is loaded or
 * sent here.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.views.MyButton;

public class ActivityDeleteReservation extends AppCompatActivity {
    //----------------------------------------------------------------------------------------------
    //---Activity LifeCycle---

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_reservation);

        //---Footer---
        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clickFooter(ActivityDeleteReservation.this);
            }
        });

        //---Back Button---
        MyButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends only this activity, so the back stack returns the user to the
                // previous screen.
                finish();
            }
        });

    }

}
