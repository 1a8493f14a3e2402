/*
 * Connects AddNewCardDialog's three view fields to their views in the inflated layout and sends
 * clicks on the add-card row to onAddCardClick. unbind() undoes this and can run only once.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  private AddNewCardDialog target;

  /**
   * Kept separately so unbind can still remove the click listener after the target's field is
   * cleared.
   */
  private View addCardView;

  @UiThread
  public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
    this.target = target;

    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "field 'tvAddNewCard' and method 'onAddCardClick'");
    target.tvAddNewCard = view;
    addCardView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so a double
    // tap opens the editor only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
    target.tvInfoBBL = Utils.findRequiredViewAsType(source, R.id.tvInfoBBL, "field 'tvInfoBBL'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewCardDialog target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvCards = null;
    target.tvAddNewCard = null;
    target.tvInfoBBL = null;

    addCardView.setOnClickListener(null);
    addCardView = null;
  }
}
