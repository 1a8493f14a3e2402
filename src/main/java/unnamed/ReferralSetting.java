package unnamed;

import java.math.BigDecimal;
import java.util.List;

/**
 * The fleet's referral programme: whether it is active, and the reward of its first package.
 */
public class ReferralSetting {
    private boolean active;
    private RewardPackage firstPackage;

    public ReferralSetting(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public RewardPackage getFirstPackage() {
        return firstPackage;
    }

    public static class RewardPackage {
        private PassengerReward passenger;

        public PassengerReward getPassenger() {
            return passenger;
        }
    }

    /**
     * A reward: its promo code and value in each currency (a percentage when type is "Percent").
     */
    public static class PassengerReward {
        private String promoCode;
        private String type;
        private List<CurrencyValue> valueByCurrencies;

        public String getPromoCode() {
            return promoCode;
        }

        public String getType() {
            return type;
        }

        public List<CurrencyValue> getValueByCurrencies() {
            return valueByCurrencies;
        }
    }

    public static class CurrencyValue {
        private BigDecimal value;
        private String currencyISO;

        public BigDecimal getValue() {
            return value;
        }

        public String getCurrencyISO() {
            return currencyISO;
        }
    }
}
