/*
 * Checks card numbers with the Luhn digit sum.
 */
package app.emv.net;

/**
 * 银行卡号检查。
 */
public final class CardNumberUtils {

    private CardNumberUtils() {
    }

    /**
     * 非空、全为数字且通过 Luhn（mod 10）校验
     */
    public static boolean isValid(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        // Digits are walked from the right and every second one, starting with the second from the
        // right, is doubled and reduced by 9 if above 9: "79927398713" sums to 70, so it passes.
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
