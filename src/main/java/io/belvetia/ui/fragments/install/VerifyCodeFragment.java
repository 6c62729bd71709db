/*
 * Shows a scan button that swaps the R.id.fragment container to ScanBlackboxCodeFragment, with
 * this fragment set as its target under request code 105. onActivityResult takes a "code" string
 * extra delivered under that request code and stores it in blackboxCode, setting isVersion2 when
 * the code is marked as version 2. The button is disabled on the first tap, and nothing in this
 * class enables it again.
 */
package io.belvetia.ui.fragments.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;

public class VerifyCodeFragment extends Fragment {

    @BindView(R.id.scan_button)
    Button scanBtn;

    private boolean isVersion2 = false;
    private String blackboxCode = "";
    /**
     * Request code given to setTargetFragment; onActivityResult ignores results carrying any other
     * code.
     */
    private static int FRAGMENT_CODE = 105;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_verify, container, false);
        // Binding must come before initUi so that scanBtn is already set when the UI is prepared.
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUi() {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("VerifyCode", "onActivityResult");
        // A wrong request code, a non-OK result, a null intent or a missing "code" extra each
        // leave blackboxCode and isVersion2 unchanged.
        if (requestCode == FRAGMENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("code");
                    if (result != null) {
                        Log.v("VerifyCode", "Data passed from Child fragment = " + result);
                        // A "v2" prefix sets isVersion2. Only the prefix is dropped, so "v2AB"
                        // becomes "AB". Nothing here sets
                        // isVersion2 back to false.
                        if (result.startsWith("v2")) {
                            isVersion2 = true;
                            blackboxCode = result.substring(2);
                        }
                        else {
                            blackboxCode = result;
                        }
                    }
                }
            }
        }
    }

    @OnClick(R.id.scan_button)
    void onScanButtonClicked() {
        // Disabled at once so that repeated taps cannot stack several scan fragments.
        scanBtn.setEnabled(false);
        final Fragment fragment = ScanBlackboxCodeFragment.newInstance();
        // Links the scan fragment back to this one, so a result it sends arrives in
        // onActivityResult with FRAGMENT_CODE.
        fragment.setTargetFragment(this, FRAGMENT_CODE);

        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        // Added to the back stack under no name, so Back pops the scan fragment and shows this one
        // again.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
