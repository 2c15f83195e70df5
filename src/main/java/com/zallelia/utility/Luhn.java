package com.zallelia.utility;

/**
 * Luhn (mod 10) check of a card number.
 */
public class Luhn {

    /**
     * Spaces are ignored; any other non-digit fails the check.
     */
    public static boolean isCardValid(String cardNumber) {
        String digits = cardNumber.replace(" ", "");
        if (!digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean second = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int n = digits.charAt(i) - '0';
            if (second) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            second = !second;
        }
        return sum % 10 == 0;
    }
}
