package unnamed;

/**
 * Whether the card form asks for the billing address.
 */
public class ZipCodeEvent {
    private boolean showZip;

    public boolean isShowZip() {
        return showZip;
    }
}
