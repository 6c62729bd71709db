/*
 * Shows the users of one door in a list and lets each row remove its user through the remote API.
 * The adapter holds the user list and the device and door ids. getView builds a row per position
 * and fills a ViewHolder with the user's id, those ids and a back reference to the adapter.
 * Clicking remove asks for confirmation, swaps the button for a spinner and calls the pending or
 * the regular removal endpoint. On success the holder finds its user by id and asks the adapter to
 * drop that row; otherwise the button comes back.
 */
package io.belvetia.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.Settings;
import io.belvetia.models.User;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Users list view adapter
 */
public class UsersListAdapter extends BaseAdapter {

    Context context;
    /**
     * Holds the caller's list by reference; deleteRow removes from it in place, so the caller's
     * list shrinks too.
     */
    ArrayList<User> items;
    String doorId;
    String deviceId;
    Settings settings;

    public UsersListAdapter(Context context, Device currentDevice, Door currentDoor, ArrayList<User> items) {
        this.context = context;
        this.items = items;
        this.settings = Settings.cached(this.context);
        // currentDevice and currentDoor must be non-null; only their ids are kept, and they are
        // copied into every row's holder.
        this.deviceId = currentDevice.getId();
        this.doorId = currentDoor.getId();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public User getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they shift when deleteRow removes an earlier row.
        return i;
    }

    /**
     * i must be in 0..size-1. notifyDataSetChanged rebuilds the rows.
     */
    public void deleteRow(int i) {
        this.items.remove(i);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and binds a new ViewHolder to it.
        View rowView = inflater.inflate(R.layout.user_list_item, viewGroup, false);
        UsersListAdapter.ViewHolder holder = new UsersListAdapter.ViewHolder(rowView);

        rowView.setTag(holder);

        User item = getItem(i);

        item.getFullName();

        holder.context = this.context;

        // Pending users show their email in the name field, and the second line keeps its layout
        // text; other users show full name with the email beneath. isPending later chooses which
        // removal endpoint runs.
        if (item.isPending()) {
            holder.userName.setText(item.getEmail());
            holder.isPending = true;
        } else {
            holder.userName.setText(item.getFullName());
            holder.pending.setText(item.getEmail());
            holder.isPending = false;
        }

        // The holder gets the ids the API call needs and a back reference, so it can delete its
        // own row after a successful call.
        holder.userId = item.getId();
        holder.doorId = this.doorId;
        holder.deviceId = this.deviceId;
        holder.adapter = this;

        return rowView;
    }

    /**
     * Per-row state: the bound views plus everything onRemoveClicked needs to call the API and
     * update the adapter.
     */
    static class ViewHolder {
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.pending)
        TextView pending;
        @BindView(R.id.remove_user)
        Button removeButton;
        @BindView(R.id.busy_indicator)
        ProgressBar busyIndicator;

        boolean isPending = false;
        Context context;
        String deviceId;
        String doorId;
        String userId;
        UsersListAdapter adapter;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.remove_user)
        void onRemoveClicked(View view) {

            // The message ends with the text shown in the name field (the email for pending users)
            // and a question mark.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.context.getString(R.string.user_list_adapter_remove_user))
                    .setMessage(this.context.getString(R.string.user_list_adapter_remove_user_message) + " " + this.userName.getText() + "?")
                    .setNegativeButton(this.context.getText(R.string.help_add_door_wireless_cancel_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    })
                    .setPositiveButton(this.context.getText(R.string.settings_sign_out_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // While the call runs, the button is gone, so the same row cannot
                            // start a second removal.
                            busyIndicator.setVisibility(View.VISIBLE);
                            removeButton.setVisibility(View.GONE);

                            // isPending only picks the endpoint; both paths handle the response
                            // the same way.
                            if (isPending) {
                                removePendingUser(deviceId, doorId, userId, busyIndicator, removeButton);
                            } else {
                                removeUser(deviceId, doorId, userId, busyIndicator, removeButton);
                            }
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Matches by user id rather than by position, because rows can shift while the call is in
         * flight. Example: ids [a, b, c] with this holder for c; if b is deleted first, c sits at
         * index 1 and is matched there. If no row matches, nothing is removed.
         */
        private void deleteItem() {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                if (TextUtils.equals(this.adapter.getItem(i).getId(), this.userId)) {
                    this.adapter.deleteRow(i);
                    return;
                }
            }
        }

        private void removeUser(String deviceId, String doorId, String userId, final ProgressBar busyIndicator, final Button button) {
            Call<BaseResponse> call = GarageioAPI.removeUserFromDoor(deviceId, doorId, userId);

            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {

                    // On an error code the spinner is hidden, the row stays and the remove button
                    // is shown again.
                    if (response.isSuccess()) {
                        Log.w("removeUser", "Success!");
                        busyIndicator.setVisibility(View.GONE);
                        // After success the button stays hidden; deleteRow removes the entry and
                        // notifyDataSetChanged rebuilds the list without this row.
                        deleteItem();
                    } else {
                        Log.w("removeUser", "ERROR: " + response.code() + " " + response.message());
                        busyIndicator.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    Log.w("removeUser", "Err!");
                    busyIndicator.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Same flow as removeUser, but against the pending-user endpoint.
         */
        private void removePendingUser(String deviceId, String doorId, String userId, final ProgressBar busyIndicator, final Button button) {
            Call<BaseResponse> call = GarageioAPI.removePendingUserFromDoor(deviceId, doorId, userId);

            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {

                    // The row is deleted only on a successful response, as in removeUser.
                    if (response.isSuccess()) {
                        Log.w("removeUser", "Success!");
                        busyIndicator.setVisibility(View.GONE);
                        deleteItem();
                    } else {
                        Log.w("removeUser", "ERROR: " + response.code() + " " + response.message());
                        busyIndicator.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    Log.w("removeUser", "Err!");
                    busyIndicator.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
