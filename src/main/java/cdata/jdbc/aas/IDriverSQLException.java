/*
 * Declares what a driver SQL error must offer: checks for error sources and codes, property
 * lookup, record formatting, visiting and unwrapping to the underlying records exception.
 */
package cdata.jdbc.aas;

import SolnoVik.RecordsException;

public abstract interface IDriverSQLException 
{
  public abstract boolean containsErrorSource(String errorSource);

  public abstract int getErrorCodeFromSource(String errorSource);

  public abstract boolean containsErrorCode(int errorCode);

  public abstract String findErrorProperty(String property);

  public abstract String formatErrorRecords();

  /**
   * Declared to throw any Exception, so callers must catch or propagate checked exceptions.
   */
  public abstract void visit(Object obj)
    throws Exception;

  public abstract RecordsException unwrap();
}
