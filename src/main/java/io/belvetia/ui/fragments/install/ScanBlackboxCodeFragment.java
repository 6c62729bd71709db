/*
 * Shows a full-screen camera barcode scanner. It asks for the camera permission when needed on API
 * 23 and above and starts the first rear-facing camera. A scanned code is stored in blackboxCode,
 * with a leading "v2" removed and isVersion2 set, and SetupWifiFragment is then added on top with
 * a back-stack entry. The camera is stopped in onPause; it starts only from initCamera or a
 * granted permission result.
 */
package io.belvetia.ui.fragments.install;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import io.belvetia.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanBlackboxCodeFragment extends Fragment
        implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int PERMISSIONS_REQUEST_SCANNER_ACCESS = 102;

    private boolean isVersion2 = false;
    private String blackboxCode = "";

    public static ScanBlackboxCodeFragment newInstance() {
        return new ScanBlackboxCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The scanner view is the fragment's whole layout, and it sends results to handleResult.
        mScannerView = new ZXingScannerView(getActivity());
        mScannerView.setResultHandler(this);
        return mScannerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera starts once the view exists, either directly or after the permission prompt.
        initCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d("CodeScanFragment", "Code = " + rawResult.getText());

        String qrCode = rawResult.getText();

        // Only the "v2" prefix is dropped: "v2ABv2C" becomes "ABv2C".
        if (qrCode.startsWith("v2")) {
            this.blackboxCode = qrCode.substring(2);
            this.isVersion2 = true;
        } else {
            this.blackboxCode = qrCode;
        }

        // Added rather than replaced, with a back-stack entry, so Back reveals the scanner again.
        getFragmentManager().beginTransaction().add(R.id.fragment, SetupWifiFragment.newInstance()).addToBackStack(null).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();           // Stop camera on pause
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading it.
        if ((requestCode == PERMISSIONS_REQUEST_SCANNER_ACCESS) && grantResults.length > 0
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    private void initCamera() {
        // Runtime permission checks exist only from API 23; below that, the camera permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_SCANNER_ACCESS);
        } else {
            mScannerView.startCamera(findRearFacingCamera());
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when none is found.
     */
    private int findRearFacingCamera() {
        int cameraId = -1;

        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();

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
}
