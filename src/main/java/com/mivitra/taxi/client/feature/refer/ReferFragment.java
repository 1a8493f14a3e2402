/*
 * Runs the refer-a-friend screen: support email links, a hotline, a share button and a referral
 * button with a reward description. onViewCreated reads the session to decide whether the referral
 * offer shows, and builds its text from the first currency entry of the passenger reward. The
 * referral button opens ReferralActivity with request code 11, and an OK result hides the offer
 * again. Sharing fetches share text for the fleet from the server and hands it to a chooser. The
 * hotline call asks for the call permission under code 102 and retries once it is granted.
 * ReferFragment_ViewBinding fills the view fields and routes the clicks.
 */
package com.mivitra.taxi.client.feature.refer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.xcar.R;

import unnamed.ApiFactory;
import unnamed.BaseFragment;
import unnamed.ContentShareResponse;
import unnamed.CurrencyUtil;
import unnamed.DeviceDbHelper;
import unnamed.ErrorLogger;
import unnamed.MessageDialogs;
import unnamed.ReferralSetting;
import unnamed.SchedulerTransformer;
import unnamed.SessionManager;
import unnamed.ShareService;

public class ReferFragment extends BaseFragment {
	/**
	 * These fields are set by ReferFragment_ViewBinding and set back to null by its unbind.
	 */
	@BindView(R.id.tvEmail1) TextView tvEmail1;
	@BindView(R.id.tvEmail2) TextView tvEmail2;
	@BindView(R.id.llHotLine) LinearLayout llHotLine;
	@BindView(R.id.tvHotline) TextView tvHotline;
	@BindView(R.id.btnReferral) TextView btnReferral;
	@BindView(R.id.tvDescriptionReferral) TextView tvDescriptionReferral;

