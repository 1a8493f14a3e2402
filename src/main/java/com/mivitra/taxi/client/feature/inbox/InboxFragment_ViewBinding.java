/*
 * Connects InboxFragment's views to its fields and the search field's text changes to
 * onSearchChange, written by hand in the style of the generated bindings.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

/**
 * Lets InboxFragment drop its view references through unbind. Until then the fragment's fields
 * point at the inflated views, and typing in the search box calls onSearchChange.
 */
public class InboxFragment_ViewBinding implements Unbinder {
  private InboxFragment target;

  /**
   * Kept with the watcher so that unbind removes the very watcher instance it added, from the same
   * view.
   */
  private View edtSearchInboxView;

  private TextWatcher edtSearchInboxTextWatcher;

  @UiThread
  public InboxFragment_ViewBinding(final InboxFragment target, View source) {
    this.target = target;

    View view;
    target.llInboxList = Utils.findRequiredView(source, R.id.llInboxList, "field 'llInboxList'");
    // The description names the field and the method that need this view. Butter Knife puts it in
    // the exception it throws when the layout has no such id.
    view = Utils.findRequiredView(source, R.id.edtSearchInbox, "field 'edtSearchInbox' and method 'onSearchChange'");
    target.edtSearchInbox = Utils.castView(view, R.id.edtSearchInbox, "field 'edtSearchInbox'", EditText.class);
    edtSearchInboxView = view;
    // Only onTextChanged forwards anything: each edit passes the whole current text to
    // onSearchChange, and the before and after callbacks stay empty.
    edtSearchInboxTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(edtSearchInboxTextWatcher);
    target.tvNoInbox = Utils.findRequiredViewAsType(source, R.id.tvNoInbox, "field 'tvNoInbox'", TextView.class);
    target.lvInbox = Utils.findRequiredViewAsType(source, R.id.lvInbox, "field 'lvInbox'", ListView.class);
    target.wvInbox = Utils.findRequiredViewAsType(source, R.id.wvInbox, "field 'wvInbox'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InboxFragment target = this.target;
    // A null target marks the bindings as cleared, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its view is gone.
    target.llInboxList = null;
    target.edtSearchInbox = null;
    target.tvNoInbox = null;
    target.lvInbox = null;
    target.wvInbox = null;

    ((TextView) edtSearchInboxView).removeTextChangedListener(edtSearchInboxTextWatcher);
    // The watcher is removed before both references are dropped, so the search box no longer calls
    // into the fragment.
    edtSearchInboxTextWatcher = null;
    edtSearchInboxView = null;
  }
}
