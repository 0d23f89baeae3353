/*
 * Supplies a grid view with one square text cell per date string and reuses the cells the grid
 * passes back. Each cell's colours alternate by position, and its text goes through
 * Utils.convertNumbers before display.
 */
package eg.edu.mans.ibnsina.reservationpatient.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import eg.edu.mans.ibnsina.reservationpatient.R;
import eg.edu.mans.ibnsina.reservationpatient.Utils;
import eg.edu.mans.ibnsina.reservationpatient.views.MyTextView;

public class GridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Indexed directly by position, and getCount returns its length, so the grid shows exactly one
     * cell per entry.
     */
    private String[] dates;

    public GridAdapter(Context context, String[] dates) {
        this.mContext = context;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        MyTextView txtView;
        if (view == null) {

            // Size, padding and gravity are set only when a cell is created. A reused view gets
            // the colours of its new position and new text.
            txtView = new MyTextView(mContext);

            // Width and height both come from grid_itme_width, which makes each cell square; the
            // int cast drops any fractional pixel.
            txtView.setLayoutParams(new AbsListView.LayoutParams(
                    (int) mContext.getResources().getDimension(R.dimen.grid_itme_width),
                    (int) mContext.getResources().getDimension(R.dimen.grid_itme_width)));
            txtView.setPadding(
                    (int) mContext.getResources().getDimension(R.dimen.grid_item_spacing),
                    (int) mContext.getResources().getDimension(R.dimen.grid_item_spacing),
                    (int) mContext.getResources().getDimension(R.dimen.grid_item_spacing),
                    (int) mContext.getResources().getDimension(R.dimen.grid_item_spacing));

            txtView.setGravity(Gravity.CENTER);
            // getDimension already returns pixels, so the size is given in PX. The default SP unit
            // would scale it a second time.
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.grid_text));
        }
        else {
            // Views handed back for reuse were created by this method, so each one is a
            // MyTextView.
            txtView = (MyTextView) view;
        }

        // Even positions get a blue background with accent text, and odd positions get accent with
        // dark text, so 0, 2 and 4 are blue while 1 and 3 are accent. In a grid with an even
        // number of columns this forms vertical stripes.
        if (position % 2 == 0) {

            txtView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.button_blue));
            txtView.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else {

            txtView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            txtView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        }

        txtView.setText(Utils.convertNumbers(dates[position]));

        return txtView;
    }
}
