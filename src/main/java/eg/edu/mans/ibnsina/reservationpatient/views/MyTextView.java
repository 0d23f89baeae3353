/*
 * Puts the kufi font from the app's assets on an AppCompatTextView; each of the three constructors
 * ends up setting it.
 */
package eg.edu.mans.ibnsina.reservationpatient.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view: an AppCompatTextView set in the app's font, fonts/kufi.ttf.
 */
public class MyTextView extends AppCompatTextView {

    /**
     * Null attributes route a view built in code through the two-argument constructor and its font
     * setup.
     */
    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }

    /**
     * Same order as above: the attributes are applied first, then the asset font replaces their
     * typeface.
     */
    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }
}
