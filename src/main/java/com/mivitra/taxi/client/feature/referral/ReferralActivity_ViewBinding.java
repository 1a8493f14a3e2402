/*
 * Connects ReferralActivity's views to its fields and handlers. The constructor looks up each
 * required view under the source view and assigns edtCode, tvSubmit, tvSkip and tvDescription. It
 * then attaches a text watcher and click listeners that call back into the activity. Each view
 * that gets a listener is kept in a field so unbind can detach it and clear the activity's fields.
 * unbind may run only once.
 */
package com.mivitra.taxi.client.feature.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class ReferralActivity_ViewBinding implements Unbinder {
  private ReferralActivity target;

  private View view2131296436;

  private TextWatcher view2131296436TextWatcher;

  private View view2131296939;

  private View view2131296931;

  private View view2131296525;

  @UiThread
  public ReferralActivity_ViewBinding(ReferralActivity target) {
    // By default lookups start from the window's decor view, so any view in the activity's layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralActivity_ViewBinding(final ReferralActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edtCode, "field 'edtCode' and method 'onCodeChange'");
    target.edtCode = Utils.castView(view, R.id.edtCode, "field 'edtCode'", EditText.class);
    view2131296436 = view;
    // Only onTextChanged forwards to the activity, so onCodeChange runs on every edit, including
    // setText from a scan result.
    view2131296436TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onCodeChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296436TextWatcher);
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onSubmitClick'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    view2131296939 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap sends one referral
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSkip, "field 'tvSkip' and method 'onSkipClick'");
    target.tvSkip = Utils.castView(view, R.id.tvSkip, "field 'tvSkip'", TextView.class);
    view2131296931 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
    // tvDescription has no handler, so no view reference is kept for it.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imvScan, "method 'onScanQRCode'");
    view2131296525 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanQRCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first. The kept view references still let the listeners be
    // removed afterwards without going through the activity.
    target.edtCode = null;
    target.tvSubmit = null;
    target.tvSkip = null;
    target.tvDescription = null;

    ((TextView) view2131296436).removeTextChangedListener(view2131296436TextWatcher);
    view2131296436TextWatcher = null;
    view2131296436 = null;
    view2131296939.setOnClickListener(null);
    view2131296939 = null;
    view2131296931.setOnClickListener(null);
    view2131296931 = null;
    view2131296525.setOnClickListener(null);
    view2131296525 = null;
  }
}
