package cdata.jdbc.aas;

import SolnoVik.aic;
import SolnoVik.qtb;
import SolnoVik.shc;
import SolnoVik.wmb;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Metadata behavior comes from the inherited base, so this class only exposes the
 * ResultSetMetaData type for this driver package.
 */
public class AASResultSetMetaData extends aic implements ResultSetMetaData 
{
  AASResultSetMetaData(shc connection, wmb[] schema, qtb query)
    throws SQLException
  {
    super(connection, schema, query);
  }
}
