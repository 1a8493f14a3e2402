/*
 * Connects the profile screen's views to fields of a ProfileFragment and sends clicks on four of
 * them to its handler methods, then undoes all of it in unbind. The constructor looks up each view
 * by id in source and writes it into the fragment. It also keeps its own reference to each
 * clickable view so unbind can remove the listener later. unbind must follow the constructor
 * exactly once, because target is cleared on the first call and a second call throws.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.xcar.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private ProfileFragment target;

  /**
   * Kept apart from target.tvCompany so the click listener can still be removed after unbind has
   * nulled the fragment's fields.
   */
  private View viewTvCompany;

  private View viewLlProvider;

  /**
   * llAddressHome has no field on the fragment, so this reference is the only handle for removing
   * its listener; the same holds for viewLlAddressFrequent.
   */
  private View viewLlAddressHome;

  private View viewLlAddressFrequent;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mAvatarProfile = Utils.findRequiredViewAsType(source, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    target.mEditTextPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'mEditTextPhone'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'mEditTextEmail'", TextView.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.tvLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.mEditTextTip = Utils.findRequiredViewAsType(source, R.id.tvTipDefault, "field 'mEditTextTip'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    // Bound as a plain View, so no particular widget type is required for this id.
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    target.imvEditHomeAddress = Utils.findRequiredViewAsType(source, R.id.imvEditHomeAddress, "field 'imvEditHomeAddress'", ImageView.class);
    target.tvHomeAddressProfile = Utils.findRequiredViewAsType(source, R.id.tvHomeAddressProfile, "field 'tvHomeAddressProfile'", TextView.class);
    target.imvEditFrequentAddress = Utils.findRequiredViewAsType(source, R.id.imvEditFrequentAddress, "field 'imvEditFrequentAddress'", ImageView.class);
    target.tvFrequentAddressProfile = Utils.findRequiredViewAsType(source, R.id.tvFrequentAddressProfile, "field 'tvFrequentAddressProfile'", TextView.class);
    target.llCorporateInfo = Utils.findRequiredViewAsType(source, R.id.llCorporateInfo, "field 'llCorporateInfo'", LinearLayout.class);
    // The view serves both as a field and as a click target, so it is looked up once as a View,
    // then cast for the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.tvCompany, "field 'tvCompany' and method 'onAddCompanyClick'");
    target.tvCompany = Utils.castView(view, R.id.tvCompany, "field 'tvCompany'", TextView.class);
    viewTvCompany = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's re-enable
    // has run, so a rapid double tap calls onAddCompanyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddCompanyClick();
      }
    });
    target.tvGenderProfile = Utils.findRequiredViewAsType(source, R.id.tvGenderProfile, "field 'tvGenderProfile'", TextView.class);
    target.tvDOBProfile = Utils.findRequiredViewAsType(source, R.id.tvDOBProfile, "field 'tvDOBProfile'", TextView.class);
    target.tvStreetProfile = Utils.findRequiredViewAsType(source, R.id.tvStreetProfile, "field 'tvStreetProfile'", TextView.class);
    target.tvCityProfile = Utils.findRequiredViewAsType(source, R.id.tvCityProfile, "field 'tvCityProfile'", TextView.class);
    target.tvStateProfile = Utils.findRequiredViewAsType(source, R.id.tvStateProfile, "field 'tvStateProfile'", TextView.class);
    target.tvZipCodeProfile = Utils.findRequiredViewAsType(source, R.id.tvZipCodeProfile, "field 'tvZipCodeProfile'", TextView.class);
    target.tvCountryProfile = Utils.findRequiredViewAsType(source, R.id.tvCountryProfile, "field 'tvCountryProfile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llProvider, "field 'llProvider' and method 'onProviderClick'");
    target.llProvider = Utils.castView(view, R.id.llProvider, "field 'llProvider'", LinearLayout.class);
    viewLlProvider = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProviderClick();
      }
    });
    target.tvProvider = Utils.findRequiredViewAsType(source, R.id.tvProvider, "field 'tvProvider'", TextView.class);
    // Only the click is bound here; the fragment gets no field for this view.
    view = Utils.findRequiredView(source, R.id.llAddressHome, "method 'onHomeAddressClick'");
    viewLlAddressHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llAddressFrequent, "method 'onFrequentAddressClick'");
    viewLlAddressFrequent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFrequentAddressClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local because the field is cleared next, while the fragment's fields still have
    // to be reset through it.
    ProfileFragment target = this.target;
    // A second unbind fails here instead of trying to clear fields and listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field means the fragment no longer refers to views of a layout that is
    // being discarded.
    target.mAvatarProfile = null;
    target.mEditTextPhone = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.mEditTextTip = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.imvEditHomeAddress = null;
    target.tvHomeAddressProfile = null;
    target.imvEditFrequentAddress = null;
    target.tvFrequentAddressProfile = null;
    target.llCorporateInfo = null;
    target.tvCompany = null;
    target.tvGenderProfile = null;
    target.tvDOBProfile = null;
    target.tvStreetProfile = null;
    target.tvCityProfile = null;
    target.tvStateProfile = null;
    target.tvZipCodeProfile = null;
    target.tvCountryProfile = null;
    target.llProvider = null;
    target.tvProvider = null;

    // Listeners are removed through the stored views, because the fragment fields were nulled
    // above and two of these views never had a fragment field.
    viewTvCompany.setOnClickListener(null);
    viewTvCompany = null;
    viewLlProvider.setOnClickListener(null);
    viewLlProvider = null;
    viewLlAddressHome.setOnClickListener(null);
    viewLlAddressHome = null;
    viewLlAddressFrequent.setOnClickListener(null);
    viewLlAddressFrequent = null;
  }
}
