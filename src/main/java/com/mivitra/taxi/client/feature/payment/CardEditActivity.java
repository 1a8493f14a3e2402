/*
 * Adds a new payment card or edits a saved one, then registers it with the backend over the
 * socket. onCreate reads the zone gateway and an optional card from the intent, then takes the
 * gateway from the session's "credit" payment method. It either shows the card form or, for
 * gateways that collect details elsewhere, submits at once. onSubmitClick validates the form,
 * builds the JSON request and hands it to tokenizeCard, which gets a Stripe token first when that
 * gateway is active and then calls sendCreateCardRequest. Server replies arrive on the event bus
 * in onAddCardResponse, which may open SMS, PIN, OTP or 3-D Secure prompts whose input goes back
 * into onSubmitClick as data3ds, or may store the card and finish.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CabSpinnerAdapter;
import unnamed.CardDialog;
import unnamed.CreditCard;
import unnamed.DeviceDbHelper;
import unnamed.DeviceSettings;
import unnamed.EmailValidator;
import unnamed.ErrorLogger;
import unnamed.FleetApi;
import unnamed.JsonRequests;
import unnamed.LocaleUtils;
import unnamed.MessageDialogs;
import unnamed.SchedulerTransformer;
import unnamed.SessionData;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.SpinnerArrayAdapter;
import unnamed.ApiFactory;
import unnamed.GatewayConfig;
import unnamed.SwitchCorporateResponse;
import unnamed.UnionCheckResponse;
import unnamed.ZipCodeEvent;
import unnamed.OnFullTextListener;
import unnamed.CardType;
import unnamed.CardErrors;
import unnamed.BblSwitchResultEvent;
import unnamed.SwitchedToBblEvent;
import unnamed.PaymentMethod;
import unnamed.AddCardResponse;
import io.reactivex.Observable;

/**
 * Also listens to the custom field widgets: onFullTextChange moves focus as each field fills, and
 * onCardTypeChanged forwards the detected card type to the CVV field.
 */
public class CardEditActivity extends BaseActivity implements OnFullTextListener, CardEditText.OnCardTypeListener {

    // region Views
    @BindView(R.id.edtCardHolder)
    CardHolderEditText mHolderEt;
    @BindView(R.id.edtCardNumber)
    CardEditText mCardEt;
    @BindView(R.id.edtExpDate)
    MonthYearEditText mMonthYearEt;
    @BindView(R.id.edtCVV)
    CvvEditText mCvvEt;
    @BindView(R.id.edtAddress)
    EditText mAddressEt;
    @BindView(R.id.editCity)
    EditText mCityEt;
    @BindView(R.id.editState)
    EditText mStateEt;
    @BindView(R.id.edtPostalCode)
    EditText mZipEt;
    @BindView(R.id.spnCountry)
    AutoCompleteTextView mCountrySpin;
    /**
     * Shown or hidden from showZipCode, both in onCreate and when a ZipCodeEvent arrives in
     * onZipCodeResponse.
     */
    @BindView(R.id.containZipCode) View mContainZipCode;
    @BindView(R.id.llCardInfo)
    LinearLayout llCardInfo;
    @Inject ActionBar actionBar;
    /**
     * Made visible only by onUnionCheckResponse when the server reports a union pay card. The
     * edtCreditCode and spnCreditType values are sent only when the card type is UNION_PAY.
     */
    @BindView(R.id.llForUnion)
    LinearLayout llForUnion;
    @BindView(R.id.edtCreditCode)
    EditText edtCreditCode;
    @BindView(R.id.spnCreditType)
    Spinner spnCreditType;
    // endregion

    private String[] creditTypes; //card type (for Union Pay)

    // region Defined Fields
    private AlertDialog dialog;
    /**
     * Holds the 3-D Secure web dialog created in show3dsWebDialog, so closeAndFinish can close it.
     */
    private CardDialog cardDialog;
    /**
     * localToken is set only when an existing card arrives in the intent, and kept across
     * recreation. Its presence switches
     * the socket call to updateCreditToken and the success handling to edit mode. publicKey,
     * zoneId and adyen are all derived from addCard.
     */
    private String localToken, publicKey, zoneId, adyen;
    private GatewayConfig.ZoneGateway addCard;
    /**
     * When true, the alternate public key is used, the address section starts hidden, the flag is
     * sent as isCrossZone, and it is stored on a newly added card.
     */
    private boolean crossZone;
    /**
     * Created during construction, so it posts to that thread's looper; used only to delay
     * re-enabling a prompt's positive button.
     */
    private Handler handler = new Handler();
    /**
     * Re-enables the positive button of whichever dialog sits in the dialog field when it runs. It
     * is posted 20000 ms (20 s) after an SMS or PIN/OTP submit.
     */
    private Runnable  enableButtonRunnable = new Runnable() {
        @Override
        public void run() {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
        }
    };
    /**
     * Cached across submits. It is filled from the session user or from the email dialog, so a
     * later pass through onSubmitClick does not ask again.
     */
    private String email = "";
    /**
     * Drives the address section's visibility, whether address fields are validated, whether
     * Stripe receives address data, and whether focus moves to the address after the last card
     * field fills.
     */
    private boolean showZipCode = true;
    // endregion

