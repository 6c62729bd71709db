package io.belvetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.LoginFragment;
import io.belvetia.util.SetupState;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Launcher activity hosting the login screen. The password reset screen is added over it in the
 * same container.
 */
public class LoginActivity extends AppCompatActivity {

    private SetupState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LoginFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, since the setup screens may have saved a newer state. With
        // no saved state a fresh one is created and saved at once, so later Persist reads, such as
        // the walkthrough's, return it.
        if ((state = Persist.getSetupState()) == null) {
            state = new SetupState();
            Persist.saveSetupState(state);
        }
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
     * The setup state the login screen reads and updates before saving it through Persist.
     */
    public SetupState getSetupState() {
        return state;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
}
