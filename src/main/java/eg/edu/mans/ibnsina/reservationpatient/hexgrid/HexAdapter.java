/*
 * Backs a RecyclerView with one Hexagon view per label string. onCreateViewHolder saves the
 * parent's context, builds a Hexagon and wires its click to the listener. onBindViewHolder then
 * sets the label text and picks mask and text colours from the position. Each new holder also
 * schedules a transparent tap-target prompt on its item view, which treats the saved context as an
 * Activity.
 */
package eg.edu.mans.ibnsina.reservationpatient.hexgrid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eg.edu.mans.ibnsina.reservationpatient.R;

import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HexAdapter extends RecyclerView.Adapter<HexAdapter.ViewHolder> {

    private List<String> labels;
    /**
     * Set in onCreateViewHolder and read later by onBindViewHolder and by the delayed prompt, so
     * it is always set before any holder is bound.
     */
    private Context context;
    private CustomItemClickListener listener;

    public HexAdapter(List<String> labels, CustomItemClickListener listener) {
        this.labels = labels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Assigned before the holder is built, because the holder's delayed prompt casts this
        // field to Activity.
        context = parent.getContext();

        final Hexagon hexagon = new Hexagon(context);
        final ViewHolder holder = new ViewHolder(hexagon);
        hexagon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays correct after items move. It can be
                    // RecyclerView.NO_POSITION while an update is pending.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        String label = labels.get(position);
        holder.labelName.setText(label);

        // The mod-3 test comes first, so multiples of 3 are yellow even when they are even.
        // Positions 0, 3 and 6 are yellow, 2 and 4 are accent, and 1 and 5 are blue.
        if (position % 3 == 0) {
            holder.hexagonEastWest.setMaskColor(ContextCompat.getColor(context, R.color.logo_yellow));
            holder.labelName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
        else if (position % 2 == 0) {
            holder.hexagonEastWest.setMaskColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.labelName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        else {
            holder.hexagonEastWest.setMaskColor(ContextCompat.getColor(context, R.color.button_blue));
            holder.labelName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        HexagonViewEastWest hexagonEastWest;
        TextView labelName;

        ViewHolder(View itemView) {
            super(itemView);

            // These ids belong to the layout that Hexagon inflates into itself.
            hexagonEastWest = itemView.findViewById(R.id.east_west);
            labelName = itemView.findViewById(R.id.label_name);

            // A prompt is scheduled once per created holder, not once per bind. The 10 ms delay
            // lets onCreateViewHolder return before the prompt targets the item view. A background
            // of alpha 0 makes the prompt's background invisible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    new MaterialTapTargetPrompt.Builder((Activity) context)
                            .setPrimaryText("")
                            .setTarget(ViewHolder.this.itemView)
                            .setCaptureTouchEventOutsidePrompt(false)
                            .setBackgroundColour(0x00FFFFFF)
                            .setAutoDismiss(false)
                            .setAutoFinish(false)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .show();
                }
            }, 10);
        }
    }
}
