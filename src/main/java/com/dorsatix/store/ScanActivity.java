/*
 * Scans one barcode with the camera, sends its text to JavaScript and then closes. The caller's
 * "data" extra picks the decoder formats and also becomes the event name passed to
 * MyNativeModule.sendEvent. Decoding is single-shot: after each callback decoding stops and is
 * re-armed 1.5 s later unless the activity is finishing, so an unreadable frame just leads to
 * another attempt. The camera permission is requested at runtime, and the scan view follows the
 * activity's onResume and onPause.
 */
package com.dorsatix.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.dorsatix.store.react.module.MyNativeModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends AppCompatActivity {

    private DecoratedBarcodeView mScanView;
    private BeepManager mBeepManager;
    private DefaultDecoderFactory mDefaultDecoderFactory;//解码工厂,可设置解码格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mScanView = findViewById(R.id.scan_view);
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // The request is not awaited; scanning is set up anyway, and a denial only produces a
        // toast.
        requestPermission();
        mBeepManager = new BeepManager(this);
        // data must not be null, or this line throws. "AddInventory" limits decoding to QR and
        // EAN-13; any other value allows QR and Code 128.
        if (data.equals("AddInventory")) {
            mDefaultDecoderFactory = new DefaultDecoderFactory(
                    Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), null, null, Intents.Scan.NORMAL_SCAN);
        } else {
            mDefaultDecoderFactory = new DefaultDecoderFactory(
                    Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128), null, null, Intents.Scan.NORMAL_SCAN);
        }
        mScanView.getBarcodeView().setDecoderFactory(mDefaultDecoderFactory);
        startScan();
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // decodeSingle delivers at most one result per call, hence the explicit restart below.
        mScanView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String text = result.getText();
                if (text != null) {
                    doScanResult(text);
                } else {
                    Toast.makeText(MainApplication.getContext(), "无法识别条形码", Toast.LENGTH_LONG).show();
                }
                // Stop, then re-arm after 1500 ms. On success doScanResult has already called
                // finish(), so isFinishing() blocks the restart.
                mScanView.getBarcodeView().stopDecoding();//停止扫描解码
                //延迟1.5秒开始解码
                mScanView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 扫码成功后页面已关闭，不再重新扫描
                        if (!isFinishing()) {
                            startScan();
                        }
                    }
                }, 1500);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /**
     * 根据扫描结果做对应的处理
     */
    private void doScanResult(String result) {
        mBeepManager.playBeepSound();
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");

        Map<String, Object> params = new HashMap<>();
        // Sent as {"key": text} under the event name from the launching intent; for example, data
        // "AddInventory" and text "123" emit event AddInventory with key "123".
        params.put("key", result);
        WritableNativeMap wMap = Arguments.makeNativeMap(params);
        MyNativeModule.sendEvent(MyNativeModule.mContext,data,wMap);
        finish();
    }


    /**
     * 运行时权限
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults means the request was interrupted; that case and a denial both
            // only show a toast, and the activity stays open.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请手动打开相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera preview; the pause in onPause releases it while the activity is
        // hidden.
        mScanView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanView.pause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scan view handles the key first; only keys it does not consume reach the default
        // activity handling.
        return mScanView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
