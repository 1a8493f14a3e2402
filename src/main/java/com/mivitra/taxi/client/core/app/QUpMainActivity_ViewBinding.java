/*
 * Binds the drawer views of QUpMainActivity to its fields and routes drawer row clicks to its
 * OnItemClick method; unbind reverses both. Each view is required, so a missing id fails at
 * lookup, and the constructor must therefore run after the activity's layout is set.
 */
package com.mivitra.taxi.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class QUpMainActivity_ViewBinding implements Unbinder {
  private QUpMainActivity target;

  private View leftDrawerView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // Uses the window's decor view as the root for finding views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'OnItemClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    // Kept so that unbind can detach the click listener after the target fields are cleared.
    leftDrawerView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.OnItemClick(position);
      }
    });
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerList = null;
    target.mDrawerLayout = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) leftDrawerView).setOnItemClickListener(null);
    leftDrawerView = null;
  }
}
