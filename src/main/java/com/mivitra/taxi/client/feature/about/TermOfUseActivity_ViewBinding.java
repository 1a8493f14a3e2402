/*
 * Sets TermOfUseActivity's webView from its layout and clears it again on unbind.
 */
package com.mivitra.taxi.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class TermOfUseActivity_ViewBinding implements Unbinder {
  private TermOfUseActivity target;

  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target) {
    // Uses the window's decor view as the search root, so the lookup covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target, View source) {
    this.target = target;

    // Throws if the layout has no wvTermOfUse WebView, naming the field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.wvTermOfUse, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TermOfUseActivity target = this.target;
    // Calling unbind twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
