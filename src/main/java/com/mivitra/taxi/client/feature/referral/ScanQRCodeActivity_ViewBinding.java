/*
 * Binds ScanQRCodeActivity's scanner view and flash label to its fields, and routes clicks on
 * tvFlash, tvSelect and btnCancel to onFlashClick, selectQRCodePhoto and onCancelClick. Each
 * clicked view is kept in a field so unbind can remove its listener after clearing the activity's
 * fields.
 */
package com.mivitra.taxi.client.feature.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQRCodeActivity_ViewBinding implements Unbinder {
  private ScanQRCodeActivity target;

  private View view2131296926;

  private View view2131296860;

  private View view2131296323;

  @UiThread
  public ScanQRCodeActivity_ViewBinding(ScanQRCodeActivity target) {
    // Lookups start from the window's decor view when no source view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanQRCodeActivity_ViewBinding(final ScanQRCodeActivity target, View source) {
    this.target = target;

    View view;
    // The scanner view only needs its field set; it gets no click handler and no kept reference.
    target.qrCodeScanner = Utils.findRequiredViewAsType(source, R.id.qrCodeScanner, "field 'qrCodeScanner'", ZXingScannerView.class);
    view = Utils.findRequiredView(source, R.id.tvFlash, "field 'tvFlash' and method 'onFlashClick'");
    target.tvFlash = Utils.castView(view, R.id.tvFlash, "field 'tvFlash'", TextView.class);
    view2131296860 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelect, "method 'selectQRCodePhoto'");
    view2131296926 = view;
    // tvSelect and btnCancel are bound only for clicks, with no field on the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectQRCodePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131296323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled on the first call, so a second unbind throws an IllegalStateException.
    ScanQRCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCodeScanner = null;
    target.tvFlash = null;

    view2131296860.setOnClickListener(null);
    view2131296860 = null;
    view2131296926.setOnClickListener(null);
    view2131296926 = null;
    view2131296323.setOnClickListener(null);
    view2131296323 = null;
  }
}
