/*
 * Callback that HexAdapter invokes when a hexagon item is tapped.
 */
package eg.edu.mans.ibnsina.reservationpatient.hexgrid;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
