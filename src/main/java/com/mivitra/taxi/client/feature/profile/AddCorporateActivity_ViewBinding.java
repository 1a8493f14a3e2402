/*
 * Connects AddCorporateActivity's annotated fields to views under a given root, routes the Next
 * button's clicks to onNextClick, and undoes all of this in unbind. The constructor looks up every
 * view by id, and a missing id or wrong view type fails at once with an error naming the field.
 * unbind works once per instance, and a second call throws IllegalStateException.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class AddCorporateActivity_ViewBinding implements Unbinder {
  private AddCorporateActivity target;

  private View viewBtnNext;

  @UiThread
  public AddCorporateActivity_ViewBinding(AddCorporateActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCorporateActivity_ViewBinding(final AddCorporateActivity target, View source) {
    this.target = target;

    View view;
    target.llCorporateInfo = Utils.findRequiredView(source, R.id.llCorporateInfo, "field 'llCorporateInfo'");
    target.llAddPhone = Utils.findRequiredView(source, R.id.llAddPhone, "field 'llAddPhone'");
    target.edtCompanyId = Utils.findRequiredViewAsType(source, R.id.edtCompanyId, "field 'edtCompanyId'", EditText.class);
    target.llAdvanceInfo = Utils.findRequiredViewAsType(source, R.id.llAdvanceInfo, "field 'llAdvanceInfo'", LinearLayout.class);
    target.edtJobTitle = Utils.findRequiredViewAsType(source, R.id.edtJobTitle, "field 'edtJobTitle'", EditText.class);
    target.edtDepartment = Utils.findRequiredViewAsType(source, R.id.edtDepartment, "field 'edtDepartment'", EditText.class);
    target.edtDivision = Utils.findRequiredViewAsType(source, R.id.edtDivision, "field 'edtDivision'", EditText.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    target.edtAssistantEmail = Utils.findRequiredViewAsType(source, R.id.edtAssistantEmail, "field 'edtAssistantEmail'", EditText.class);
    target.edtCost = Utils.findRequiredViewAsType(source, R.id.edtCost, "field 'edtCost'", EditText.class);
    target.edtCorpID = Utils.findRequiredViewAsType(source, R.id.edtCorpID, "field 'edtCorpID'", EditText.class);
    target.edtCorpPO = Utils.findRequiredViewAsType(source, R.id.edtCorpPO, "field 'edtCorpPO'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    // Kept so that unbind can detach the listener from this exact view.
    viewBtnNext = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after handling
    // one, so a quick double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCorporateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail at the check above.
    this.target = null;

    target.llCorporateInfo = null;
    target.llAddPhone = null;
    target.edtCompanyId = null;
    target.llAdvanceInfo = null;
    target.edtJobTitle = null;
    target.edtDepartment = null;
    target.edtDivision = null;
    target.edtName = null;
    target.edtEmail = null;
    target.edtAssistantEmail = null;
    target.edtCost = null;
    target.edtCorpID = null;
    target.edtCorpPO = null;

    // Detaching the listener stops a later tap from calling into the activity after its fields are
    // cleared.
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
