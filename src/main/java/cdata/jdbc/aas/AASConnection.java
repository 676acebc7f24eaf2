package cdata.jdbc.aas;

import SolnoVik.XmlaException;
import SolnoVik.aic;
import SolnoVik.bic;
import SolnoVik.qtb;
import SolnoVik.rob;
import SolnoVik.shc;
import SolnoVik.wmb;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class AASConnection extends shc
{
  AASConnection(Map<String, String> settings) { super(settings); }

  public Statement createStatement()
    throws SQLException
  {
    return new AASStatement(this, 0, 0, 0);
  }

  protected aic createMetaData(wmb[] columns, qtb query)
    throws SQLException
  {
    return new AASResultSetMetaData(this, columns, query);
  }

  protected bic createResultSet(rob rows)
    throws SQLException
  {
    return new AASSPResultSet(rows, this);
  }

  protected SQLException toSQLException(XmlaException e) { return new AASSQLException(e); }
}
