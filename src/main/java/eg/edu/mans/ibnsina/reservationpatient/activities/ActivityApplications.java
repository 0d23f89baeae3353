/*
 * Shows the three reservation actions (edit, new, delete) as hexagon tiles in a two-column grid
 * and opens the matching activity when a tile is tapped. onCreate wires the footer link and back
 * button, then builds the grid. It derives a negative item spacing from the hexagon dimension,
 * passes it to the item decoration, and uses a span lookup that gives every third tile a full row.
 */
package eg.edu.mans.ibnsina.reservationpatient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.hexgrid.CustomItemClickListener;
import eg.edu.mans.ibnsina.reservationpatient.hexgrid.HexAdapter;
import eg.edu.mans.ibnsina.reservationpatient.hexgrid.SpacesItemDecoration;
import eg.edu.mans.ibnsina.reservationpatient.views.MyButton;

import java.util.ArrayList;

public class ActivityApplications extends AppCompatActivity {
    private static final int SPAN_COUNT = 2;
    //----------------------------------------------------------------------------------------------
    //---Activity LifeCycle---
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applications);

        //---Footer---
        TextView footer = findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clickFooter(ActivityApplications.this);
            }
        });

        //---Back Button---
        MyButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //---Grid View---
        RecyclerView recyclerView = findViewById(R.id.applications);
        // The adapter's item count never changes after setup, so the grid's size does not depend
        // on its content.
        recyclerView.setHasFixedSize(true);


        // getDimensionPixelSize returns an int, so the halving is integer division before the
        // float conversion; a side of 101 px gives 50.
        float hexagon_margin = getResources().getDimensionPixelSize(
                R.dimen.hexagon_square_side_length
        ) / 2;
        // The result is the difference between half the side and sqrt(3)/2 of it, made negative.
        // For a 100 px side: 50 - 43.30 = 6.70, which rounds to 7, giving -7.
        int margin = -Math.round(
                hexagon_margin - (float) (Math.sqrt(3) * hexagon_margin / 2)
        );

        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(margin);
        recyclerView.addItemDecoration(itemDecoration);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0, 3, 6 and so on take both spans. With three labels, tile 0 fills the
                // first row, and tiles 1 and 2 share the second.
                return position % 3 == 0 ? 2 : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Label order must match the position checks in the click listener below: 0 edit, 1 new, 2
        // delete.
        ArrayList<String> labels = new ArrayList<String>() {{
            add(getString(R.string.edit_reservation));
            add(getString(R.string.new_reservation));
            add(getString(R.string.delete_reservation));
        }};

        CustomItemClickListener listener = new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                Log.i("onItemClick", String.valueOf(position));

                // Positions outside 0 to 2 fall through every branch and do nothing.
                if (position == 0) {

                    startActivity(new Intent(ActivityApplications.this,
                            ActivityEditReservation.class));


                } else if (position == 1) {

                    startActivity(new Intent(ActivityApplications.this,
                            ActivityNewReservation.class));

                } else if (position == 2) {

                    startActivity(new Intent(ActivityApplications.this,
                            ActivityDeleteReservation.class));

                }
            }
        };


        HexAdapter adapter = new HexAdapter(
                labels,
                listener
        );

        recyclerView.setAdapter(adapter);
    }
}
