/*
 * Turns the display text of prices and changes into a float, with one sentinel value for anything
 * unreadable.
 */
package util;

/**
 * Reads a number shown as text, such as "1,234.50", "+1.20" or "0.64%".
 */
public class NumberParser {

    /**
     * Drops ',', '+', '%' and spaces first. "-", "" and text that is no number give -100000, which
     * the callers take as "no price".
     */
    public static float parse(String text) {
        try {
            // A null text also throws and gives the sentinel; "-1.5%" keeps its minus sign and
            // gives -1.5.
            return Float.parseFloat(text.replace(",", "").replace("+", "").replace("%", "").replace(" ", ""));
        } catch (Exception e) {
            return -100000f;
        }
    }
}
