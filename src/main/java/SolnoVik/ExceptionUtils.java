/*
 * Creates XmlaException instances, converts other throwables into them, appends records, and
 * decides whether one is fatal.
 */
package SolnoVik;

public class ExceptionUtils
{
  public static XmlaException create(XmlaError error) { return new XmlaException(error); }

  public static XmlaException toXmlaException(Throwable e)
  {
    if (e instanceof XmlaException)
      return (XmlaException)e;
    // Any other throwable becomes a DATA_SOURCE error carrying its message; a null message becomes
    // the text null through String.valueOf.
    return create(new XmlaError(ErrorCategory.DATA_SOURCE, 0, String.valueOf(e.getMessage())));
  }

  // The newest record decides: a connection failure may be replayed, a wrapping error may not.
  public static boolean isFatal(Exception e)
  {
    if (!(e instanceof XmlaException))
      return false;
    // Only an XmlaError in the CONNECTION category makes the exception fatal; a plain ErrorBase
    // record does not.
    ErrorBase newest = ((XmlaException)e).getRecords().get(0);
    return (newest instanceof XmlaError) && (((XmlaError)newest).getCategory() == ErrorCategory.CONNECTION);
  }

  public static XmlaException wrap(XmlaException e, ErrorBase error)
  {
    // Mutates and returns the same exception rather than building a new one.
    e.add(error);
    return e;
  }
}
