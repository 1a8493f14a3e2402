/*
 * Fills the title, value and radio button fields of a promo selection row holder from its row
 * view, and clears them on unbind. The constructor throws if a view is missing or has another
 * type. A second unbind throws, because target is nulled the first time.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class PromoSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PromoSelectionAdapter.ViewHolder target;

  @UiThread
  public PromoSelectionAdapter$ViewHolder_ViewBinding(PromoSelectionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    // The layout must use a RadioButton for cbDefault, since findRequiredViewAsType checks the
    // type.
    target.cbDefault = Utils.findRequiredViewAsType(source, R.id.cbDefault, "field 'cbDefault'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoSelectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvValue = null;
    target.cbDefault = null;
  }
}
