/*
 * Connects SearchLocationActivity's view fields and callbacks to the views of a layout, and later
 * undoes that. The constructor looks up the pager, tab strip, search box and clear icon. It
 * forwards every text change in the search box to onSearchChange and each click on the clear icon
 * to onClearSearch. unbind nulls the fields and removes both listeners, and it may run only once.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private SearchLocationActivity target;

  //搜索框内容改变
  private View view2131296462;
  /**
   * Kept so that unbind removes this exact watcher from the search box.
   */
  private TextWatcher view2131296462TextWatcher;

  //清除搜索框内容
  private View view2131296720;

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.edtSearch, "field 'edtSearch' and method 'onSearchChange'");
    target.edtSearch = Utils.castView(view, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    view2131296462 = view;
    view2131296462TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Only onTextChanged forwards; the text is passed on unchanged.
        target.onSearchChange(text);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296462TextWatcher);
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'mIClearSearch' and method 'onClearSearch'");
    target.mIClearSearch = Utils.castView(view, R.id.search_clear, "field 'mIClearSearch'", ImageView.class);
    view2131296720 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onClearSearch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClearSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the check above fails on any later call.
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
    target.edtSearch = null;
    target.mIClearSearch = null;

    ((TextView) view2131296462).removeTextChangedListener(view2131296462TextWatcher);
    view2131296462TextWatcher = null;
    view2131296462 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
  }
}
