/*
 * Shows a full-screen barcode scanner as one page of a ViewPager and passes each decoded code to
 * the parent UpdateDoorFragment through sendScanCode. The camera follows the page: it starts when
 * the page becomes visible, stops when hidden or paused, and restarts in onResume when onPause
 * left the restartCamera flag set. On API 23 and above a missing camera permission is requested
 * first, and onRequestPermissionsResult starts the camera once it is granted. Selecting page 1
 * starts a ten-second CountDownTimer that opens HelpSensorDialog, and a code typed there takes the
 * same sendScanCode path as a scanned one. onCreateView casts its container to ViewPager, so the
 * pager must host this fragment directly.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;

import io.belvetia.ui.custom.HelpSensorDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanSensorCodeFragment extends Fragment implements ZXingScannerView.ResultHandler, ViewPager.OnPageChangeListener{

    private static final String TAG = "ScanSensorCode";


    private ZXingScannerView mScannerView;

    /**
     * Request code passed to requestPermissions in initCamera and matched in
     * onRequestPermissionsResult.
     */
    private int PERMISSIONS_REQUEST_SCANNER_ACCESS = 102;



    private CountDownTimer timer;
    /**
     * 10 * 1000 = 10000 ms, used as both the total time and the tick interval of the help timer.
     */
    private final int TIME_UNTIL_HELP = 10 * 1000;

    private boolean isVersion2 = false;
    private String blackboxCode = "";

    /**
     * Set in onPause and consumed once in onResume, so the camera only comes back if it was
     * running for a visible page.
     */
    private boolean restartCamera = false;


    public ScanSensorCodeFragment(){

    }

    public static ScanSensorCodeFragment newInstance() {
        return new ScanSensorCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scanner view is the whole content of this fragment.
        mScannerView = new ZXingScannerView(getActivity());
        ((ViewPager)container).addOnPageChangeListener(this);
        return mScannerView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only restarts a timer that already exists, and only while this page is visible. The
        // first timer is created when page 1 is selected.
        if(timer != null && getUserVisibleHint()){
            initTimer();
        }
        // The flag is cleared before the restart, so a single pause leads to a single restart, and
        // the result handler is set again before the camera starts.
        if(restartCamera && mScannerView != null){
            restartCamera = false;
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    @Override
    public void handleResult(Result result) {
        Log.d("CodeScanFragment","Code = " + result.getText());
        sendScanCode(result.getText());
    }


    /**
     * The parent must be an UpdateDoorFragment. The camera is restarted on the rear camera, while
     * this page is still showing, so scanning can continue after each code.
     */
    private void sendScanCode(String code){
        ((UpdateDoorFragment) getParentFragment()).onSensorCodeScanned(code);
        if(mScannerView != null) {
            mScannerView.stopCamera();
        }
        if(timer != null){
            timer.cancel();
        }
        if(getUserVisibleHint()){
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Help Dialog Cancel");
        if(timer != null){
            timer.cancel();
        }
        // Below API 23 camera permission is granted at install, so only visibility decides; on
        // newer versions a denied permission leaves the flag false so onResume does not start the
        // camera without it.
        restartCamera = getUserVisibleHint()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        if(mScannerView != null){
            mScannerView.stopCamera();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for an interrupted request, or a denial leaves the camera
        // stopped.
        if (requestCode == PERMISSIONS_REQUEST_SCANNER_ACCESS
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager calls this whenever the page gains or loses focus, so starting and stopping
        // the camera here ties it to the page being on screen.
        if(isVisibleToUser){
            Log.e(TAG, "setUserVisibleHint() - visible");
            mScannerView.setResultHandler(this);
            initCamera();

        } else {
            Log.e(TAG, "setUserVisibleHint() - not visible");
            if(mScannerView != null){
                mScannerView.stopCamera();
            }
        }
    }


    private void initCamera(){
        // 23 is Marshmallow, the first version with runtime permissions; without the permission it
        // asks and defers the start to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_SCANNER_ACCESS);
        } else {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }


    /**
     * The first call builds the timer; later calls restart the same instance from the full 10000
     * ms rather than resuming where it was cancelled.
     */
    private void initTimer(){
        Log.d(TAG, "Help Dialog timer start");
        if(timer != null){
            timer.start();
        } else {
            // With the total equal to the interval no useful tick occurs, and onTick is empty, so
            // only onFinish matters.
            timer = new CountDownTimer(TIME_UNTIL_HELP, TIME_UNTIL_HELP) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    // Help Dialog
                    HelpSensorDialog helpSensorDialog = new HelpSensorDialog(new HelpSensorDialog.UpdateSensorListener() {
                        @Override
                        public void onTryAgain() {
                            initTimer();
                        }

                        @Override
                        public void onCodeEntered(String sensorCode) {
                            Log.d(TAG, "Help Dialog timer end");
                            sendScanCode(sensorCode);
                        }
                    });
                    helpSensorDialog.show(getFragmentManager(), "DIALOG");
                }
            }.start();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 if none is found; with two cameras
     * where index 0 faces front and index 1 faces back, the loop returns 1.
     */
    private int findRearFacingCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 1 is the scanner page in UpdateDoorFragment's adapter, so the help countdown
        // runs only while it is selected and any swipe away cancels it.
        if(position == 1){
            initTimer();
        } else {
            Log.d(TAG, "Help Dialog cancel by swipe");
            if(timer != null){
                timer.cancel();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
