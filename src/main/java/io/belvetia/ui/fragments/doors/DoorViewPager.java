/*
 * A pager for door pages that checks, before a touch reaches a page, whether it hit the current
 * page's battery icon or settings button. A battery tap shows the battery info. A settings tap
 * sends a local "settings-button-clicked" broadcast with open set to true and hides the battery
 * info.
 */
package io.belvetia.ui.fragments.doors;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import io.belvetia.adapters.DoorPagerAdapter;

public class DoorViewPager extends ViewPager {

    private DoorPagerAdapter pagerAdapter;

    public DoorViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public DoorViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    private Context context;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The adapter must be a DoorPagerAdapter. It is read on every touch, so the one each sync
        // sets is picked up.
        pagerAdapter = (DoorPagerAdapter) this.getAdapter();
        DoorFragment currentDoorFragment = pagerAdapter.getItem(getCurrentItem());

        // Until the page's views are bound, touches pass on to the children.
        if (currentDoorFragment.getWidget() == null) {
            return false;
        }
        DoorWidget doorWidget = currentDoorFragment.getWidget();

        if (doorWidget != null && doorWidget.batteryInfoIconClicked(motionEvent)) {
            doorWidget.showBatteryInfo();
            return true;
        }

        if (doorWidget != null && doorWidget.settingsButtonClicked(motionEvent)) {
            Intent intent = new Intent("settings-button-clicked");
            intent.putExtra("open", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            doorWidget.hideBatteryInfo();
        }

        // Returning true takes the rest of the gesture away from the child views and gives it to
        // the pager's own handling.
        return true;
    }
}
