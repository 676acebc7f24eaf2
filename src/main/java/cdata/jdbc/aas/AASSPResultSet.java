/*
 * Exposes a row-based base result set through the JDBC ResultSet interface and adds no behaviour.
 */
package cdata.jdbc.aas;

import SolnoVik.JdbcConnection;
import SolnoVik.ResultRows;
import SolnoVik.RowResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AASSPResultSet extends RowResultSet implements ResultSet 
{
  /**
   * Package-private constructor that passes the rows and the connection unchanged to the base.
   */
  AASSPResultSet(ResultRows resultSet, JdbcConnection connection)
    throws SQLException 
  {
    super(resultSet, connection);
  }
}
