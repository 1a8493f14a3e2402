/*
 * Connects IntroActivity's annotated view fields and click handlers to its layout, and undoes this
 * on unbind. The constructor looks up each view by id under source and fails with an exception
 * naming the field or method when a view is missing or of the wrong type. It routes clicks on
 * next, back and skip to onNextClick, onBackClick and onSkipClick. unbind nulls the four fields
 * and detaches the three listeners, and a second call throws.
 */
package com.mivitra.taxi.client.feature.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  private View view2131296331;

  private View view2131296320;

  private View view2131296345;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pagerIntro, "field 'mViewPager'", ViewPager.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'main'", RelativeLayout.class);
    target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", TabHost.class);
    target.imvBackground = Utils.findRequiredViewAsType(source, R.id.imvBackground, "field 'imvBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnNextIntro, "method 'onNextClick'");
    view2131296331 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so one tap runs onNextClick once;
    // this matters because each call moves the pager a page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBackIntro, "method 'onBackClick'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSkipIntro, "method 'onSkipClick'");
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // Clearing target on the first call makes a repeated unbind fail here rather than on the
    // already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.main = null;
    target.mTabHost = null;
    target.imvBackground = null;

    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;
  }
}
