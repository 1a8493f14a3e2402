package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A promotion code with its value in each currency (a percentage when type is "Percent").
 * Promotions are the same when their codes are equal.
 */
public class PromoItem {
    private String promotionCode;
    private String type;
    private List<ReferralSetting.CurrencyValue> valueByCurrencies;
    private String notes;
    private String validFrom;
    private String validTo;

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromoCode(String promoCode) {
        this.promotionCode = promoCode;
    }

    public String getNotes() {
        return notes;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    /**
     * The value in the given currency as text, e.g. "10%" or the rounded amount; "" when the
     * promotion has none in it.
     */
    public String getValue(String currencyISO) {
        for (ReferralSetting.CurrencyValue value : valueByCurrencies) {
            if (value.getCurrencyISO().equals(currencyISO))
                return format(value);
        }
        return "";
    }

    /**
     * The values in all currencies, separated by commas.
     */
    public String getAllValue() {
        List<String> values = new ArrayList<>();
        for (ReferralSetting.CurrencyValue value : valueByCurrencies) {
            values.add(format(value));
        }
        return TextUtils.join(", ", values);
    }

    private String format(ReferralSetting.CurrencyValue value) {
        if ("Percent".equalsIgnoreCase(type))
            return value.getValue().stripTrailingZeros().toPlainString() + "%";
        return CurrencyUtil.roundNumber(value.getCurrencyISO(), value.getValue());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PromoItem && Objects.equals(promotionCode, ((PromoItem) obj).promotionCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(promotionCode);
    }
}
