package unnamed;

import java.util.regex.Pattern;

/**
 * Card brands, told apart by the number's prefix, with their number lengths and code length.
 */
public enum CardType {
    VISA("^4", 3, 16, 19),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)", 3, 16),
    AMEX("^3[47]", 4, 15),
    DINERS_CLUB("^3(0[0-5]|[689])", 3, 14, 16),
    JCB("^35(2[89]|[3-8])", 3, 16, 17, 18, 19),
    DISCOVER("^(6011|64[4-9]|65)", 3, 16, 17, 18, 19),
    UNION_PAY("^62", 3, 16, 17, 18, 19),
    UNKNOWN("", 3, 12, 13, 14, 15, 16, 17, 18, 19);

    private final Pattern prefix;
    private final int cvvLength;
    private final int[] lengths;

    CardType(String prefix, int cvvLength, int... lengths) {
        this.prefix = Pattern.compile(prefix);
        this.cvvLength = cvvLength;
        this.lengths = lengths;
    }

    /**
     * The brand of a number (digits only), known from its first digits as it is typed.
     */
    public static CardType forNumber(String digits) {
        for (CardType type : values()) {
            if (type != UNKNOWN && type.prefix.matcher(digits).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getCvvLength() {
        return cvvLength;
    }

    public int getMaxLength() {
        return lengths[lengths.length - 1];
    }

    /**
     * A valid length for the brand and, but for UnionPay (whose numbers need not pass it), the
     * Luhn check digit.
     */
    public boolean isValid(String digits) {
        boolean lengthOk = false;
        for (int length : lengths) {
            lengthOk |= digits.length() == length;
        }
        return lengthOk && (this == UNION_PAY || luhn(digits));
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