    @OnClick(R.id.tvEmail1)
    protected void onEmailSupportClick() {
        String email = getResources().getString(R.string.app_email_support);

        // strip the markup wrapped around the address
        int fromIndex = 21;
        // The string must be at least 36 characters long or substring throws; for a 50-character
        // string, toIndex is 35 and characters 21 to 34 (14 of them) become the address.
        int toIndex = email.length() - 15;
        String emailTxt = email.substring(fromIndex, toIndex);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTxt});
        // The subject and body are left empty, so the user writes the message in the mail app.
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");

        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    @OnClick(R.id.tvEmail2)
    protected void onEmailSupport2Click() {
        // The second support address goes through the same 21 and 15 character trim as the first.
        String email2 = getResources().getString(R.string.app_email_support2);
        int fromIndex2 = 21;
        int toIndex2 = email2.length() - 15;
        String emailTxt2 = email2.substring(fromIndex2, toIndex2);
        Intent intent2 = new Intent(Intent.ACTION_SEND);
        intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTxt2});
        intent2.putExtra(Intent.EXTRA_SUBJECT, "");
        intent2.putExtra(Intent.EXTRA_TEXT, "");

        intent2.setType("message/rfc822");
        startActivity(Intent.createChooser(intent2, "Choose an Email client :"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.refer_activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_refer_friends);

        if("xcar".equals("taxigroup")) {
			llHotLine.setVisibility(View.VISIBLE);
			int linkColor = getColorCompat(R.color.link_color);
			String email = getResources().getString(R.string.app_email_support,
					String.valueOf(linkColor));
			tvEmail1.setText(Html.fromHtml(email));
			String email2 = getResources().getString(R.string.app_email_support2,
					String.valueOf(linkColor));
			tvEmail2.setText(Html.fromHtml(email2));
			tvHotline.append(" " + getString(R.string.hotlineNumber));
		}
        onViewsReady();


        // The offer is shown only when referral is active and the session's booking number is
        // exactly zero; any other case takes the else branch and hides both views.
        if(SessionManager.getInstance(getActivity()).isReferralActive() && SessionManager.getInstance(getActivity()).getBookingNumber() == 0) {
			tvDescriptionReferral.setVisibility(View.VISIBLE);
			btnReferral.setVisibility(View.VISIBLE);

			// Only the passenger reward of the first package is read.
			ReferralSetting.PassengerReward referralFriend = SessionManager.getInstance(getActivity()).getReferral().getFirstPackage().getPassenger();
			if(referralFriend != null) {
				// With no promo code, the button and description stay visible with the description
				// text the layout gives them.
				if (!TextUtils.isEmpty(referralFriend.getPromoCode())) {
					ReferralSetting.CurrencyValue rechargeValueDefault;
					if (referralFriend.getValueByCurrencies() != null && !referralFriend.getValueByCurrencies().isEmpty()) {
						// Only the first currency entry is used; an empty list is treated as none.
						rechargeValueDefault = referralFriend.getValueByCurrencies().get(0);
					} else {
						rechargeValueDefault = null;
					}

					// This return ends onViewCreated early; the views made visible above keep
					// their layout text.
					if (rechargeValueDefault == null) {
						return;
					}
					// The type is compared without regard to case. For a "percent" reward of 10,
					// the raw value "10" fills the percent string. Any other type is rounded by
					// CurrencyUtil using the entry's currency ISO code and fills the money string.
					if ("Percent".equalsIgnoreCase(referralFriend.getType())) {
						String description = getString(R.string.enter_code_description_get_percent, String.valueOf(referralFriend.getValueByCurrencies().get(0).getValue()));
						tvDescriptionReferral.setText(description);
					} else {
						String value = CurrencyUtil.roundNumber(referralFriend.getValueByCurrencies().get(0).getCurrencyISO(), referralFriend.getValueByCurrencies().get(0).getValue());
						String description = getString(R.string.enter_code_description_get_money, value);
						tvDescriptionReferral.setText(description);
					}
				}
			}
        }else{
			btnReferral.setVisibility(View.GONE);
			tvDescriptionReferral.setVisibility(View.GONE);
        }
    }

	@OnClick(R.id.btnReferral)
	protected void onReferralClick(){
		Intent intent = new Intent(getActivity(), ReferralActivity.class);
		// The StartFrom extra tells ReferralActivity where it was opened from, and request code 11
		// is the one onActivityResult checks.
		intent.putExtra("StartFrom", "ReferFriend");
		startActivityForResult(intent, 11);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 11 hides the offer; a cancelled return leaves it shown.
        if(resultCode == Activity.RESULT_OK){
			if(requestCode == 11) {
				btnReferral.setVisibility(View.GONE);
				tvDescriptionReferral.setVisibility(View.GONE);
			}
        }
    }

    @OnClick(R.id.llShare)
    protected void onShareClick() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The progress dialog is closed in shareReferral on a non-null response; on the error path
        // the toast that showError shows closes it.
        MessageDialogs.showProgress(activity);
        // The fleet id and the platform string "android" select which share content the server
        // returns.
        String fleetId = DeviceDbHelper.getInstance(activity).getFleetId();
        // Registered with addSubscription so the request is tied to the fragment's disposal
        // handling.
        addSubscription(ApiFactory.createApi(activity, ShareService.class)
                .getContentShare(fleetId, "android")
                .compose(SchedulerTransformer.<ContentShareResponse>apply())
                .subscribe(response -> shareReferral(response),
                        throwable -> showError(throwable)));
    }

    private void shareReferral(ContentShareResponse contentShareResponse) {
        if (contentShareResponse != null) {
            MessageDialogs.closeMessage();
            // The server's social-media settings supply both the share text and its subject.
            String sendReferFriends = contentShareResponse.getSocialMedia().getSendReferFriends();
            String sendReferFriendsSubject = contentShareResponse.getSocialMedia().getSendReferFriendsSubject();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, sendReferFriendsSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendReferFriends);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
        }
    }

    private void showError(Throwable throwable) {
        // The error is logged and a retry message is shown as a toast.
        ErrorLogger.error(throwable);
        MessageDialogs.showToast(getActivity(), getString(R.string.no_connection_try_again), true);
    }

    @OnClick(R.id.tvHotline)
    protected void onHotlineClick() {
        String uri = "tel: " + getString(R.string.hotlineNumber);
        // ACTION_CALL dials straight away rather than opening the dialer, which is why the
        // CALL_PHONE permission is needed.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        FragmentActivity refActivity = getActivity();
        if (refActivity == null) {
            return;
        }

        // Request permission
        if (ActivityCompat.checkSelfPermission(refActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used so that the answer arrives in this
            // fragment's onRequestPermissionsResult under code 102; the intent built above is
            // dropped and rebuilt on the retry.
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    102
            );
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 102:
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling onHotlineClick again now passes the permission check and starts the
                    // call.
                    onHotlineClick();
                }
                break;

            default:
                // Request codes other than 102 go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * This override and the two lifecycle overrides below only delegate to the superclass.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
