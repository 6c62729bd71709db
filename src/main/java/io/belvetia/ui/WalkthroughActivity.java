/*
 * Runs a four-page onboarding walkthrough. Each page is a WalkthroughFragment built from one raw
 * video and shown in a ViewPager, and the title, subtitle and button label change with the
 * selected page. onCreate binds the views, hooks up the page listener and strips sensitive data
 * from the persisted SetupState. onResume rebuilds the pager and returns to the page held in
 * currentIndex. Button taps and swipes both pass through updateUi, which keeps currentIndex in
 * step with the page shown. A tap on the last page opens MainActivity and finishes this activity.
 */
package io.belvetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.WalkthroughPagerAdapter;
import io.belvetia.persistence.Persist;
import io.belvetia.service.CurrentEnvironment;
import io.belvetia.ui.custom.BackHandlerFragment;
import io.belvetia.ui.fragments.WalkthroughFragment;
import io.belvetia.util.SetupState;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class WalkthroughActivity extends AppCompatActivity implements BackHandlerFragment.BackHandlerInterface {

    /**
     * Replaced with new instances every time initUi runs, which happens on each resume.
     */
    private ArrayList<WalkthroughFragment> fragments;
    private WalkthroughPagerAdapter adapter;
    /**
     * Index of the page shown, from 0 to 3. It lives only in this field, so onResume can return to
     * it after a pause of this same instance.
     */
    private int currentIndex = 0;
    /**
     * One raw video per page, in page order. The array length sets how many pages initUi builds;
     * four here, so the last index is 3.
     */
    private int[] videoIds = new int[]{R.raw.door_opened_beam,
                                       R.raw.door_swipe_beam,
                                       R.raw.door_settings_beam,
                                       R.raw.account_settings_beam
    };

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.next_button)
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        // Runs before the persisted setup state is read further down.
        CurrentEnvironment.initializeEnvironment(this);

        // Must run before the pager is used, because the generated binding is what fills the pager
        // field.
        ButterKnife.bind(this);
        pager.setOnPageChangeListener(onDoorChangedListener);

        // Loads the stored state, strips its sensitive info and writes it back, so the stored copy
        // no longer holds that info.
        SetupState state = Persist.getSetupState();
        state.clearSensitiveInfo();
        Persist.saveSetupState(state);

    }

    @Override
    public void onResume() {
        super.onResume();
        initUi();
        // A new adapter starts at the first page, so this jumps back to the remembered page
        // without animation.
        pager.setCurrentItem(currentIndex, false);
    }

    /**
     * Left empty, so this activity keeps no reference to back-handling fragments.
     */
    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Example: with currentIndex at 2, a tap moves to page 3 and the button reads the "got" label;
     * a further tap at 3 opens MainActivity. setCurrentItem also fires onPageSelected, which calls
     * updateUi again with the same position.
     */
    @OnClick(R.id.next_button)
    void onNextClicked(Button button){
        if (currentIndex < 3){
            currentIndex++;
            pager.setCurrentItem(currentIndex);
            updateUi(currentIndex);
        } else{
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }

    }

    /**
     * Builds one new fragment per video id and hands the list to a new adapter backed by the
     * support fragment manager.
     */
    private void initUi(){
        fragments = new ArrayList<>();

        for (int i = 0; i < videoIds.length; i++){
            WalkthroughFragment fragment = WalkthroughFragment.newInstance(videoIds[i]);
            fragments.add(fragment);
        }

        adapter = new WalkthroughPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);

    }

    /**
     * Sets currentIndex from position so that swipes keep the Next button's count in step.
     * Example: a swipe to page 1 sets currentIndex to 1, so the next tap goes to page 2. Positions
     * outside 0 to 3 leave the texts unchanged.
     */
    private void updateUi(int position){
        currentIndex = position;
        if(position == 0){
            title.setText(getString(R.string.walkthrough_init_title));
            subtitle.setText(getString(R.string.walkthrough_init_subtitle));
            nextButton.setText(getString(R.string.walkthrough_next_btn));
        } else if(position == 1){
            title.setText(getString(R.string.walkthrough_activity_accesing_other_doors_title));
            subtitle.setText(getString(R.string.walkthrough_activity_accesing_other_doors_subtitle));
            nextButton.setText(getString(R.string.walkthrough_next_btn));
        } else if(position == 2){
            title.setText(getString(R.string.walkthrough_activity_share_with_others_title));
            subtitle.setText(getString(R.string.walkthrough_activity_share_with_others_subtitle));
            nextButton.setText(getString(R.string.walkthrough_next_btn));
        } else if(position == 3){
            title.setText(getString(R.string.walkthrough_activity_personalize_title));
            subtitle.setText(getString(R.string.walkthrough_activity_personalize_subtitle));
            nextButton.setText(getString(R.string.walkthrough_got_btn));
        }
    }

    /**
     * Fires on swipes and on setCurrentItem calls. It logs the position and refreshes the texts.
     */
    private ViewPager.SimpleOnPageChangeListener onDoorChangedListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.e("Walkthrough", "onDoorChangedListener " + position);
            updateUi(position);
        }
    };
}
