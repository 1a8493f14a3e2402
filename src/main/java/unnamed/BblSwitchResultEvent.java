package unnamed;

/**
 * Tells the card list that adding a card switched the passenger to the BBL company.
 */
public class BblSwitchResultEvent {
    private boolean switchedBBL;
    private String companyName;

    public boolean isSwitchedBBL() {
        return switchedBBL;
    }

    public void setSwitchedBBL(boolean switchedBBL) {
        this.switchedBBL = switchedBBL;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
