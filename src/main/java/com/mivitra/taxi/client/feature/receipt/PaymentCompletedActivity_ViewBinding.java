/*
 * Connects PaymentCompletedActivity to its layout: the constructor looks up each view field by id,
 * casts it to the field's type and assigns it, then attaches debounced click listeners that call
 * onDoneClick, onShowClick and onCloseClick. The three clickable views are kept in fields so
 * unbind can detach their listeners. unbind clears every view field and listener and may run only
 * once, since the cleared target is what marks the binding as finished.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value means the bindings are gone and a second unbind call fails.
   */
  private PaymentCompletedActivity target;

  /**
   * Held only so unbind can remove this view's listener.
   */
  private View btnNoThanksPaymentView;
  private View imvShowDetailView;
  private View btnCloseView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is missing from the layout or
    // the view is not of the expected type.
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalPaid, "field 'tvTotal'", TextView.class);
    target.tvFareDetail = Utils.findRequiredViewAsType(source, R.id.tvFareDetail, "field 'tvFareDetail'", TextView.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.tvPaidDetailCompleted = Utils.findRequiredViewAsType(source, R.id.tvPaidDetailCompleted, "field 'tvPaidDetailCompleted'", TextView.class);
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    target.llPaidDetail = Utils.findRequiredViewAsType(source, R.id.llPaidDetail, "field 'llPaidDetail'", LinearLayout.class);
    target.tvSubtotalAmount = Utils.findRequiredViewAsType(source, R.id.tvSubtotalAmount, "field 'tvSubtotalAmount'", TextView.class);
    target.tvTechFeeAmount = Utils.findRequiredViewAsType(source, R.id.tvTechFeeAmount, "field 'tvTechFeeAmount'", TextView.class);
    target.tvTaxAmount = Utils.findRequiredViewAsType(source, R.id.tvTaxAmount, "field 'tvTaxAmount'", TextView.class);
    target.tvTipAmount = Utils.findRequiredViewAsType(source, R.id.tvTipAmount, "field 'tvTipAmount'", TextView.class);
    target.tvPromoAmount = Utils.findRequiredViewAsType(source, R.id.tvPromoAmount, "field 'tvPromoAmount'", TextView.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotalAmount'", TextView.class);
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    target.rtVehicle = Utils.findRequiredViewAsType(source, R.id.rtVehicle, "field 'rtVehicle'", RatingBar.class);
    target.rtDriver = Utils.findRequiredViewAsType(source, R.id.rtDriver, "field 'rtDriver'", RatingBar.class);
    target.llRateVehicle = Utils.findRequiredViewAsType(source, R.id.llRateVehicle, "field 'llRateVehicle'", LinearLayout.class);
    target.tvPreauthDetail = Utils.findRequiredViewAsType(source, R.id.tvPreauthDetail, "field 'tvPreauthDetail'", TextView.class);
    target.tvAirportFeeAmount = Utils.findRequiredViewAsType(source, R.id.tvAirportFeeAmount, "field 'tvAirportFeeAmount'", TextView.class);
    target.tvMeetDriverFeeAmount = Utils.findRequiredViewAsType(source, R.id.tvMeetDriverFeeAmount, "field 'tvMeetDriverFeeAmount'", TextView.class);
    target.tvTollFeeAmount = Utils.findRequiredViewAsType(source, R.id.tvTollFeeAmount, "field 'tvTollFeeAmount'", TextView.class);
    // Click targets are looked up without a cast; the description names the handler method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.btnNoThanksPayment, "method 'onDoneClick'");
    btnNoThanksPaymentView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap on the done button does not
    // call onDoneClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvShowDetail, "method 'onShowClick'");
    imvShowDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the null check and the clearing
    // use the same instance.
    PaymentCompletedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every view field to null releases the views held by the activity once the bindings
    // are dropped.
    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.tvFareDetail = null;
    target.edtComment = null;
    target.mRadioGroup = null;
    target.tvPaidDetailCompleted = null;
    target.llRateDriver = null;
    target.llPaidDetail = null;
    target.tvSubtotalAmount = null;
    target.tvTechFeeAmount = null;
    target.tvTaxAmount = null;
    target.tvTipAmount = null;
    target.tvPromoAmount = null;
    target.tvTotalAmount = null;
    target.tvBookingFee = null;
    target.rtVehicle = null;
    target.rtDriver = null;
    target.llRateVehicle = null;
    target.tvPreauthDetail = null;
    target.tvAirportFeeAmount = null;
    target.tvMeetDriverFeeAmount = null;
    target.tvTollFeeAmount = null;

    // Removing the listeners drops the anonymous listeners that reference the target, then the
    // view references themselves are released.
    btnNoThanksPaymentView.setOnClickListener(null);
    btnNoThanksPaymentView = null;
    imvShowDetailView.setOnClickListener(null);
    imvShowDetailView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
