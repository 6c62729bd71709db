/*
 * Renders a list of WifiNetwork entries, one row per network, showing its name, its security type
 * and a check mark. getView inflates a new row on every call and styles it from the item's fields.
 * A bold item gets a typeface span on its name, the item's color string sets the name color, and
 * its visibility value drives the check mark.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.belvetia.R;
import io.belvetia.models.WifiNetwork;
import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;

/**
 * Wifi list view adapter
 */
public class WifiListAdapter extends BaseAdapter {

    Context context;
    ArrayList<WifiNetwork> items;

    public WifiListAdapter(Context context, ArrayList<WifiNetwork> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WifiNetwork getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WifiNetwork item = getItem(i);

        ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout.wifi_network_list_item, viewGroup, false);
        holder.wifiName = (TextView) rowView.findViewById(R.id.wifi_list_item_name);
        holder.securityType = (TextView) rowView.findViewById(R.id.wifi_list_item_security);
        holder.selected = (ImageView) rowView.findViewById(R.id.wifi_list_item_checked);
        holder.top = (View) rowView.findViewById(R.id.top_divider);

        // The font asset is loaded for every row. The span is built even for items that are not
        // bold and is used only when isBold() is true.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gibson_SemiBold.otf");
        CharSequence seq = CalligraphyUtils.applyTypefaceSpan(item.wifiName, typeface);
        holder.wifiName.setText(item.isBold() ? seq : item.wifiName);
        holder.securityType.setText(item.securityType);
        // item.visibility goes straight to setVisibility, so it must hold a View visibility
        // constant.
        holder.selected.setVisibility(item.visibility);
        // Color.parseColor throws IllegalArgumentException if item.color is not a color string it
        // recognises, such as #RRGGBB.
        holder.wifiName.setTextColor(Color.parseColor(item.color));

        //Only show the top divider if it is the first item
        holder.top.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);

        // The holder is stored as the row's tag.
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Holds the looked-up views of one row.
     */
    class ViewHolder {
        TextView wifiName;
        TextView securityType;
        ImageView selected;
        View top;
    }
}
