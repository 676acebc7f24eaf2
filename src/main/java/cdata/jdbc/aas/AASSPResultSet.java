package cdata.jdbc.aas;

import SolnoVik.bic;
import SolnoVik.rob;
import SolnoVik.shc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stored-procedure results are read through the inherited base, wrapped as a standard ResultSet
 * for this driver.
 */
public class AASSPResultSet extends bic implements ResultSet 
{
  AASSPResultSet(rob resultSet, shc connection)
    throws SQLException 
  {
    super(resultSet, connection);
  }
}
