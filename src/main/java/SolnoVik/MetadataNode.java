/*
 * Column list built from metadata rows, one ColumnMetadata per row and in row order, searched by
 * ColumnName.
 */
package SolnoVik;

import java.util.ArrayList;
import java.util.List;

public class MetadataNode
{
  private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

  public MetadataNode(List<MetadataRow> rows)
  {
    for (MetadataRow row : rows) {
      this.columns.add(new ColumnMetadata(row));
    }
  }

  public List<ColumnMetadata> getColumns() { return this.columns; }

  public ColumnMetadata getColumn(String columnName)
  {
    for (ColumnMetadata column : this.columns) {
      // Linear scan that returns the first match. With no match it returns null, which
      // CommandBuilder turns into an Unknown column error and NameCollector skips.
      if (StringUtils.isEqual(columnName, column.get("ColumnName")))
        return column;
    }
    return null;
  }
}
