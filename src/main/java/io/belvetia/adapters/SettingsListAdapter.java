/*
 * Renders a settings screen of header rows and regular rows, inflating a new row view on every
 * call instead of reusing convertView. A regular row takes one of three forms: four titles,
 * matched ignoring case, show only the label; items whose isActive is null show a subtitle; the
 * rest show a switch set from isActive. Tapping a regular row flips isActive when it is set,
 * updates the switch, and reports the position to the listener passed in.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import io.belvetia.R;
import io.belvetia.listeners.SettingItemClickListenner;
import io.belvetia.models.SettingItem;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter {
    Context context;
    ArrayList<SettingItem> items;
    SettingItemClickListenner listenner;

    public SettingsListAdapter(Context ctx, ArrayList<SettingItem> items, SettingItemClickListenner listenner) {
        context = ctx;
        this.items = items;
        this.listenner = listenner;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;

        // A new holder is made each call because the row is always inflated again. The tag is
        // written below but never read back.
        holder = new ViewHolder();

        final SettingItem item = getItem(position);

        // Header rows use a separate layout with only a label, so the subtitle, description and
        // switch fields stay null for them.
        if (item.isHeader) {
            vi = inflater.inflate(R.layout.settings_header_item, parent, false);
            holder.label = (TextView) vi.findViewById(R.id.label);
        }

        else {
            vi = inflater.inflate(R.layout.settings_list_item, parent, false);
            holder.root = vi.getRootView();
            holder.label = (TextView) vi.findViewById(R.id.label);
            holder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.switchActive = (Switch) vi.findViewById(R.id.switchActive);
        }

        vi.setTag(holder);

        holder.label.setText(item.getTitle());
        if (!item.isHeader) {
            // Titles are compared as literal English text ignoring case. Any other title,
            // including a reworded or translated one, falls through to the branches below.
            if (item.getTitle().equalsIgnoreCase("Change Password")
                    || item.getTitle().equalsIgnoreCase("Controllers")
                    || item.getTitle().equalsIgnoreCase("Reset Pin Code")
                    || item.getTitle().equalsIgnoreCase("Integrations")) {
                holder.subtitle.setVisibility(View.GONE);
                holder.switchActive.setVisibility(View.GONE);
            }
            else if (item.isActive == null ) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.switchActive.setVisibility(View.GONE);
                holder.subtitle.setText(getItem(position).getSubtitle());
            }
            else {
                holder.subtitle.setVisibility(View.GONE);
                // Switch visibility is not set here, so it stays as the layout defines it.
                holder.switchActive.setChecked(item.isActive());
            }

            // The description view is hidden on every regular row.
            holder.description.setVisibility(View.GONE);

            // The click listener captures this call's item, position and holder, so each new row
            // view gets its own listener.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: isActive true becomes false and the switch is unchecked before the
                    // listener is told. With a null isActive, only the listener fires.
                    if (item.isActive != null) {
                        item.isActive = !item.isActive;
                        holder.switchActive.setChecked(item.isActive);
                    }

                    listenner.onItemClick(position);
                }

            });
        }

        return vi;
    }

    class ViewHolder {
        TextView label;
        View root;
        TextView subtitle;
        TextView description;
        Switch switchActive;
    }

}
