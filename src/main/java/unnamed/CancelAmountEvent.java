package unnamed;

/**
 * Reply to "getCancelAmount": whether cancelling is charged, and how much.
 */
public class CancelAmountEvent {
    private boolean charge;
    private String currencyISO;
    private double value;

    public boolean isCharge() {
        return charge;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getValue() {
        return value;
    }
}
