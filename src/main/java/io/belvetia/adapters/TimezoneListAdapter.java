/*
 * Lists time zones loaded from TimeZoneUtil, each row showing the label, the formatted offset, and
 * a checkmark on the selected zone. Its Filter narrows the list by a label substring, ignoring
 * case. allTimezones keeps the full list, while items holds what the rows show and is replaced by
 * each filter result. A position passed to getItem or setSelectedTimezone refers to the current
 * filtered items. The selection is kept as a Timezone object and matched by label, so its
 * checkmark follows the zone through filtering.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import io.belvetia.R;
import io.belvetia.models.Timezone;
import io.belvetia.util.TimeZoneUtil;

import java.io.IOException;
import java.util.ArrayList;

public class TimezoneListAdapter extends BaseAdapter implements Filterable{
    private Context context;
    private ArrayList<Timezone> items;
    /**
     * Full list that every filter pass searches. Filtering never replaces it.
     */
    private ArrayList<Timezone> allTimezones;
    private Timezone selectedTimezone;
    private ValueFilter valueFilter;


    public TimezoneListAdapter(Context ctx) {
        context = ctx;
        // On IOException, both lists stay null; the exception is printed and construction goes on.
        try {
            items = TimeZoneUtil.getTimezones();
            allTimezones = items;
        } catch (IOException e) {
            e.printStackTrace();
        }

        //initialize the filter
        getFilter();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The position indexes the currently filtered list. Example: after filtering to two zones, 1
     * picks the second match, not the second zone overall.
     */
    public Timezone setSelectedTimezone(int selected){
        selectedTimezone = items.get(selected);
        notifyDataSetChanged();

        return selectedTimezone;
    }

    @Override
    public Timezone getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so the constructor and later callers share one
        // filter.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.timezone_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.label);
            holder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
            holder.checkmark = (ImageView) vi.findViewById(R.id.checkmark);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        Timezone obj = getItem(position);
        holder.label.setText(obj.timezone_label);
        holder.subtitle.setText(TimeZoneUtil.getOffset(obj.timezone_offset));
        // Compared by label ignoring case, not by identity.
        if (selectedTimezone != null && selectedTimezone.timezone_label.equalsIgnoreCase(obj.timezone_label)) {
            holder.checkmark.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        return vi;
    }

    class ViewHolder {
        TextView label;
        TextView subtitle;
        ImageView checkmark;
    }

    class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Example: the constraint "new" becomes "NEW" and matches every label containing those
            // letters in any case. A null or empty constraint restores the full list.
            if(constraint != null && constraint.length()>0){
                ArrayList<Timezone> filterList=new ArrayList<Timezone>();
                for(int i=0;i<allTimezones.size();i++){
                    if((allTimezones.get(i).timezone_label.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(allTimezones.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }
            else {
                results.count = allTimezones.size();
                // The full list object itself is published, not a copy.
                results.values = allTimezones;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only stores ArrayList<Timezone> values.
            items = (ArrayList<Timezone>) results.values;
            notifyDataSetChanged();
        }
    }

}
