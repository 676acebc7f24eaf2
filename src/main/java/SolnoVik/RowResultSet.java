/*
 * Result set that reads its rows from a ResultRows source. Every column is declared VARCHAR with
 * zero precision and scale, in the order readRow fills the values, while getMetaData returns the
 * connection's own metadata.
 */
package SolnoVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import org.h2.tools.SimpleResultSet;

public class RowResultSet extends SimpleResultSet
{
  private final ResultSetMetaData metaData;

  public RowResultSet(ResultRows rows, JdbcConnection connection) throws SQLException
  {
    super(rows);
    for (ResultColumn column : rows.columns) {
      addColumn(column.label, Types.VARCHAR, 0, 0);
    }
    this.metaData = connection.createMetaData(rows.columns, rows.query);
  }

  @Override
  public ResultSetMetaData getMetaData() { return this.metaData; }
}
