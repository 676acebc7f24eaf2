/*
 * Presents an XmlaException as a SQLException with SQLState HY000, the exception's message, and
 * the code of its first record as the vendor code. The IDriverSQLException methods search or walk
 * the whole record list in order. Properties such as Source exist only on XmlaError records, so
 * other records never match a source or property search.
 */
package cdata.jdbc.aas;

import SolnoVik.ErrorBase;
import SolnoVik.RecordsException;
import SolnoVik.ResultVisitor;
import SolnoVik.XmlaError;
import SolnoVik.XmlaException;

import java.sql.SQLException;

public class AASSQLException extends SQLException implements IDriverSQLException
{
  private final XmlaException error;

  AASSQLException(XmlaException error)
  {
    // get(0) needs at least one record; an empty record list makes construction throw.
    super(error.getMessage(), "HY000", error.getRecords().get(0).getCode(), error);
    this.error = error;
  }

  private String property(ErrorBase record, String property)
  {
    return record instanceof XmlaError ? ((XmlaError)record).getProperties().get(property) : null;
  }

  private ErrorBase fromSource(String errorSource)
  {
    for (ErrorBase record : this.error.getRecords()) {
      // Comparing from the argument's side means a record without a Source (null) simply does not
      // match.
      if (errorSource.equalsIgnoreCase(property(record, "Source")))
        return record;
    }
    return null;
  }

  public boolean containsErrorSource(String errorSource) { return fromSource(errorSource) != null; }

  public int getErrorCodeFromSource(String errorSource)
  {
    ErrorBase record = fromSource(errorSource);
    // -1 means that no record has that Source.
    return record == null ? -1 : record.getCode();
  }

  public boolean containsErrorCode(int errorCode)
  {
    for (ErrorBase record : this.error.getRecords()) {
      if (record.getCode() == errorCode)
        return true;
    }
    return false;
  }

  public String findErrorProperty(String property)
  {
    for (ErrorBase record : this.error.getRecords()) {
      if (property(record, property) != null)
        return property(record, property);
    }
    return null;
  }

  public String formatErrorRecords()
  {
    StringBuilder text = new StringBuilder();
    for (ErrorBase record : this.error.getRecords()) {
      text.append(record.getCode()).append(": ").append(record.getMessage()).append('\n');
    }
    return text.toString();
  }

  public void visit(Object obj)
    throws Exception
  {
    for (ErrorBase record : this.error.getRecords()) {
      ((ResultVisitor)obj).visit(record);
    }
  }

  public RecordsException unwrap() { return this.error; }
}
