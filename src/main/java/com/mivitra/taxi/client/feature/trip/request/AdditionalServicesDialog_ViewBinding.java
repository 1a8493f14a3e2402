/*
 * Finds the service list view for AdditionalServicesDialog and assigns it to lvServices. unbind()
 * clears that field and may run only once.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class AdditionalServicesDialog_ViewBinding implements Unbinder {
  private AdditionalServicesDialog target;

  @UiThread
  public AdditionalServicesDialog_ViewBinding(AdditionalServicesDialog target, View source) {
    this.target = target;

    // Throws if the layout has no lvServices view or if that view is not a ListView.
    target.lvServices = Utils.findRequiredViewAsType(source, R.id.lvServices, "field 'lvServices'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdditionalServicesDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvServices = null;
  }
}
