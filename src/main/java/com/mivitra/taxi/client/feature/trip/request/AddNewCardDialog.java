/*
 * Builds a card-picker dialog for a booking fragment. The constructor inflates and binds the
 * layout, loads the session's cards for the chosen mode, drops the cards CreditCard.filter
 * rejects, and preselects the stored default card. Confirming hands the picked card back to the
 * fragment and stores it as the default. The add-card row opens the card editor instead. show()
 * must run before cancelDialog() or an add-card click, because both use the dialog that show()
 * keeps.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.GatewayConfig;
import unnamed.CardSelectionAdapter;
import unnamed.CreditCard;
import unnamed.DeviceDbHelper;
import unnamed.DeviceSettings;
import unnamed.SessionManager;

public class AddNewCardDialog extends AlertDialog.Builder {

    @BindView(R.id.lvCards)
    ListView lvCards;
    @BindView(R.id.tvAddNewCard)
    View tvAddNewCard;
    @BindView(R.id.tvInfoBBL)
    TextView tvInfoBBL;
    /**
     * Taken from the fragment and cast to Activity to reach the layout inflater, so it must be an
     * Activity.
     */
    private Context context;
    /**
     * Set only by show(), and null until then.
     */
    private AlertDialog shownDialog;
    /**
     * Decides which card list, default card and token kind are used, both here and in the card
     * editor.
     */
    private boolean crossMode;
    private GatewayConfig.ZoneGateway addCard;

    public AddNewCardDialog(NewBookFragment frg,
                            boolean toDoCrossMode,
                            GatewayConfig.ZoneGateway addCard,
                            boolean isCorporate,
                            boolean isBBL) {
        super(frg.getActivity(), R.style.AppCompat_AlertDialog);
        context = frg.getContext();
        crossMode = toDoCrossMode;
        this.addCard = addCard;
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        // Binding has to happen before lvCards, tvAddNewCard or tvInfoBBL are used below.
        ButterKnife.bind(this, view);
        setView(view);

        List<CreditCard> creditCards = SessionManager.getInstance(context).getCreditCards(crossMode);
        creditCards = filterCards(isCorporate, creditCards, isBBL);
        final CardSelectionAdapter adapter = new CardSelectionAdapter(context);
        // indexOf gives -1 when the stored default is not in the filtered list. The selection then
        // falls back to the first row: a default at -1 becomes index 0.
        int defaultIndex = 0;
        CreditCard creditCardDefault = SessionManager.getInstance(context).getCreditCardDefault(crossMode);
        if (creditCardDefault != null) {
            defaultIndex = creditCards.indexOf(creditCardDefault);
        }
        adapter.addAll(creditCards);
        adapter.setSelectedIndex(defaultIndex > -1 ? defaultIndex : 0);
        lvCards.setAdapter(adapter);
        // A row tap only moves the adapter's selection; nothing is saved until yes is pressed.
        lvCards.setOnItemClickListener((parent, view1, position, id) -> adapter.setSelectedIndex(position));
        // The fragment gets the chosen card even when it is null. Only a non-null card is stored
        // as the default, by local or cross token depending on mode, and sent over the socket by
        // id.
        setPositiveButton(R.string.yes, (dialog, which) -> {
            CreditCard chosenCard = adapter.getItem();
            frg.setSelectedCard(chosenCard);
            if (chosenCard != null) {
                if (!crossMode) {
                    SessionManager.getInstance(context).updateCreditCardDefault(chosenCard.getLocalToken());
                } else {
                    SessionManager.getInstance(context).updateCreditCardDefaultCross(chosenCard.getCrossToken());
                }
                frg.callSocketSetDefaultCard(chosenCard.getId());
            }
        });

        setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());

        //hide add card unless credit card booking is required or in cross mode
        if(!SessionManager.getInstance(context).isRequireCreditCardBooking() && !crossMode)
        {
            tvAddNewCard.setVisibility(View.GONE);
        }else
        {
            tvAddNewCard.setVisibility(View.VISIBLE);
        }

        // The notice needs both flags, and its text takes the corporate name from the device
        // database.
        if (isBBL && isCorporate) {
            DeviceSettings.CorporateInfo bblInfo = DeviceDbHelper.getInstance(context).getBBLInfo();
            tvInfoBBL.setVisibility(View.VISIBLE);
            tvInfoBBL.setText(context.getString(R.string.info_bbl, bblInfo.getBBLCorporateName()));
        }
        else {
            tvInfoBBL.setVisibility(View.GONE);
        }
    }

    /**
     * Loops over a copy so cards can be removed from sourcesList during the loop without a
     * ConcurrentModificationException. The returned list is the argument itself, minus every card
     * that filter maps to null.
     */
    private List<CreditCard> filterCards(boolean isBusinessTrip, List<CreditCard> sourcesList, boolean isBBL) {
        List<CreditCard> filteredSourcesList = new ArrayList<>(sourcesList);
        for (CreditCard card : filteredSourcesList) {
            if (CreditCard.filter(isBusinessTrip, card, isBBL) == null) {
                sourcesList.remove(card);
            }
        }
        return sourcesList;
    }

    @Override
    public AlertDialog show() {
        // Keeps the dialog for cancelDialog and the add-card click. Clearing the two window flags
        // lets the dialog take focus and bring up the soft keyboard.
        shownDialog = super.show();
        if (shownDialog.getWindow() != null)
            shownDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return shownDialog;
    }

    public void cancelDialog() {
        shownDialog.dismiss();
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        // Opens the editor with the same mode and gateway, then cancels this dialog so the picker
        // does not stay on screen behind it.
        context.startActivity(CardEditActivity.getIntent(context, crossMode, addCard));
        shownDialog.cancel();
    }
}
