/*
 * Scans a QR code either live from the camera or from a picked image, and returns its text to the
 * caller. The camera runs between onResume and onPause, with this activity registered as the
 * result handler. A picked image comes back in onActivityResult, where it is turned into pixels
 * and read with ZXing's MultiFormatReader. Both paths end in handleResult, which returns the
 * result under "CODE" with RESULT_OK and finishes. Cancel returns RESULT_CANCELED instead.
 */
package com.mivitra.taxi.client.feature.referral;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivitra.xcar.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import unnamed.BaseActivity;
import unnamed.MessageDialogs;

public class ScanQRCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    @BindView(R.id.qrCodeScanner)
    ZXingScannerView qrCodeScanner;

    @BindView(R.id.tvFlash)
    TextView tvFlash;

    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    private final int photoRequestCode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.scan_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restricting the scanner to QR_CODE means other barcode types in view are ignored.
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
        qrCodeScanner.setFormats(formats);
        qrCodeScanner.setAutoFocus(true);
    }

    @OnClick(R.id.tvSelect)
    protected void selectQRCodePhoto(){
        Intent intent = new Intent();
        intent.setType("image/*");
        // Uses the pick action for any image type, shown through a chooser.
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), photoRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and missing data all return without a message.
        if (resultCode != RESULT_OK || requestCode != photoRequestCode || data == null || data.getData() == null) {
            return;
        }

        Uri uri;
        if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
            uri = Uri.parse(data.getData().toString());
        } else {
            uri = data.getData();
        }
        try {
            // decodeStream returns null when the content is not a decodable image, which is
            // reported as not recognized. The stream is closed once read.
            Bitmap bMap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bMap = BitmapFactory.decodeStream(in);
            }
            if (bMap == null) {
                Log.e(className, "uri is not a bitmap," + uri.toString());
                MessageDialogs.showToast(this, R.string.not_recognized, false);
                return;
            }
            int width = bMap.getWidth();
            int height = bMap.getHeight();
            // Holds one ARGB int per pixel, so a 640x480 image needs 307200 entries. The bitmap is
            // recycled right after the copy because only the pixel array is used from here on.
            int[] pixels = new int[width * height];
            bMap.getPixels(pixels, 0, width, 0, 0, width, height);
            bMap.recycle();
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // HybridBinarizer turns the luminance into black and white. A MultiFormatReader
            // without hints then tries every format it supports.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader reader = new MultiFormatReader();
            try {
                Result result = reader.decode(bitmap);
                handleResult(result);
            } catch (NotFoundException e) {
                Log.e(className, "decode exception", e);
                MessageDialogs.showToast(this, R.string.not_recognized, false);
            }
        } catch (IOException e) {
            Log.e(className, "can not open file" + uri.toString(), e);
            MessageDialogs.showToast(this, R.string.not_recognized, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is held only while the screen is in front. onResume restarts it and attaches
        // the handler again.
        qrCodeScanner.stopCamera();
    }

    @Override
    public void onResume(){
        super.onResume();
        qrCodeScanner.setResultHandler(this);
        qrCodeScanner.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        // Null results are ignored. The camera is stopped before the result is returned.
        if(result != null) {
            qrCodeScanner.stopCamera();
            Intent intent = new Intent();
            intent.putExtra("CODE", result.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @OnClick(R.id.btnCancel)
    protected void onCancelClick(){
        qrCodeScanner.stopCamera();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @OnClick(R.id.tvFlash)
    protected void onFlashClick(){
        // The label shows the next action, so turning the flash on sets the text to off_flash.
        if(qrCodeScanner.getFlash()){
            qrCodeScanner.setFlash(false);
            tvFlash.setText(R.string.on_flash);
        } else {
            qrCodeScanner.setFlash(true);
            tvFlash.setText(R.string.off_flash);
        }
    }
}
