/*
 * Lists alert tone names from AlertUtil.tones, loaded with the application context, and checks the
 * tone matching the selected name ignoring case. setSelectedTone picks a tone by position, redraws
 * every row and returns the chosen name. Rows keep their views in a tagged ViewHolder, so lookups
 * happen once per inflated row.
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
import io.belvetia.util.AlertUtil;

import java.util.ArrayList;

public class ToneListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    /**
     * Holds a tone name. When null, no row is checked.
     */
    private String selectedTone;


    public ToneListAdapter(Context ctx, String selectedTone) {
        context = ctx;
        items = AlertUtil.tones(context.getApplicationContext());
        this.selectedTone = selectedTone;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * An out-of-range position throws from the list before the selection changes.
     */
    public String setSelectedTone(int selected){
        selectedTone = items.get(selected);
        notifyDataSetChanged();

        return selectedTone;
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

        // A recycled row keeps its holder in the tag, so only new rows inflate and look up views.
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

        holder.label.setText(items.get(position));
        // Matching ignores case, so any tones whose names differ only in case all show the
        // checkmark.
        if (selectedTone != null && selectedTone.equalsIgnoreCase(items.get(position))) {
            holder.checkmark.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the checkmark's space, so labels stay aligned across rows.
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        return vi;
    }

    class ViewHolder {
        TextView label;
        ImageView checkmark;
    }

}
