/*
 * Connects the profile edit screen's layout to its activity. The constructor looks up each view by
 * id under a root view and stores it in a field of the target. It also attaches debounced click
 * listeners that forward to the activity's handler methods, so it must run after the layout is
 * set. unbind reverses all of this once: it nulls the target's view fields and removes every
 * listener it attached. A second unbind call throws.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.xcar.R;

public class ProfileEditActivity_ViewBinding implements Unbinder {
  private ProfileEditActivity target;

  /**
   * Views that received click listeners are kept here so unbind can detach those listeners later;
   * the target stores some of them too, but not the save button or the two row layouts.
   */
  private View avatarView;
  private View dobView;
  private View countryView;
  private View genderView;
  private View saveView;
  private View llCountryView;
  private View llBirthdayView;

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found; setContentView must already have been called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting this description, if the id is absent from the layout, so a
    // layout edit that drops an id fails at bind time rather than as a later null dereference.
    view = Utils.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    // castView throws if the found view is not a RoundedImageView, so the field type and the
    // layout must agree.
    target.mAvatarProfile = Utils.castView(view, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    avatarView = view;
    // The debouncing listener drops a click that arrives while a previous one is still pending, so
    // a quick double tap runs onAvatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.tvLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.mEditTextTip = Utils.findRequiredViewAsType(source, R.id.tvTipDefault, "field 'mEditTextTip'", EditText.class);
    // Stored as a plain View with no cast, so any view type may carry this id.
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    view = Utils.findRequiredView(source, R.id.tvDOBProfileEdit, "field 'mEditTextDOB' and method 'onCalendarClick'");
    target.mEditTextDOB = Utils.castView(view, R.id.tvDOBProfileEdit, "field 'mEditTextDOB'", TextView.class);
    dobView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarClick();
      }
    });
    target.mEditTextStreet = Utils.findRequiredViewAsType(source, R.id.tvStreetProfile, "field 'mEditTextStreet'", EditText.class);
    target.mEditTextCity = Utils.findRequiredViewAsType(source, R.id.tvCityProfile, "field 'mEditTextCity'", EditText.class);
    target.mEditTextState = Utils.findRequiredViewAsType(source, R.id.tvStateProfile, "field 'mEditTextState'", EditText.class);
    target.mEditTextZipCode = Utils.findRequiredViewAsType(source, R.id.tvZipcodeProfile, "field 'mEditTextZipCode'", EditText.class);
    // Both this field and the llCountry row bound below call onCountryClick, so that handler runs
    // for taps on either view.
    view = Utils.findRequiredView(source, R.id.tvCountryProfile, "field 'mEditTextCountry' and method 'onCountryClick'");
    target.mEditTextCountry = Utils.castView(view, R.id.tvCountryProfile, "field 'mEditTextCountry'", TextView.class);
    countryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryClick();
      }
    });
    target.scProfile = Utils.findRequiredViewAsType(source, R.id.scProfile, "field 'scProfile'", ScrollView.class);
    target.llCountryList = Utils.findRequiredViewAsType(source, R.id.llCountryList, "field 'llCountryList'", LinearLayout.class);
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvGenderProfile, "field 'tvGenderProfile' and method 'onGenderClick'");
    target.tvGenderProfile = Utils.castView(view, R.id.tvGenderProfile, "field 'tvGenderProfile'", TextView.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGenderClick();
      }
    });
    target.tvTitleEmail = Utils.findRequiredViewAsType(source, R.id.tvTitleEmail, "field 'tvTitleEmail'", TextView.class);
    target.tvTitleGender = Utils.findRequiredViewAsType(source, R.id.tvTitleGender, "field 'tvTitleGender'", TextView.class);
    // The save button gets a listener only; no target field holds it, and saveView is its sole
    // reference here.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSaveProfile'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.llCountry, "method 'onCountryClick'");
    llCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryClick();
      }
    });
    // The llBirthday row shares onCalendarClick with the date of birth field bound above.
    view = Utils.findRequiredView(source, R.id.llBirthday, "method 'onCalendarClick'");
    llBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is nulled before cleanup, so a repeated unbind
    // call fails the check below instead of running twice.
    ProfileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity must not use these view fields; each is null until a new
    // binding is made.
    target.mAvatarProfile = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mEditTextTip = null;
    target.mProgressAvatar = null;
    target.mEditTextDOB = null;
    target.mEditTextStreet = null;
    target.mEditTextCity = null;
    target.mEditTextState = null;
    target.mEditTextZipCode = null;
    target.mEditTextCountry = null;
    target.scProfile = null;
    target.llCountryList = null;
    target.listCountryView = null;
    target.tvGenderProfile = null;
    target.tvTitleEmail = null;
    target.tvTitleGender = null;

    // Each anonymous listener captures the target, so removing them keeps the views from holding
    // the activity after unbind.
    avatarView.setOnClickListener(null);
    avatarView = null;
    dobView.setOnClickListener(null);
    dobView = null;
    countryView.setOnClickListener(null);
    countryView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    llCountryView.setOnClickListener(null);
    llCountryView = null;
    llBirthdayView.setOnClickListener(null);
    llBirthdayView = null;
  }
}
