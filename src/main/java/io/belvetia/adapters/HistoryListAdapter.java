/*
 * Lists door events, each row showing the sensor name, the door state, and the event's date and
 * time rendered in the time zone from the cached Settings. Rows keep a ViewHolder in the view tag,
 * so view lookups happen once per inflated row.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.belvetia.R;
import io.belvetia.models.Event;
import io.belvetia.models.Settings;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Event> items;
    Settings settings;

    public HistoryListAdapter(Context ctx, ArrayList<Event> items) {
        context = ctx;
        this.items = items;
        // Fetched once here. Each getView reads time_zone from this same object.
        settings = Settings.cached(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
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

        // Only a freshly inflated row needs its views found; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.event_list_item, parent, false);
            holder = new ViewHolder();
            holder.full_name = (TextView) vi.findViewById(R.id.full_name);
            holder.door_state = (TextView) vi.findViewById(R.id.door_state);
            holder.date = (TextView) vi.findViewById(R.id.date);
            holder.time = (TextView) vi.findViewById(R.id.time);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        Event event = getItem(position);

        holder.full_name.setText(event.getDoorSensorSpanish());
        holder.door_state.setText(event.getDoorStateSpanish());

        // Time and date are both formatted with the same time zone value, so the two parts of a
        // row agree.
        holder.time.setText(event.getTime(settings.time_zone));
        holder.date.setText(event.getDate(settings.time_zone));

        return vi;
    }

    class ViewHolder {
        TextView full_name, door_state;
        TextView date, time;
    }

}
