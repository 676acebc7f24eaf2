/*
 * Mutable holder for a column's enabled flag, source map, ordinal and columns text. The fields are
 * package-visible and the setters make no checks.
 */
package SolnoVik;

import java.util.Map;

public class ColumnState
{
  boolean enabled;
  Map<String, String> source;
  int ordinal;
  String columns;

  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public void setSource(Map<String, String> source) { this.source = source; }
  public void setOrdinal(int ordinal) { this.ordinal = ordinal; }
  public void setColumns(String columns) { this.columns = columns; }
}
