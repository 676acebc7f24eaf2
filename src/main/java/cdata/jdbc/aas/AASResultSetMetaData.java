/*
 * Adapts a shared result-metadata base to the JDBC ResultSetMetaData interface, adding no
 * behaviour of its own.
 */
package cdata.jdbc.aas;

import SolnoVik.ExecutedQuery;
import SolnoVik.JdbcConnection;
import SolnoVik.ResultColumn;
import SolnoVik.ResultMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class AASResultSetMetaData extends ResultMetaData implements ResultSetMetaData 
{
  /**
   * Package-private, so only classes in this package build it. Every argument goes unchanged to
   * the base constructor.
   */
  AASResultSetMetaData(JdbcConnection connection, ResultColumn[] schema, ExecutedQuery query)
    throws SQLException
  {
    super(connection, schema, query);
  }
}
