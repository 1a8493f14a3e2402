/*
 * Binds CorporateDetailActivity's display fields and remove button from a root view, routes remove
 * clicks to onRemoveClick, and clears all of it again in unbind. Each lookup requires the id to
 * exist with the expected view type, and otherwise fails at bind time with the field name. unbind
 * may run only once per instance and throws IllegalStateException after that.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class CorporateDetailActivity_ViewBinding implements Unbinder {
  private CorporateDetailActivity target;

  private View viewBtnRemove;

  @UiThread
  public CorporateDetailActivity_ViewBinding(CorporateDetailActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CorporateDetailActivity_ViewBinding(final CorporateDetailActivity target, View source) {
    this.target = target;

    View view;
    target.llAdvanceInfo = Utils.findRequiredViewAsType(source, R.id.llAdvanceInfo, "field 'llAdvanceInfo'", LinearLayout.class);
    target.tvJobTitle = Utils.findRequiredViewAsType(source, R.id.tvJobTitle, "field 'tvJobTitle'", TextView.class);
    target.tvAssistantEmail = Utils.findRequiredViewAsType(source, R.id.tvAssistantEmail, "field 'tvAssistantEmail'", TextView.class);
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tvDepartment, "field 'tvDepartment'", TextView.class);
    target.tvCorpDivision = Utils.findRequiredViewAsType(source, R.id.tvCorpDivision, "field 'tvCorpDivision'", TextView.class);
    target.tvManaName = Utils.findRequiredViewAsType(source, R.id.tvManaName, "field 'tvManaName'", TextView.class);
    target.tvManaEmail = Utils.findRequiredViewAsType(source, R.id.tvManaEmail, "field 'tvManaEmail'", TextView.class);
    target.tvCost = Utils.findRequiredViewAsType(source, R.id.tvCost, "field 'tvCost'", TextView.class);
    target.tvCorpID = Utils.findRequiredViewAsType(source, R.id.tvCorpID, "field 'tvCorpID'", TextView.class);
    target.tvCorpPO = Utils.findRequiredViewAsType(source, R.id.tvCorpPO, "field 'tvCorpPO'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    // The remove button is both a field and a click target. The view is looked up once, cast to
    // Button for the field, and kept in viewBtnRemove for the listener.
    view = Utils.findRequiredView(source, R.id.btn_remove, "field 'btn_remove' and method 'onRemoveClick'");
    target.btn_remove = Utils.castView(view, R.id.btn_remove, "field 'btn_remove'", Button.class);
    viewBtnRemove = view;
    // Calls onRemoveClick once for taps that arrive before the listener re-enables, so a quick
    // double tap opens only one confirmation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CorporateDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind fail at the check instead of
    // running twice.
    this.target = null;

    target.llAdvanceInfo = null;
    target.tvJobTitle = null;
    target.tvAssistantEmail = null;
    target.tvDepartment = null;
    target.tvCorpDivision = null;
    target.tvManaName = null;
    target.tvManaEmail = null;
    target.tvCost = null;
    target.tvCorpID = null;
    target.tvCorpPO = null;
    target.tvStatus = null;
    target.btn_remove = null;

    // Removing the listener keeps a tap after unbind from reaching onRemoveClick once the fields
    // are cleared.
    viewBtnRemove.setOnClickListener(null);
    viewBtnRemove = null;
  }
}
