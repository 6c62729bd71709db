/*
 * Supplies a list view with one row per door of the given device, in the order of the device's
 * door list. Row views are reused: the first bind inflates the settings row layout and stores a
 * holder of its views in the tag, and later binds take the holder from the tag.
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
import io.belvetia.models.Door;

import java.util.ArrayList;

/**
 * The doors of one controller: each row shows the door's name and its position on the controller.
 */
public class BlackboxDoorListAdapter extends BaseAdapter {
    private FragmentActivity context;
    private ArrayList<Door> items;

    public BlackboxDoorListAdapter(FragmentActivity ctx, Device blackbox) {
        context = ctx;
        items = blackbox.getDoors();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Door getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so row 2 has id 2 whichever door sits there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse, so one is inflated and its four views
        // are found once and cached in the holder. Otherwise the holder set on that row earlier is
        // read back from its tag.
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

        Door door = items.get(position);
        holder.label.setText(door.getName());
        holder.subtitle.setText("Door " + door.getEntityNumber());
        holder.subtitle.setVisibility(View.VISIBLE);
        // The description and switch are hidden on every bind, because door rows show only a label
        // and subtitle.
        holder.description.setVisibility(View.GONE);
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
