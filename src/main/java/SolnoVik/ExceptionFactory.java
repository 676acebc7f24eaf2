/*
 * Builds an XmlaException from a DATA_SOURCE error with code 0, a message formatted from pattern
 * and args, and a Source property set to kind.
 */
package SolnoVik;

public class ExceptionFactory
{
  public static XmlaException create(String kind, String pattern, Object[] args)
  {
    XmlaError error = new XmlaError(ErrorCategory.DATA_SOURCE, 0, StringUtils.format(pattern, args));
    error.getProperties().put("Source", kind);
    return ExceptionUtils.create(error);
  }
}
