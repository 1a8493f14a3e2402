/*
 * Binds CardFragment's list and add-button fields from its root view and routes add-button clicks
 * to onAddCardClick. unbind clears the fields and the listener, and it may run only once.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class CardFragment_ViewBinding implements Unbinder {

  private CardFragment target;

  private View addCardView;

  @UiThread
  public CardFragment_ViewBinding(final CardFragment target, View source) {
    this.target = target;

    target.mListViewCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'mListViewCard'", ListView.class);
    View view;
    // One lookup serves both the field and the click method; castView then checks that the view is
    // a Button.
    view = Utils.findRequiredView(source, R.id.btn_add_personal_card, "field 'btnAddPersonalCard' and method 'onAddCardClick'");
    target.btnAddPersonalCard = Utils.castView(view, R.id.btn_add_personal_card, "field 'btnAddPersonalCard'", Button.class);
    // Kept so unbind can remove the listener that refers to the fragment.
    addCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardFragment target = this.target;
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewCard = null;
    target.btnAddPersonalCard = null;

    addCardView.setOnClickListener(null);
    addCardView = null;
  }
}
