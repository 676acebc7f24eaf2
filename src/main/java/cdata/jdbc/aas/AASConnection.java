/*
 * Supplies this driver's own types to JdbcConnection: AAS statements, result-set metadata and row
 * result sets. It also turns an XmlaException into an AASSQLException, so callers can search the
 * error records. The constructor is package-private, so only classes in this package, such as
 * AASDriver, can build a connection from a settings map.
 */
package cdata.jdbc.aas;

import SolnoVik.ExecutedQuery;
import SolnoVik.JdbcConnection;
import SolnoVik.ResultColumn;
import SolnoVik.ResultMetaData;
import SolnoVik.ResultRows;
import SolnoVik.RowResultSet;
import SolnoVik.XmlaException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class AASConnection extends JdbcConnection
{
  AASConnection(Map<String, String> settings) { super(settings); }

  public Statement createStatement()
    throws SQLException
  {
    return new AASStatement(this, 0, 0, 0);
  }

  protected ResultMetaData createMetaData(ResultColumn[] columns, ExecutedQuery query)
    throws SQLException
  {
    return new AASResultSetMetaData(this, columns, query);
  }

  protected RowResultSet createResultSet(ResultRows rows)
    throws SQLException
  {
    return new AASSPResultSet(rows, this);
  }

  protected SQLException toSQLException(XmlaException e) { return new AASSQLException(e); }
}
