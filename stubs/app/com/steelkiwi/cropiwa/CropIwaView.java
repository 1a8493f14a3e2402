// Stand-in for cropiwa's CropIwaView (com.steelkiwi:cropiwa, not served): shows the image and saves its centred crop.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike cropiwa's CropIwaView, which lets the user move and resize a crop area over the image,
 * this stub draws no crop area, so crop takes the centred region whatever the user does.
 */
public class CropIwaView extends ImageView {

    private Bitmap image;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        super(context);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads on the main looper after the caller's setup, so a failure reaches the error listener.
     */
    public void setImageUri(Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                image = BitmapFactory.decodeStream(in);
                if (image == null) throw new IOException("Can't decode " + uri);
                setImageBitmap(image);
            } catch (Exception e) {
                notifyError(e);
            }
        });
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Cuts the largest centred region with the configured aspect ratio (square when no size is
     * set), scales it to the configured size and writes it to the configured Uri.
     */
    public void crop(CropIwaSaveConfig config) {
        if (image == null) {
            notifyError(new IllegalStateException("No image to crop"));
            return;
        }
        boolean sized = config.getWidth() > 0 && config.getHeight() > 0;
        float aspect = sized ? (float) config.getWidth() / config.getHeight() : 1f;
        int width = Math.max(1, Math.min(image.getWidth(), Math.round(image.getHeight() * aspect)));
        int height = Math.max(1, Math.min(image.getHeight(), Math.round(width / aspect)));
        Bitmap region = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        if (sized) region = Bitmap.createScaledBitmap(region, config.getWidth(), config.getHeight(), true);
        try (OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri())) {
            if (!region.compress(config.getCompressFormat(), config.getQuality(), out)) throw new IOException("Can't write " + config.getDstUri());
        } catch (Exception e) {
            notifyError(e);
            return;
        }
        if (cropSaveCompleteListener != null) cropSaveCompleteListener.onCroppedRegionSaved(config.getDstUri());
    }

    private void notifyError(Throwable e) {
        if (errorListener != null) errorListener.onError(e);
    }

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }
}
