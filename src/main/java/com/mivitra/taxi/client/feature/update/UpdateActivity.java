/*
 * Asks the passenger to update the app from the store, or to be reminded later. The "from" extra
 * decides where later leads: 1 (ProfileFragment) back to the caller, 2 (SplashActivity) back
 * through SplashActivity, which then routes on. Without it the update is forced and later is
 * hidden.
 */
package com.mivitra.taxi.client.feature.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.xcar.R;

import javax.inject.Inject;

import unnamed.BaseActivity;
import unnamed.DeviceDbHelper;

public class UpdateActivity extends BaseActivity {

    @BindView(R.id.btnLater)
    View btnLater;
    @Inject
    ActionBar actionBar;

    private int from;

    @Override
    public int getLayoutId() {
        return R.layout.update_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.update_title);
        from = getIntent().getIntExtra("from", 0);
        btnLater.setVisibility(from == 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.btnUpdate)
    void onUpdateClick() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * Remembers the reminder, so SplashActivity and ProfileFragment do not ask again.
     */
    @OnClick(R.id.btnLater)
    void onLaterClick() {
        DeviceDbHelper.getInstance(this).updateAppReminded(true);
        if (from == 2) {
            startActivityClearTop(SplashActivity.class);
        }
        finish();
    }
}
