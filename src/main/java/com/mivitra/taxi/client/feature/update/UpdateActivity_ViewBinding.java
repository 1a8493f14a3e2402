/*
 * Connects UpdateActivity's views to its field and handlers, written by hand in the style of the
 * generated bindings.
 */
package com.mivitra.taxi.client.feature.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View btnUpdateView;

  private View btnLaterView;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // For an activity the source is the window's decor view, so both buttons must already be in
    // the content the activity has set; findRequiredView fails when one is absent.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnUpdate, "method 'onUpdateClick'");
    btnUpdateView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a fast double tap does not open the store twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    // btnLater is held twice: in the activity's field, which onCreate hides or shows, and here, so
    // that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btnLater, "field 'btnLater' and method 'onLaterClick'");
    target.btnLater = view;
    btnLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLater = null;

    // Listeners are removed through the views kept in this binding, because target.btnLater has
    // already been set to null just above.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnLaterView.setOnClickListener(null);
    btnLaterView = null;
  }
}
