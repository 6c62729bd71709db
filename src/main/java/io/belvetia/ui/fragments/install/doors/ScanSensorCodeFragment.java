/*
 * Scans sensor QR codes with the camera as one page of a ViewPager and passes each decoded code to
 * the parent SetupDoorsFragment. The camera runs only while the page is visible: visibility
 * changes start or stop it, and a pause records whether to restart it on resume. Selecting page
 * index 1 starts a ten-second timer. If it runs out, a help dialog opens where the user can retry
 * or type the code, and a typed code takes the same path as a scanned one.
 */
package io.belvetia.ui.fragments.install.doors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;

import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.ui.ConfigureActivity;
import io.belvetia.ui.custom.HelpSensorDialog;
import io.belvetia.ui.fragments.install.SetupDoorsFragment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanSensorCodeFragment extends Fragment implements ZXingScannerView.ResultHandler, ViewPager.OnPageChangeListener {

    private static final String TAG = "ScanSensorCode";

    /**
     * The fragment's whole view; it delivers decoded results here once this fragment is set as its
     * result handler.
     */
    private ZXingScannerView mScannerView;
    private SetupStateChangeListener callback;
    /**
     * Help timer, created on the first selection of page 1 and reused after that.
     */
    private CountDownTimer timer;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int PERMISSIONS_REQUEST_SCANNER_ACCESS = 102;
    /**
     * Ten seconds, in milliseconds.
     */
    private final int TIME_UNTIL_HELP = 10000;
    /**
     * Set in onPause when this page is visible and camera access is granted. onResume clears it
     * and restarts the camera.
     */
    private boolean restartCamera = false;


    public static ScanSensorCodeFragment newInstance() {
        return new ScanSensorCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is cast to ViewPager, so this fragment must be hosted as a pager page. It
        // registers for page changes so it can start and stop the help timer.
        mScannerView = new ZXingScannerView(getActivity());
        ((ViewPager) container).addOnPageChangeListener(this);
        return mScannerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (ConfigureActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only restarts a timer that already exists, which means after this page was selected
        // once, and only while this page is visible.
        if (timer != null && getUserVisibleHint()) {
            initTimer();
        }
        if (restartCamera && mScannerView != null) {
            restartCamera = false;
            // The result handler is set again before starting, so decoded codes reach
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The scanner calls this with a decoded code, and its text goes straight to sendScanCode.
        Log.d("CodeScanFragment", "Code = " + rawResult.getText());
        sendScanCode(rawResult.getText());
    }

    /**
     * Sends the scan code of the QR code.
     * @param code code of the QR code.
     */
    private void sendScanCode(String code) {
        ((SetupDoorsFragment) getParentFragment()).onSensorCodeScanned(code);
        // The camera is stopped and, while this page still shows, restarted so scanning resumes
        // for the next sensor. The help timer is cancelled because a code arrived.
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (getUserVisibleHint()) {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"Help Dialog Cancel");
        if (timer != null) {
            timer.cancel();
        }
        // Before Android 6 (API 23) permissions are granted at install, so on those versions only
        // visibility decides.
        restartCamera = getUserVisibleHint()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_SCANNER_ACCESS) {
            // Only the camera permission is requested, so index 0 is its result. An interrupted
            // request gives no result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.startCamera(findRearFacingCamera());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e(TAG, "setUserVisibleHint() - visible 2");
            // The handler is set before initCamera so the first decode is delivered here.
            mScannerView.setResultHandler(this);
            initCamera();
        } else {
            Log.e(TAG, "setUserVisibleHint() - not visible");
            if (mScannerView != null) {
                mScannerView.stopCamera();
            }
        }
    }


    /**
     * On an existing timer, CountDownTimer.start begins the full ten seconds again; the first call
     * creates the timer. The interval equals the duration, so only onFinish does any work.
     */
    private void initTimer() {
        Log.d(TAG, "Help Dialog timer start");
        if (timer != null) {
            timer.start();
        } else {
            timer = new CountDownTimer(TIME_UNTIL_HELP, TIME_UNTIL_HELP) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // The dialog is shown through the fragment manager. Try again restarts the
                    // ten-second wait, and a typed code is handled like a scanned one.
                    new HelpSensorDialog(new HelpSensorDialog.UpdateSensorListener() {
                        @Override
                        public void onTryAgain() {
                            initTimer();
                        }

                        @Override
                        public void onCodeEntered(String code) {
                            sendScanCode(code);
                        }
                    }).show(getFragmentManager(), "DIALOG");
                }
            }.start();
        }
    }

    /**
     * Initializes the scanner camera and permissions.
     */
    private void initCamera() {
        // From Android 6 on, camera access is requested at runtime when it is not granted, and the
        // camera then starts in onRequestPermissionsResult. Earlier versions start the camera
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_SCANNER_ACCESS);
            } else {
                mScannerView.startCamera(findRearFacingCamera());
            }
        } else {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }


    /**
     * @return the id of the device's first back facing camera, or -1 if there is none.
     */
    private int findRearFacingCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        // Example: with two cameras where index 0 faces front and index 1 faces back, the loop
        // returns 1. With no cameras it returns -1.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Selecting page index 1 starts or restarts the help timer. Any other page cancels it, so
        // the dialog does not appear once the user has swiped away.
        if (i == 1) {
            initTimer();
        } else {
            Log.d(TAG,"Help Dialog cancel by swipe");
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
