package unnamed;

import java.io.Serializable;
import java.util.Objects;

/**
 * A payment card of the passenger. type: 0 personal, 1 corporate (3 and 5 also take a client id and
 * charge code). action, set by the app for the bus: -1 cancelled, 0 added, 1 edited, 2 deleted,
 * 3 made default. Cards are the same card when both their tokens are equal.
 */
public class CreditCard implements Serializable {
    private String id;
    private String cardHolder;
    private String cardMask;
    private String expiredDate;
    private String cvv;
    private String postalCode;
    private String localToken;
    private String crossToken;
    private String cardType;
    private int type;
    private boolean isDefault;
    private boolean crossZone;
    private boolean isBBLCard;
    private int action;
    private String clientId;
    private String chargeCode;

    /**
     * The card when a booking may be paid with it, else null: a business trip for a BBL company
     * takes only BBL cards, and a personal trip takes no corporate card.
     */
    public static CreditCard filter(boolean isBusiness, CreditCard card, boolean isBBL) {
        if (isBusiness)
            return !isBBL || card.isBBLCard ? card : null;
        return card.type == 1 ? null : card;
    }

    public String getId() {
        return id;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLocalToken() {
        return localToken;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public String getCardType() {
        return cardType;
    }

    public int getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public void setCrossZone(boolean crossZone) {
        this.crossZone = crossZone;
    }

    public boolean isBBLCard() {
        return isBBLCard;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CreditCard))
            return false;
        CreditCard card = (CreditCard) obj;
        return Objects.equals(localToken, card.localToken) && Objects.equals(crossToken, card.crossToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localToken, crossToken);
    }
}
