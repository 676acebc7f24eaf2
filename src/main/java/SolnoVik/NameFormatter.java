/*
 * Supplies name-writing pieces: prefix and suffix, quote and escape delimiters, a separator, and
 * ways to format, quote or escape a name.
 */
package SolnoVik;

public abstract interface NameFormatter
{
  public abstract String prefix();

  public abstract String suffix();

  public abstract String format(String name);

  public abstract String quotePrefix();

  public abstract String quoteSuffix();

  public abstract String separator();

  public abstract String quote(String name);

  public abstract String escapePrefix();

  public abstract String escapeSuffix();

  public abstract String escape(String name);
}
