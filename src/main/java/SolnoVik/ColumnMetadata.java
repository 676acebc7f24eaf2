/*
 * Wraps one metadata row, whose lookups ignore case because MetadataRow lowercases names.
 */
package SolnoVik;

public class ColumnMetadata
{
  private final MetadataRow row;

  public ColumnMetadata(MetadataRow row) { this.row = row; }
  public String get(String attribute) { return this.row.get(attribute); }
}
