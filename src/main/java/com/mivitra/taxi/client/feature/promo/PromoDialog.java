/*
 * Builds an alert dialog that lists promos as single-choice rows and lets the booking fragment
 * apply one. The constructor inflates promo_dialog, fills a PromoSelectionAdapter from the
 * response and preselects the first entry. A row tap moves the selection, Apply hands the selected
 * item to the fragment's callSocketPromo, and Cancel closes the dialog. show() keeps the created
 * dialog, so isShowing stays false until show has been called.
 */
package com.mivitra.taxi.client.feature.promo;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.xcar.R;

import java.util.List;
import java.util.Objects;

import unnamed.PromoListResponse;
import unnamed.PromoItem;

public class PromoDialog extends AlertDialog.Builder {

    private PromoSelectionAdapter adapter;
    private AlertDialog promoDialog;
    private NewBookFragment fragment;

    public PromoDialog(@NonNull NewBookFragment fragment, PromoListResponse promo
            , String paymentGatewayCode) {
        // requireNonNull makes construction fail at once if the fragment has no activity.
        super(Objects.requireNonNull(fragment.getActivity()), R.style.AppCompat_AlertDialog);
        final FragmentActivity activity = fragment.getActivity();
        final View view = LayoutInflater.from(activity).inflate(R.layout.promo_dialog, null, false);
        setView(view);
        // Binds the @OnClick handler for tvAddPromo to this builder.
        ButterKnife.bind(this, view);
        this.fragment = fragment;
        ListView listPromo = ButterKnife.findById(view, R.id.lvPromo);
        adapter = new PromoSelectionAdapter(activity, paymentGatewayCode);
        List<PromoItem> list = promo.getList();
        if (list != null && !list.isEmpty()) {
            adapter.addAll(list);
            // The first promo is preselected only when one exists; an empty list leaves the
            // selection at -1, so Apply does nothing.
            adapter.setSelectedPosition(0);
        }
        listPromo.setAdapter(adapter);
        listPromo.setOnItemClickListener(this::onPromoItemClick);
        setPositiveButton(R.string.apply, (dialog, which) -> onPromoConfirm(fragment, dialog, which));
        setNegativeButton(R.string.cancel, (dialog, which) -> onPromoCancel(dialog, which));

    }

    private void onPromoItemClick(AdapterView adapterView, View view, int position, long id) {
        adapter.setSelectedPosition(position);
    }

    private void onPromoConfirm(NewBookFragment fragment, DialogInterface dialog, int which) {
        // Null when nothing is selected, for example with an empty list or after setDefaults with
        // an unknown code.
        PromoItem promo = adapter.getItem();
        if (promo != null) {
            fragment.callSocketPromo(promo);
        }
    }

    private static void onPromoCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public boolean isShowing() {
        return promoDialog != null && promoDialog.isShowing();
    }

    public void addAll(List<PromoItem> promoList) {
        if (promoList != null && !promoList.isEmpty()) {
            adapter.addAll(promoList);
        }
    }

    /**
     * Builds a probe item that carries only the code and selects the equal entry; getPosition
     * compares with PromoItem.equals, and a code not in the list yields -1, which clears the
     * selection.
     */
    public void setDefaults(String promoCode) {
        PromoItem defaultPromo = new PromoItem();
        defaultPromo.setPromoCode(promoCode);
        adapter.setSelectedPosition(adapter.getPosition(defaultPromo));
    }

    public void add(PromoItem promoItem) {
        if (promoItem != null) {
            adapter.add(promoItem);
        }
    }

    @Override
    public AlertDialog show() {
        // super.show creates and displays the dialog; keeping the result is what lets isShowing
        // report on it.
        this.promoDialog = super.show();
        return promoDialog;
    }

    @OnClick(R.id.tvAddPromo)
    void onAddPromoClick() {
        this.fragment.showAddPromo();
    }

}
