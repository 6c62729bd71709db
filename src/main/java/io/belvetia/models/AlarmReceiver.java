/*
 * Shows a short "Alarm triggered!" toast on the given context each time onReceive is called.
 */
package io.belvetia.models;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver {

    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Alarm triggered!", Toast.LENGTH_SHORT).show();
    }
}
