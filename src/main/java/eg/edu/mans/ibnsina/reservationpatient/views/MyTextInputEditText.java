/*
 * Puts the kufi font from the app's assets on a design-library text field, so input matches the
 * app's other views whichever constructor creates it.
 */
package eg.edu.mans.ibnsina.reservationpatient.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * The app's text field: the design library's TextInputEditText set in the app's font, fonts/kufi.ttf.
 */
public class MyTextInputEditText extends TextInputEditText {

    /**
     * Null attributes send a field built in code through the two-argument constructor, so it gets
     * the font too.
     */
    public MyTextInputEditText(Context context) {
        this(context, null);
    }

    public MyTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the parent constructor, so the asset font replaces whatever typeface the
        // layout attributes chose.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }

    public MyTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kufi.ttf"));
    }
}
