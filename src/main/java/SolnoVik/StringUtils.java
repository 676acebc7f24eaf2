/*
 * Static string helpers shared across the package.
 */
package SolnoVik;

public class StringUtils
{
  private static final int MAX_IDENTIFIER_LENGTH = 128;

  public static boolean isEmpty(String value) { return (value == null) || (value.length() == 0); }
  /**
   * Null-safe and case-insensitive: two nulls are equal, while null and any text are not.
   */
  public static boolean isEqual(String first, String second) { return first == null ? second == null : first.equalsIgnoreCase(second); }
  public static String getMessage(Exception e) { return e.getMessage() != null ? e.getMessage() : e.toString(); }
  /**
   * Null or empty gives the default; otherwise only true, in any case and after trimming, gives
   * true.
   */
  public static boolean toBoolean(String value, boolean dflt) { return isEmpty(value) ? dflt : "true".equalsIgnoreCase(value.trim()); }

  public static String format(String pattern, Object[] args)
  {
    for (int i = 0; i < args.length; i++) {
      // Placeholders are replaced literally by index: format("near {0}.", ["x"]) gives "near x.".
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }

  /**
   * Trims first; text that is not an int throws NumberFormatException.
   */
  public static int parseInt(String value) { return Integer.parseInt(value.trim()); }
  /**
   * An empty string counts as missing, just like null.
   */
  public static String orDefault(String value, String dflt) { return isEmpty(value) ? dflt : value; }
  public static String replace(String value, String target, String replacement) { return value.replace(target, replacement); }
  public static boolean isNameChar(char c) { return Character.isLetterOrDigit(c) || (c == '_'); }
  public static String escape(int c) { return "_"; }

  // Past the longest name the server takes, characters are no longer escaped.
  public static boolean isTooLong(String value) { return value.length() >= MAX_IDENTIFIER_LENGTH; }
}
