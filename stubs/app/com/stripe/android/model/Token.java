// Stand-in for Stripe's Token (stripe-android): a card token made on the device from the card it is given.
package com.stripe.android.model;

import java.util.Date;
import java.util.UUID;

public class Token {

    private final String id;
    private final String type = "card";
    private final Date created = new Date();
    private final boolean livemode;
    private final Card card;

    public Token(Card card, boolean livemode) {
        this.id = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        this.livemode = livemode;
        this.card = card;
    }
}
