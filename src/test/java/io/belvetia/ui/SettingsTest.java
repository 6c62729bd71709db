package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.R;
import io.belvetia.ui.fragments.SettingsFragment;

import org.junit.Test;

/**
 * The jobs of the app's settings, opened with the main screen's Menu button, and of the locks that
 * MainActivity shows as it resumes.
 */
public class SettingsTest extends MainScreenTest {

    /** Taps Menu on the main screen and gives the settings list. */
    static ListView settings(MainActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.menu_button));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        return activity.findViewById(R.id.settings_list);
    }

    /** Taps the settings row at this position. */
    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        click(row);
    }

    /** The position of the row with this title. */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((io.belvetia.models.SettingItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void troubleshootingOpensHelp() throws Exception {
        MainActivity activity = ownersDoors();
        ListView list = settings(activity);
        tapRow(list, row(list, activity.getString(R.string.settings_help_troubleshooting)));
        assertEquals(BeaconActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
