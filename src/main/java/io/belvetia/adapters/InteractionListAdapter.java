/*
 * Shows door interaction choices by name and description, with a checkmark on the row whose name
 * matches the selected one, compared ignoring case. setSelectedInteraction changes the selection
 * by position and redraws every row. The adapter stores the selected name, not the position, so
 * any entries whose names match ignoring case all show the checkmark.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.belvetia.R;
import io.belvetia.service.Constants;

import java.util.ArrayList;

public class InteractionListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Constants.DoorInteraction> items;
    /**
     * Holds a name. When null, no row is checked.
     */
    private String selectedInteraction;


    public InteractionListAdapter(Context ctx, ArrayList<Constants.DoorInteraction> items, String selectedInteraction) {
        context = ctx;
        this.items = items;
        this.selectedInteraction = selectedInteraction;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Takes a list position, stores that item's name, refreshes every row and returns the name. An
     * out-of-range position throws from the list.
     */
    public String setSelectedInteraction(int selected){
        selectedInteraction = items.get(selected).getName();
        notifyDataSetChanged();

        return selectedInteraction;
    }

    /**
     * Returns the interaction's name rather than the interaction object.
     */
    @Override
    public String getItem(int position) {
        return items.get(position).getName();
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
            vi = inflater.inflate(R.layout.interaction_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.label);
            holder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
            holder.checkmark = (ImageView) vi.findViewById(R.id.checkmark);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.label.setText(items.get(position).getName());
        holder.subtitle.setText(items.get(position).getDescription());
        // The null check comes first, so a missing selection leaves every checkmark hidden instead
        // of throwing.
        if (selectedInteraction != null && selectedInteraction.equalsIgnoreCase(items.get(position).getName())) {
            holder.checkmark.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the checkmark's space, so labels line up whether or not a row is
            // selected.
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        return vi;
    }

    class ViewHolder {
        TextView label;
        TextView subtitle;
        ImageView checkmark;
    }

}
