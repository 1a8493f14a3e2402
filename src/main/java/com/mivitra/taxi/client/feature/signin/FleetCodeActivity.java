/*
 * Collects a fleet code before sign-in, either typed into a text field or picked from a list of
 * fleets fetched on start. onCreate prefills the field from the device database, shows the
 * keyboard, chooses typing or picking mode and requests the fleet list, which setFleets stores in
 * fleets. The pick dialog writes the chosen id into the same text field, so OnContinueClick always
 * reads edtFleetCode, checks it with the server and hands off to SignInActivity.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import unnamed.ApiFactory;
import unnamed.BaseActivity;
import unnamed.CheckFleetResponse;
import unnamed.ErrorLogger;
import unnamed.Fleet;
import unnamed.FleetApi;
import unnamed.MessageDialogs;
import unnamed.ResourceTextAdapter;
import unnamed.DeviceDbHelper;
import unnamed.SchedulerTransformer;

public class FleetCodeActivity extends BaseActivity {

    @BindView(R.id.edtFleetCode)
    EditText edtFleetCode;
    @Inject
    ActionBar actionBar;
    @BindView(R.id.tvSelectFleet)
    TextView tvSelectFleet;

    /**
     * Set by a tap in the dialog and shown only when select is pressed; both stay empty until a
     * row is tapped, so pressing select without a tap writes an empty code.
     */
    String selectedFleetId = "";
    String selectedFleetName = "";
    boolean multiFleet = false;

    /**
     * Stays empty until a non-empty server list arrives; the dialog is built from whatever it
     * holds at click time.
     */
    List<Fleet> fleets = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fleet_code_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        DeviceDbHelper sqlDB = DeviceDbHelper.getInstance(this);
        String[] testingInfo = sqlDB.getTestingInfo();
        // Prefills from the second stored testing value and puts the cursor after it.
        edtFleetCode.setText(testingInfo[1]);
        edtFleetCode.setSelection(edtFleetCode.length());
        // show keyboard
        showKeyboard(edtFleetCode);

        // multi-fleet builds pick the fleet from a list instead of typing a code
        if ("avispaxmultifleet".equals("xcar") || "avispax".equals("xcar")) {
            tvSelectFleet.setVisibility(View.VISIBLE);
            edtFleetCode.setVisibility(View.GONE);
            actionBar.setTitle(this.getString(R.string.app_name));
            multiFleet = true;
        } else {
            tvSelectFleet.setVisibility(View.GONE);
            edtFleetCode.setVisibility(View.VISIBLE);
            actionBar.setTitle(this.getString(R.string.fleet_code));
            multiFleet = false;
        }
        loadFleets();
    }

    private void loadFleets() {
        // Request failures are only logged and leave fleets unchanged.
        addSubscription(ApiFactory.createApi(this, FleetApi.class)
                .getGroupByApp("xcar_p", "android")
                .compose(SchedulerTransformer.apply())
                .subscribe(this::setFleets,
                        ErrorLogger::error));
    }

    private void setFleets(List fleets) {
        // A null or empty result keeps the previous list instead of clearing it.
        if (fleets != null && fleets.size() > 0) {
            this.fleets = fleets;
        }
    }

    @OnClick(R.id.tvSelectFleet)
    void onSelectFleetClick() {
        AlertDialog.Builder builder = MessageDialogs.getBuilder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.fleet_code_dialog, null, false);
        builder.setView(dialogView);
        ListView lvFleetCode = dialogView.findViewById(R.id.lvFleetCode);
        final ResourceTextAdapter adapter = new ResourceTextAdapter(this, R.layout.item_spinner_cab, fleets);
        lvFleetCode.setAdapter(adapter);
        lvFleetCode.setOnItemClickListener((av, v, pos, id) -> {
            // Shows the sent icon on the tapped row only (child i on screen is row first visible
            // position + i), then records that fleet's id and name for onFleetSelected.
            for (int i = 0; i < lvFleetCode.getChildCount(); i++) {
                if (i + lvFleetCode.getFirstVisiblePosition() == pos) {
                    ((TextView) lvFleetCode.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                } else ((TextView) lvFleetCode.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            Fleet fleet = adapter.getItem(pos);
            if (fleet != null) {
                selectedFleetId = fleet.getFleetId();
                selectedFleetName = fleet.getName();
            }
        });
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.select), this::onFleetSelected);
        // Not cancelable, so the dialog closes only through close or select.
        builder.setCancelable(false);
        builder.show();
    }

    private void onFleetSelected(DialogInterface d, int i) {
        tvSelectFleet.setText(selectedFleetName);
        // The name goes to the label, while the trimmed id goes into the hidden field that
        // OnContinueClick submits.
        edtFleetCode.setText(selectedFleetId.trim());
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick() {
        // The multi-fleet test comes first, so an empty field there asks for a selection rather
        // than a typed code.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString()) && multiFleet) {
            MessageDialogs.showToast(this, R.string.select_fleet_code_error, false);
        } else if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            MessageDialogs.showToast(this, R.string.input_fleet_code_error, false);

        } else {
            MessageDialogs.showProgress(this);
            hideKeyboard(edtFleetCode);
            HashMap params = new HashMap<>();
            // Sent untrimmed: a typed " abc " goes out with its spaces; only the dialog path
            // trims.
            params.put("fleetId", edtFleetCode.getText().toString());
            addSubscription(ApiFactory.createApi(this, FleetApi.class)
                    .checkFleetCode(params)
                    .compose(SchedulerTransformer.apply())
                    .subscribe(this::handleCheckFleetResponse,
                            this::onCheckFleetError));
        }
    }

    private void handleCheckFleetResponse(CheckFleetResponse response) {
        MessageDialogs.closeMessage();
        // A null response or a code other than 200 means the code is invalid; a 200 for an
        // inactive fleet only warns and stays on this screen.
        if (response != null && 200 == response.getReturnCode()) {
            if (!response.isActive()) {
                MessageDialogs.showToast(this, R.string.fleet_inactive, true);
            } else {
                DeviceDbHelper sqlDB = DeviceDbHelper.getInstance(this);
                sqlDB.addFleetCode(edtFleetCode.getText().toString());
                startActivityClearTop(SignInActivity.class);
                // Finishing after the hand-off keeps this screen out of the back stack.
                finish();
            }
        } else {
            MessageDialogs.showToast(this, R.string.error_input_fleet_code_invalid, false);
        }
    }

    /**
     * The failure is logged and then treated like an accepted code: the text is stored and sign-in
     * opens without a server answer.
     */
    private void onCheckFleetError(Throwable error) {
        ErrorLogger.error(error);
        MessageDialogs.closeMessage();
        DeviceDbHelper sqlDB = DeviceDbHelper.getInstance(this);
        sqlDB.addFleetCode(edtFleetCode.getText().toString());
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Hides the soft keyboard for the window holding view.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        // Posted rather than run now, so the show request comes after onCreate returns and the
        // focused field is attached to a window.
        view.post(keyboardRunnable);
    }

    private Runnable keyboardRunnable = new Runnable() {

        @Override
        public void run() {
            // Always shows the keyboard for edtFleetCode, whatever view was passed to
            // showKeyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };
}
