/*
 * Screen that lists the user's promos and lets them add one by code. onViewCreated attaches a
 * PromoAdapter and sends a listPromos socket request, and replies arrive on the Otto-subscribed
 * handlers, which append to the adapter. Adding a promo opens a confirm dialog with a text field,
 * and Apply sends a checkPromotion request with the trimmed code while a progress dialog shows.
 * onPromoResponse closes that dialog and then shows the error, appends the returned item, or
 * reloads the whole list when the list was still empty.
 */
package com.mivitra.taxi.client.feature.promo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.JsonRequests;
import unnamed.MessageDialogs;
import unnamed.PromoItem;
import unnamed.PromoListResponse;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class PromoFragment extends BaseFragment {

    private PromoAdapter promoAdapter;

    @BindView(R.id.lvPromo)
    ListView mPromoList;

    @Override
    public int getLayoutId() {
        return R.layout.promo_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_promo);
        // Throws if the fragment is detached at this point, because the adapter needs a context.
        Context context = Objects.requireNonNull(getActivity());
        promoAdapter = new PromoAdapter(context);
        mPromoList.setAdapter(promoAdapter);

        // The adapter has to exist before this request goes out, since onListPromoResponse writes
        // into it.
        loadPromoList();
        onViewsReady();
    }

    @OnClick(R.id.btnAddPromo)
    void onAddPromoClick() {
        @Nullable Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View dialogPromo = activity.getLayoutInflater().inflate(R.layout.dialog_promo, null, false);
        final EditText edtPromo = dialogPromo.findViewById(R.id.edtPromo);
        ImageView imvClearCode = dialogPromo.findViewById(R.id.imvClearCode);
        imvClearCode.setOnClickListener(view -> clearPromoText(edtPromo, view));

        // The cancel button gets no callback; only apply runs submitPromoText.
        MessageDialogs.showMessageConfirm(activity, dialogPromo, R.string.cancel, R.string.apply,
                () -> submitPromoText(edtPromo));
    }

    private static void clearPromoText(EditText edtPromo, View view) {
        edtPromo.setText("");
    }

    private void submitPromoText(EditText edtPromoText) {
        String promoCode = edtPromoText.getText().toString().trim();
        checkPromoCode(promoCode);
    }

    private void checkPromoCode(String promoCode) {
        // Empty or whitespace-only input sends nothing and shows no progress.
        if (!TextUtils.isEmpty(promoCode)) {
            @Nullable FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            MessageDialogs.showProgress(activity);
            final JSONObject json = JsonRequests.getJSONPromotionCode(promoCode);
            sendSocketRequest(new SocketRequest(json, "checkPromotion"));
        }
    }

    @Subscribe
    public void onPromoResponse(SocketResponse response) {
        MessageDialogs.closeMessage();
        // Return code 1 is the only success value; any other code shows the message as a toast.
        if (response.getReturnCode() != 1) {
            MessageDialogs.showToast(getActivity(), response.getMessageCode(), false);
        } else {
            // With rows already shown, the single returned item is parsed and appended; when the
            // list is empty, the full list is fetched again instead.
            if (!promoAdapter.isEmpty()) {
                final PromoItem promo = new Gson().fromJson(response.getResponse().toString(), PromoItem.class);
                promoAdapter.add(promo);
                promoAdapter.notifyDataSetChanged();
            } else {
                loadPromoList();
            }
        }

    }

    private void loadPromoList() {
        sendSocketRequest(new SocketRequest("listPromos"));
    }

    @Subscribe
    public void onListPromoResponse(PromoListResponse response) {
        final List<PromoItem> list = response.getList();
        // Items are appended without clearing, so each reply adds to what is already shown.
        if (list != null && !list.isEmpty()) {
            promoAdapter.addAll(list);
        }
    }

}
