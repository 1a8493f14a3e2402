/*
 * Fills the four text fields of a promo list row holder from a row view and clears them again on
 * unbind. A missing or wrongly typed view makes the constructor throw. A second unbind throws,
 * because target is nulled on the first.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class PromoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PromoAdapter.ViewHolder target;

  @UiThread
  public PromoAdapter$ViewHolder_ViewBinding(PromoAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'tvNote'", TextView.class);
    target.tvValidFrom = Utils.findRequiredViewAsType(source, R.id.tvValidFrom, "field 'tvValidFrom'", TextView.class);
    target.tvValidTo = Utils.findRequiredViewAsType(source, R.id.tvValidTo, "field 'tvValidTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoAdapter.ViewHolder target = this.target;
    // The target field doubles as the bound or unbound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvNote = null;
    target.tvValidFrom = null;
    target.tvValidTo = null;
  }
}
