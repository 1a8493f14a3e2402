/*
 * Binds the views of a trip-booking layout to fields of NewBookFragment and routes taps on some of
 * them to the fragment's handler methods. The constructor looks up each view under the given root
 * by resource id, assigns it straight into the fragment's fields, and keeps every view that gets a
 * click listener in a private field of its own. Each listener is a Butterknife
 * DebouncingOnClickListener, which drops extra clicks that arrive in quick succession, and each
 * one calls exactly one fragment method. unbind reverses the work by nulling the fragment's
 * fields, detaching every listener and dropping the kept views. It must be called once, after the
 * constructor has run on the UI thread; a second call throws.
 */
package com.mivitra.taxi.client.feature.trip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.xcar.R;

public class NewBookFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind clears it, and a null here is what marks the bindings as
   * already cleared.
   */
  private NewBookFragment target;

  /**
   * Each of these View fields keeps one view that has a click listener, so unbind can detach that
   * listener later. The plain View type is enough because only setOnClickListener is called on
   * them.
   */
  private View llDestinationAdditionalView;

  private View tvAddFromPickUpView;

  private View tvAddToPickUpView;

  private View tvTimePickupView;

  private View tvETAFareView;

  private View btnApplyAirlineView;

  private View btnApplyAirlineToView;

  private View tvAddServicesView;

  private View btnPreBookView;

  private View btnRequestCabView;

  private View imAddDestinationView;

  private View imvRemoveAdditionalAddView;

  private View imbChangeAddView;

  private View imClearDestinationView;

  /**
   * These four views are bound only for their clicks and have no matching field on the fragment.
   */
  private View btnIntroPkView;

  private View tvCreditCardView;

  private View containPromoView;

  private View btnIntroTypeView;

  /**
   * The source parameter must be the root of the inflated layout, because every id is looked up
   * beneath it. The fragment fields are assigned directly, so they must be visible from this
   * package.
   */
  @UiThread
  public NewBookFragment_ViewBinding(final NewBookFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType does the lookup and the cast in one step. If the id is missing or the
    // view has another type, it fails with an exception whose message includes the quoted
    // description.
    target.mRequestView = Utils.findRequiredViewAsType(source, R.id.requestView, "field 'mRequestView'", RequestView.class);
    target.mHeaderConfirm = Utils.findRequiredViewAsType(source, R.id.headerConfirm, "field 'mHeaderConfirm'", LinearLayout.class);
    // Without a type argument the view stays a plain View, which is all the fragment field needs.
    target.mContainTimePickup = Utils.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
    // The description names both the field and the handler method, so a missing view is reported
    // against both of its uses.
    view = Utils.findRequiredView(source, R.id.llDestinationAdditional, "field 'llDestinationAdditional' and method 'onSearchExtraDestinationClick'");
    target.llDestinationAdditional = view;
    llDestinationAdditionalView = view;
    // The anonymous listener captures the constructor's target parameter, not this.target. It
    // therefore keeps a reference to the fragment even after unbind nulls this.target, and that is
    // why unbind must also detach each listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchExtraDestinationClick();
      }
    });
    target.llDestination = Utils.findRequiredView(source, R.id.llDestination, "field 'llDestination'");
    target.viewEta = Utils.findRequiredView(source, R.id.viewEta, "field 'viewEta'");
    target.mContainFlight = Utils.findRequiredView(source, R.id.llFlightInfo, "field 'mContainFlight'");
    target.mContainFlightToAirport = Utils.findRequiredView(source, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'");
    target.containMeetGreet = Utils.findRequiredView(source, R.id.containMeetGreet, "field 'containMeetGreet'");
    target.mETAProgressView = Utils.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
    target.mViewHourly = Utils.findRequiredView(source, R.id.llHour, "field 'mViewHourly'");
    target.mViewRideSharing = Utils.findRequiredView(source, R.id.llRideSharing, "field 'mViewRideSharing'");
    target.viewBelowAddServices = Utils.findRequiredView(source, R.id.viewBelowAddServices, "field 'viewBelowAddServices'");
    target.cstBookType = Utils.findRequiredView(source, R.id.cstBookType, "field 'cstBookType'");
    target.imvAddress = Utils.findRequiredViewAsType(source, R.id.imvAddress, "field 'imvAddress'", ImageView.class);
    target.tvNoSupArea = Utils.findRequiredViewAsType(source, R.id.tvNoSupArea, "field 'tvNoSupArea'", TextView.class);
    // The view is looked up once as a plain View and then cast with castView. The same object
    // becomes both the typed fragment field and the listener holder.
    view = Utils.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
    target.mTextViewPickUpLocation = Utils.castView(view, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation'", TextView.class);
    tvAddFromPickUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchFromClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
    target.mTextViewDestination = Utils.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'", TextView.class);
    tvAddToPickUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchToClick();
      }
    });
    target.tvAddDestinationAdditional = Utils.findRequiredViewAsType(source, R.id.tvAddDestinationAdditional, "field 'tvAddDestinationAdditional'", TextView.class);
    target.mTextViewPromo = Utils.findRequiredViewAsType(source, R.id.tvPromoCode, "field 'mTextViewPromo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
    target.mTextViewTimePickup = Utils.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'", TextView.class);
    tvTimePickupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTimePickupClick();
      }
    });
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAFareClick'");
    target.mETAView = Utils.castView(view, R.id.tvETAFare, "field 'mETAView'", TextView.class);
    tvETAFareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onETAFareClick();
      }
    });
    // btnApplyAirline and btnApplyAirlineTo both call onApplyAirlineClick with no arguments. The
    // handler cannot tell from the call which of the two views was tapped.
    view = Utils.findRequiredView(source, R.id.btnApplyAirline, "field 'mApplyAirline' and method 'onApplyAirlineClick'");
    target.mApplyAirline = Utils.castView(view, R.id.btnApplyAirline, "field 'mApplyAirline'", TextView.class);
    btnApplyAirlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyAirlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplyAirlineTo, "field 'mApplyAirlineTo' and method 'onApplyAirlineClick'");
    target.mApplyAirlineTo = Utils.castView(view, R.id.btnApplyAirlineTo, "field 'mApplyAirlineTo'", TextView.class);
    btnApplyAirlineToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyAirlineClick();
      }
    });
    // Tapping the add-services text calls addServiceClick, and the same TextView is kept in the
    // fragment as tvAddServices.
    view = Utils.findRequiredView(source, R.id.tvAddServices, "field 'tvAddServices' and method 'addServiceClick'");
    target.tvAddServices = Utils.castView(view, R.id.tvAddServices, "field 'tvAddServices'", TextView.class);
    tvAddServicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addServiceClick();
      }
    });
    // These EditTexts are only bound here. Any text or key listeners on them would have to be set
    // by the fragment itself.
    target.edtNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'edtNote'", EditText.class);
    target.edtFlight = Utils.findRequiredViewAsType(source, R.id.edtFlight, "field 'edtFlight'", EditText.class);
    target.edtFlightToAirport = Utils.findRequiredViewAsType(source, R.id.edtFlightToAirport, "field 'edtFlightToAirport'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
    target.btnPreBook = Utils.castView(view, R.id.btnPreBook, "field 'btnPreBook'", Button.class);
    btnPreBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPreBookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
    target.mButtonRequestCab = Utils.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'", Button.class);
    btnRequestCabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRequestCabClick();
      }
    });
    // The spinners get no listeners here, so any selection handling has to be attached elsewhere.
    target.mSpinnerMeetGreet = Utils.findRequiredViewAsType(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'", Spinner.class);
    target.mSpinnerHourly = Utils.findRequiredViewAsType(source, R.id.spnHourly, "field 'mSpinnerHourly'", Spinner.class);
    target.spnBookType = Utils.findRequiredViewAsType(source, R.id.spnBookType, "field 'spnBookType'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.imAddDestination, "field 'imAddDestination' and method 'onAddAdditionalAddressClick'");
    target.imAddDestination = Utils.castView(view, R.id.imAddDestination, "field 'imAddDestination'", ImageButton.class);
    imAddDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddAdditionalAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvRemoveAdditionalAdd, "field 'imvRemoveAdditionalAdd' and method 'onRemoveAdditionalAddressClick'");
    target.imvRemoveAdditionalAdd = Utils.castView(view, R.id.imvRemoveAdditionalAdd, "field 'imvRemoveAdditionalAdd'", ImageButton.class);
    imvRemoveAdditionalAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoveAdditionalAddressClick();
      }
    });
    // imbChangeAdd and imClearDestination follow the same pattern as the views above: one typed
    // fragment field plus one debounced click route each.
    view = Utils.findRequiredView(source, R.id.imbChangeAdd, "field 'imbChangeAdd' and method 'onChangeExDestination'");
    target.imbChangeAdd = Utils.castView(view, R.id.imbChangeAdd, "field 'imbChangeAdd'", ImageButton.class);
    imbChangeAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeExDestination();
      }
    });
    view = Utils.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
    target.mIMCLearDestination = Utils.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'", ImageButton.class);
    imClearDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClearDestinationClick();
      }
    });
    // The checkboxes are bound without listeners, so their checked state has to be read or
    // observed by the fragment.
    target.mCbRoundTrip = Utils.findRequiredViewAsType(source, R.id.cbRoundTrip, "field 'mCbRoundTrip'", CheckBox.class);
    target.mCbRideSharing = Utils.findRequiredViewAsType(source, R.id.cbRideSharing, "field 'mCbRideSharing'", CheckBox.class);
    // The description names only the method, because this view is never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.btnIntroPk, "method 'onPackageInfoClick'");
    btnIntroPkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPackageInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
    tvCreditCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreditCardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
    containPromoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPromoCodeClick();
      }
    });
    // This is the last binding. Every view bound for a click in the constructor has a matching
    // kept field that unbind clears.
    view = Utils.findRequiredView(source, R.id.btnIntroType, "method 'onTypeTravelClick'");
    btnIntroTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTypeTravelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBookFragment target = this.target;
    // A second call finds this.target already null and throws IllegalStateException, so callers
    // must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The guard is set before any field is cleared, so even if a later step throws, a repeat call
    // still fails at the check instead of clearing again.
    this.target = null;

    // Nulling each fragment field lets the views be released when the fragment outlives its view.
    // After this point, fragment code that reads these fields gets null.
    target.mRequestView = null;
    target.mHeaderConfirm = null;
    target.mContainTimePickup = null;
    target.llDestinationAdditional = null;
    target.llDestination = null;
    target.viewEta = null;
    target.mContainFlight = null;
    target.mContainFlightToAirport = null;
    target.containMeetGreet = null;
    target.mETAProgressView = null;
    target.mViewHourly = null;
    target.mViewRideSharing = null;
    target.viewBelowAddServices = null;
    target.cstBookType = null;
    target.imvAddress = null;
    target.tvNoSupArea = null;
    target.mTextViewPickUpLocation = null;
    target.mTextViewDestination = null;
    target.tvAddDestinationAdditional = null;
    target.mTextViewPromo = null;
    target.mTextViewTimePickup = null;
    target.mPinView = null;
    target.mETAView = null;
    target.mApplyAirline = null;
    target.mApplyAirlineTo = null;
    target.tvAddServices = null;
    target.edtNote = null;
    target.edtFlight = null;
    target.edtFlightToAirport = null;
    target.btnPreBook = null;
    target.mButtonRequestCab = null;
    target.mSpinnerMeetGreet = null;
    target.mSpinnerHourly = null;
    target.spnBookType = null;
    target.imAddDestination = null;
    target.imvRemoveAdditionalAdd = null;
    target.imbChangeAdd = null;
    target.mIMCLearDestination = null;
    target.mCbRoundTrip = null;
    target.mCbRideSharing = null;

    // Removing the listener drops the anonymous callback that holds the fragment. Nulling the kept
    // field then releases the view, and each of the eighteen kept views is handled in this same
    // two-step way.
    llDestinationAdditionalView.setOnClickListener(null);
    llDestinationAdditionalView = null;
    tvAddFromPickUpView.setOnClickListener(null);
    tvAddFromPickUpView = null;
    tvAddToPickUpView.setOnClickListener(null);
    tvAddToPickUpView = null;
    tvTimePickupView.setOnClickListener(null);
    tvTimePickupView = null;
    tvETAFareView.setOnClickListener(null);
    tvETAFareView = null;
    btnApplyAirlineView.setOnClickListener(null);
    btnApplyAirlineView = null;
    btnApplyAirlineToView.setOnClickListener(null);
    btnApplyAirlineToView = null;
    tvAddServicesView.setOnClickListener(null);
    tvAddServicesView = null;
    btnPreBookView.setOnClickListener(null);
    btnPreBookView = null;
    btnRequestCabView.setOnClickListener(null);
    btnRequestCabView = null;
    imAddDestinationView.setOnClickListener(null);
    imAddDestinationView = null;
    imvRemoveAdditionalAddView.setOnClickListener(null);
    imvRemoveAdditionalAddView = null;
    imbChangeAddView.setOnClickListener(null);
    imbChangeAddView = null;
    imClearDestinationView.setOnClickListener(null);
    imClearDestinationView = null;
    // The click-only views are detached the same way, even though the fragment never held fields
    // for them.
    btnIntroPkView.setOnClickListener(null);
    btnIntroPkView = null;
    tvCreditCardView.setOnClickListener(null);
    tvCreditCardView = null;
    containPromoView.setOnClickListener(null);
    containPromoView = null;
    // Once this last listener is removed, no view bound by the constructor can call back into the
    // fragment.
    btnIntroTypeView.setOnClickListener(null);
    btnIntroTypeView = null;
  }
}
