/*
 * Shows Bluetooth devices as rows of the settings_list_item layout, with the name as label and the
 * hardware address as subtitle. A scan callback feeds addDevice, which skips devices already
 * present. clear empties the list before a new scan. Both methods change the caller's list in
 * place and call notifyDataSetChanged, so the ListView redraws from the same ArrayList that
 * getView reads.
 */
package io.belvetia.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import io.belvetia.R;

import java.util.ArrayList;

/**
 * Bluetooth LE devices found by a scan, each listed once with its name and address.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BluetoothDevice> items;

    public DeviceListAdapter(Context ctx, ArrayList<BluetoothDevice> items) {
        context = ctx;
        this.items = items;
    }

    /**
     * A device already listed is not added again. The list is redrawn at once.
     */
    public void addDevice(BluetoothDevice device) {
        // contains uses BluetoothDevice.equals, which compares addresses, so repeated scan results
        // for one device leave a single row. No redraw is requested when nothing changed.
        if (!items.contains(device)) {
            items.add(device);
            notifyDataSetChanged();
        }
    }

    public BluetoothDevice getDevice(int position) {
        return items.get(position);
    }

    /**
     * This empties the ArrayList passed to the constructor, not a copy, so the caller's list
     * becomes empty too.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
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

        // Inflation and the findViewById lookups happen only for a new row. Recycled rows get
        // their views from the ViewHolder in the tag.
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

        BluetoothDevice device = items.get(position);
        // getName can be null for a device that reported no name. In that case the row shows only
        // its address.
        holder.label.setText(device.getName());
        holder.subtitle.setText(device.getAddress());
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.GONE);
        // Both extra views are hidden on every bind, because a recycled row keeps whatever
        // visibility it had before.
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
