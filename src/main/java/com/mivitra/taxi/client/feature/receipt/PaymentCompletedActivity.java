/*
 * Shows the receipt for a finished ride and collects the rider's rating of the driver, and of the
 * vehicle when the session enables it. onCreate picks the booking id from the intent or the saved
 * state, loads the stored receipt for it or else the top one, fills the summary and the fee detail
 * panel through showReceipt, and leaves for the main screen when there is no receipt. The done
 * button either checks and sends the rating or, if the receipt is already rated, goes straight to
 * completeReceipt. completeReceipt deletes the stored receipt, logs the completed ride to
 * analytics and navigates on. The fields likeMode, vehicleRatingShown and selectedLikeId decide
 * both which rating controls show and what isCommentRequired and sendRating read.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.xcar.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import unnamed.ApiFactory;
import unnamed.ErrorLogger;
import unnamed.BaseActivity;
import unnamed.CurrencyUtil;
import com.facebook.appevents.AppEventsLogger;
import unnamed.NavigationEvent;
import unnamed.MessageDialogs;
import unnamed.NotificationReceiptRequest;
import unnamed.RatingApi;
import unnamed.RatingResponse;
import unnamed.Receipt;
import unnamed.SchedulerTransformer;
import unnamed.SessionManager;

public class PaymentCompletedActivity extends BaseActivity {
	@BindView(R.id.rgLike)
	RadioGroup mRadioGroup;
	@BindView(R.id.tvTotalPaid)
	TextView tvTotal;
	@BindView(R.id.tvFareDetail)
	TextView tvFareDetail;
	@BindView(R.id.tvPaymentMethod)
	TextView tvPaymentMethod;
	@BindView(R.id.edtComment)
	EditText edtComment;
	@BindView(R.id.tvPaidDetailCompleted)
	TextView tvPaidDetailCompleted;
	@BindView(R.id.llRateDriver)
	LinearLayout llRateDriver;
	@BindView(R.id.llPaidDetail)
	LinearLayout llPaidDetail;
	@BindView(R.id.tvSubtotalAmount)
	TextView tvSubtotalAmount;
	@BindView(R.id.tvTechFeeAmount)
	TextView tvTechFeeAmount;
	@BindView(R.id.tvTaxAmount)
	TextView tvTaxAmount;
	@BindView(R.id.tvTipAmount)
	TextView tvTipAmount;
	@BindView(R.id.tvPromoAmount)
	TextView tvPromoAmount;
	@BindView(R.id.tvTotal)
	TextView tvTotalAmount;
	@BindView(R.id.tvBookingFee)
	TextView tvBookingFee;
	@BindView(R.id.rtVehicle)
	RatingBar rtVehicle;
	@BindView(R.id.rtDriver)
	RatingBar rtDriver;
	@BindView(R.id.llRateVehicle)
	LinearLayout llRateVehicle;
	@BindView(R.id.tvPreauthDetail)
	TextView tvPreauthDetail;
	@BindView(R.id.tvAirportFeeAmount)
	TextView tvAirportFeeAmount;
	@BindView(R.id.tvMeetDriverFeeAmount)
	TextView tvMeetDriverFeeAmount;
	@BindView(R.id.tvTollFeeAmount)
	TextView tvTollFeeAmount;

	/**
	 * Injected; used only in onCreate to set the title and hide the up arrow.
	 */
	@Inject
	ActionBar actionBar;
	/**
	 * Set in onCreate; when it stays null, onCreate returns right after starting the main screen,
	 * so the other handlers read it as non-null.
	 */
	private Receipt receipt;
	/**
	 * Starts as the "bookId" extra or the saved value, then is replaced by the loaded receipt's
	 * own id, so the notification cancel, the rating payload, the deletion and saved state all use
	 * the receipt actually shown.
	 */
	private String bookingId;

	// whether driver be rated by like or stars
	boolean likeMode;
	// whether vehicle is rated
	boolean vehicleRatingShown;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bound views are read right after this call, so they must be ready once
		// super.onCreate returns.
		super.onCreate(savedInstanceState);

		startServiceIfNeeded();

		// A driver rating setting of 1 selects like or dislike buttons; any other value selects
		// the star bar.
		likeMode = SessionManager.getInstance(this).getDriverRating() == 1;
		vehicleRatingShown = SessionManager.getInstance(this).isShowVehicleRating();
		// Tints the third layer of each rating bar's progress drawable with the divider colour;
		// the cast and getDrawable(2) need a LayerDrawable with at least three layers.
		LayerDrawable vrating = (LayerDrawable)rtVehicle.getProgressDrawable();
		vrating.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorDivider), PorterDuff.Mode.SRC_ATOP);
		LayerDrawable drating = (LayerDrawable)rtDriver.getProgressDrawable();
		drating.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorDivider), PorterDuff.Mode.SRC_ATOP);

		// vehicle rating
		if (vehicleRatingShown) {
			llRateVehicle.setVisibility(View.VISIBLE);
		}

		// driver rating
		if (!likeMode) {
			mRadioGroup.setVisibility(View.GONE);
			rtDriver.setVisibility(View.VISIBLE);			
		} else {
			mRadioGroup.setVisibility(View.VISIBLE);
			rtDriver.setVisibility(View.GONE);
		}
		// Only a fresh launch reads the intent and posts the notification request, so recreating
		// the activity after rotation does not post it again.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			bookingId = intent.getStringExtra("bookId");

			// check from notification
			if (intent.getBooleanExtra("is_from_notification", false)) {
				bus.post(new NotificationReceiptRequest(bookingId));
			}
		} else {
			bookingId = savedInstanceState.getString("bookId");
		}
		
		// A null or empty id falls back to whichever receipt the session holds on top.
		if (!TextUtils.isEmpty(bookingId))
			receipt = SessionManager.getInstance(this).getReceipt(bookingId);
		else
			receipt = SessionManager.getInstance(this).getReceiptOnTop();
		if (receipt == null) {
			// receipt not exists
			goToMainScreen();
			return;
		}
		
		bookingId = receipt.getBookId();
		
		actionBar.setTitle(getString(R.string.completed_header));
		actionBar.setDisplayHomeAsUpEnabled(false);

		tvTotal.setText(CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
		// An already rated receipt hides the rating section, and onDoneClick then skips the rating
		// request.
		findById(R.id.llRatingDetail).setVisibility(receipt.isRating() ? View.GONE : View.VISIBLE);
		// Any name not matched here, such as an unknown payment type, gets the same fleet card
		// label as "Fleet card".
		switch (receipt.getPaidBy()) {
		case "Prepaid":
		case "Corporate prepaid":
			tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
			break;
		case "Partner card":
		case "mDispatcher card":
			tvPaymentMethod.setText(R.string.you_get_paid_by_dispatcher_card);
			break;
		case "Corporate card":
			tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
			break;
		case "Personal card":
		case "Credit":
			tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
			break;
		case "Fleet card":
		case "External card":
		case "B2BTerminal":
			tvPaymentMethod.setText(R.string.you_get_paid_by_fleetcard);
			break;
		case "Cash":
			tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
			break;
		case "QR Code":
			tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
			break;
		case "Direct invoicing":
			tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
			break;
        case "Apple pay":
            tvPaymentMethod.setText(R.string.pay_apple_pay);
            break;
		default:
			tvPaymentMethod.setText(R.string.you_get_paid_by_fleetcard);
			break;
		}
		// set receipt detail
		if (SessionManager.getInstance(this).isTipActive()) {
			tvFareDetail.setText(String.format(getString(R.string.fare_detail), CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getSubTotal()), CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getTip()), CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getPromoAmount())));
		} else {
			tvFareDetail.setText(String.format(getString(R.string.fare_detail_no_tip), CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getSubTotal()), CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getPromoAmount())));
		}

		mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onLikeChanged(group, checkedId));
		
		showReceipt(receipt);

		setupAdds();
	}

	/**
	 * Defaults to the like button, so a rider who never touches the radio group counts as liking
	 * the driver in isCommentRequired and in sendRating.
	 */
	private int selectedLikeId = R.id.rbLike;
	private void onLikeChanged(RadioGroup group, int checkedId) {
		selectedLikeId = checkedId;
	}

	/**
	 * Fills the detail panel; each optional fee row either gets its amount or has its whole
	 * container hidden, and every amount is formatted in the fare currency.
	 */
	private void showReceipt(Receipt receipt) {
		String currencyISO = receipt.getCurrencyISO();
		tvSubtotalAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getSubTotal()));
		tvPromoAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getPromoAmount()));
		tvTotalAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getTotal()));

		if (receipt.isTaxActive()) {
			tvTaxAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getTax()));
		} else {
			findById(R.id.rlTax).setVisibility(View.GONE);
		}

		if (receipt.isTipActive()) {
			tvTipAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getTip()));
		} else {
			findById(R.id.rlTip).setVisibility(View.GONE);
		}

		if (receipt.isTechFeeActive()) {
			tvTechFeeAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getTechFee()));
		} else {
			findById(R.id.rlTechfee).setVisibility(View.GONE);
		}

		// The booking fee row shows the partner commission and appears when the fee flag is on or
		// the booking came from "Partner" or "mDispatcher", compared ignoring case.
		if (receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
			tvBookingFee.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getPartnerCommission()));
		} else {
			findById(R.id.rlBookingFee).setVisibility(View.GONE);
		}

		// When the card was charged in another currency, the charged total is shown in that
		// currency, with black passed as both colour arguments of the HTML string.
		if (!currencyISO.equals(receipt.getCurrencyISOCharged())) {
			String totalCharged_str = CurrencyUtil.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged());
			tvPaidDetailCompleted.setText(Html.fromHtml(String.format(getString(R.string.paid_cross_zone), "#000000", receipt.getCurrencyISOCharged(), "#000000", totalCharged_str)));
		} else {
			tvPaidDetailCompleted.setVisibility(View.GONE);
		}

		// When less was charged than the total, for example a preauth of 40 against a fare of 50,
		// both amounts are shown. Only amounts in the same currency are compared; both are
		// formatted in the fare currency.
		if (currencyISO.equals(receipt.getCurrencyISOCharged()) && receipt.getTotal() > receipt.getTotalCharged()) {
			tvPreauthDetail.setVisibility(View.VISIBLE);
			String preauth_str = CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getTotalCharged());
			String fare_str = CurrencyUtil.roundNumber(receipt.getCurrencyISO(), receipt.getTotal());
			tvPreauthDetail.setText(String.format(getString(R.string.preauth_detail), preauth_str, fare_str));
		} else {
			tvPreauthDetail.setVisibility(View.GONE);
		}

		if (receipt.isAirportActive()) {
			tvAirportFeeAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getAirportSurcharge()));
		} else {
			findById(R.id.rlAirportFee).setVisibility(View.GONE);
		}

		if (receipt.isMeetDriverActive()) {
			tvMeetDriverFeeAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getMeetDriverFee()));
		} else {
			findViewById(R.id.rlMeetDriver).setVisibility(View.GONE);
		}

		if (receipt.isTollFeeActive()) {
			tvTollFeeAmount.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getTollFee()));
		} else {
			findViewById(R.id.rlTollFee).setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.payment_completed_activity;
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves the receipt's id, so a restored activity reloads the same receipt rather than the
        // top one.
        savedInstanceState.putString("bookId", bookingId);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Removes the notification posted under tag "direct_tag" with the booking id's hash
			// code as its id; any exception here, including one from a null bookingId, is only
			// printed.
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
			if (notificationManager != null)
				notificationManager.cancel("direct_tag", bookingId.hashCode());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// true when the given rating is low and a feedback comment is required
	boolean isCommentRequired() {
		// Any one low score is enough: for example a driver at 3.5 stars gives 3.5 < 4, so a
		// comment is required even if the vehicle has 5 stars.
		if (likeMode && selectedLikeId == R.id.rbDislike) return true;
		if (!likeMode && rtDriver.getRating() < 4) return true;
		if (vehicleRatingShown && rtVehicle.getRating() < 4) return true;
		return false;
	}

	@OnClick(R.id.btnNoThanksPayment)
	protected void onDoneClick() {
		// An unrated receipt must pass the comment check and the server call before completion; a
		// rated one completes at once.
		if (!receipt.isRating()) {
			// TextUtils.isEmpty treats only zero length as empty, so a comment of just spaces
			// passes this check.
			if (isCommentRequired() && TextUtils.isEmpty(edtComment.getText())) {
				MessageDialogs.showToast(this, R.string.error_input_feed_back, true);
				return;
			}
			sendRating();
		} else {
			completeReceipt();
		}
	}

	// sends the driver and vehicle rating for this booking
	protected void sendRating() {
		// Builds the body as bookId, an optional vehicle map with float stars and comment, and a
		// driver map with either like or stars plus the same comment text.
		Map<String, Object> map = new HashMap<>();
		map.put("bookId", bookingId);
		if (vehicleRatingShown) {
			Map<String, Object> vMap = new HashMap<>();
			vMap.put("stars", rtVehicle.getRating());
			vMap.put("comment", edtComment.getText().toString());
			map.put("vehicle", vMap);
		}
		Map<String, Object> dMap = new HashMap<>();
		if (likeMode) {
			dMap.put("like", selectedLikeId != R.id.rbDislike);
		} else {
			// The cast drops the fraction, so a driver rating of 4.5 is sent as 4 stars, while
			// vehicle stars keep their float value.
			dMap.put("stars", (int) rtDriver.getRating());
		}
		dMap.put("comment", edtComment.getText().toString());
		map.put("driver", dMap);

		// The progress dialog stays up until onRatingResponse or logRatingError closes it.
		MessageDialogs.showProgress(this);
		ApiFactory.createApi(this, RatingApi.class)
				.rating(map)
				.compose(SchedulerTransformer.apply())
				.subscribe(response -> onRatingResponse(response), error -> logRatingError(error));
	}

	private void onRatingResponse(RatingResponse response) {
		MessageDialogs.closeMessage();
		// A null response leaves the rider on this screen with a toast, so the done button can be
		// pressed again.
		if (response != null) {
			completeReceipt();
		} else {
			MessageDialogs.showToast(this, R.string.failed_rating, false);
		}
	}

	/**
	 * On error the progress is closed and the error logged, but no message is shown and the
	 * activity stays open.
	 */
	private static void logRatingError(Throwable error) {
		ErrorLogger.error(error);
		MessageDialogs.closeMessage();
	}

	private void completeReceipt() {
		// The stored receipt is deleted before the analytics calls and navigation.
		SessionManager.getInstance(this).deleteReceipt(bookingId);
		// log adwords
		try {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, "rideapp_p");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "rideapp");
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Complete ride");
			params.putString(FirebaseAnalytics.Param.GROUP_ID, "android");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
					"YOUR_CONVERSION_ID",
					"YOUR_CONVERSION_LABEL", "0.00", true);

			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			logger.logEvent("Android - Complete ride");
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivityClearTop(PaymentCompletedActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goToMainScreen();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void goToMainScreen() {
		// The event object travels as the "event" extra to the main activity.
		NavigationEvent event = new NavigationEvent(3);
		Intent intent = new Intent(this, QUpMainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity forward and removes activities
		// above it in the task; finish then closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("event", event);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		goToMainScreen();
	}

	@OnClick(R.id.imvShowDetail)
	void onShowClick() {
		// Swaps the rating panel for the detail panel; onCloseClick swaps them back, so only one
		// is visible at a time.
		llRateDriver.setVisibility(View.GONE);
		llPaidDetail.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.btn_close)
	void onCloseClick() {
		llRateDriver.setVisibility(View.VISIBLE);
		llPaidDetail.setVisibility(View.GONE);
	}
}
