/*
 * Shows the signed-in user's profile from the session store and lets the user open editors for the
 * profile, the home and frequent addresses and the company, and switch to another provider fleet.
 * Views are filled from SessionManager when the view is created and again after a successful edit,
 * and traveler info is reloaded on every resume. A provider switch runs as a chain: fetch the
 * list, pick one in a dialog, send a "switchProvider" socket request, then on success send
 * "register", and finally handle the sign-in reply. The dialog selection is kept in
 * providerFleetId and providerName, which the later socket steps and response handlers read.
 */
package com.mivitra.taxi.client.feature.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity.SearchType;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServerResponse;
import unnamed.SwitchProviderResponse;
import unnamed.TravelerInfoResponse;
import unnamed.MessageDialogs;
import unnamed.CurrencyUtil;
import unnamed.SchedulerTransformer;
import unnamed.JsonRequests;
import unnamed.FleetAdapter;
import unnamed.ApiFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import unnamed.Location2;
import unnamed.BaseFragment;
import unnamed.SocketRequest;
import unnamed.DeviceDbHelper;
import unnamed.SessionManager;
import unnamed.Fleet;
import unnamed.AppConfig;
import unnamed.CorporateInfo;
import unnamed.ProfileModel;
import unnamed.SessionData;
import unnamed.FleetApi;
import unnamed.ErrorLogger;
import unnamed.NavigationEvent;

public class ProfileFragment extends BaseFragment {

    /**
     * Shared by both address pickers, so the result cannot tell home from frequent by request
     * code. onActivityResult reads the "searchType" extra echoed back in the result instead. The
     * profile editor uses the literal code 1.
     */
    private static final int REQUEST_EDIT_LOCATION = 3;

    @BindView(R.id.tvFullName) TextView tvFullName;

    @BindView(R.id.tvEmailProfile) TextView mEditTextEmail;

    @BindView(R.id.tvFirstName) EditText mEditTextFirstName;

    @BindView(R.id.tvLastName) EditText mEditTextLastName;

    @BindView(R.id.tvPhoneProfile) EditText mEditTextPhone;

    @BindView(R.id.tvTipDefault) EditText mEditTextTip;

    @BindView(R.id.tvDOBProfile) TextView tvDOBProfile;

    @BindView(R.id.tvGenderProfile) TextView tvGenderProfile;

    @BindView(R.id.tvStreetProfile) TextView tvStreetProfile;

    @BindView(R.id.tvCityProfile) TextView tvCityProfile;

    @BindView(R.id.tvStateProfile) TextView tvStateProfile;

    @BindView(R.id.tvZipCodeProfile) TextView tvZipCodeProfile;

    @BindView(R.id.tvCountryProfile) TextView tvCountryProfile;

    @BindView(R.id.llCorporateInfo) LinearLayout llCorporateInfo;

    @BindView(R.id.tvCompany) TextView tvCompany;

    @BindView(R.id.tvHomeAddressProfile) TextView tvHomeAddressProfile;

    @BindView(R.id.tvFrequentAddressProfile) TextView tvFrequentAddressProfile;

    @BindView(R.id.progressAvatar) View mProgressAvatar;

    @BindView(R.id.imAvatarProfile) RoundedImageView mAvatarProfile;

    @BindView(R.id.llProvider) LinearLayout llProvider;

    @BindView(R.id.tvProvider) TextView tvProvider;

    @BindView(R.id.imvEditHomeAddress) ImageView imvEditHomeAddress;

    @BindView(R.id.imvEditFrequentAddress) ImageView imvEditFrequentAddress;

