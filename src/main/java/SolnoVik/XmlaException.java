/*
 * Wraps one ErrorBase record as a RecordsException, with a chainable logged flag.
 */
package SolnoVik;

public class XmlaException extends RecordsException
{
  private boolean logged;

  public XmlaException(ErrorBase record) { super(record); }

  public XmlaException setLogged(boolean logged)
  {
    this.logged = logged;
    return this;
  }
}
