/*
 * Shows one zone's saved credit cards in a list and keeps that list in step with bus events and
 * socket replies. The zone (home or cross-zone) and gateway settings come from the arguments or
 * from saved state. loadCards fills the adapter from SessionManager, and each later successful
 * CardListResponse reloads it. Long-pressing rows opens a delete mode that collects checked rows
 * in selectedCards; the delete action sends their tokens, and onDeleteResponse removes those
 * cards, moves the default to the first remaining card and posts each removed card with action 2.
 * Taps and the add button open CardEditActivity with the same zone and gateway.
 */
package com.mivitra.taxi.client.feature.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.BblSwitchResultEvent;
import unnamed.CardAdapter;
import unnamed.CardListResponse;
import unnamed.CreditCard;
import unnamed.DeleteCardResponse;
import unnamed.GatewayConfig;
import unnamed.JsonRequests;
import unnamed.MessageDialogs;
import unnamed.PaymentMethod;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class CardFragment extends BaseFragment implements AbsListView.MultiChoiceModeListener {

    @BindView(R.id.lvCard)
    ListView mListViewCard;
    @BindView(R.id.btn_add_personal_card)
    Button btnAddPersonalCard;

    /**
     * True on the cross-zone page; it picks which session cards load and filters incoming card
     * events.
     */
    private boolean crossZone;
    /**
     * Gateway settings handed on to CardEditActivity; restored in onViewCreated so a recreated
     * page keeps them.
     */
    private GatewayConfig.ZoneGateway addCard;

    @Inject
    ActionBar actionBar;

    /**
     * Checked cards keyed by list position; null until the first check in a delete mode, reset at
     * each mode start and after a successful delete.
     */
    private SparseArray<CreditCard> selectedCards;

    /**
     * The values go into the arguments bundle so a fragment recreated by the system gets them
     * back; putSerializable needs the ZoneGateway to be Serializable.
     */
    public static CardFragment newInstance(boolean crossZone, GatewayConfig.ZoneGateway addCard) {
        CardFragment instance = new CardFragment();

        Bundle args = new Bundle();
        args.putBoolean("crossZone", crossZone);
        args.putSerializable("addCard", addCard);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over arguments, so after a restore the values from onSaveInstanceState
        // are used; with neither, crossZone stays false and addCard null.
        if (savedInstanceState != null) {
            crossZone = savedInstanceState.getBoolean("crossZone");
            addCard = (GatewayConfig.ZoneGateway) savedInstanceState.getSerializable("addCard");
        } else if (getArguments() != null) {
            Bundle args = getArguments();

            crossZone = args.getBoolean("crossZone");
            addCard = (GatewayConfig.ZoneGateway) args.getSerializable("addCard");
        }

        setHasOptionsMenu(true);

        //load card
        CardAdapter cardAdapter = new CardAdapter(getActivity(), bus);
        mListViewCard.setAdapter(cardAdapter);
        // In modal multiple choice, a long press starts an action mode that calls this fragment's
        // MultiChoiceModeListener methods.
        mListViewCard.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewCard.setMultiChoiceModeListener(this);
        // A tap on a card opens it in CardEditActivity to be edited.
        mListViewCard.setOnItemClickListener((parent, row, position, id) -> startActivity(CardEditActivity
                .getIntent(getActivity(), crossZone, addCard).putExtra("card", cardAdapter.getItem(position))));

        // Must come after setAdapter, because loadCards casts and clears the list's adapter.
        loadCards();

        onViewsReady();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("crossZone", crossZone);
        outState.putSerializable("addCard", addCard);

        super.onSaveInstanceState(outState);
    }

    /**
     * Events for the other zone are ignored, so each page reacts only to its own list. Action 0
     * appends the card. Action 1 puts the edited card in place of the old one. Action 3 makes it the
     * default and adds it first only when the list is empty. Any other action just refreshes the list.
     */
    @Subscribe
    public void settingCreditCard(CreditCard event) {
        if (crossZone == event.isCrossZone()) {
            CardAdapter adapter = (CardAdapter) mListViewCard.getAdapter();
            if (adapter != null) {
                switch (event.getAction()) {
                    case 0:
                        adapter.add(event);
                        break;
                    case 1:
                        // The position is read before removal, so the edited card goes back into
                        // the same row.
                        int position = adapter.getPosition(event);
                        adapter.remove(event);
                        adapter.insert(event, position);
                        break;
                    case 3:
                        if (adapter.isEmpty()) {
                            adapter.add(event);
                        }
                        // The default request is sent whether or not the card was just added, so
                        // an event can make a listed card the default.
                        setDefaultCard(event.getId());
                        break;
                }

                // Runs for every event of this zone, including actions the switch does not handle.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void addBBLCardResponse(BblSwitchResultEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A message shows only when the switch actually happened; a detached fragment, with a
            // null activity, shows nothing.
            if (event.isSwitchedBBL()) {
                MessageDialogs.showMessage(activity, getString(R.string.inform_auto_switch, event.getCompanyName()));
            }
        }
    }

    private void setDefaultCard(@Nullable String cardId) {
        // A null or empty id sends nothing; otherwise the request carries {"cardId": id} under the
        // name setCardDefault.
        if (!TextUtils.isEmpty(cardId)) {
            JSONObject dataDefaultCard = new JSONObject();
            try {
                dataDefaultCard.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SocketRequest defaultCardSocketRequest = new SocketRequest(dataDefaultCard, "setCardDefault");
            defaultCardSocketRequest.setMode(7);
            sendSocketRequest(defaultCardSocketRequest);
        }
    }

    private void loadCards() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Replaces what the list holds, so a later list response shows each card once.
        List<CreditCard> cardList = SessionManager.getInstance(activity).getCreditCards(crossZone);
        CardAdapter adapter = (CardAdapter) mListViewCard.getAdapter();
        adapter.clear();
        if (cardList != null && !cardList.isEmpty()) {
            adapter.addAll(cardList);
            adapter.notifyDataSetChanged();
        }

        // The add button is only ever made visible here, never hidden, so its starting visibility
        // comes from the layout.
        if (SessionManager.getInstance(activity).isRequireCreditCardBooking() || crossZone) {
            btnAddPersonalCard.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_add_personal_card)
    void onAddCardClick() {
        startActivity(CardEditActivity.getIntent(getActivity(), crossZone, addCard));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_delete, menu);
        // A new delete mode starts with nothing checked, also after a mode closed without deleting.
        selectedCards = null;
        actionBar.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete:
                deleteSelectedCards();
                // Finishing the mode calls onDestroyActionMode, which shows the action bar again;
                // selectedCards stays set until the delete reply arrives.
                mode.finish();
                return true;

            default:
                return false;
        }
    }

    private void deleteSelectedCards() {
        // With nothing checked, no request goes out and no progress shows.
        if (selectedCards == null || selectedCards.size() == 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        //Stripe is used when no credit payment method is set
        PaymentMethod paymentMethod = SessionManager.getInstance(activity).getPaymentMethods("credit");
        String gatewayName;
        if (paymentMethod != null) {
            gatewayName = paymentMethod.getGateway();
        } else {
            gatewayName = "Stripe";
        }

        JSONArray tokens = new JSONArray();
        // Builds one token object per checked card, all with the same gateway; for example, two
        // checked cards give an array of two objects such as
        // {"gateway":"Stripe","localToken":…,"crossToken":…}.
        for (int i = 0, length = selectedCards.size(); i < length; i++) {
            CreditCard card = selectedCards.valueAt(i);
            JSONObject token = new JSONObject();
            try {
                token.put("gateway", gatewayName);
                token.put("localToken", card.getLocalToken());
                token.put("crossToken", card.getCrossToken());

                tokens.put(token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The progress shown here is closed in onDeleteResponse.
        MessageDialogs.showProgress(activity);
        JSONObject data = JsonRequests.getJSONDeleteCard(tokens);
        sendSocketRequest(new SocketRequest(data, "deleteListCreditToken"));
    }

    @Subscribe
    public void onGetListCardResponse(CardListResponse event) {
        // Only return code 1 reloads; any other code leaves the list as it is.
        if (1 == event.getReturnCode()) {
            loadCards();
        }
    }

    @Subscribe
    public void onDeleteResponse(DeleteCardResponse event) {
        // Closed before the code check, so the progress also goes away on failure.
        MessageDialogs.closeMessage();
        if (event.getReturnCode() != 200) {
            // On failure selectedCards is kept, and the next action mode start resets it.
            MessageDialogs.showToast(getActivity(), R.string.error_connection, false);
            return;
        }

        if (selectedCards == null || selectedCards.size() == 0) {
            return;
        }

        // Example: deleting default card A from [A, B, C] leaves [B, C]; SessionManager gets B's
        // local token, B is marked default and setCardDefault is sent for B's id. A non-default
        // card, or the last card, is deleted with a null token.
        for (int i = 0, length = selectedCards.size(); i < length; i++) {
            CardAdapter adapter = (CardAdapter) mListViewCard.getAdapter();
            CreditCard card = selectedCards.valueAt(i);
            adapter.remove(card);
            adapter.notifyDataSetChanged();

            if (!adapter.isEmpty() && card.isDefault()) {
                SessionManager.getInstance(getActivity()).deleteCreditCard(card, adapter.getItem(0).getLocalToken());

                adapter.getItem(0).setDefault(true);
                setDefaultCard(adapter.getItem(0).getId());
            } else {
                SessionManager.getInstance(getActivity()).deleteCreditCard(card, null);
            }

            // Action 2 marks the card as deleted for bus subscribers; this fragment's own
            // settingCreditCard only refreshes the list for it.
            card.setAction(2);
            bus.post(card);
        }

        selectedCards = null;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes the hide done in onCreateActionMode.
        actionBar.show();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Created lazily because each new action mode resets it to null.
        if (selectedCards == null) {
            selectedCards = new SparseArray<>();
        }

        CreditCard card = ((CardAdapter) mListViewCard.getAdapter()).getItem(position);
        if (checked) {
            // Keyed by position, so unchecking a row removes exactly the card stored for it.
            selectedCards.put(position, card);
        } else {
            selectedCards.remove(position);
        }
    }
}
