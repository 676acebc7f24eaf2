/*
 * Builds JDBC statements on the shared statement base and fixes two choices: cursors close at
 * commit and results are forward-only.
 */
package cdata.jdbc.aas;

import SolnoVik.JdbcConnection;
import SolnoVik.JdbcStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AASStatement extends JdbcStatement implements java.sql.Statement 
{
  public AASStatement(JdbcConnection connection, int fetchSize, int maxRows, int queryTimeout)
    throws SQLException
  {
    // Holdability is fixed to CLOSE_CURSORS_AT_COMMIT. The caller's fetch size, row limit and
    // timeout pass through unchanged.
    super(connection, ResultSet.CLOSE_CURSORS_AT_COMMIT, fetchSize, maxRows, queryTimeout);
  }

  /**
   * Always reports forward-only in place of whatever the base would report.
   */
  public int getResultSetType() 
    throws SQLException 
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
