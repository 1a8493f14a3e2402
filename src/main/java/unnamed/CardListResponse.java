package unnamed;

import java.util.List;

/**
 * Reply to "getListCard": returnCode 1, the passenger's cards (response) and how cards are added
 * in the passenger's zone (addCard).
 */
public class CardListResponse {
    private int returnCode;
    private List<CreditCard> response;
    private GatewayConfig.ZoneGateway addCard;

    public int getReturnCode() {
        return returnCode;
    }

    public List<CreditCard> getResponse() {
        return response;
    }

    public GatewayConfig.ZoneGateway getAddCard() {
        return addCard;
    }
}
