/*
 * Fills a FlightSelectionAdapter row holder with its time text, flight text and radio button from
 * the row view. It fails if any of the three is missing or has the wrong type, and unbind clears
 * all three.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class FlightSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FlightSelectionAdapter.ViewHolder target;

  @UiThread
  public FlightSelectionAdapter$ViewHolder_ViewBinding(FlightSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvFlight = Utils.findRequiredViewAsType(source, R.id.tvFlight, "field 'tvFlight'", TextView.class);
    target.cbDefault = Utils.findRequiredViewAsType(source, R.id.cbDefault, "field 'cbDefault'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightSelectionAdapter.ViewHolder target = this.target;
    // The target is set to null before the fields are cleared, so a repeat call throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.tvFlight = null;
    target.cbDefault = null;
  }
}
