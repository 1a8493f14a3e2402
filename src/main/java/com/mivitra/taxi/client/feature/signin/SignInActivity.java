/*
 * Signs a passenger in by phone. The passenger picks a country, types the number and accepts the
 * terms; Send stores the number and country and asks the server for a code. Once the typed code
 * has CODE_LENGTH digits it is checked by the server, the passenger it returns is stored and
 * "register" is sent. A successful register goes back through SplashActivity, whose
 * onSignInResponse routes the passenger on.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.Country;
import unnamed.CountryAdapter;
import unnamed.DeviceDbHelper;
import unnamed.DeviceUtils;
import unnamed.JsonRequests;
import unnamed.MessageDialogs;
import unnamed.NetworkErrorEvent;
import unnamed.SendCodeResponse;
import unnamed.ServerResponse;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.VerifyCodeResponse;

public class SignInActivity extends BaseActivity {

    /**
     * Digits in the sign-in code; the code is checked as soon as this many are typed.
     */
    private static final int CODE_LENGTH = 4;

    @BindView(R.id.tvCountryFlag)
    TextView tvCountryFlag;
    @BindView(R.id.tvCountryCode)
    TextView tvCountryCode;
    @BindView(R.id.phone)
    EditText mPhoneEdit;
    @BindView(R.id.edtVerifyCode)
    EditText mCodeVerify;
    @BindView(R.id.listCountryView)
    ListView listCountryView;
    @BindView(R.id.cb_tou)
    CheckBox cbTerm;
    @Inject
    ActionBar actionBar;

    private CountryAdapter countryAdapter;
    private Country country;
    /**
     * Set when register is sent, so a ServerResponse this screen did not ask for is ignored.
     */
    private boolean registering;

    @Override
    public int getLayoutId() {
        return R.layout.signin_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.signin_title);
        countryAdapter = new CountryAdapter(this);
        listCountryView.setAdapter(countryAdapter);
        listCountryView.setOnItemClickListener(this::onCountryItemClick);
        loadCountries();
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            MessageDialogs.showMessage(this, msg);
        }
    }

    /**
     * Reads countries.dat, one country per line numbered by its line, and selects the stored
     * country with its number, else the device's country, else the default line.
     */
    private void loadCountries() {
        ArrayList<Country> countries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("countries.dat"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                countries.add(new Country(line, countries.size()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        countryAdapter.addAll(countries);

        Country selected = null;
        String[] phoneCountry = DeviceDbHelper.getInstance(this).getPhoneNumberAndCountry();
        if (phoneCountry != null && !TextUtils.isEmpty(phoneCountry[1])) {
            mPhoneEdit.setText(phoneCountry[0]);
            selected = new Gson().fromJson(phoneCountry[1], Country.class);
        } else {
            String deviceCountry = DeviceUtils.getCountry(this);
            for (Country c : countries) {
                if (c.getCountryISO().equalsIgnoreCase(deviceCountry)) {
                    selected = c;
                    break;
                }
            }
        }
        if (selected == null) {
            selected = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
        }
        showCountry(selected);
    }

    private void showCountry(Country selected) {
        country = selected;
        tvCountryCode.setText(country.getCountryCodeStr());
        int flag = country.getResId(getResources());
        tvCountryFlag.setBackgroundResource(flag);
        // Without a flag drawable the ISO code stands in for it.
        tvCountryFlag.setText(flag == 0 ? country.getCountryISO() : "");
    }

    private void onCountryItemClick(AdapterView<?> parent, View view, int position, long id) {
        showCountry(countryAdapter.getItem(position));
        listCountryView.setVisibility(View.GONE);
    }

    @OnClick({R.id.tvCountryFlag, R.id.tvCountryCode})
    void onClickCountry() {
        if (listCountryView.getVisibility() == View.VISIBLE) {
            listCountryView.setVisibility(View.GONE);
        } else {
            listCountryView.setVisibility(View.VISIBLE);
            listCountryView.setSelection(country.getNum());
        }
    }

    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            onClickSend();
            return true;
        }
        return false;
    }

    @OnClick(R.id.llCheckbox)
    void onCheckBoxClick() {
        cbTerm.toggle();
    }

    @OnClick(R.id.tvTermOfUseSignup)
    void onClickTermOfUse() {
        startActivity(new Intent(this, TermOfUseActivity.class).putExtra("fromAction", 1));
    }

    @OnClick(R.id.tvPrivacy)
    void onClickPrivacy() {
        startActivity(new Intent(this, TermOfUseActivity.class).putExtra("fromAction", 2));
    }

    /**
     * Stores the number and country, which getAccessToken sends to ask for a code.
     */
    @OnClick(R.id.btn_send)
    void onClickSend() {
        String phone = mPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MessageDialogs.showToast(this, R.string.signin_phone_required, false);
        } else if (!cbTerm.isChecked()) {
            MessageDialogs.showToast(this, R.string.signin_terms_required, false);
        } else {
            DeviceDbHelper.getInstance(this).addPhoneNumberAndCountry(phone, new Gson().toJson(country));
            MessageDialogs.showProgress(this);
            getAccessToken();
        }
    }

    @Subscribe
    public void onSendCodeResponse(SendCodeResponse response) {
        MessageDialogs.closeMessage();
        if (response.getReturnCode() == 1) {
            mCodeVerify.setText("");
            mCodeVerify.setVisibility(View.VISIBLE);
            mCodeVerify.requestFocus();
        } else {
            showError(response.getMsg());
        }
    }

    @OnTextChanged(R.id.edtVerifyCode)
    void onTextChangeVerifyCode(CharSequence text) {
        if (text.length() == CODE_LENGTH) {
            verifyCode(text.toString());
        }
    }

    /**
     * The code is checked for the number and country it was sent to, as stored by onClickSend.
     */
    private void verifyCode(String code) {
        String[] phoneCountry = DeviceDbHelper.getInstance(this).getPhoneNumberAndCountry();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneCountry[0]);
            json.put("countryISO", new Gson().fromJson(phoneCountry[1], Country.class).getCountryISO());
            json.put("fleetId", DeviceDbHelper.getInstance(this).getFleetId());
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageDialogs.showProgress(this);
        callSocket(new SocketRequest(json, "verifyCode"));
    }

    @Subscribe
    public void onVerifyCodeResponse(VerifyCodeResponse response) {
        if (response.getReturnCode() == 1) {
            SessionManager.getInstance(this).updatePassengerInfo(response.getInfo());
            registering = true;
            JSONObject json = JsonRequests.getJSONAuthorise(SessionManager.getInstance(this).getUser(), this,
                    DeviceDbHelper.getInstance(this).getFleetId());
            SocketRequest request = new SocketRequest(json, "register");
            request.setMode(1);
            callSocket(request);
        } else {
            MessageDialogs.closeMessage();
            MessageDialogs.showToast(this, R.string.sms_code_wrong, false);
            mCodeVerify.setText("");
        }
    }

    /**
     * A signed-in passenger goes back through SplashActivity, which routes on its own register
     * reply; any other code is shown and the passenger stays here.
     */
    @Subscribe
    public void onSignInResponse(ServerResponse response) {
        if (!registering) {
            return;
        }
        registering = false;
        MessageDialogs.closeMessage();
        if (response.getReturnCode() == 1) {
            startActivityClearTop(SplashActivity.class);
            finish();
        } else {
            showError(response.getMsg());
        }
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent event) {
        registering = false;
        MessageDialogs.closeMessage();
        MessageDialogs.showToast(this, R.string.error_connection, false);
    }

    private void showError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            MessageDialogs.showToast(this, R.string.error_connection, false);
        } else {
            MessageDialogs.showToast(this, msg, false);
        }
    }

    @Override
    public void onBackPressed() {
        if (listCountryView.getVisibility() == View.VISIBLE) {
            listCountryView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
