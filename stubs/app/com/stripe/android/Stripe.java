// Stand-in for Stripe's token service (stripe-android, a billing service): makes the token on the device.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private final boolean livemode;

    public Stripe(Context context, String publishableKey) {
        livemode = publishableKey.startsWith("pk_live_");
    }

    /**
     * Answers on the main looper: a token for a card that passes validateCard, else an error.
     */
    public void createToken(Card card, TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (card.validateCard()) {
                callback.onSuccess(new Token(card, livemode));
            } else {
                callback.onError(new Exception("Your card's details are invalid."));
            }
        });
    }
}
