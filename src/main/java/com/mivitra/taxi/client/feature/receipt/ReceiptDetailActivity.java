/*
 * Shows one trip receipt passed in the launching Intent, fills the summary rows from it, and lets
 * the user open a fare breakdown dialog and email the receipt. onCreate reads the Receipt extra
 * and leaves at once if it is absent; otherwise it posts bus requests and calls showReceipt to
 * fill the screen. Tapping the subtotal row builds subTotalDialog, and tapping its services row
 * swaps it for a list dialog of extra services whose back button reopens subTotalDialog. The email
 * menu item opens a prompt whose send action issues a socket request. The reply arrives through
 * the bus subscriber onSendMailResponse, which reads the address kept in the email field.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.EmailValidator;
import unnamed.CurrencyUtil;
import unnamed.JsonRequests;
import unnamed.MessageDialogs;
import unnamed.NotificationReceiptRequest;
import unnamed.ReceiptDetailRequest;
import unnamed.Receipt;
import unnamed.SendMailEvent;
import unnamed.ServiceAdapter;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.ViewUtils;

public class ReceiptDetailActivity extends BaseActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.ivScrollReceipt) ImageView ivScrollReceipt;
    @BindView(R.id.tvPaidDetail) TextView tvPaidDetail;

    @Override
    public int getLayoutId() {
        return R.layout.receipt_detail_activity;
    }

    /**
     * Kept as a field so the services dialog can cancel it and later show it again, and so
     * bindCancelButton can reach its negative button.
     */
    AlertDialog subTotalDialog;

    /**
     * Set once in onCreate from the Intent extra and read by every click and dialog handler below.
     */
    Receipt receipt;

    /**
     * Last address a send was requested for, kept so the asynchronous reply handler can name it in
     * the success toast.
     */
    private String email;
    /**
     * Direction state for the receipt panel, read before being flipped in onScroll so the scroll
     * call and the arrow icon both see the state from before the tap.
     */
    private boolean scrolled = false;

    @OnClick({R.id.ivScrollReceipt, R.id.llContainScr})
    protected void onScroll() {
        // The flag is passed as it was before this tap; it is flipped only after the icon is
        // chosen.
        ViewUtils.scrollView(findViewById(R.id.llScrollReceipt), findViewById(R.id.llContainScr),ivScrollReceipt,scrolled);
        // Example: starting from false the icon becomes down_scr and the flag becomes true; the
        // next tap shows up_scr and sets it back to false.
        ivScrollReceipt.setBackgroundResource(scrolled ? R.drawable.up_scr : R.drawable.down_scr);
        scrolled = !scrolled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        receipt = (Receipt) getIntent().getSerializableExtra("receipt");

        boolean isFromNotification = getIntent().getBooleanExtra("is_from_notification", false);

        // The notification path posts its request only when a receipt exists, so a launch without
        // one posts nothing.
        if(isFromNotification && receipt != null)
            bus.post(new NotificationReceiptRequest(receipt.getBookId()));

        // Without a receipt nothing can be shown, so onBackPressed finishes the activity, and the
        // return keeps the rest of onCreate from dereferencing null.
        if(receipt == null){
            onBackPressed();
            return;
        }
        // Title is the bookId label, a colon, then the id, for example the label followed by ":"
        // and the booking number.
        actionBar.setTitle(getString(R.string.bookId) + ":" + receipt.getBookId());
        showReceipt(receipt);
        // Posted after the screen is already filled from the local copy carried in the Intent.
        bus.post(new ReceiptDetailRequest(receipt.getBookId()));
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes a posted notification keyed by this tag and the receipt's hashCode; any
            // exception is caught and printed so resuming never crashes.
            nMgr.cancel("direct_tag", receipt.hashCode());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.llStatusRD)
    void onStatusClick() {

    }

    @OnClick(R.id.llSubtotal)
    void onSubTotalClick() {
        // Builds a fresh dialog on every tap and stores it in subTotalDialog, replacing any
        // earlier one.
        AlertDialog.Builder builder = MessageDialogs.getBuilder(this);
        View messageView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        builder.setView(messageView);

        String currencyISO = receipt.getCurrencyISO();
        // Each optional fee row and its divider are shown with an amount only when the receipt
        // marks that fee active; otherwise both are hidden so no empty row or stray separator
        // remains.
        if(receipt.isServiceActive()){
            messageView.findViewById(R.id.llAddServicesFee).setVisibility(View.VISIBLE);
            messageView.findViewById(R.id.vv6).setVisibility(View.VISIBLE);
            TextView tvAddServicesFee = messageView.findViewById(R.id.tvAddServicesFee);
            tvAddServicesFee.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getServiceFee()));
        }else{
            messageView.findViewById(R.id.llAddServicesFee).setVisibility(View.GONE);
            messageView.findViewById(R.id.vv6).setVisibility(View.GONE);
        }

        // msg minimum price
        if(receipt.getIsMinimum() == 1){
            // The minimum-fare note appears only when getIsMinimum is exactly 1; any other value
            // hides it.
            messageView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        }else{
            messageView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }

        TextView tvBasicFare = messageView.findViewById(R.id.tvBasicFare);
        // All amounts go through CurrencyUtil.roundNumber with the receipt's currency code, so the
        // rows share one format.
        tvBasicFare.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getFare()));

        TextView tvSubTotal = messageView.findViewById(R.id.tvSubTotal);
        tvSubTotal.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getSubTotal()));

        // surcharge and other fees


        if(receipt.isHeavyTrafficActive()){
            TextView tvSurcharge = messageView.findViewById(R.id.tvSurchg);
            tvSurcharge.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getHeavyTraffic()));
        }else{
            messageView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            messageView.findViewById(R.id.vv4).setVisibility(View.GONE);
        }

        if(receipt.isOtherFeeActive()){
            TextView tvOthers = messageView.findViewById(R.id.tvOtherFee);
            tvOthers.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getOtherFees()));
        }else{
            messageView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            messageView.findViewById(R.id.vv5).setVisibility(View.GONE);
        }
        if(receipt.isRushHourActive()){
            TextView tvRushHour = messageView.findViewById(R.id.tvRushHour);
            tvRushHour.setText(CurrencyUtil.roundNumber(currencyISO, receipt.getRushHour()));
        }else{
            messageView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            messageView.findViewById(R.id.vv3).setVisibility(View.GONE);
        }

        // create dialog
        builder.setNegativeButton(getString(R.string.close), null);
        // The negative button was given a null listener; the real one is attached on show because
        // AlertDialog.getButton returns the button only once the dialog has been created.
        subTotalDialog = builder.create();
        subTotalDialog.setOnShowListener(this::bindCancelButton);
        // Tapping the services row opens the per-service list in place of the breakdown.
        messageView.findViewById(R.id.llAddServicesFee).setOnClickListener(this::onServicesFeeClick);
        subTotalDialog.show();
    }

    private void bindCancelButton(DialogInterface dialog) {
        // Reads the button from the subTotalDialog field rather than the passed dialog; they are
        // the same object because this listener is registered on subTotalDialog just before show.
        Button cancelButton = subTotalDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(view -> cancelDialog(dialog, view));
    }

    private static void cancelDialog(DialogInterface dialog, View view) {
        dialog.cancel();
    }

    private void onServicesFeeClick(View view) {
        // With no services list or an empty one nothing happens and the breakdown stays open;
        // otherwise the list dialog is shown and the breakdown is only cancelled, so the
        // subTotalDialog object can be shown again.
        if(this.receipt.getServices() != null && this.receipt.getServices().size() > 0){
            showServicesDialog();
            subTotalDialog.cancel();
        }
    }

    /**
     * Builds and shows a dialog listing receipt.getServices() through a ServiceAdapter that
     * formats amounts in the receipt's currency.
     */
    private void showServicesDialog() {
        AlertDialog.Builder builder = MessageDialogs.getBuilder(ReceiptDetailActivity.this);
        View messageView = getLayoutInflater().inflate(R.layout.addl_services_fee_dialog, null, false);
        builder.setView(messageView);
        ListView lvAddFees = messageView.findViewById(R.id.lvAddiFees);

        ServiceAdapter mServiceAdapter = new ServiceAdapter(this);
        mServiceAdapter.setCurrencyISO(receipt.getCurrencyISO());
        mServiceAdapter.addAll(receipt.getServices());
        lvAddFees.setAdapter(mServiceAdapter);

        builder.setNegativeButton(getString(R.string.back), null);
        AlertDialog servicesDialog = builder.create();
        // Same pattern as the breakdown dialog: the back button's listener can be set only after
        // show.
        servicesDialog.setOnShowListener(dialog -> onServicesDialogShow(servicesDialog, dialog));
        servicesDialog.show();
    }

    private void onServicesDialogShow(AlertDialog servicesDialog, DialogInterface dialog) {
        Button cancelButton = servicesDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(view -> onServicesCancelClick(servicesDialog, view));
    }

    private void onServicesCancelClick(AlertDialog servicesDialog, View view) {
        // Closing the list reopens the cancelled breakdown dialog, so the user returns to it and
        // the two are never shown together.
        servicesDialog.cancel();
        subTotalDialog.show();
    }

    /**
     * Fills the main screen once from the given receipt; inactive optional rows are set to GONE
     * and nothing here makes them visible again.
     */
    private void showReceipt(Receipt receipt){
        String currencyISO = receipt.getCurrencyISO();

        TextView tvAddressFromReceiptDetail = findById(R.id.tvAddressFromReceiptDetail);
        tvAddressFromReceiptDetail.setText(receipt.getPickup());
        TextView tvAddressToReceiptDetail = findById(R.id.tvAddressToReceiptDetail);
        tvAddressToReceiptDetail.setText(receipt.getDestination());
        TextView tvDriverID = findById(R.id.tvDriverID);
        tvDriverID.setText(receipt.getNameAndPlatNumber());
        TextView tvStatus= findById(R.id.tvStatus);
        tvStatus.setText(receipt.getPaiByString());
        TextView tvFareRC= findById(R.id.tvFareRC);
        tvFareRC.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getFare()));
        TextView tvPromotion= findById(R.id.tvPromotion);
        tvPromotion.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getPromoAmount()));
        TextView tvTotalRC= findById(R.id.tvTotalRC);
        tvTotalRC.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getTotal()));
        TextView tvSubtotal = findById(R.id.tvSubtotal);
        tvSubtotal.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getSubTotal()));

        if(receipt.isTechFeeActive()){
            TextView tvTechFee = findById(R.id.tvTechFee);
            tvTechFee.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getTechFee()));
        } else {
            findById(R.id.rlTF).setVisibility(View.GONE);
        }

        if(receipt.getIsMinimum() == 1){
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        } else {
            findById(R.id.tvMinimum).setVisibility(View.GONE);
        }

        // The booking-fee row also appears for bookings whose source is Partner or mDispatcher
        // (case-insensitive) even when the fee flag is off, and in every case it shows
        // getPartnerCommission.
        if(receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())){
            TextView tvBookingFee = findById(R.id.tvBookingFee);
            tvBookingFee.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getPartnerCommission()));
        } else {
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        }
        if(receipt.isTaxActive()){
            TextView tvTax = findById(R.id.tvTax);
            tvTax.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getTax()));
        } else {
            findById(R.id.rlTax).setVisibility(View.GONE);
        }
        if(receipt.isTipActive()){
            TextView tvTip = findById(R.id.tvTip);
            tvTip.setText(CurrencyUtil.roundNumber(currencyISO,receipt.getTip()));
        } else {
            findById(R.id.llTip2).setVisibility(View.GONE);
        }

        // paid by cross-zone
        if(!TextUtils.isEmpty(currencyISO) && !currencyISO.equals(receipt.getCurrencyISOCharged())){
            // Reached only when a currency is set and differs from the charged currency; the
            // charged total is then formatted in the charged currency rather than the receipt's.
            String total = CurrencyUtil.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged());
            // The format string receives a colour, the charged currency code, a colour and the
            // amount, in that order, and Html.fromHtml renders its markup.
            String text = String.format(getString(R.string.paid_cross_zone), "#ffffff", receipt.getCurrencyISOCharged(), "#ffffff", total);
            tvPaidDetail.setText(Html.fromHtml(text));
        }else{
            tvPaidDetail.setVisibility(View.GONE);
        }

        // These rows read this.receipt rather than the parameter; they are the same object because
        // onCreate passes the field.
        if(this.receipt.isAirportActive()){
            TextView tvAirPortFee = findViewById(R.id.tvAirPortFee);
            tvAirPortFee.setText(CurrencyUtil.roundNumber(currencyISO, this.receipt.getAirportSurcharge()));
        }else{
            findViewById(R.id.rlAirportFee).setVisibility(View.GONE);
        }

        if(this.receipt.isMeetDriverActive()){
            TextView tvMeetDriverFee = findViewById(R.id.tvMeetDriverFee);
            tvMeetDriverFee.setText(CurrencyUtil.roundNumber(currencyISO, this.receipt.getMeetDriverFee()));
        }else{
            findViewById(R.id.rlMD).setVisibility(View.GONE);
        }

        if(this.receipt.isTollFeeActive()){
            TextView tvTollFee = findViewById(R.id.tvTollFee);
            tvTollFee.setText(CurrencyUtil.roundNumber(currencyISO, this.receipt.getTollFee()));
        }else{
            findViewById(R.id.rlTollF).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_email:
                // Consumes the click so the event goes no further.
                showSendEmailDialog();
                return true;
            case android.R.id.home:
                // With no calling activity, meaning the screen was not started for a result, the
                // main screen is started first so finishing this one does not leave the user
                // without a screen.
                if (getCallingActivity() == null){
                    startActivityClearTop(QUpMainActivity.class);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSendEmailDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = dialogLayout.findViewById(R.id.edtEmailTo);
        SessionManager sessionManager = SessionManager.getInstance(this);
        // Prefills the field with the session email and puts the cursor at its end; an empty or
        // null stored email leaves the field blank.
        String mEmail = sessionManager.getEmail();
        if (!TextUtils.isEmpty(mEmail)) {
            edtEmailTo.setText(mEmail);
            edtEmailTo.setSelection(mEmail.length());
        }

        // sendReceipt runs only for the send button and reads the field's text at that moment.
        MessageDialogs.showMessageConfirm(this, dialogLayout, R.string.cancel, R.string.send, () -> sendReceipt(edtEmailTo));
    }

    private void sendReceipt(EditText edtEmailTo) {
        // The progress indicator stays up until onSendMailResponse closes it.
        MessageDialogs.showProgress(this);
        // Trimmed and stored in the field for use in the success toast.
        email = edtEmailTo.getText().toString().trim();
        if(EmailValidator.validate(email)){
            JSONObject request = JsonRequests.getJSONSendReceipt(email, receipt.getBookId());
            // The reply comes back later as a SendMailEvent on the bus.
            callSocket(new SocketRequest(request, "sendMailApp"));
        }else{
            MessageDialogs.showToast(this, R.string.invalidate_email, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Shared with onCreate, which calls this when no receipt was passed.
        if (getCallingActivity() == null){
            startActivityClearTop(QUpMainActivity.class);
        }
        finish();
    }

    @Subscribe
    public void onSendMailResponse(SendMailEvent event){
        MessageDialogs.closeMessage();
        int returnCode = event.getReturnCode();
        // Only code 200 counts as success; the toast then fills send_receipt_ok with the stored,
        // trimmed address.
        if (returnCode == 200) {
            MessageDialogs.showToast(this, String.format(getString(R.string.send_receipt_ok), email), true);
        } else {
            MessageDialogs.showToast(this, R.string.send_receipt_error, true);
        }
    }
}
