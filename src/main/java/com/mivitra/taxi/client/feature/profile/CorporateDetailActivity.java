/*
 * Shows the passenger's corporate details read-only and lets them edit or leave the corporate
 * account. Every onResume reloads getTravelerInfo, so changes made in AddCorporateActivity appear
 * on return. The Edit item opens AddCorporateActivity with the corporate id from SessionManager,
 * which puts it in edit mode. The remove button appears only for status 1. It asks for
 * confirmation, calls removeTraveler with that same session id, and on success clears the
 * session's corporate data and finishes.
 */
package com.mivitra.taxi.client.feature.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.xcar.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.TravelerInfoResponse;
import unnamed.MessageDialogs;
import unnamed.SchedulerTransformer;
import unnamed.ApiFactory;
import retrofit2.Response;
import unnamed.SessionManager;
import unnamed.CorporateInfo;
import unnamed.FleetApi;
import unnamed.ErrorLogger;

public class CorporateDetailActivity extends BaseActivity {
    @BindView(R.id.llAdvanceInfo)
    LinearLayout llAdvanceInfo;
    @BindView(R.id.tvJobTitle)
    TextView tvJobTitle;
    @BindView(R.id.tvAssistantEmail)
    TextView tvAssistantEmail;
    @BindView(R.id.tvDepartment)
    TextView tvDepartment;
    @BindView(R.id.tvCorpDivision)
    TextView tvCorpDivision;
    @BindView(R.id.tvManaName)
    TextView tvManaName;
    @BindView(R.id.tvManaEmail)
    TextView tvManaEmail;
    @BindView(R.id.tvCost)
    TextView tvCost;
    @BindView(R.id.tvCorpID)
    TextView tvCorpID;
    @BindView(R.id.tvCorpPO)
    TextView tvCorpPO;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.btn_remove)
    Button btn_remove;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the traveler info. Success goes to showCorporateInfo, and failure is logged in
     * handleLoadError.
     */
    private void loadTravelerInfo() {
        addSubscription(ApiFactory.createApi(this, FleetApi.class).getTravelerInfo()
                .compose(SchedulerTransformer.apply())
                .subscribe(this::showCorporateInfo,
                        CorporateDetailActivity::handleLoadError));
    }

    private void showCorporateInfo (TravelerInfoResponse response) {

        if(response != null) {
            MessageDialogs.closeMessage();
            CorporateInfo corporateInfo = response.getCorporateInfo();
            tvAssistantEmail.setText(corporateInfo.getAssistantEmail());
            // Status 2 shows activated in green and 0 shows inactivated in red. Status 1 and any
            // other value both show R.string.inrreview in red.
            switch (corporateInfo.getStatus()) {
                case 0:
                    tvStatus.setText(getString(R.string.inactivated));
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.red));
                    break;
                case 1:
                    tvStatus.setText(getString(R.string.inrreview));
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.red));
                    break;
                case 2:
                    tvStatus.setText(getString(R.string.activated));
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                    break;
                default:
                    tvStatus.setText(getString(R.string.inrreview));
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.red));
                    break;
            }
            if (SessionManager.getInstance(this).isShowAdvanceInfo()) {
                llAdvanceInfo.setVisibility(View.VISIBLE);
                tvJobTitle.setText(corporateInfo.getTitle());
                tvDepartment.setText(corporateInfo.getDepartment());
                tvCorpDivision.setText(corporateInfo.getCorpDivision());
                tvManaName.setText(corporateInfo.getManagerName());
                tvManaEmail.setText(corporateInfo.getManagerEmail());
                tvCost.setText(corporateInfo.getCostCentre());
                tvCorpID.setText(corporateInfo.getCorpId());
                tvCorpPO.setText(corporateInfo.getCorpPO());
            }
            // Only status 1 shows the remove button; any other status hides it again.
            btn_remove.setVisibility(corporateInfo.getStatus() == 1 ? View.VISIBLE : View.GONE);
        } else {
            MessageDialogs.closeMessage();
        }
    }

    /**
     * A failed load leaves the values from the previous load on screen.
     */
    private static void handleLoadError (Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the details every time the screen comes
        // back into view, for example after editing.
        loadTravelerInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.actionEdit) {
            return super.onOptionsItemSelected(item);
        }
        // Passing the session's corporate id makes AddCorporateActivity open on its step-2 form
        // with Save visible.
        startActivity(AddCorporateActivity.getIntent(this, SessionManager.getInstance(this).getCorporateId()));
        return true;
    }

    @OnClick(R.id.btn_remove)
    protected void onRemoveClick () {
        // The removal runs only after the user confirms, and sendRemoveTraveler is the confirmed action.
        MessageDialogs.showMessageConfirm(this, R.string.confirm_remove, this::sendRemoveTraveler);
    }

    /**
     * Sends the corporate id stored in the session to removeTraveler. The result is handled by
     * onRemoveResponse or handleRemoveError; a reply still pending is dropped with the screen.
     */
    private void sendRemoveTraveler () {
        String corporateId = SessionManager.getInstance(this).getCorporateId();
        Map<String, String> params = new HashMap<>();
        params.put("corporateId", corporateId);

        addSubscription(ApiFactory.createApi(this, FleetApi.class).removeTraveler(params)
                .compose(SchedulerTransformer.apply())
                .subscribe(this::onRemoveResponse,
                        CorporateDetailActivity::handleRemoveError));
    }

    private void onRemoveResponse (Response response) {

        if(response != null) {
            MessageDialogs.closeMessage();
            // A 404 response code keeps the session and shows R.string.acc_checked. A successful
            // code clears the traveler and corporate data from the session and closes the screen;
            // any other error keeps both, as a failed request does.
            if(response.code() == 404) {
                MessageDialogs.showMessage(this, R.string.acc_checked);
            } else if (response.isSuccessful()) {
                SessionManager.getInstance(this).removeTraveler();
                SessionManager.getInstance(this).removeUserCorporate();
                finish();
            }
        } else {
            MessageDialogs.closeMessage();
        }
    }

    /**
     * A failure is only logged. The session stays unchanged and the screen stays open.
     */
    private static void handleRemoveError (Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.closeMessage();
    }

    @Override
    public int getLayoutId() {
        return R.layout.corporate_info;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
