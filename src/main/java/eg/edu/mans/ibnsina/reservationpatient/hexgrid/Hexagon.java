/*
 * A RelativeLayout that inflates R.layout.hexagon into itself and then centres the label view
 * within it, so each instance serves as one hexagon cell.
 */
package eg.edu.mans.ibnsina.reservationpatient.hexgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;

public class Hexagon extends RelativeLayout {

    public Hexagon(Context context) {
        this(context, null);
    }

    public Hexagon(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, the layout's views become children of this view, which lets
            // findViewById below find the label.
            inflater.inflate(R.layout.hexagon, this, true);
        }

        MyTextView labelName = findViewById(R.id.label_name);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) labelName.getLayoutParams();
        // The centring rule is added after inflation, and setLayoutParams applies the changed
        // parameters so that a new layout pass is requested.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        labelName.setLayoutParams(layoutParams);
    }
}
