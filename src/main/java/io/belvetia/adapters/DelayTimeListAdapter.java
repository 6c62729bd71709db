package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.belvetia.R;

import java.util.ArrayList;

/**
 * Pick list of delays in seconds, with a checkmark on the selected one. 1 means off.
 */
public class DelayTimeListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> items;
    private int selectedDelay;

    public DelayTimeListAdapter(Context ctx, ArrayList<Integer> items, int selectedDelay) {
        context = ctx;
        this.items = items;
        this.selectedDelay = selectedDelay;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The index must be within items, or ArrayList.get throws. Returns the chosen delay.
     */
    public int setSelectedDelayIndex(int selected) {
        selectedDelay = items.get(selected);
        notifyDataSetChanged();

        return selectedDelay;
    }

    public void setSelectedDelay(int delay) {
        selectedDelay = delay;
        notifyDataSetChanged();
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.tone_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.label);
            holder.checkmark = (ImageView) vi.findViewById(R.id.checkmark);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        int delay = items.get(position);
        holder.label.setText(label(delay));
        // A door open alert delay carries +1 when its repeat is on, so 901 still checks the 900 row.
        if (selectedDelay == delay || (delay > 1 && selectedDelay == delay + 1)) {
            holder.checkmark.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        return vi;
    }

    /**
     * 1 reads "Off"; other delays are shown in minutes, for example 900 reads "15 minutes".
     */
    static String label(int delay) {
        if (delay <= 1) {
            return "Off";
        }
        int minutes = delay / 60;
        return minutes == 1 ? "1 minute" : minutes + " minutes";
    }

    class ViewHolder {
        TextView label;
        ImageView checkmark;
    }

}
