/*
 * Builds a non-cancelable dialog that lists extra services with prices in the given currency. The
 * adapter is filled from the booking's own service list when there is one, and from the general
 * list otherwise. Yes hands the adapter's chosen services and their fee total to the fragment. No
 * cancels without changing anything.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.xcar.R;

import java.util.List;

import unnamed.AddService;
import unnamed.AddServiceAdapter;

public class AdditionalServicesDialog extends AlertDialog.Builder {
    @BindView(R.id.lvServices)
    ListView lvServices;

    public AdditionalServicesDialog(NewBookFragment newBookFragment,
                                    List<AddService> serviceFeeArrayList,
                                    List<AddService> serviceFeeListBooking,
                                    String isoCurrency) {
        super(newBookFragment.getActivity(), R.style.AppCompat_AlertDialog);
        Context context = newBookFragment.getContext();
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_additional_services, null, false);
        ButterKnife.bind(this, view);
        setView(view);
        // With back presses and outside taps disabled, only yes or no can close the dialog.
        setCancelable(false);

        AddServiceAdapter adapter = new AddServiceAdapter(context);
        adapter.setCurrencyISO(isoCurrency);
        // A non-null booking list wins even when it is empty, so the general list shows only when
        // the booking list is null.
        if (serviceFeeListBooking != null) {
            adapter.addAll(serviceFeeListBooking);
        } else {
            adapter.addAll(serviceFeeArrayList);
        }
        adapter.setCurrencyISO(isoCurrency);
        lvServices.setAdapter(adapter);

        setPositiveButton(R.string.yes, (dialog, which) -> {
            // Both the list and the sum are read from the adapter's state at the moment yes is
            // pressed.
            newBookFragment.setAdditionalServicesFee(adapter.getListService(), adapter.getSumFee());
        });

        setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.cancel();
        });
    }

    @Override
    public AlertDialog show() {
        // Clearing these window flags lets the dialog take focus and show the soft keyboard.
        AlertDialog alertDialog = super.show();
        if(alertDialog.getWindow() != null)
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return alertDialog;
    }
}
