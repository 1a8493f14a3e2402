/*
 * Lets a passenger enter a referral code, typed or read from a QR code, and checks it with the
 * server. onCreate reads the StartFrom extra into fromEditProfile, which then decides whether the
 * up arrow or the Skip link shows and whether back and skip return to QUpMainActivity. The promo
 * description comes from the passenger reward of the first referral package stored in
 * SessionManager. Submit is enabled once at least 8 characters are entered, and sends the code
 * through FleetApi.checkReferralCode. The reply either stores the referral info and opens the main
 * screen, or maps the server's error code to a message.
 */
package com.mivitra.taxi.client.feature.referral;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.xcar.R;

import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

import unnamed.BaseActivity;
import unnamed.CurrencyUtil;
import unnamed.FleetApi;
import unnamed.ApiFactory;
import unnamed.MessageDialogs;
import unnamed.SchedulerTransformer;
import unnamed.SessionManager;
import unnamed.NavigationEvent;
import unnamed.ErrorResponse;
import unnamed.ReferralInfo;
import unnamed.ReferralSetting;
import retrofit2.HttpException;
import okhttp3.ResponseBody;

public class ReferralActivity extends BaseActivity {
    /**
     * Supplied by injection; onCreate uses it to show the up arrow only when the screen was not
     * opened from profile editing.
     */
    @Inject
    ActionBar actionBar;

    @BindView(R.id.edtCode)
    EditText edtCode;

    @BindView(R.id.tvSubmit)
    TextView tvSubmit;

    @BindView(R.id.tvSkip)
    TextView tvSkip;

    @BindView(R.id.tvDescription)
    TextView tvDescription;

    /**
     * True only when the launching intent's StartFrom extra equals "EditProfile"; it stays false
     * when getIntent returns null.
     */
    private boolean fromEditProfile = false;

    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.referral_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if(intent != null) {
            String startFrom = intent.getStringExtra("StartFrom");
            fromEditProfile = startFrom.equals("EditProfile");
        }
        // In the profile-edit flow the up arrow is hidden and Skip is shown, so leaving goes
        // through the skip confirmation instead of a plain finish.
        actionBar.setDisplayHomeAsUpEnabled(!fromEditProfile);
        tvSkip.setVisibility(fromEditProfile ? View.VISIBLE : View.GONE);

        SessionManager session = SessionManager.getInstance(this);

        // Only the passenger reward of the first package in the stored referral setting is read.
        ReferralSetting.PassengerReward passenger = session.getReferral().getFirstPackage().getPassenger();

