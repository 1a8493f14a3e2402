package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * An estimated fare, with the package rates it was priced for.
 */
public class Eta implements Serializable {
    private String currencyISO;
    private double etaFare;
    private List<PriceItem> packages;

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getEtaFare() {
        return etaFare;
    }

    public List<PriceItem> getPackages() {
        return packages;
    }

    public void setPackages(List<PriceItem> packages) {
        this.packages = packages;
    }
}
