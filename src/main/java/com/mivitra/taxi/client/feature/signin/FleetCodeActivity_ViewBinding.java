/*
 * Connects FleetCodeActivity's views and click handlers. The constructor looks up the views,
 * assigns them to the activity's fields and attaches debounced listeners. It keeps the clicked
 * views so unbind can detach them and drop every reference.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View view2131296927;

  private View view2131296326;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // With no source given, views are searched from the activity window's decor view, so the
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    // Fails with an exception naming this description if the view is absent from the layout.
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    view2131296927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFleetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    view2131296326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // A second unbind is an error; clearing target first makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvSelectFleet = null;

    view2131296927.setOnClickListener(null);
    view2131296927 = null;
    view2131296326.setOnClickListener(null);
    view2131296326 = null;
  }
}
