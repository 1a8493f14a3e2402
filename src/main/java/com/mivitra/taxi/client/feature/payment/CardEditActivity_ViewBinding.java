/*
 * Wires a CardEditActivity's layout views into its fields and its scan-card button into
 * onScanCardClick, then undoes both in unbind. The constructor looks up each view by id under one
 * root view and stores it directly in the activity's field. A lookup fails at once if a required
 * view is absent or of the wrong class. The scan button is also held here, so unbind can detach
 * its listener after nulling the activity's fields. unbind may run only once.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;
import com.mivitra.xcar.R;

public class CardEditActivity_ViewBinding implements Unbinder {

  /**
   * Set by the constructor and cleared by unbind; a null here marks the binding as already
   * released.
   */
  private CardEditActivity target;

  /**
   * Held only so unbind can detach the click listener, since the activity keeps no field for this
   * button.
   */
  private View scanCardView;

  @UiThread
  public CardEditActivity_ViewBinding(CardEditActivity target) {
    // Uses the window's decor view as the search root, so every id below is looked up across the
    // whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardEditActivity_ViewBinding(final CardEditActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the named class; the quoted
    // text names the field in that error.
    target.mHolderEt = Utils.findRequiredViewAsType(source, R.id.edtCardHolder, "field 'mHolderEt'", CardHolderEditText.class);
    target.mCardEt = Utils.findRequiredViewAsType(source, R.id.edtCardNumber, "field 'mCardEt'", CardEditText.class);
    target.mMonthYearEt = Utils.findRequiredViewAsType(source, R.id.edtExpDate, "field 'mMonthYearEt'", MonthYearEditText.class);
    target.mCvvEt = Utils.findRequiredViewAsType(source, R.id.edtCVV, "field 'mCvvEt'", CvvEditText.class);
    target.mZipEt = Utils.findRequiredViewAsType(source, R.id.edtPostalCode, "field 'mZipEt'", EditText.class);
    // Bound as a plain View, so this field needs no particular widget class.
    target.mContainZipCode = Utils.findRequiredView(source, R.id.containZipCode, "field 'mContainZipCode'");
    target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.edtAddress, "field 'mAddressEt'", EditText.class);
    target.mCityEt = Utils.findRequiredViewAsType(source, R.id.editCity, "field 'mCityEt'", EditText.class);
    target.mStateEt = Utils.findRequiredViewAsType(source, R.id.editState, "field 'mStateEt'", EditText.class);
    target.mCountrySpin = Utils.findRequiredViewAsType(source, R.id.spnCountry, "field 'mCountrySpin'", AutoCompleteTextView.class);
    target.spnCreditType = Utils.findRequiredViewAsType(source, R.id.spnCreditType, "field 'spnCreditType'", Spinner.class);
    target.llForUnion = Utils.findRequiredViewAsType(source, R.id.llForUnion, "field 'llForUnion'", LinearLayout.class);
    target.edtCreditCode = Utils.findRequiredViewAsType(source, R.id.edtCreditCode, "field 'edtCreditCode'", EditText.class);
    target.llCardInfo = Utils.findRequiredViewAsType(source, R.id.llCardInfo, "field 'llCardInfo'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
    scanCardView = view;
    // The debouncing listener drops clicks that come too soon after one already handled, so a fast
    // double tap calls onScanCardClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardEditActivity target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolderEt = null;
    target.mCardEt = null;
    target.mMonthYearEt = null;
    target.mCvvEt = null;
    target.mZipEt = null;
    target.mContainZipCode = null;
    target.mAddressEt = null;
    target.mCityEt = null;
    target.mStateEt = null;
    target.mCountrySpin = null;
    target.spnCreditType = null;
    target.llForUnion = null;
    target.edtCreditCode = null;
    target.llCardInfo = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the button
    // no longer keeps it reachable.
    scanCardView.setOnClickListener(null);
    scanCardView = null;
  }
}