        // The description is shown only when that reward carries a non-empty promo code.
        if(passenger != null && !TextUtils.isEmpty(passenger.getPromoCode())) {
            tvDescription.setVisibility(View.VISIBLE);

            // Only the first entry of the per-currency values is used, whatever the user's
            // currency.
            ReferralSetting.CurrencyValue currentCurrency = null;
            if (passenger.getValueByCurrencies() != null && !passenger.getValueByCurrencies().isEmpty()) {
                currentCurrency = passenger.getValueByCurrencies().get(0);
            }

            // With no currency list, or an empty one, the method returns here, leaving
            // tvDescription visible but without text set by this method.
            if(currentCurrency == null) return;
            String promoValue;
            // "Percent" is matched ignoring case, and its value is shown as is, so a value of 10
            // gives "10". Any other type is formatted through CurrencyUtil.roundNumber using that
            // entry's ISO code.
            if ("Percent".equalsIgnoreCase(passenger.getType())) {
                promoValue = String.valueOf(currentCurrency.getValue());
                tvDescription.setText(getString(R.string.enter_code_description_get_percent, promoValue));
            } else {
                promoValue = CurrencyUtil.roundNumber(
                        passenger.getValueByCurrencies().get(0).getCurrencyISO(),
                        passenger.getValueByCurrencies().get(0).getValue());
                tvDescription.setText(getString(R.string.enter_code_description_get_money,
                        promoValue));
            }
        }
    }

    @OnClick(R.id.tvSkip)
    protected void onSkipClick(){
        // The confirm action runs skipReferral, so dismissing the dialog keeps the user on
        // this screen.
        MessageDialogs.showMessageConfirm(this, R.string.confirm_skip, ()-> skipReferral());
    }

    /**
     * From profile editing it returns to the main activity with startActivityClearTop before
     * finishing. Otherwise it only finishes back to the caller.
     */
    private void skipReferral(){
        if(fromEditProfile) {
            this.startActivityClearTop(QUpMainActivity.class);
        }
        finish();
    }

    @OnClick(R.id.imvScan)
    protected void onScanQRCode(){
        // With camera permission the scanner opens under request code 2, which onActivityResult
        // reads back. Without permission the user is asked, and onRequestPermissionsResult opens
        // the scanner once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent scanQRIntent = new Intent(this, ScanQRCodeActivity.class);
            startActivityForResult(scanQRIntent, 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denials and other request codes fall through to the superclass.
        if (requestCode == permissionRequestCode && permissions.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent scanQRIntent = new Intent(this, ScanQRCodeActivity.class);
            startActivityForResult(scanQRIntent, 2);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text arrives under the "CODE" extra. setText also fires onCodeChange, so a
        // scanned code of 8 or more characters enables Submit at once.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            edtCode.setText(data.getStringExtra("CODE"));
            // Moves the cursor to the end of the inserted code.
            edtCode.setSelection(edtCode.getText().length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without confirmation; it is shown only when not coming from
            // profile editing.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from profile editing asks for the same skip confirmation as the Skip link.
        if(fromEditProfile){
            onSkipClick();
        } else {
            finish();
        }
    }

    @OnTextChanged(value = R.id.edtCode, callback = OnTextChanged.Callback.TEXT_CHANGED)
    protected void onCodeChange(CharSequence text){
        // TextUtils.isEmpty also covers null. For example "ABC1234" (7 characters) keeps Submit
        // disabled and gray, while "ABC12345" enables it in the link color.
        if(!TextUtils.isEmpty(text) && text.length() >= 8){
            tvSubmit.setEnabled(true);
            tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.link_color));
        } else {
            tvSubmit.setEnabled(false);
            tvSubmit.setTextColor(Color.GRAY);
        }
    }

    @OnClick(R.id.tvSubmit)
    protected void onSubmitClick(){
        String code = edtCode.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);

        FleetApi fleetApi = ApiFactory.createApi(this, FleetApi.class);
        // The subscription is handed to addSubscription. A reply goes to onCheckSuccess and any
        // failure goes to onCheckError.
        addSubscription(fleetApi.checkReferralCode(params)
                .compose(SchedulerTransformer.apply())
                .subscribe(result -> onCheckSuccess(result),
                error -> onCheckError(error)));
    }

    /**
     * A non-null reply is stored in the session before the main screen opens. A null reply only
     * closes the open message.
     */
    private void onCheckSuccess(ReferralInfo referralResponse) {
        if(referralResponse != null) {
            SessionManager.getInstance(this).updateReferralInfo(referralResponse);
            MessageDialogs.closeMessage();
            openMainScreen();
        } else {
            MessageDialogs.closeMessage();
        }
    }

    /**
     * Only an HttpException with an error body is parsed. The body is read as a string,
     * turned into an ErrorResponse with Gson, and its code is mapped to a message. Unknown codes,
     * a body without a code or not JSON, and every other throwable show error_connection.
     */
    private void onCheckError(Throwable throwable) throws IOException {
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            ResponseBody responseBody = exception.response().errorBody();
            if(responseBody != null){
                Gson gson = new Gson();
                String errorString;
                errorString = responseBody.string();
                ErrorResponse errorResponse;
                try {
                    errorResponse = gson.fromJson(errorString, ErrorResponse.class);
                } catch (JsonParseException e) {
                    errorResponse = null;
                }
                switch (errorResponse != null && errorResponse.getCode() != null ? errorResponse.getCode() : "") {
                    case "CodeAlreadyExists": {
                        MessageDialogs.showToast(this, R.string.referral_code_exits, false);
                        break;
                    }
                    case "CodeNotFound": {
                        MessageDialogs.showToast(this, R.string.referral_code_not_found, false);
                        break;
                    }
                    case "DriverInactive" : {
                        MessageDialogs.showToast(this, R.string.driver_refer_inactive, false);
                        break;
                    }
                    case "ReferralInactive" : {
                        // Unlike the other codes, this one shows a dialog whose action runs
                        // disableReferral.
                        MessageDialogs.showMessage(this, R.string.referral_inactive, ()-> disableReferral());
                        break;
                    }
                    default: {
                        MessageDialogs.showToast(this, R.string.error_connection, false);
                        break;
                    }
                }
                return;
            }
        }
        MessageDialogs.showToast(this, R.string.error_connection, false);
    }

    private void disableReferral(){
        // disableReferral stores a ReferralSetting built with false in the session, then returns
        // RESULT_OK with the launching intent and finishes.
        ReferralSetting referral = new ReferralSetting(false);
        SessionManager.getInstance(this).updateReferralSetting(referral);
        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void openMainScreen(){
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing QUpMainActivity on the back stack to the
        // front, and the NavigationEvent travels under the "event" extra.
        NavigationEvent navigationEvent = new NavigationEvent(3);
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", navigationEvent);
        startActivity(intent);
        finish();
    }
}
