package SolnoVik;

/**
 * A result column: its label, the key of its value, and its cube column (null when computed).
 */
public class ResultColumn
{
  final String label;
  final String key;
  final ColumnMetadata metadata;

  /**
   * The key can differ from the label, e.g. alias-qualified in joins.
   */
  public ResultColumn(String label, String key, ColumnMetadata metadata)
  {
    this.label = label;
    this.key = key;
    this.metadata = metadata;
  }
}
