/*
 * Binds the promo ListView into PromoFragment and routes debounced clicks on btnAddPromo to
 * onAddPromoClick. unbind nulls the list field and removes the listener through the kept view
 * reference. It throws on a repeated call, because target is cleared the first time.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class PromoFragment_ViewBinding implements Unbinder {
  private PromoFragment target;

  private View viewBtnAddPromo;

  @UiThread
  public PromoFragment_ViewBinding(final PromoFragment target, View source) {
    this.target = target;

    View view;
    // Throws if lvPromo is missing or is not a ListView.
    target.mPromoList = Utils.findRequiredViewAsType(source, R.id.lvPromo, "field 'mPromoList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btnAddPromo, "method 'onAddPromoClick'");
    viewBtnAddPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPromoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPromoList = null;

    viewBtnAddPromo.setOnClickListener(null);
    viewBtnAddPromo = null;
  }
}
