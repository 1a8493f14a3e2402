/*
 * Runs a two-step screen that links the passenger to a corporate account and saves their corporate
 * details. With no corporateId extra, step 1 asks for a company id. onNextClick checks it with
 * checkPhoneCompany, and on success stores the returned id, shows the Save menu item and switches
 * to the step-2 form. With an id extra, the screen opens straight on step 2 and fills the form
 * from getTravelerInfo. Save validates the two emails, sends every field through registerTraveler,
 * writes the new corporate id and status into SessionManager and closes. screenStep and
 * corporateLoaded together decide whether Back returns to step 1 or finishes.
 */
package com.mivitra.taxi.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.xcar.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.EmailValidator;
import unnamed.MessageDialogs;
import unnamed.SchedulerTransformer;
import unnamed.ApiFactory;
import unnamed.TravelerInfoResponse;
import retrofit2.HttpException;
import unnamed.SessionManager;
import unnamed.CorporateInfo;
import unnamed.FleetApi;
import unnamed.ErrorLogger;
import unnamed.CompanyInfo;

public class AddCorporateActivity extends BaseActivity {
    @BindView(R.id.llCorporateInfo)
    View llCorporateInfo;
    @BindView(R.id.llAddPhone)
    View llAddPhone;
    @BindView(R.id.edtCompanyId)
    EditText edtCompanyId;
    @BindView(R.id.llAdvanceInfo)
    LinearLayout llAdvanceInfo;
    @BindView(R.id.edtJobTitle)
    EditText edtJobTitle;
    @BindView(R.id.edtDepartment)
    EditText edtDepartment;
    @BindView(R.id.edtDivision)
    EditText edtDivision;
    @BindView(R.id.edtName)
    EditText edtName;
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.edtAssistantEmail)
    EditText edtAssistantEmail;
    @BindView(R.id.edtCost)
    EditText edtCost;
    @BindView(R.id.edtCorpID)
    EditText edtCorpID;
    @BindView(R.id.edtCorpPO)
    EditText edtCorpPO;
    // 1 = company lookup step, 2 = corporate info form
    private int screenStep = 1;
    // 1 when the screen was opened with an existing corporate id
    private int corporateLoaded;
    private String corporateId;

    /**
     * Builds the launch intent. A non-empty corporateId_ opens the activity in edit mode on step
     * 2, while null or an empty string starts at the company lookup step.
     */
    public static Intent getIntent(Context context, String corporateId_) {
        Intent intent = new Intent(context, AddCorporateActivity.class);
        intent.putExtra("corporateId", corporateId_);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null) {
            corporateId = intent.getStringExtra("corporateId");
        }
        // TextUtils.isEmpty treats both a missing extra (null) and an empty string as no id, so
        // either one leads to step 1 with corporateLoaded left at 0.
        if(!TextUtils.isEmpty(corporateId)) {
            corporateLoaded = 1;
            showCorporateForm();
            loadTravelerInfo();
        } else {
            showCompanyStep();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        // Save stays hidden until a corporate id exists. onPhoneCompanyChecked calls
        // invalidateOptionsMenu after setting corporateId, so this runs again and shows the item.
        menu.findItem(R.id.actionSave).setVisible(!TextUtils.isEmpty(corporateId));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the company id input, hides the corporate form and sets step 1. Back and Up also use
     * it to return from step 2 when the screen is not in edit mode.
     */
    private void showCompanyStep () {
        screenStep = 1;
        llAddPhone.setVisibility(View.VISIBLE);
        llCorporateInfo.setVisibility(View.GONE);
    }

    /**
     * Switches to the step-2 form. The advanced block is made visible only when the session flag
     * is on, and in that case focus moves to the assistant email field.
     */
    private void showCorporateForm () {
        screenStep = 2;
        llAddPhone.setVisibility(View.GONE);
        llCorporateInfo.setVisibility(View.VISIBLE);
        if(SessionManager.getInstance(this).isShowAdvanceInfo()) {
            llAdvanceInfo.setVisibility(View.VISIBLE);
            edtAssistantEmail.requestFocus();
        }
    }

    private void loadTravelerInfo () {

        // Loads the current traveler's corporate info to prefill the form. The subscription is
        // registered through addSubscription, success goes to populateCorporateInfo and failure
        // goes to handleLoadError.
        addSubscription(ApiFactory.createApi(this, FleetApi.class).getTravelerInfo()
                .compose(SchedulerTransformer.apply())
                .subscribe(this::populateCorporateInfo,
                        AddCorporateActivity::handleLoadError));
    }

    private void populateCorporateInfo (TravelerInfoResponse response) {

        // A null response only closes the dialog and leaves the form empty.
        if(response != null) {
            MessageDialogs.closeMessage();
            CorporateInfo corporateInfo = response.getCorporateInfo();
            edtAssistantEmail.setText(corporateInfo.getAssistantEmail());
            if (!TextUtils.isEmpty(corporateInfo.getAssistantEmail())) {
                // Places the cursor after the prefilled text. The step is skipped for null or
                // empty text, so length() is never called on null.
                edtAssistantEmail.setSelection(corporateInfo.getAssistantEmail().length());
            }
            // The advanced fields are filled only when the session flag is on, which matches the
            // visibility rule in showCorporateForm.
            if (SessionManager.getInstance(this).isShowAdvanceInfo()) {
                llAdvanceInfo.setVisibility(View.VISIBLE);
                edtJobTitle.setText(corporateInfo.getTitle());
                edtDepartment.setText(corporateInfo.getDepartment());
                edtDivision.setText(corporateInfo.getCorpDivision());
                edtName.setText(corporateInfo.getManagerName());
                edtEmail.setText(corporateInfo.getManagerEmail());
                edtCost.setText(corporateInfo.getCostCentre());
                edtCorpID.setText(corporateInfo.getCorpId());
                edtCorpPO.setText(corporateInfo.getCorpPO());
            }
        } else {
            MessageDialogs.closeMessage();
        }
    }

    /**
     * Static, so it cannot touch the views. A load failure is only logged and the dialog closed,
     * and the form keeps whatever it held.
     */
    private static void handleLoadError (Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
    }

    @OnClick(R.id.btn_next)
    protected void onNextClick() {

        // The id is trimmed for the emptiness check and again when sent. An input of only spaces
        // therefore shows the error toast instead of calling the server.
        if(!TextUtils.isEmpty(edtCompanyId.getText().toString().trim())) {
            MessageDialogs.showProgress(this);
            Map<String, String> params = new HashMap<>();
            params.put("companyId", edtCompanyId.getText().toString().trim());

            addSubscription(ApiFactory.createApi(this, FleetApi.class).checkPhoneCompany(params)
                    .compose(SchedulerTransformer.apply())
                    .subscribe(this::onPhoneCompanyChecked,
                            this::handlePhoneCheckError));
        } else {
            MessageDialogs.showToast(this, R.string.error_add_corporate, true);
        }
    }

    private void onPhoneCompanyChecked(CompanyInfo response) {

        if(response != null) {
            MessageDialogs.closeMessage();
            // The returned company id replaces corporateId, and saveCorporateInfo later sends
            // it as the corporateId parameter.
            corporateId = response.getId();
            invalidateOptionsMenu();
            showCorporateForm();
        } else {
            MessageDialogs.closeMessage();
            MessageDialogs.showToast(this, getString(R.string.server_unavailable), true);
        }
    }

    private void handlePhoneCheckError(Throwable throwable) {

        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
        // A 404 reuses the same message as empty input. Any other error, including one that is not
        // an HttpException, is reported as server unavailable.
        if(throwable instanceof HttpException && ((HttpException)throwable).code() == 404) {
            MessageDialogs.showToast(this, R.string.error_add_corporate, true);
        } else {
            MessageDialogs.showToast(this, getString(R.string.server_unavailable), true);
        }
    }

    /**
     * Reached only from the Save item, which is visible once corporateId is set. Each email is
     * optional: an empty value passes, a non-empty one must pass EmailValidator, and the first
     * failure shows a toast and returns before any progress dialog or request.
     */
    protected void saveCorporateInfo() {

        String assistant_email = edtAssistantEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(assistant_email) && !EmailValidator.validate(assistant_email)) {
            MessageDialogs.showToast(this, getString(R.string.invalidate_assistant_email), false);
            return;
        }

        String managerEmail = edtEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(managerEmail) && !EmailValidator.validate(managerEmail)) {
            MessageDialogs.showToast(this, getString(R.string.invalidate_email), false);
            return;
        }

        MessageDialogs.showProgress(this);
        // Every field is sent trimmed, and empty ones go as empty strings. Fields in the hidden
        // advanced block are still sent with whatever text they hold.
        Map<String, String> params = new HashMap<>();
        params.put("corporateId", corporateId);
        params.put("corpId", edtCorpID.getText().toString().trim());
        params.put("costCentre", edtCost.getText().toString().trim());
        params.put("corpPO", edtCorpPO.getText().toString().trim());
        params.put("managerName", edtName.getText().toString().trim());
        params.put("managerEmail", managerEmail);
        params.put("assistantEmail", assistant_email);
        params.put("corpDivision", edtDivision.getText().toString().trim());
        params.put("title", edtJobTitle.getText().toString().trim());
        params.put("department", edtDepartment.getText().toString().trim());

        addSubscription(ApiFactory.createApi(this, FleetApi.class).registerTraveler(params)
                .compose(SchedulerTransformer.apply())
                .subscribe(this::onTravelerRegistered,
                        this::handleRegisterError));
    }

    private void onTravelerRegistered (TravelerInfoResponse travelerInfoResponse) {

        if(travelerInfoResponse != null) {
            MessageDialogs.closeMessage();
            // Writes the passenger's corporate id and the corporate status from the response into
            // the session, where CorporateDetailActivity later reads the id for edit and remove.
            SessionManager.getInstance(this).updateCorporateId(travelerInfoResponse.getPassengerInfo().getCorporateId(),
                    travelerInfoResponse.getCorporateInfo().getStatus());
            // A first registration shows a confirmation and finishes through the dialog's
            // callback. In edit mode (corporateLoaded is 1) the screen finishes at once.
            if(corporateLoaded != 1) {
                MessageDialogs.showMessage(this, R.string.traveler_register_ok, this::finish);
            } else {
                finish();
            }
        } else {
            MessageDialogs.closeMessage();
            MessageDialogs.showToast(this, getString(R.string.server_unavailable), true);
        }
    }

    private void handleRegisterError(Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
        MessageDialogs.showToast(this, getString(R.string.server_unavailable), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.add_company_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Outside edit mode, Up on step 2 goes back to step 1 instead of closing.
                // corporateId and the Save item stay as they were.
                if(corporateLoaded != 1 && screenStep == 2) {
                    showCompanyStep();
                } else {
                    finish();
                }
                return true;
            case R.id.actionSave:
                saveCorporateInfo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Follows the same rule as Up, so the system Back action and the toolbar arrow behave
        // alike.
        if(corporateLoaded != 1 && screenStep == 2) {
            showCompanyStep();
        } else {
            finish();
        }
    }
}
