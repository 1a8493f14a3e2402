/*
 * Lets the user crop an image and hands the cropped result back to whoever started this activity.
 * A caller builds the launch intent with callingIntent. onCreate reads the source URI back under
 * the same extra key and loads it into the crop view. The Done menu item starts a crop into a
 * fresh cache URI. The crop view's save callback returns that URI with RESULT_OK, while a crop
 * error just finishes the activity.
 */
package com.mivitra.taxi.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.xcar.R;
import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

public class CropActivity extends AppCompatActivity {

    /**
     * Extra key shared by callingIntent and onCreate; both must use it for the source URI to
     * arrive.
     */
    private static final String KEY_URI_TO_CROP = "https://photos.example/crop/image.jpg";

    public static Intent callingIntent(Context context, Uri uriToCrop) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(KEY_URI_TO_CROP, uriToCrop);
        return intent;
    }

    public static Uri createNewEmptyFile(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                    context,
                    "com.mivitra.xcar.provider",
                    new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png")
            );
        } else {
            return Uri.fromFile(new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png"));
        }
    }

    private CropIwaView cropView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.crop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Uri uriToCrop = getIntent().getParcelableExtra(KEY_URI_TO_CROP);
        cropView = findViewById(R.id.crop_view);
        cropView.setImageUri(uriToCrop);
        // Both callbacks end this activity, so exactly one crop outcome is reported per launch.
        cropView.setCropSaveCompleteListener(this::onCropSaved);
        cropView.setErrorListener(this::onCropFailed);
    }

    private void onCropSaved(Uri uri) {
        Intent intent = new Intent();
        // The cropped image URI travels under the "data" extra, which the caller must read by that
        // name.
        intent.putExtra("data", uri);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
     */
    private void onCropFailed(Throwable e) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDone) {
            // Each Done tap targets a newly named file, so an earlier crop output is not
            // overwritten; the result is requested as a 70 by 70 PNG at quality 100.
            cropView.crop(new CropIwaSaveConfig.Builder(createNewEmptyFile(this))
                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                    .setSize(70,70)
                    .setQuality(100)
                    .build());
            // Returning true marks the item as handled so the superclass is not consulted.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
