/*
 * Finds MyBookFragment's three views in the inflated layout by id and assigns them to its fields.
 * unbind nulls those fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class MyBookFragment_ViewBinding implements Unbinder {
  private MyBookFragment target;

  @UiThread
  public MyBookFragment_ViewBinding(MyBookFragment target, View source) {
    this.target = target;

    // Butter Knife throws if the id is missing or the view has another type; the quoted text names
    // the field in that message.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBook, "field 'mListViewBook'", ListView.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the target is released even though the views are still being
    // nulled.
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewBook = null;
    target.tvEmpty = null;
  }
}
