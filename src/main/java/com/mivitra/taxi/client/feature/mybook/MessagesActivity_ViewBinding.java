/*
 * Binds MessagesActivity's views for Butter Knife. It looks up each required view under a root
 * view, casts it into the activity's fields, and wires the text watcher and debounced click to the
 * activity's handlers. unbind undoes all of this in reverse.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private MessagesActivity target;

  /**
   * The bound views are kept here so unbind can detach exactly the listeners added.
   */
  private View edtContentMessageView;
  private TextWatcher edtContentMessageTextWatcher;
  private View btnSendMessageView;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // The single-argument form binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the message names the field and the method that
    // need it.
    view = Utils.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = Utils.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'", EditText.class);
    edtContentMessageView = view;
    // Only onTextChanged forwards to the activity; the before and after callbacks do nothing.
    edtContentMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(edtContentMessageTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", ImageButton.class);
    btnSendMessageView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onSendClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClick();
      }
    });
    // The list needs no listener, so only the field is set.
    target.mListViewMessage = Utils.findRequiredViewAsType(source, R.id.lvMessage, "field 'mListViewMessage'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    // Calling unbind twice throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtContentMessage = null;
    target.btnSendMessage = null;
    target.mListViewMessage = null;

    ((TextView) edtContentMessageView).removeTextChangedListener(edtContentMessageTextWatcher);
    // The watcher is removed first and only then released, so the EditText no longer calls into a
    // cleared activity.
    edtContentMessageTextWatcher = null;
    edtContentMessageView = null;
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
  }
}
