/*
 * Gives buttons the kufi font from the app's assets, whichever constructor builds them: the
 * one-argument form passes null attributes on to the two-argument one, and the other two set the
 * font after the parent constructor has applied the attributes.
 */
package eg.edu.mans.ibnsina.reservationpatient.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: an AppCompatButton set in the app's font, fonts/kufi.ttf.
 */
public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        this(context, null);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }
}