    public static Intent getIntent(Context context, boolean crossZone, GatewayConfig.ZoneGateway addCard) {
        Intent intent = new Intent(context, CardEditActivity.class);
        intent.putExtra("crossZone", crossZone);
        intent.putExtra("addCard", addCard);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached before any saved card values are written into the fields below.
        setupFullTextListeners();

        // On recreation crossZone, addCard and localToken are read back (saved in
        // onSaveInstanceState). publicKey, zoneId and adyen are then derived from them again, the
        // same way as in the intent branch.
        if (savedInstanceState != null) {
            crossZone = savedInstanceState.getBoolean("crossZone", false);
            addCard = (GatewayConfig.ZoneGateway) savedInstanceState.getSerializable("addCard");
            localToken = savedInstanceState.getString("localToken");
            actionBar.setTitle(getString(localToken != null ? R.string.edit_credit : R.string.add_credit));
            if (addCard != null) {
                // Example: crossZone true takes getPublicKeyQUp() and false takes getPublicKey().
                // tokenizeCard later refuses to call Stripe when this key is empty.
                publicKey = crossZone ? addCard.getPublicKeyQUp() : addCard.getPublicKey();
                zoneId = addCard.getZoneId();
                adyen = addCard.getAdyen();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                CreditCard card = (CreditCard) intent.getSerializableExtra("card");
                crossZone = intent.getBooleanExtra("crossZone", false);
                addCard = (GatewayConfig.ZoneGateway) intent.getSerializableExtra("addCard");
                if (addCard != null) {
                    publicKey = crossZone ? addCard.getPublicKeyQUp() : addCard.getPublicKey();
                    zoneId = addCard.getZoneId();
                    adyen = addCard.getAdyen();
                }

                if (card != null) {
                    // for edit if user card != null
                    mHolderEt.setText(card.getCardHolder());
                    mCardEt.setText(card.getCardMask());
                    mMonthYearEt.setText(card.getExpiredDate());
                    mCvvEt.setText(card.getCvv());
                    mZipEt.setText(card.getPostalCode());
                    // Keeping the saved card's localToken turns the later socket request into an
                    // update and makes onAddCardResponse treat success as an edit.
                    localToken = card.getLocalToken();

                    // set focus to first edit text
                    mHolderEt.requestFocus();

                    actionBar.setTitle(getString(R.string.edit_credit));
                } else {
                    // add new
                    actionBar.setTitle(getString(R.string.add_credit));
                }
            }
        }

        // Falls back to "Stripe" when the session has no credit payment method.
        // setupFullTextListeners and onSubmitClick repeat the same fallback, so all three agree on
        // the gateway.
        String gatewayPayment = "Stripe";
        PaymentMethod payment = SessionManager.getInstance(CardEditActivity.this).getPaymentMethods("credit");
        if (payment != null) {
            gatewayPayment = payment.getGateway();
            // Cross-zone cards always hide the address, whatever the method flag says. Example:
            // isZipCodeShow true with crossZone true gives false.
            showZipCode = payment.isZipCodeShow() && !crossZone;
        } else {
            showZipCode = !crossZone;
        }
        // These gateways skip the form. onSubmitClick(null, false) sends a request with no card
        // data right away, and onAddCardResponse handles the reply; a 200 reply carrying 3ds_url
        // opens the web dialog. For Adyen only the HPP mode goes ahead; any other mode shows a
        // toast and closes the screen.
        if ("Adyen".equalsIgnoreCase(gatewayPayment)) {
            if ("HPP".equalsIgnoreCase(adyen)) {
                onSubmitClick(null, false);
            } else {
                MessageDialogs.showToast(this, R.string.error_edyen_not_support, true);
                finish();
            }
            // Returning here leaves the card form hidden and skips the country, spinner and hint
            // setup below.
            return;
        }

        if (gatewayPayment.equalsIgnoreCase("Expresspay") || gatewayPayment.equalsIgnoreCase("PayCorp")) {
            onSubmitClick(null, false);
            return;
        }

        // other gateways: show the card form
        llCardInfo.setVisibility(View.VISIBLE);

        if ("xcar".endsWith("paxplus")) {
            String fleetId = DeviceDbHelper.getInstance(this).getFleetId();
            if (fleetId.toLowerCase().startsWith("demo")) {
                View view = findViewById(R.id.tvForDemo);
                view.setVisibility(View.VISIBLE);
            }
        }

        mContainZipCode.setVisibility(showZipCode?View.VISIBLE:View.GONE);

        // setup country spin
        final CabSpinnerAdapter adapter = new CabSpinnerAdapter(this);
        adapter.addAll(LocaleUtils.getCountries());
        mCountrySpin.setAdapter(adapter);
        mCountrySpin.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) mCountrySpin.showDropDown();
        });

        setupAdds();

        // Order matters: spnCreditType's selected position indexes this array when the credit type
        // is sent.
        creditTypes = new String[]{
                getResources().getString(R.string.id_card),
                getResources().getString(R.string.passport),
                getResources().getString(R.string.officer_pass),
                getResources().getString(R.string.hm_visiter_pass),
                getResources().getString(R.string.t_visiter_pass),
                getResources().getString(R.string.other)
        };
        ArrayAdapter<String> arrayAdapter = new SpinnerArrayAdapter(CardEditActivity.this, R.layout.item_adapter_custom, creditTypes);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnCreditType.getLayoutParams();
        spnCreditType.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // An asterisk marks required fields. The state field gets one only for jetpay, which
        // matches the state check in onSubmitClick.
        mHolderEt.setHint(getString(R.string.card_holder) + " *");
        mCardEt.setHint(getString(R.string.input_card_number) + " *");
        mMonthYearEt.setHint(getString(R.string.exp_date) + " *");
        mCvvEt.setHint(getString(R.string.security_code) + " *");
        mAddressEt.setHint(getString(R.string.address) + " *");
        mCityEt.setHint(getString(R.string.city) + " *");
        mZipEt.setHint(getString(R.string.postal_code) + " *");
        mCountrySpin.setHint(getString(R.string.select_country) + " *");
        if (gatewayPayment.equalsIgnoreCase("jetpay")) {
            mStateEt.setHint(getString(R.string.state) + " *");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate's restore branch.
        outState.putBoolean("crossZone", crossZone);
        outState.putSerializable("addCard", addCard);
        outState.putString("localToken", localToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes this activity as both the full-text listener and the card-type listener, and hands
     * the card field the same gateway name onCreate resolves.
     */
    private void setupFullTextListeners() {
        String gatewayPayment = "Stripe";
        PaymentMethod payment = SessionManager.getInstance(this).getPaymentMethods("credit");
        if (payment != null) {
            gatewayPayment = payment.getGateway();
        }
        mCardEt.setFullTextListener(this, this, gatewayPayment);
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up navigation posts a CreditCard with action -1, so bus subscribers learn the screen
            // was cancelled. onBackPressed, by contrast, finishes without posting anything.
            case android.R.id.home:
                CreditCard backCard = new CreditCard();
                backCard.setAction(-1); // cancel
                bus.post(backCard);

                finish();
                return true;
            case R.id.actionDone:
                // checkEmail true lets onSubmitClick show the bank-verification confirmation
                // before tokenizing.
                onSubmitClick(null, true);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_edit_activity;
    }

    // region Click Submit
    @OnClick(R.id.btnCardScan)
    public void onScanCardClick() {
        // Only the card number is taken from the scan, so expiry, CVV and postal code are not
        // requested. Request code 100 is matched in onActivityResult.
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);

        startActivityForResult(scanIntent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent scanIntent) {
        super.onActivityResult(requestCode, resultCode, scanIntent);

        // Other request codes and cancelled scans without a result extra are ignored. Only the
        // scanned number is copied into the card field.
        if (requestCode == 100 && scanIntent != null && scanIntent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            io.card.payment.CreditCard result = scanIntent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            mCardEt.setText(result.cardNumber);
        }
    }

    /**
     * Central submit path. It is called from the Done action, the email, SMS and PIN/OTP prompts,
     * the 3-D Secure dialog, and directly from onCreate. data3ds carries verification input or
     * null, and checkEmail true allows the bank-verification confirmation. Checks run in a fixed
     * order; the first failure shows a toast, focuses that field and returns, so nothing is sent.
     */
    public void onSubmitClick(String data3ds, boolean checkEmail) {
        String mCardHolder = mHolderEt.getText().toString();
        String mCardExpired = mMonthYearEt.getExpDateYear();
        String mCardCvv = mCvvEt.getText().toString();
        String mCardAddress = mAddressEt.getText().toString();
        String mCardCity = mCityEt.getText().toString();
        String mCardState = mStateEt.getText().toString();
        String mCardZip = mZipEt.getText().toString();
        String mCardNumber = mCardEt.getCardNumber();
        String mCardCountry = mCountrySpin.getText().toString();

        //add Union Pay
        String creditCode = edtCreditCode.getText().toString().trim();

        boolean isRequireEmail = false;
        boolean isRequireName = false;
        String gatewayPayment;
        PaymentMethod payment = SessionManager.getInstance(CardEditActivity.this).getPaymentMethods("credit");

        if (payment != null) {
            isRequireEmail = payment.isRequireEmail();
            isRequireName = payment.isRequireName();
            gatewayPayment = payment.getGateway();
        } else {
            gatewayPayment = "Stripe";
        }
        boolean isPayFort = gatewayPayment.equalsIgnoreCase("Payfort");

        // If the cached email is empty, the session user's email is tried next. Only when both are
        // empty does the email dialog open, and its submit calls back into this method.
        if (isRequireEmail) {
            if (TextUtils.isEmpty(email)) {
                email = SessionManager.getInstance(this).getUser().getEmail();
            }

            if (TextUtils.isEmpty(email)) {
                showEmailDialog();
                return;
            }
        }

        // For these gateways the form is not read at all. Only zoneId (in multi-gateway sessions)
        // and data3ds are sent, with no validation or tokenizing. onCreate relies on this branch
        // for the first request, and the 3-D Secure dialog relies on it for the follow-up.
        if (gatewayPayment.equalsIgnoreCase("Expresspay") || "PayCorp".equalsIgnoreCase(gatewayPayment) ||
                "Adyen".equalsIgnoreCase(gatewayPayment)) {
            MessageDialogs.showProgress(this);
            try {
                JSONObject data3dsJS = new JSONObject();
                if (SessionManager.getInstance(this).isMultiGateway()) {
                    data3dsJS.put("zoneId", zoneId);
                }
                data3dsJS.put("data3ds", data3ds);
                sendCreateCardRequest(data3dsJS);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return;
        }

        if (TextUtils.isEmpty(mCardHolder)) {
            MessageDialogs.showToast(this, R.string.error_input_cardholder, false);
            mHolderEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mCardNumber)) {
            MessageDialogs.showToast(this, R.string.error_input_card_number, false);
            mCardEt.requestFocus();
            return;
        }
        // For Payfort only emptiness is checked; the number format check is skipped, as is the CVV
        // check further down.
        if (!isPayFort && !mCardEt.isValid()) {
            // except payfort
            MessageDialogs.showToast(this, R.string.error_card_number_invalid, false);
            mCardEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mCardExpired)) {
            MessageDialogs.showToast(this, R.string.error_input_exp_date, false);
            mMonthYearEt.requestFocus();
            return;
        }
        if (!mMonthYearEt.isValid()) {
            MessageDialogs.showToast(this, R.string.error_exp_date_invalid_format, true);
            mMonthYearEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mCardCvv)) {
            MessageDialogs.showToast(this, R.string.error_input_security_code, false);
            mCvvEt.requestFocus();
            return;
        }
        if (!isPayFort && !mCvvEt.isValid()) {
            // except payfort
            MessageDialogs.showToast(this, R.string.cvv_invalid, false);
            mCvvEt.requestFocus();
            return;
        }

        // Show zip code case
        if (showZipCode) {
            if (TextUtils.isEmpty(mCardAddress)) {
                MessageDialogs.showToast(this, R.string.error_input_address, false);
                mAddressEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(mCardCity)) {
                MessageDialogs.showToast(this, R.string.error_input_city, false);
                mCityEt.requestFocus();
                return;
            }
            if (gatewayPayment.equalsIgnoreCase("jetpay")) {
                if (TextUtils.isEmpty(mCardState)) {
                    MessageDialogs.showToast(this, R.string.enter_state, false);
                    mStateEt.requestFocus();
                    return;
                }
            }
            if (TextUtils.isEmpty(mCardZip)) {
                MessageDialogs.showToast(this, R.string.postal_code_input_error, false);
                mZipEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(mCardCountry)) {
                MessageDialogs.showToast(this, R.string.error_input_country, false);
                mCountrySpin.requestFocus();
                return;
            }
        }

        // A union pay card needs a credit code. The type comes either from local detection in the
        // card field or from the server check in onUnionCheckResponse.
        if (TextUtils.isEmpty(creditCode) && mCardEt.getCardType() == CardType.UNION_PAY) {
            MessageDialogs.showToast(this, R.string.null_credit_code, false);
            edtCreditCode.requestFocus();
            return;
        }

        // Base request built from the form values; the optional keys below are added to it. If a
        // JSONException is thrown, the request keeps whatever keys were added before it.
        final JSONObject jsonEditCard = JsonRequests.getJSONEdtCard(
                mCardNumber, mCardExpired, mCardHolder, mCardZip, mCardCvv, gatewayPayment,
                mCardAddress, mCardCity, mCardState, mCardCountry);
        try {
            if (isRequireEmail) {
                jsonEditCard.put("email", email);
            }
            if (SessionManager.getInstance(this).isMultiGateway()) {
                jsonEditCard.put("zoneId", zoneId);
            }
            if (isRequireName) {
                SessionData user = SessionManager.getInstance(this).getUser();
                // First and last name are joined with a space. Example: first name A and last name
                // B give "A B".
                jsonEditCard.put("name", String.format("%s %s", user.getFirstName(), user.getLastName()));
            }
            jsonEditCard.put("isCrossZone", crossZone);
            jsonEditCard.put("data3ds", data3ds);

            //union pay information
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                // The spinner position indexes creditTypes. Example: position 1 sends the passport
                // label.
                jsonEditCard.put("creditType", creditTypes[spnCreditType.getSelectedItemPosition()]);
                jsonEditCard.put("creditCode", creditCode);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // With bank verification the user must accept a confirmation first. Otherwise, and on
        // every resubmit with checkEmail false, tokenizing starts directly.
        if (checkEmail) {
            if (payment != null && payment.isBankVerification()) {
                MessageDialogs.showMessageConfirm(CardEditActivity.this, R.string.confirm_submit_card, R.string.cancel, R.string.accept,
                        () -> submitCardData(mCardHolder, mCardCvv, mCardAddress, mCardCity, mCardState, mCardZip, mCardNumber, mCardCountry, gatewayPayment, jsonEditCard));
            } else {
                tokenizeCard(mCardHolder, mCardCvv, mCardAddress, mCardCity, mCardState, mCardZip, mCardNumber, mCardCountry, gatewayPayment, jsonEditCard);
            }
        } else {
            tokenizeCard(mCardHolder, mCardCvv, mCardAddress, mCardCity, mCardState, mCardZip, mCardNumber, mCardCountry, gatewayPayment, jsonEditCard);
        }
    }

    /**
     * Runs from the confirmation's accept action. It tokenizes with the values captured when the
     * confirmation was opened, not with the fields' current text.
     */
    private void submitCardData(final String cardHolder, final String cardCvv, final String cardAddress, final String cardCity, final String cardState, final String cardZip, final String cardNumber, final String cardCountry, String gatewayPayment, final JSONObject params) {
        tokenizeCard(cardHolder, cardCvv, cardAddress, cardCity, cardState, cardZip, cardNumber, cardCountry, gatewayPayment, params);
    }

    /**
     * Only Stripe needs a client-side token. The card is built and sent to Stripe with publicKey,
     * and on success the token, serialized with Gson, is added to params as "token" before
     * sending. Other gateways send params unchanged, with the raw card fields already inside.
     */
    private void tokenizeCard(final String cardHolder, final String cardCvv, final String cardAddress, final String cardCity, final String cardState, final String cardZip, final String cardNumber, final String cardCountry, String gatewayPayment, final JSONObject params) {
        if (gatewayPayment.equalsIgnoreCase("Stripe")) {
            try {
                // Without a key no token can be requested, so this stops before showing progress.
                if (TextUtils.isEmpty(publicKey)) {
                    MessageDialogs.showToast(this, R.string.error_415, false);
                    return;
                }
                MessageDialogs.showProgress(this);
                // Element 0 is the expiry month and element 1 the year, in the order Card.Builder
                // takes them.
                int[] cardDate = mMonthYearEt.getExpDate();

                Card.Builder builder = new Card.Builder(cardNumber, cardDate[0], cardDate[1], cardCvv)
                        .name(cardHolder);

                // Address data goes to Stripe only when the address section is in use.
                if (showZipCode) builder
                        .addressZip(cardZip)
                        .addressLine1(cardAddress)
                        .addressCity(cardCity)
                        .addressState(cardState)
                        .addressCountry(cardCountry);

                Card card = builder.build();
                Stripe stripe = new Stripe(this, publicKey);
                // Both callbacks come back asynchronously. Only onSuccess continues to the socket
                // request; onError shows the localized message.
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        // Show localized error message
                        MessageDialogs.showMessage(CardEditActivity.this, error.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(Token token) {
                        // Send token to the server
                        try {
                            params.put("token", new Gson().toJson(token));
                            sendCreateCardRequest(params);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                // Any exception thrown while building the card or starting the token call closes
                // the progress shown above.
                MessageDialogs.closeMessage();
            }
        } else {
            MessageDialogs.showProgress(this);
            sendCreateCardRequest(params);
        }
    }

    /**
     * localToken picks the socket call. With none, it sends createCreditToken; with a saved card,
     * it adds localToken and sends updateCreditToken. Either reply comes back as an
     * AddCardResponse on the bus.
     */
    private void sendCreateCardRequest(JSONObject params) {
        try {
            if (TextUtils.isEmpty(localToken)) {
                SocketRequest socketRequest = new SocketRequest(params, "createCreditToken");
                callSocket(socketRequest);
            } else {
                params.put("localToken", localToken);
                SocketRequest socketRequest = new SocketRequest(params, "updateCreditToken");
                callSocket(socketRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cancelDialog() {
        // Does nothing when no prompt was ever created or the current one is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Shown for return code 457. The positive button gets its listener in the show callback, once
     * the button exists, so a click submits the code without the dialog closing itself.
     */
    private void showSmsVerifyDialog() {
        final AlertDialog.Builder builder = MessageDialogs.getBuilder(this);

        final View dialogView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);

        final EditText edtSMSCode = dialogView.findViewById(R.id.edtSMSCode);

        builder.setView(dialogView)
                .setPositiveButton(getString(R.string.action_done), null)
                .setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();

        dialog.setOnShowListener(dialogInterface ->
                onSmsDialogShown(edtSMSCode, dialogInterface));
        dialog.show();
    }

    private void onSmsDialogShown(final EditText edtSMSCode, DialogInterface dialogInterface) {
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onSmsSubmit(edtSMSCode, button, v));
    }

    private void onSmsSubmit(final EditText edtSMSCode, final Button button, View view) {
        // Sends the trimmed code as data3ds, clears the field and blocks the button for 20000 ms
        // so the same code is not sent again straight away. The dialog stays open, so a wrong-code
        // reply (463) can be retried.
        onSubmitClick(edtSMSCode.getText().toString().trim(), false);
        edtSMSCode.setText("");
        button.setClickable(false);
        handler.postDelayed(enableButtonRunnable, 20000);
    }

    /**
     * Reuses the SMS layout, relabelled for email input. It cannot be dismissed by back or outside
     * touch, only by its buttons.
     */
    private void showEmailDialog() {
        final AlertDialog.Builder builder = MessageDialogs.getBuilder(this);

        final View dialogView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);

        final EditText edtSMSCode = dialogView.findViewById(R.id.edtSMSCode);
        final TextView tvTitle = dialogView.findViewById(R.id.tvPIN);
        builder.setCancelable(false);

        tvTitle.setText(R.string.email_required);
        edtSMSCode.setHint(R.string.email);
        edtSMSCode.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        builder.setView(dialogView)
                .setPositiveButton(getString(R.string.submit), null)
                .setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> onEmailDialogShown(edtSMSCode, dialogInterface));
        dialog.show();
    }

    private void onEmailDialogShown(final EditText edtSMSCode, DialogInterface dialogInterface) {
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onEmailSubmit(edtSMSCode, button, v));
    }

    private void onEmailSubmit(final EditText edtSMSCode, final Button button, View view) {
        // Empty input is ignored with no message; non-empty input must pass EmailValidator. On
        // success the email is cached and the button is blocked for 20000 ms through the timer.
        // onSubmitClick then reruns with checkEmail true, so the bank confirmation still applies,
        // and the dialog closes.
        String enteredEmail = edtSMSCode.getText().toString().trim();
        if (!TextUtils.isEmpty(enteredEmail)) {
            if (EmailValidator.validate(edtSMSCode.getText().toString().trim())) {
                //add email
                email = edtSMSCode.getText().toString().trim();
                edtSMSCode.setText("");
                button.setClickable(false);
                Observable.timer(20000L, TimeUnit.MILLISECONDS)
                        .subscribe(aLong -> enableButton(button, aLong));
                onSubmitClick(null, true);
                dialog.cancel();
            } else {
                MessageDialogs.showToast(CardEditActivity.this, R.string.invalidate_email, false);
            }
        }
    }

    private static void enableButton(Button button, Long onTime) {
        button.setClickable(true);
    }

    @Subscribe
    public void onZipCodeResponse(ZipCodeEvent event) {
        showZipCode = event.isShowZip();
        mContainZipCode.setVisibility(showZipCode?View.VISIBLE:View.GONE);
    }

    // endregion

    private void showPinOtpDialog(boolean isPin) {
        final AlertDialog.Builder builder = MessageDialogs.getBuilder(this);

        final View dialogView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);

        final EditText edtSMSCode = dialogView.findViewById(R.id.edtSMSCode);
        final TextView tvTitle = dialogView.findViewById(R.id.tvPIN);
        builder.setCancelable(false);

        if (isPin) {
            tvTitle.setText(R.string.pin);
            edtSMSCode.setHint(R.string.enter_pin);
        }
        else {
            tvTitle.setText(R.string.otp);
            edtSMSCode.setHint(R.string.enter_otp);
        }

        String buttonText = isPin?getString(R.string.next):getString(R.string.action_done);
        builder.setView(dialogView)
                .setPositiveButton(buttonText, null)
                .setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();

        dialog.setOnShowListener(dialogInterface ->
                onPinOtpDialogShown(edtSMSCode, isPin, dialogInterface));
        dialog.show();
    }

    private void onPinOtpDialogShown(final EditText edtSMSCode, boolean isPin, DialogInterface dialogInterface) {
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onPinOtpSubmit(edtSMSCode, isPin, button, v));
    }

    private void onPinOtpSubmit(final EditText edtSMSCode, boolean isPin, final Button button, View view) {
        String smsCode = edtSMSCode.getText().toString().trim();
        if (!TextUtils.isEmpty(smsCode)) {
            // The prefix marks which prompt the code came from. Example: PIN input 1234 becomes
            // "PIN1234", and the same input in the OTP prompt becomes "OTP1234".
            String data3ds = isPin? "PIN" + smsCode : "OTP" + smsCode;
            onSubmitClick(data3ds, false);
            edtSMSCode.setText("");
            button.setClickable(false);

            // Blocks the button for 20000 ms, then the prompt closes. The runnable re-enables
            // whichever dialog is in the field when it fires.
            handler.postDelayed(enableButtonRunnable, 20000);
            dialog.cancel();
        }
        else {
            if (isPin) MessageDialogs.showToast(this, R.string.please_enter_pin, false);
            else MessageDialogs.showToast(this, R.string.please_enter_pin, false);
        }
    }

    // region Listen value Event

    @Subscribe
    public void onAddCardResponse(AddCardResponse event) {
        // Closes the progress first, then maps the return code. Codes that open prompts (457, 468,
        // 469) leave the flow waiting for input. Codes that call cancelDialog close any open
        // prompt and return the user to the form. Codes not listed get their message from
        // CardErrors.
        MessageDialogs.closeMessage();
        switch (event.getReturnCode()) {
            case 457:
                showSmsVerifyDialog();
                break;
            case 421:
                MessageDialogs.showToast(this, R.string.error_card_number_invalid, false);
                break;
            case 463:
                MessageDialogs.showToast(this, R.string.sms_code_wrong, true);
                break;
            case 422:
                MessageDialogs.showToast(this, R.string.error_exp_date_invalid_format, true);
                break;
            case 458:
                MessageDialogs.showToast(this, R.string.author_failed, true);
                cancelDialog();
                break;
            case 459:
                MessageDialogs.showToast(this, R.string.bank_unsupport, true);
                cancelDialog();
                break;
            case 461:
                MessageDialogs.showToast(this, R.string.card_unsupport, true);
                cancelDialog();
                break;
            case 462:
                MessageDialogs.showToast(this, R.string.card_name_invalid, true);
                cancelDialog();
                break;
            case 464:
                MessageDialogs.showToast(this, R.string.bank_unsupport_code, true);
                cancelDialog();
                break;
            case 437:
                MessageDialogs.showToast(this, R.string.error_process, false);
                break;
            case 429:
                MessageDialogs.showToast(this, R.string.error_postal_code_invalid, false);
                break;
            case 430:
                MessageDialogs.showToast(this, R.string.AVS_not_match, false);
                break;
            case 431:
                MessageDialogs.showToast(this, R.string.AVS_not_verified, false);
                break;
            case 432:
                MessageDialogs.showToast(this, R.string.cvv_invalid, false);
                break;
            case 433:
                MessageDialogs.showToast(this, R.string.cvv_not_match, false);
                break;
            case 434:
                MessageDialogs.showToast(this, R.string.cvv_not_veri, false);
                break;
            case 435:
                MessageDialogs.showToast(this, R.string.cvv_not_participate, false);
                break;
            case 436:
                MessageDialogs.showMessage(CardEditActivity.this, R.string.card_error_436);
                break;
            case 448:
                MessageDialogs.showMessage(this, R.string.card_error_448);
                break;
            case 452:
                MessageDialogs.showMessage(this, R.string.card_error_452);
                break;
            case 466:
                MessageDialogs.showToast(this, R.string.cancel_pay_express, false);
                // Code 466 closes the screen after the toast, without posting a result on the bus.
                finish();
                break;
            case 470:
                MessageDialogs.showToast(this, R.string.email_required, true);
                cancelDialog();
                break;
            case 471: // invalid pin
                MessageDialogs.showToast(this, R.string.invalid_pin, true);
                cancelDialog();
                break;
            case 472: // invalid otp
                MessageDialogs.showToast(this, R.string.invalid_otp, true);
                cancelDialog();
                break;
            case 474: // empty card name
                MessageDialogs.showToast(this, R.string.empty_name, false);
                break;
            case 468:
                showPinOtpDialog(true);
                break;
            case 469:
                // Closes any prompt still open before the OTP prompt takes over the dialog field.
                if (dialog != null) dialog.cancel();
                showPinOtpDialog(false);
                break;
            case 555:
                MessageDialogs.showToast(this, R.string.card_error_555, false);
                break;
            case 200:
                JsonObject jsonCard = event.getResponse();
                // handle contain 3ds_url
                if (jsonCard.has("3ds_url")) {
                    String type = "";
                    if (jsonCard.has("type")) {
                        type = jsonCard.get("type").getAsString();
                    }
                    open3dsUrl(jsonCard.get("3ds_url").getAsString(), type);
                } else {
                    Gson gson = new Gson();
                    CreditCard cardFromResponse = gson.fromJson(jsonCard.toString(), CreditCard.class);
                    // localToken tells edit from add. An edit updates the stored card and posts
                    // action 1. An add stores the card and posts action 0, or action 3 when
                    // addCreditCard reports it as the default, in which case setCardAsDefault also
                    // tells the server.
                    if (localToken != null) {
                        SessionManager.getInstance(this).editCreditCard(cardFromResponse);

                        cardFromResponse.setAction(1);
                    } else {
                        cardFromResponse.setCrossZone(crossZone);
                        boolean isDefault = SessionManager.getInstance(this).addCreditCard(cardFromResponse);
                        cardFromResponse.setDefault(isDefault);

                        cardFromResponse.setAction(0);

                        if (isDefault) {
                            cardFromResponse.setAction(3);

                            setCardAsDefault(cardFromResponse);
                        }
                    }
                    // Posted before the screen closes, so subscribers get the card with its final
                    // action.
                    bus.post(cardFromResponse);

                    if ("xcar".equals("blacktie")) {
                        BblSwitchResultEvent switchResult = new BblSwitchResultEvent();

                        // The reply can carry corporate data. A non-empty corporateId is saved,
                        // and isSwitchedToBBL posts a switch event carrying the company name
                        // (empty when blank) and then closes the screen.
                        if (jsonCard.has("corporateId") && !TextUtils.isEmpty(jsonCard.get("corporateId").getAsString())) {
                            SessionManager.getInstance(CardEditActivity.this).updateCorporateId(jsonCard.get("corporateId").getAsString(), 2);
                        }

                        if (jsonCard.has("isSwitchedToBBL") && jsonCard.get("isSwitchedToBBL").getAsBoolean()) {
                            switchResult.setSwitchedBBL(true);
                            if (jsonCard.has("companyName")) {
                                switchResult.setCompanyName(!TextUtils.isEmpty(jsonCard.get("companyName").getAsString()) ? jsonCard.get("companyName").getAsString() : "");
                            }
                            bus.post(switchResult);

                            closeAndFinish();
                        } else {
                            DeviceSettings.CorporateInfo bblInfo = DeviceDbHelper.getInstance(this).getBBLInfo();
                            String corporateId = SessionManager.getInstance(this).getCorporateId();
                            // A BBL card added while a non-BBL corporate is active asks whether to
                            // switch. No closes the screen; yes calls switchToBblCorporate, which
                            // closes it after the request whatever the outcome.
                            if (cardFromResponse.isBBLCard() && !bblInfo.isBBLCorporate() && !TextUtils.isEmpty(corporateId)) {
                                MessageDialogs.showMessageConfirm(this, getString(R.string.confirm_switch_to_bbl, bblInfo.getCurrentCorporateName(), bblInfo.getBBLCorporateName()), R.string.no, R.string.yes,
                                        () -> closeAndFinish(), () -> switchToBblCorporate());
                            } else {
                                closeAndFinish();
                            }
                        }
                    } else {
                        closeAndFinish();
                    }
                }
                break;
            default:
                MessageDialogs.showToast(this, CardErrors.getErrorAddCard(event.getReturnCode()), true);
                break;
        }
    }

    private void switchToBblCorporate() {
        // Sends the fleet and user ids through FleetApi with the shared scheduler transform. The
        // subscription is registered through addSubscription.
        Map<String, Object> params = new HashMap<>();
        params.put("fleetId", SessionManager.getInstance(CardEditActivity.this).getFleetId());
        params.put("userId", SessionManager.getInstance(CardEditActivity.this).getUserId());
        MessageDialogs.showProgress(this);
        addSubscription(ApiFactory.createApi(this, FleetApi.class).switchToBBLCorporate(params)
                .compose(SchedulerTransformer.apply())
                .subscribe(this::onSwitchBblResponse, this::onSwitchBblError));
    }

    private void onSwitchBblResponse(SwitchCorporateResponse result) {
        // Only a 200 reply tells subscribers the corporate changed. Any other result, or an error
        // in onSwitchBblError, still closes the progress and the screen.
        if (result != null && result.getReturnCode() == 200) {
            bus.post(new SwitchedToBblEvent());
        }
        MessageDialogs.closeMessage();
        closeAndFinish();
    }

    private void onSwitchBblError(Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
        closeAndFinish();
    }

    private void closeAndFinish() {
        // Hides the keyboard and closes any prompt and the 3-D Secure dialog before finishing, so
        // no dialog stays attached to the finishing activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mCardEt.getWindowToken(), 0);
        cancelDialog();
        if (cardDialog != null) cardDialog.cancel();
        finish();
    }

    private void open3dsUrl(final String url, final String type) {
        // Runs on the UI thread because the dialog must be created and shown there.
        runOnUiThread(() -> show3dsWebDialog(url, type));
    }

    private void submit3dsResult(Object data) {
        // Casts the dialog's result to String and resubmits it as data3ds, without the bank
        // confirmation.
        onSubmitClick((String) data, false);
    }

    private void show3dsWebDialog(String url, String type) {
        cardDialog = new CardDialog(CardEditActivity.this, url, type, data -> submit3dsResult(data));
        cardDialog.show();
    }

    private void setCardAsDefault(CreditCard card) {
        // Nothing is sent when the stored card has no id.
        if (!TextUtils.isEmpty(card.getId())) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("cardId", card.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocketRequest socketRequest = new SocketRequest(jData, "setCardDefault");
            socketRequest.setMode(7);
            callSocket(socketRequest);
        }
    }

    @Override
    public void onFullTextChange(int fieldIndex) {
        if (fieldIndex == 0) {
            // card number
            checkUnionCard();
            mMonthYearEt.requestFocus();
        } else if (fieldIndex == 1) {
            // expire date
            mCvvEt.requestFocus();
        } else {
            if (showZipCode) {
                mAddressEt.requestFocus();
            }
        }
    }

    private void checkUnionCard() {
        // The section is hidden first, so it reappears only on a positive server reply. Cards
        // already typed UNION_PAY get no server check, and other cards are checked only for fleets
        // listed in FLEET_BINCHECK.
        llForUnion.setVisibility(View.GONE);
        if (mCardEt.getCardType() == CardType.UNION_PAY) {
            return;
        }
        String fleetId = DeviceDbHelper.getInstance(this).getFleetId();
        if (PaymentMethod.FLEET_BINCHECK.contains(fleetId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("fleetId", fleetId);
            params.put("cardNumber", mCardEt.getCardNumber());
            addSubscription(ApiFactory.createApi(this, FleetApi.class).checkUnion(params)
                    .compose(SchedulerTransformer.apply())
                    .subscribe(this::onUnionCheckResponse, this::onUnionCheckError));
        }
    }

    private void onUnionCheckResponse(UnionCheckResponse result) {
        // Only a 200 reply with a true flag marks the card as union pay and shows the section.
        // Anything else, or an error, hides it.
        if (result.getReturnCode() == 200 && result.isResponse()) {
            mCardEt.updateCardType(CardType.UNION_PAY);
            llForUnion.setVisibility(View.VISIBLE);
        } else {
            llForUnion.setVisibility(View.GONE);
        }
    }

    private void onUnionCheckError(Throwable throwable) {
        ErrorLogger.error(throwable);
        llForUnion.setVisibility(View.GONE);
    }

    @Override
    public void onCardTypeChanged(CardType type) {
        // Passes the detected type to the CVV field, whose isValid check onSubmitClick uses.
        mCvvEt.setCardType(type);
    }
    // endregion
}
