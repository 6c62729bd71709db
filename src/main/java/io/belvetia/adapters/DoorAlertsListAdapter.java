/*
 * Shows three notification toggles for one door (door opened, door closed, and shared-user
 * activation), seeded from a DoorSettings object. Every row's ViewHolder points to that same
 * DoorSettings instance. When the user flips a switch, the holder writes the new value into the
 * field chosen by the row's index and sends the whole object through
 * GarageioAPI.updateDoorSettings. A non-success response or a failed call sets the switch back to
 * its earlier state. The holder's binding flag keeps getView's own setChecked calls out of that
 * path.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorAlertsListAdapter extends BaseAdapter {
    Context context;
    String deviceId;
    String doorId;
    /**
     * The same instance is handed to every row's holder, which changes it in place and sends it
     * whole to the server.
     */
    DoorSettings settings;
    ArrayList<AlertSetting> alertItems = new ArrayList<AlertSetting>();

    public DoorAlertsListAdapter(Context ctx, Device device, Door door, DoorSettings settings) {
        context = ctx;
        this.settings = settings;
        deviceId = device.getId();
        doorId = door.getId();

        // Indexes 0, 1 and 2 must match the branches in ViewHolder.onSettingEnabled that map each
        // index to a DoorSettings field.
        alertItems.add(
            new AlertSwitchSetting(
                0, 
                ctx.getString(R.string.door_alerts_list_opened),
                ctx.getString(R.string.door_alerts_list_open_message),
                settings.door_opened_notification_enabled
            )
        );
        alertItems.add(
            new AlertSwitchSetting(
                1, 
                ctx.getString(R.string.door_alerts_list_closed),
                ctx.getString(R.string.door_alerts_list_close_message),
                settings.door_closed_notification_enabled
            )
        );
        alertItems.add(
            new AlertSwitchSetting(
                2, 
                ctx.getString(R.string.door_alerts_list_shared_door),
                ctx.getString(R.string.door_alerts_list_shared_door_message),
                settings.door_shared_user_activation_notification_enabled
            )
        );
    }

    @Override
    public int getCount() {
        return alertItems.size();
    }

    @Override
    public AlertSetting getItem(int position) {
        return alertItems.get(position);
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

        // A recycled row already carries its holder in the view tag, so inflation, view lookup and
        // listener setup run once per row view.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.door_setting_list_item, parent, false);
            holder = new ViewHolder(vi);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        // Every holder field is reassigned on each bind, because a recycled holder may have served
        // a different position before.
        holder.context = context;

        AlertSetting setting = getItem(position);
        holder.index = setting.index;
        holder.doorId = doorId;
        holder.settingName.setText(setting.displayName);
        holder.settingDesc.setText(setting.description);
        holder.doorSettings = settings;

        if (setting instanceof AlertSwitchSetting) {
            AlertSwitchSetting airbnbSwitchSetting = (AlertSwitchSetting) setting;
            holder.switchSetting = airbnbSwitchSetting;

            // setChecked fires the change listener. This flag makes onSettingEnabled return at
            // once, so showing stored state neither rewrites settings nor calls the server.
            holder.binding = true;
            holder.settingEnabled.setChecked(airbnbSwitchSetting.enabled);
            holder.binding = false;
        }

        // These rows use only the name, the description and the switch, so the value text is
        // hidden.
        holder.settingValue.setVisibility(View.GONE);
        return vi;
    }

    /**
     * Row model, where index selects which DoorSettings field the row controls.
     */
    class AlertSetting {
        public int index;
        public String displayName;
        public String description;

        public AlertSetting(int index, String displayName, String description) {
            this.index = index;
            this.displayName = displayName;
            this.description = description;
        }
    }

    /**
     * Row model whose enabled flag mirrors the switch. onSettingEnabled updates it, so a recycled
     * row is redrawn with the latest value.
     */
    class AlertSwitchSetting extends AlertSetting {
        public boolean enabled;

        public AlertSwitchSetting(int index, String displayName, String description, boolean enabled) {
            super(index, displayName, description);
            this.enabled = enabled;
        }
    }

    static class ViewHolder {
        int index;
        String doorId;
        DoorSettings doorSettings;
        Context context;
        /**
         * True only while getView is setting the switch from model data.
         */
        boolean binding;
        AlertSwitchSetting switchSetting;

        @BindView(R.id.door_setting_name) TextView settingName;
        @BindView(R.id.door_setting_desc) TextView settingDesc;
        @BindView(R.id.door_setting_value) TextView settingValue;
        /**
         * Looked up by id in the constructor rather than through the annotation-based binding used
         * for the text views.
         */
        Switch settingEnabled;

        /**
         * Runs on each switch change. Example: turning the row at index 1 off sets
         * door_closed_notification_enabled to false, then posts the settings. An index outside 0
         * to 2 changes no field but still posts.
         */
        void onSettingEnabled(CompoundButton switchButton, boolean checked) {
            if (binding)
                return;
            if (switchSetting != null)
                switchSetting.enabled = checked;
            if (index == 0)
                doorSettings.door_opened_notification_enabled = checked;
            else if (index == 1)
                doorSettings.door_closed_notification_enabled = checked;
            else if (index == 2)
                doorSettings.door_shared_user_activation_notification_enabled = checked;
            toggleSetting(checked, switchButton, doorSettings);
        }

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

            // The listener is attached once per row view. It reads the holder's current index and
            // settings when it fires, so it follows whatever row the view shows now.
            settingEnabled = (Switch) view.findViewById(R.id.door_setting_enabled);
            settingEnabled.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton switchButton, boolean checked) {
                        onSettingEnabled(switchButton, checked);
                    }
                }
            );
        }

        /**
         * Sends the settings asynchronously. On a non-success HTTP response or a transport
         * failure, it sets the switch to the opposite of checked, which is the state it had before
         * the user's change.
         */
        private void toggleSetting(boolean checked, CompoundButton switchButton, DoorSettings settings) {
            GarageioAPI.updateDoorSettings(settings).enqueue(
                    new Callback<BaseResponse>() {

                        @Override
                        public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                            if (response.isSuccess()) {
                                Log.i("toggleSetting", "Success!");
                            }

                            else {
                                Log.e("toggleSetting", "ERROR: " +
                                        response.code() + " " + response.message());

                                switchButton.setChecked(!checked);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();

                            Log.e("toggleSetting", "Err!");
                            switchButton.setChecked(!checked);
                        }
                    });
        }

    }
}
