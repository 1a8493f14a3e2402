/*
 * Looks up the carousel's radio group by id inside a source view and stores it in the carousel's
 * field, then clears that field on unbind. The one-argument constructor passes the carousel as
 * both target and source, and unbind may run just once per binding.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

/**
 * Binds the radio group of the vehicle carousel; the view itself is the source.
 */
public class VehicleHorizontalScrollView_ViewBinding implements Unbinder {
  private VehicleHorizontalScrollView target;

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target) {
    this(target, target);
  }

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleHorizontalScrollView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
