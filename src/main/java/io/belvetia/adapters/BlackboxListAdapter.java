/*
 * Feeds a list of the user's controllers, one row per Device in the list it is given, into the
 * shared settings_list_item layout. getView reuses a row view and its ViewHolder when it can. It
 * then writes the model label and a subtitle built from the device's doors, and hides the
 * description and switch. The adapter reads the caller's ArrayList directly, so it only shows
 * later changes to that list once the list view is told to refresh.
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
import io.belvetia.models.Device;
import io.belvetia.util.DeviceUtil;

import java.util.ArrayList;

/**
 * The user's controllers: each row shows the model and the names of its doors.
 */
public class BlackboxListAdapter extends BaseAdapter {
    /**
     * Kept as a FragmentActivity, though getView uses it only for the layout inflater and for the
     * model label.
     */
    private FragmentActivity context;
    private ArrayList<Device> items;

    public BlackboxListAdapter(FragmentActivity ctx, ArrayList<Device> items) {
        context = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Device getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names whatever device sits at that index when it
        // is read.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;

        // A null convertView means nothing can be recycled, so the row is inflated and its child
        // views are looked up once and stored in the tag. A recycled row reuses the holder stored
        // in its tag.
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

        Device device = items.get(position);
        // The model name is worked out from the device's door list through DeviceUtil, not read
        // from a field on the Device.
        holder.label.setText(DeviceUtil.getBlackboxModel(device.getDoors(), context));
        // A controller without doors yet shows its code instead of door names.
        holder.subtitle.setText(device.getDoors().isEmpty() ? device.getCode() : DeviceUtil.getDoorString(device.getDoors()));
        // A recycled row may come from another layout state, so every visibility is set again on
        // each bind instead of relying on the inflated defaults.
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.GONE);
        // Rows only open the detail screen, so no switch is shown and the list gets the clicks.
        holder.switchActive.setVisibility(View.GONE);

        return vi;
    }

    class ViewHolder {
        TextView label;
        TextView subtitle;
        TextView description;
        Switch switchActive;
    }

}
