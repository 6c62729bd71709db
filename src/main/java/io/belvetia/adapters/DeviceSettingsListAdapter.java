/*
 * Builds the settings menu for one controller from a fixed list of labels chosen once in the
 * constructor. getView draws each label in settings_list_item. Only the door open alert row gets a
 * subtitle, which doorOpenAlertSummary derives from settings.time_before_door_open_alert. That
 * summary reuses DelayTimeListAdapter.label for the delay text. Clicks are matched by position
 * elsewhere, so the order in which the labels are added is part of the contract.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.belvetia.R;
import io.belvetia.models.DeviceSettings;

import java.util.ArrayList;

/**
 * The settings menu of one controller. Row order is what BlackboxDetailFragment's click handler
 * expects: for v3, Wi-Fi then door open alert; for older controllers, Wi-Fi, update door, clear,
 * then door open alert.
 */
public class DeviceSettingsListAdapter extends BaseAdapter {
    /**
     * This one constant both adds the row and recognises it in getView, so renaming the label
     * cannot split the two.
     */
    private static final String DOOR_OPEN_ALERT = "Door Open Alert";

    private FragmentActivity context;
    private DeviceSettings settings;
    private ArrayList<String> items;

    public DeviceSettingsListAdapter(FragmentActivity ctx, DeviceSettings settings, boolean isV3) {
        context = ctx;
        this.settings = settings;
        // A v3 controller gets two rows, Wi-Fi and door open alert. Any other controller gets
        // four, with update door and clear in between.
        items = new ArrayList<>();
        items.add("Wi-Fi Settings");
        if (!isV3) {
            items.add("Update Door");
            items.add("Clear Controller");
        }
        items.add(DOOR_OPEN_ALERT);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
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
            vi = inflater.inflate(R.layout.settings_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.label);
            holder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.switchActive = (Switch) vi.findViewById(R.id.switchActive);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        String item = items.get(position);
        holder.label.setText(item);
        // Rows only open screens, so no switch is shown and the list gets the clicks.
        holder.switchActive.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);
        // The row is matched by its label rather than its position, so the subtitle follows the
        // alert row whether the menu has two or four rows.
        if (DOOR_OPEN_ALERT.equals(item)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(doorOpenAlertSummary(settings.time_before_door_open_alert));
        }
        else {
            holder.subtitle.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * The stored value is the delay plus 1 when repeat is on, so 901 reads "15 minutes, repeating".
     */
    private String doorOpenAlertSummary(int value) {
        // Both 0 and 1 fall here and read "Off". The odd-number test below would otherwise take 1
        // as a repeating delay of 0.
        if (value <= 1) {
            return DelayTimeListAdapter.label(value);
        }
        // An odd value above 1 means repeat is on, and 1 is taken off before labelling. For
        // example, 61 gives repeat true and label(60), which reads "1 minute, repeating". 900 is
        // even, so it reads "15 minutes".
        boolean repeat = value % 2 == 1;
        String delay = DelayTimeListAdapter.label(repeat ? value - 1 : value);
        return repeat ? delay + ", repeating" : delay;
    }

    class ViewHolder {
        TextView label;
        TextView subtitle;
        TextView description;
        Switch switchActive;
    }

}
