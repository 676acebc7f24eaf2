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
    // The literal 2 is passed unchanged to the base constructor, and fetch size, row limit and
    // timeout are passed through as given.
    super(connection, 2, fetchSize, maxRows, queryTimeout);
  }

  /**
   * Results can only be read forward, so callers must not scroll or reposition the cursor.
   */
  public int getResultSetType() 
    throws SQLException 
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
