/*
 * Builds a bottom sheet that shows a vehicle's name, picture, passenger and luggage limits and its
 * fare breakdown in one currency, all filled in once by the constructor. The fee list is searched
 * for the first entry whose currency code matches, and if none matches the whole fare block is
 * hidden. Each fare row is shown only when its value is present and non-zero, and is hidden
 * together with its divider otherwise. The picture is loaded from the stored image base URL plus
 * the vehicle's image path, with a progress view shown until the load ends either way.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.xcar.R;

/**
 * Show info dialog about the price of this car
 */
public class CarPriceDialog extends BottomSheetDialog {
    public CarPriceDialog(@NonNull NewBookFragment fragment, CarPrice carPrice, String currencyISO,
                          VehicleNear vehicle, String distanceLabel) {
        // The fragment's activity serves as the dialog context and, below, as the source of the
        // inflater and of the Glide request.
        super(fragment.getActivity(), R.style.AppCompat_BottomSheetDialog);
        FragmentActivity activity = fragment.getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        View rootView = layoutInflater.inflate(R.layout.dialog_car_price, null, false);
        setContentView(rootView);
        // With cancelable off, the back key and touches outside do not close the sheet, so the
        // close button is the way out.
        setCancelable(false);

        ImageView vehicleImage = ButterKnife.findById(rootView, R.id.imvCar);
        TextView vehicleNameText = ButterKnife.findById(rootView, R.id.tvCarName);
        TextView maxPersonsText = ButterKnife.findById(rootView, R.id.tvMaxPerson);
        TextView maxLuggagesText = ButterKnife.findById(rootView, R.id.tvMaxLuggage);
        TextView minFareText = ButterKnife.findById(rootView, R.id.tvMinFare);
        TextView baseFareText = ButterKnife.findById(rootView, R.id.tvBaseFare);
        TextView feePerKmText = ButterKnife.findById(rootView, R.id.tvPerKm);
        TextView perKmUnitText = ButterKnife.findById(rootView, R.id.textPerKM);
        TextView feePerMinText = ButterKnife.findById(rootView, R.id.tvPerMins);
        RelativeLayout minFareLayout = ButterKnife.findById(rootView, R.id.llMinFare);
        RelativeLayout baseFareLayout = ButterKnife.findById(rootView, R.id.llBaseFare);
        RelativeLayout feePerKmLayout = ButterKnife.findById(rootView, R.id.llPerKm);
        RelativeLayout feePerMinLayout = ButterKnife.findById(rootView, R.id.llPerMins);
        View minFareLine = ButterKnife.findById(rootView, R.id.view1);
        View baseFareLine = ButterKnife.findById(rootView, R.id.view2);
        View perKmLine = ButterKnife.findById(rootView, R.id.view3);
        View perMinLine = ButterKnife.findById(rootView, R.id.view4);
        LinearLayout fareInfoLayout = ButterKnife.findById(rootView, R.id.llInfoFare);
        View progressBar = ButterKnife.findById(rootView, R.id.progressAvatar);

        // Stays null when no fee matches the currency, which sends control to the branch that
        // hides the whole fare block.
        CarPrice.Fee carFare = null;

        /*
         * Look for the fees in the requested currency
         */
        if (carPrice.getFare() != null && carPrice.getFare().getFeesByCurrencies() != null
                && carPrice.getFare().getFeesByCurrencies().size() > 0) {
            for (CarPrice.Fee fee : carPrice.getFare().getFeesByCurrencies()) {
                // Exact, case-sensitive match on the currency code; the first matching fee wins
                // and a null currencyISO matches nothing.
                if (fee.getCurrencyISO().equals(currencyISO)) {
                    carFare = fee;
                    break;
                }
            }
        }

        // Limits are shown with an x prefix, for example 4 passengers gives "x4".
        maxPersonsText.setText("x" + carPrice.getMaxPassengers());
        maxLuggagesText.setText("x" + carPrice.getMaxLuggages());

        if (carFare != null) {
            // A null or zero minimum fare hides its row and the line under it instead of showing a
            // zero amount.
            if (carFare.getMinNow() != null && carFare.getMinNow() != 0) {
                minFareText.setText(CurrencyUtil.roundNumber(carFare.getCurrencyISO(),
                        carFare.getMinNow()));
            } else {
                minFareLayout.setVisibility(View.GONE);
                minFareLine.setVisibility(View.GONE);
            }

            if (carFare.getStartingNow() != null && carFare.getStartingNow() != 0.0) {
                baseFareText.setText(CurrencyUtil.roundNumber(carFare.getCurrencyISO(),
                        carFare.getStartingNow()));
            } else {
                baseFareLayout.setVisibility(View.GONE);
                baseFareLine.setVisibility(View.GONE);
            }

            // The unit label is per km when distanceLabel is "km" in any case, for example "KM",
            // and per mile for every other value.
            perKmUnitText.setText(distanceLabel.equalsIgnoreCase("km") ? R.string.rate_per_km : R.string.rate_per_mile);
            // The per-distance rate prefers the fee after the second distance, falls back to the
            // second-distance fee when that is zero, and hides the row when both are zero.
            if (carFare.getFeeAfterSecondDistance() != 0.0) {
                feePerKmText.setText(CurrencyUtil.roundNumber(carFare.getCurrencyISO(),
                        carFare.getFeeAfterSecondDistance()));
            } else if (carFare.getFeeSecondDistance() != 0.0){ // try another value of fee
                feePerKmText.setText(CurrencyUtil.roundNumber(carFare.getCurrencyISO(),
                        carFare.getFeeSecondDistance()));
            } else {
                feePerKmLayout.setVisibility(View.GONE);
                perKmLine.setVisibility(View.GONE);
            }

            if (carFare.getFeePerMinute() != null && carFare.getFeePerMinute() != 0.0) {
                feePerMinText.setText(CurrencyUtil.roundNumber(carFare.getCurrencyISO(),
                        carFare.getFeePerMinute()));
            } else {
                feePerMinLayout.setVisibility(View.GONE);
                perMinLine.setVisibility(View.GONE);
            }
        } else {
            // Without a fee in the requested currency no fare rows are shown at all, while the
            // passenger and luggage counts above stay visible.
            fareInfoLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vehicle.getImage())) {
            // The progress view stays visible until one of the listener callbacks below hides it,
            // on failure or on success.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with((Context) activity).load(DeviceDbHelper
                    .getInstance(getContext()).getImageUrl()
                    + vehicle.getImage()).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false leaves Glide to carry on with its usual handling of the
                    // failure on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide put the bitmap into the image view as normal.
                    return false;
                }
            }).into(vehicleImage);
        } else {
            // With no image path there is nothing to load, so both the progress view and the image
            // are hidden.
            progressBar.setVisibility(View.GONE);
            vehicleImage.setVisibility(View.GONE);
        }

        vehicleNameText.setText(vehicle.getDisplayName());

        Button cancelButton = ButterKnife.findById(rootView, R.id.btnClose);
        // Close the dialog
        cancelButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        // cancel() dismisses the sheet and notifies any cancel listener; it is the close action
        // this class offers, since back and outside touches are disabled.
        this.cancel();
    }
}
