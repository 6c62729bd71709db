package io.belvetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.drarevel.blinkup.BlinkupController;

import io.belvetia.R;
import io.belvetia.ui.fragments.wifi.UpdateWifiFragment;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity handler for launching the Update Wi-Fi Fragment.
 */
public class UpdateWifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_wifi);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.wifi_container, UpdateWifiFragment.newInstance()).commit();
    }

    /**
     * Wraps the base context with ViewPump.
     *
     * @param newBase The context passed by the system.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Passes activity results on to the BlinkUp controller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the BlinkUp controller, whatever its request code.
        BlinkupController.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
}
