/*
 * Supplies JDBC column metadata over an array of ResultColumn, using the 1-based column numbers of
 * JDBC. Each attribute is read by name from the column's ColumnMetadata. Computed columns have
 * none, so they get null or the defaults below. Types come from DataTypeName, matched against the
 * two parallel tables.
 */
package SolnoVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

public class ResultMetaData implements ResultSetMetaData
{
  private static final List<String> TYPE_NAMES = Arrays.asList("string", "short", "integer", "long", "float", "double", "decimal", "boolean", "date", "time", "datetime");
  /**
   * Must stay in step with TYPE_NAMES: entry i is the JDBC type for name i, so decimal at index 6
   * gives Types.DECIMAL.
   */
  private static final int[] TYPES = { Types.VARCHAR, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };
  private final ResultColumn[] columns;
  private final ExecutedQuery query;

  public ResultMetaData(JdbcConnection connection, ResultColumn[] columns, ExecutedQuery query) throws SQLException
  {
    this.columns = columns;
    this.query = query;
  }

  private String get(int column, String attribute)
  {
    ColumnMetadata metadata = this.columns[column - 1].metadata;
    return metadata == null ? null : metadata.get(attribute);
  }

  /**
   * A missing attribute is parsed with zero as the default, then truncated to an int.
   */
  private int number(int column, String attribute) { return DecimalConverter.parse(get(column, attribute), java.math.BigDecimal.ZERO).intValue(); }
  /**
   * Gives -1 for a type name that is not in the table.
   */
  private int typeIndex(int column) { return TYPE_NAMES.indexOf(getColumnTypeName(column)); }
  public int getColumnCount() { return this.columns.length; }
  public boolean isAutoIncrement(int column) { return false; }
  public boolean isCaseSensitive(int column) { return false; }
  public boolean isSearchable(int column) { return true; }
  public boolean isCurrency(int column) { return false; }
  public int isNullable(int column) { return columnNullable; }
  /**
   * Indexes 1 to 6 are the numeric names short through decimal; string, boolean and the date and
   * time names count as unsigned.
   */
  public boolean isSigned(int column) { return (typeIndex(column) >= 1) && (typeIndex(column) <= 6); }
  public int getColumnDisplaySize(int column) { return getPrecision(column); }
  public String getColumnLabel(int column) { return this.columns[column - 1].label; }
  public String getColumnName(int column) { return StringUtils.orDefault(get(column, "ColumnName"), getColumnLabel(column)); }
  public String getSchemaName(int column) { return get(column, "BaseSchemaName"); }

  public int getPrecision(int column)
  {
    // NumericPrecision wins when present; otherwise ColumnSize is used, and 0 when neither is set.
    return get(column, "NumericPrecision") != null ? number(column, "NumericPrecision") : number(column, "ColumnSize");
  }

  public int getScale(int column) { return number(column, "NumericScale"); }
  /**
   * Falls back to the query's table when the column has no TableName, as for computed columns.
   */
  public String getTableName(int column) { return StringUtils.orDefault(get(column, "TableName"), this.query.getTableName()); }
  public String getCatalogName(int column) { return get(column, "BaseCatalogName"); }
  /**
   * Unknown names map to VARCHAR; with no DataTypeName the name is string, which also gives
   * VARCHAR.
   */
  public int getColumnType(int column) { return typeIndex(column) < 0 ? Types.VARCHAR : TYPES[typeIndex(column)]; }
  public String getColumnTypeName(int column) { return StringUtils.orDefault(get(column, "DataTypeName"), "string"); }
  /**
   * Columns without IsReadOnly count as read-only.
   */
  public boolean isReadOnly(int column) { return StringUtils.toBoolean(get(column, "IsReadOnly"), true); }
  public boolean isWritable(int column) { return !isReadOnly(column); }
  public boolean isDefinitelyWritable(int column) { return false; }
  public String getColumnClassName(int column) { return String.class.getName(); }

  public <T> T unwrap(Class<T> type) throws SQLException
  {
    if (type.isInstance(this))
      return type.cast(this);
    throw new SQLException("Not a wrapper for " + type.getName());
  }

  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
