/*
 * Binds the search fragment's views from its inflated layout with ButterKnife, wires their
 * listeners, and undoes both on unbind. The constructor looks up each required view, casts it into
 * the matching fragment field, and keeps a private reference to each clickable view so its
 * listener can be removed later. List item clicks forward only the position to onItemClick, while
 * button, text and icon clicks go through DebouncingOnClickListener to their handlers. unbind
 * works once; a second call throws.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class SearchLocationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a repeated unbind is detected.
   */
  private SearchLocationFragment target;

  /**
   * Kept only so unbind can remove the list's item-click listener.
   */
  private View view2131296620;

  /**
   * This and the fields below hold the clickable views so unbind can remove their click listeners.
   */
  private View view2131296353;

  private View view2131296806;

  private View view2131296808;

  private View view2131296522;

  private View view2131296521;

  @UiThread
  public SearchLocationFragment_ViewBinding(final SearchLocationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the layout lacks the id, so every bound id
    // must exist in the layout.
    view = Utils.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
    target.mListViewLocation = Utils.castView(view, R.id.lvLocation, "field 'mListViewLocation'", ListView.class);
    view2131296620 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the parent, row view and row id are dropped.
        target.onItemClick(p2);
      }
    });
    // These two views get no listener, so no reference is kept for unbind.
    target.llHomeAddress = Utils.findRequiredViewAsType(source, R.id.llHomeAddress, "field 'llHomeAddress'", LinearLayout.class);
    target.tvHistory = Utils.findRequiredViewAsType(source, R.id.tvHistory, "field 'tvHistory'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_remove_address, "field 'btnRemoveAddress' and method 'btnRemoveAddress'");
    target.btnRemoveAddress = Utils.castView(view, R.id.btn_remove_address, "field 'btnRemoveAddress'", Button.class);
    view2131296353 = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a quick double tap runs btnRemoveAddress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRemoveAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved' and method 'onAddressFrequentClick'");
    target.tvAddressFrequentSaved = Utils.castView(view, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved'", TextView.class);
    view2131296806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressFrequentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved' and method 'onAddressHomeClick'");
    target.tvAddressHomeSaved = Utils.castView(view, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved'", TextView.class);
    view2131296808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvHomeSaved, "field 'imvHomeSaved' and method 'onEditHomeAddress'");
    target.imvHomeSaved = Utils.castView(view, R.id.imvHomeSaved, "field 'imvHomeSaved'", ImageView.class);
    view2131296522 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditHomeAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvFrequentSaved, "field 'imvFrequentSaved' and method 'onEditFrequentAddress'");
    target.imvFrequentSaved = Utils.castView(view, R.id.imvFrequentSaved, "field 'imvFrequentSaved'", ImageView.class);
    view2131296521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditFrequentAddress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationFragment target = this.target;
    // The first call nulls target, so any later call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the unbound views.
    target.mListViewLocation = null;
    target.llHomeAddress = null;
    target.tvHistory = null;
    target.btnRemoveAddress = null;
    target.tvAddressFrequentSaved = null;
    target.tvAddressHomeSaved = null;
    target.imvHomeSaved = null;
    target.imvFrequentSaved = null;

    ((AdapterView<?>) view2131296620).setOnItemClickListener(null);
    view2131296620 = null;
    // Each clickable view loses its listener before its reference is dropped, so it can no longer
    // call into the fragment.
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131296808.setOnClickListener(null);
    view2131296808 = null;
    view2131296522.setOnClickListener(null);
    view2131296522 = null;
    view2131296521.setOnClickListener(null);
    view2131296521 = null;
  }
}