    /**
     * Cached from the session by refreshProfileViews and passed to the edit screen as a
     * serializable extra. It stays null when the session has no profile.
     */
    private ProfileModel profile;
    /**
     * A null value means no company is linked, which makes onAddCompanyClick open the add screen
     * instead of the detail screen.
     */
    private CorporateInfo corporateInfo;
    /**
     * Both selection fields start empty and are set only by a click in the provider dialog. They
     * are read later by sendSwitchRequest and by the response handlers, which store
     * providerFleetId after a successful step.
     */
    String providerName = "";
    String providerFleetId = "";
    /**
     * The last "register" request sent; Try again resends it, since sending it reset the session
     * it was built from.
     */
    private SocketRequest registerRequest;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);  // Enable options menu
        setToolbarTitle(R.string.menu_profile);

        refreshProfileViews();
        onViewsReady();
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning from the corporate screens picks up a newly linked
        // company. With no corporate id, the cached info, company label and status icon are
        // cleared here.
        String corporateID = SessionManager.getInstance(getActivity()).getCorporateId();
        if (!TextUtils.isEmpty(corporateID)) {
            loadTravelerInfo();
        } else {
            corporateInfo = null;

            tvCompany.setText(null);
            tvCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void loadTravelerInfo() {
        // A success goes to showTravelerInfo and an error to handleLoadError. Both close any open
        // message dialog, so whatever progress was showing is always dismissed.
        addSubscription(ApiFactory.createApi(getActivity(), FleetApi.class)
                .getTravelerInfo()
                .compose(SchedulerTransformer.apply())
                .subscribe(this::showTravelerInfo, ProfileFragment::handleLoadError)
        );
    }

    /**
     * The status icon is added only for status 1 or 0. For any other status, for example 2, the
     * name is shown but the compound drawable is left as it was. A null corporate info clears both
     * the text and the icon.
     */
    private void showTravelerInfo(TravelerInfoResponse travelerInfo) {
        if (travelerInfo != null) {
            MessageDialogs.closeMessage();
            corporateInfo = travelerInfo.getCorporateInfo();
            if (corporateInfo != null){
                tvCompany.setText(corporateInfo.getName());
                if (corporateInfo.getStatus() == 1 || corporateInfo.getStatus() == 0){
                    tvCompany.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_info_status, 0);
                }
            } else {
                tvCompany.setText(null);
                tvCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            MessageDialogs.closeMessage();
        }
    }

    /**
     * Static, so it touches no fragment state. It only logs the throwable and closes the dialog.
     */
    private static void handleLoadError(Throwable e) {
        ErrorLogger.error(e);
        MessageDialogs.closeMessage();
    }


    /**
     * Maps gender codes 0, 1 and 2 directly to indexes of the R.array.gender resource, so code 2
     * yields the third entry. Any other value, such as -1 or 3, returns an empty string instead of
     * indexing past the array.
     */
    String genderLabel(int gender) {
        if (gender == 1 || gender == 0 || gender == 2) {
            return getResources().getStringArray(R.array.gender)[gender];
        }
        return "";
    }

    /**
     * Re-renders every field from SessionManager. Each visibility branch sets both the shown and
     * the hidden state, so calling it again after an edit fully replaces the earlier display.
     */
    private void refreshProfileViews() {
        Activity activity = getActivity();
        if (SessionManager.getInstance(activity).isShowCorporateInfo()){
            llCorporateInfo.setVisibility(View.VISIBLE);
        }else{
            llCorporateInfo.setVisibility(View.GONE);
        }
        SessionData sessionData = SessionManager.getInstance(activity).getUser();
        if (sessionData != null){
            profile = sessionData.getProfile();
            tvFullName.setText(String.format("%s %s", sessionData.getFirstName(), sessionData.getLastName()));
            mEditTextPhone.setText(sessionData.getPhoneFormat().getFull());
            mEditTextEmail.setText(sessionData.getEmail());
            mEditTextLastName.setText(sessionData.getLastName());
            mEditTextFirstName.setText(sessionData.getFirstName());


            // The gender, birth date and address fields are written only when a profile exists.
            // Otherwise they keep their current text.
            if (profile != null) {
                tvGenderProfile.setText(genderLabel(profile.getGender()));
                tvDOBProfile.setText(profile.getDob());
                tvStreetProfile.setText(profile.getAddress().getStreet());
                tvCityProfile.setText(profile.getAddress().getCity());
                tvStateProfile.setText(profile.getAddress().getState());
                tvZipCodeProfile.setText(profile.getAddress().getZipcode());
                tvCountryProfile.setText(profile.getAddress().getCountry());
            }

            // "%%" is the format escape for a literal percent sign, so tips of 15 display as
            // "15%". That suffix is later sent as-is to the edit screen.
            if (SessionManager.getInstance(activity).isTipActive()) {
                mEditTextTip.setText(String.format("%s%%", String.valueOf(sessionData.getTips())));
            } else {
                assert activity != null;
                // When tips are inactive, the tip row is found through the host activity rather
                // than a bound view and hidden.
                activity.findViewById(R.id.llTipDefault).setVisibility(View.GONE);
            }

            // The avatar path from the session is appended to the image base URL held by
            // DeviceDbHelper. The progress view stays visible until the listener reports either a
            // failure or a ready bitmap, and both callbacks hide it.
            if (!TextUtils.isEmpty(sessionData.getAvatar())) {
                mProgressAvatar.setVisibility(View.VISIBLE);
                String imgUrl = DeviceDbHelper.getInstance(activity).getImageUrl()+ sessionData.getAvatar();
                Glide
                    .with(this)
                    .load(imgUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            mProgressAvatar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mProgressAvatar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mAvatarProfile);
            } else {
                mProgressAvatar.setVisibility(View.GONE);
            }
        }
        // The edit icon of an address row is shown only when a non-empty address is stored.
        // onActivityResult applies the same rule to picker results.
        Location2 home = SessionManager.getInstance(activity).getHome();
        if (home != null && !TextUtils.isEmpty(home.getAddress())) {
            tvHomeAddressProfile.setText(home.getAddress());
            imvEditHomeAddress.setVisibility(View.VISIBLE);
        } else {
            imvEditHomeAddress.setVisibility(View.GONE);
            tvHomeAddressProfile.setText("");
        }
        Location2 frequent = SessionManager.getInstance(activity).getFrequent();
        if (frequent != null && !TextUtils.isEmpty(frequent.getAddress())) {
            tvFrequentAddressProfile.setText(frequent.getAddress());
            imvEditFrequentAddress.setVisibility(View.VISIBLE);
        } else {
            imvEditFrequentAddress.setVisibility(View.GONE);
            tvFrequentAddressProfile.setText("");
        }

        /**
         * Fleets List
         */
        AppConfig.SyncProfile syncProfile = SessionManager.getInstance(activity).getModelSyncProfile();

        // The provider row appears only when a sync profile exists and is enabled. It shows the
        // current fleet name from the session.
        if (syncProfile != null && syncProfile.isEnable()) {
            llProvider.setVisibility(View.VISIBLE);
            tvProvider.setText(SessionManager.getInstance(activity).getFleetName());
        } else {
            llProvider.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.llProvider)
    void onProviderClick() {
        // Shows progress before the request. Both outcomes close it, through onProvidersLoaded or
        // handleProvidersError.
        MessageDialogs.showProgress(getActivity());
        addSubscription(ApiFactory.createApi(getActivity(), FleetApi.class)
                .getGroupByApp("xcar_p","android")
                .compose(SchedulerTransformer.apply())
                .subscribe(this::onProvidersLoaded, ProfileFragment::handleProvidersError)
        );
    }

    /**
     * A null or empty list only closes the progress and opens no dialog.
     */
    private void onProvidersLoaded(List<Fleet> providers) {
        MessageDialogs.closeMessage();
        if (providers != null && providers.size() > 0) {
            //show provider dialog
            showProviderDialog(providers);
        }
    }

    private static void handleProvidersError(Throwable e) {
        MessageDialogs.closeMessage();
        ErrorLogger.error(e);
    }

    @OnClick(R.id.btnAddCompany)
    void onAddCompanyClick(){
        // Decided by corporateInfo as loaded on resume. Until that load completes the field is
        // null, so the add screen opens.
        if (corporateInfo == null){
            openActivity(AddCorporateActivity.class);
        } else{
            openActivity(CorporateDetailActivity.class);
        }
    }

    @OnClick(R.id.llHomeAddressProfile)
    void onHomeAddressClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        // The "searchType" extra tells the picker which slot to edit. onActivityResult reads the
        // same key back from the returned intent.
        intent.putExtra("searchType", SearchType.home);
        startActivityForResult(intent, REQUEST_EDIT_LOCATION);
    }

    @OnClick(R.id.llFrequentAddressProfile)
    void onFrequentAddressClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchType.frequent);
        startActivityForResult(intent, REQUEST_EDIT_LOCATION);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.action_edit, menu);
        // The edit action is inflated before the super call adds its own items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.actionEdit:
                openEditProfile();
                return true;
            // Only the edit action is consumed. Returning false lets other handlers process the
            // remaining items.
            default:
                return false;
        }
    }

    /**
     * Values are read back from the displayed views, not the session. For example, "tip" carries
     * the formatted text such as "15%". Request code 1 matches the update case in
     * onActivityResult.
     */
    private void openEditProfile() {
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "ProfileActivity");
        bundle.putString("email", mEditTextEmail.getText().toString());
        bundle.putString("ln", mEditTextLastName.getText().toString());
        bundle.putString("fn", mEditTextFirstName.getText().toString());
        bundle.putString("tip", mEditTextTip.getText().toString());
        bundle.putString("fullN", tvFullName.getText().toString());
        bundle.putString("url", SessionManager.getInstance(getActivity()).getAvatar());
        bundle.putSerializable("profile_model", profile);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The soft keyboard is forced hidden on every return. Any exception thrown while handling
        // the result is printed and swallowed, leaving the views as they were.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Activity activity = getActivity();
            assert activity != null;
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1: // update profile info
                        MessageDialogs.showToast(activity,getString(R.string.change_profile_ok),false);
                        // Re-renders from the session store rather than from the returned intent.
                        refreshProfileViews();
                        break;
                    // A null address clears the matching row and hides its edit icon, while any
                    // other address is shown with the icon visible. For example, a home result of
                    // "12 Main St" updates only the home row and leaves the frequent row
                    // untouched.
                    case REQUEST_EDIT_LOCATION: {
                        SearchType savedLocation = (SearchType) data.getSerializableExtra("searchType");
                        String address = data.getStringExtra("searchAddress");
                        if (savedLocation == SearchType.home) {
                            if (address == null) {
                                tvHomeAddressProfile.setText("");
                                imvEditHomeAddress.setVisibility(View.GONE);
                            } else {
                                tvHomeAddressProfile.setText(address);
                                imvEditHomeAddress.setVisibility(View.VISIBLE);
                            }
                        } else if (savedLocation == SearchType.frequent) {
                            if (address == null) {
                                tvFrequentAddressProfile.setText("");
                                imvEditFrequentAddress.setVisibility(View.GONE);
                            } else {
                                tvFrequentAddressProfile.setText(address);
                                imvEditFrequentAddress.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            } else {
                // On any non-OK result, an address result that still carries data clears the row
                // named by its "searchType". A result without data changes nothing.
                if (data != null) {
                    switch (requestCode) {
                        case REQUEST_EDIT_LOCATION: {
                            SearchType savedLocation = (SearchType) data.getSerializableExtra("searchType");
                            if (savedLocation == SearchType.home) {
                                tvHomeAddressProfile.setText("");
                                imvEditHomeAddress.setVisibility(View.GONE);
                            } else if (savedLocation == SearchType.frequent){
                                tvFrequentAddressProfile.setText("");
                                imvEditFrequentAddress.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog whose confirm button stays disabled until the user picks a
     * fleet different from the one in the session.
     */
    @SuppressLint("ResourceAsColor")
    private void showProviderDialog(List<Fleet> providers) {
        /**
         * Show a dialog with list of Providers
         */
        Activity activity = getActivity();
        assert activity != null;
        AlertDialog.Builder builder = MessageDialogs.getBuilder(activity);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View viewProviders = inflater.inflate(R.layout.switch_provider_dialog, null, false);
        builder.setView(viewProviders);
        builder.setCancelable(false);
        // Closing only dismisses the dialog. The last picked name and id stay in the fields, but
        // nothing is sent.
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();
        });
        // The label is updated before any reply arrives; a refused switch puts the session's fleet
        // back. The progress shown here is closed by onSwitchProviderResponse on failure or by
        // onSignInResponse after registration.
        builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
            tvProvider.setText(providerName);
            /**
             * Send socket
             */
            sendSwitchRequest("switchProvider");
            MessageDialogs.showProgress(activity);
        });
        //disable confirm button as default
        AlertDialog dialog = builder.create();
        // The buttons are disabled in the show listener because AlertDialog creates its buttons
        // only when shown, and getButton returns null before that.
        dialog.setOnShowListener(d -> {
            if (dialog != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY);
            }
        });

        ListView lvProviders = viewProviders.findViewById(R.id.lvProviders);
        FleetAdapter adapter = new FleetAdapter(activity,R.layout.item_spinner_cab, providers);
        lvProviders.setAdapter(adapter);
        lvProviders.setOnItemClickListener((parent, view, position, id) -> {
            // Puts the check drawable on the clicked row and clears it from every other row on
            // screen, so only one row looks selected; child i shows row first visible position + i.
            for (int i = 0; i < lvProviders.getChildCount(); i++) {
                if (i + lvProviders.getFirstVisiblePosition() == position) {
                    (((TextView) lvProviders.getChildAt(i))).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                } else {
                    (((TextView) lvProviders.getChildAt(i))).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            Fleet provider = adapter.getItem(position);
            if (provider != null) {
                providerFleetId = provider.getFleetId();
                providerName = provider.getName();
            }
            // Compares the picked id with the session fleet id. If the current fleet is picked,
            // confirm is disabled and gray; any other fleet enables it with the accent color. A
            // null item keeps the previous selection for this comparison.
            if (providerFleetId.equals(SessionManager.getInstance(activity).getFleetId())) {  //same provider -> disable confirm button
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY);
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00A3CC"));
            }
        });
        dialog.show();
    }

    /**
     * Builds the authorization JSON for the selected providerFleetId and adds the current session
     * fleet id as "switchFrom". The JSON is built before the "register" branch resets the session,
     * so it still carries the old user and fleet.
     */
    private void sendSwitchRequest(String action) {
        try {
            Activity activity = getActivity();
            JSONObject jsAuthor = JsonRequests.getJSONAuthorise(SessionManager.getInstance(activity).getUser(), activity,providerFleetId);
            jsAuthor.put("switchFrom",SessionManager.getInstance(activity).getFleetId());
            SocketRequest request = new SocketRequest(jsAuthor,action);
            if (action.equals("register")) {
                // Registering with the new provider: reset the session and drop the token
                request.setMode(1);
                registerRequest = request;
                SessionManager.getInstance(activity).reset(activity);
                DeviceDbHelper.getInstance(activity).deleteToken();
            }
            sendSocketRequest(request);
        }catch (JSONException exc){
            exc.printStackTrace();
        }
    }

    /**
     * This is the second step of the switch chain. A return code of 1 stores the selected fleet id
     * and sends "register"; any other code closes the progress and reports sync_failed.
     */
    @Subscribe
    public void onSwitchProviderResponse(SwitchProviderResponse response) {
        if (response.getReturnCode() == 1) { //successful
            DeviceDbHelper.getInstance(getActivity()).updateFleetID(providerFleetId);
            sendSwitchRequest("register");
        } else {
            MessageDialogs.closeMessage();
            tvProvider.setText(SessionManager.getInstance(getActivity()).getFleetName());
            MessageDialogs.showToast(getActivity(), R.string.sync_failed,false);
        }
    }

    @Subscribe
    public void onSignInResponse(ServerResponse response) {
        // Progress is closed first, so return codes not listed below end silently.
        MessageDialogs.closeMessage();
        Activity activity = getActivity();
        assert activity != null;
        switch (response.getReturnCode()){
            case 1:
                DeviceDbHelper.getInstance(activity).updateFleetID(providerFleetId);
                // Compares the server's current revision with a fixed revision string. If
                // CurrencyUtil reports it older and no reminder has been recorded, the user goes
                // to UpdateActivity with from=1 instead of the main screen.
                if (CurrencyUtil.isOlderVersion(response.getCurrentRev(),"4.6.2801")
                    && !DeviceDbHelper.getInstance(activity).isUpdateAppReminded()){
                    Intent intent = new Intent(activity, UpdateActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }else{
                    // Needs the host activity to be a QUpMainActivity, or the cast throws.
                    // openMainActivity then reopens the main screen with event 3.
                    MessageDialogs.showToast(activity, R.string.sync_ok,false);
                    openActivity(QUpMainActivity.class);
                    ((QUpMainActivity)activity).updateMenu();
                    openMainActivity();
                }
                break;
            case 0:
                MessageDialogs.showToast(getActivity(), R.string.sync_failed,false);
                break;
            case 10:
                MessageDialogs.showToast(activity, response.getMsg(),false);
                break;
            case 14:
                // Stores the dispatch and map values from the reply's info in DeviceDbHelper, with
                // no message to the user.
                SessionData info = response.getInfo();
                DeviceDbHelper.getInstance(activity).addTestingInfo(info.getDispatch(), info.getMap());
                break;
            case -1:
                // "Try again" calls reregister, which shows progress and resends the "register"
                // request built before the session was reset.
                MessageDialogs.showMessageConfirm(activity, R.string.error_connection, R.string.cancel, R.string.try_again, () -> {
                    reregister(activity);
                });

                break;
            case 6:
                MessageDialogs.showToast(activity, R.string.server_maintenance,false);
                break;
            case 7:
                // Opens the update screen and finishes the host activity.
                openActivity(UpdateActivity.class);
                activity.finish();
                break;
            case 12:
                MessageDialogs.showToast(activity, R.string.error_fleet_inactive,false);
                break;
            case 8:
                MessageDialogs.showToast(activity, R.string.error_account_inactive, false);
                break;
        }
    }

    private void reregister(Activity activity) {
        MessageDialogs.showProgress(activity);
        sendSocketRequest(registerRequest);
    }

    private void openMainActivity() {
        // Wraps event code 3 in a NavigationEvent under the "event" extra. FLAG_ACTIVITY_CLEAR_TOP
        // reuses an existing main activity in the task and removes any activities above it.
        NavigationEvent navigationEvent = new NavigationEvent(3);
        Intent intent = new Intent(getActivity(), QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", navigationEvent);
        startActivity(intent);
    }
}
