/*
 * Parses BigDecimal leniently with a fallback default, and formats values as compact plain text.
 */
package SolnoVik;

import java.math.BigDecimal;

public class DecimalConverter
{
  public static BigDecimal parse(String value, BigDecimal dflt)
  {
    if (value == null)
      return dflt;
    try {
      // Whitespace is trimmed first, so " 1.50 " parses while "abc" yields dflt.
      return new BigDecimal(value.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  /**
   * Example: 1.500 gives 1.5 and 1E+3 gives 1000, never exponent notation.
   */
  public static String format(BigDecimal value) { return value.stripTrailingZeros().toPlainString(); }
}
