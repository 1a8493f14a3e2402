/*
 * Connects SignInActivity's views to its fields and handlers. Two country views share
 * onClickCountry, the phone field forwards editor actions, and the verify-code field forwards each
 * text change. The terms, privacy, send and checkbox-row views forward clicks. Every view with a
 * listener is kept in a field, as is the text watcher, so unbind can detach each listener and
 * clear the activity's references in one pass.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  private View view2131296832;

  private View view2131296831;

  private View view2131296659;

  private View view2131296465;

  private TextWatcher view2131296465TextWatcher;

  private View view2131296950;

  private View view2131296916;

  private View view2131296355;

  private View view2131296560;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Uses the activity window's decor view as the search root, so it must run after the content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
    view2131296832 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession after one is
    // accepted, so a double tap calls onClickCountry once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    // Tapping the code as well as the flag runs the same onClickCountry handler.
    view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    view2131296831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
    view2131296659 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on; the boolean result tells the editor whether the action
        // was consumed, and false lets default handling run.
        return target.onEditorActionPhone(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
    view2131296465 = view;
    // Kept in a field because removeTextChangedListener needs the same instance. Only
    // onTextChanged forwards, passing the full current text once per edit.
    view2131296465TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangeVerifyCode(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296465TextWatcher);
    // Bound only as fields; these views get no listener here, so unbind just nulls them.
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cb_tou, "field 'cbTerm'", CheckBox.class);
    // The terms and privacy views are looked up for their click handlers only and are not stored
    // on the activity.
    view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    view2131296950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    view2131296916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClickSend'");
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    // The whole row around the checkbox is clickable through onCheckBoxClick, separately from
    // cbTerm itself.
    view = Utils.findRequiredView(source, R.id.llCheckbox, "method 'onCheckBoxClick'");
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    // Clearing target before anything else makes a second unbind fail fast instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.cbTerm = null;

    view2131296832.setOnClickListener(null);
    view2131296832 = null;
    view2131296831.setOnClickListener(null);
    view2131296831 = null;
    ((TextView) view2131296659).setOnEditorActionListener(null);
    view2131296659 = null;
    ((TextView) view2131296465).removeTextChangedListener(view2131296465TextWatcher);
    view2131296465TextWatcher = null;
    view2131296465 = null;
    view2131296950.setOnClickListener(null);
    view2131296950 = null;
    view2131296916.setOnClickListener(null);
    view2131296916 = null;
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
  }
}
