/*
 * Holds a statement's trimmed text, its kind, its parsed SELECT body and its row range.
 * StatementParser sets the body only for SELECT statements and uses the range -1, -1 for the other
 * kinds.
 */
package SolnoVik;

public class Statement implements ExecutableStatement
{
  private final String text;
  private final StatementType type;
  private final SelectStatement body;
  private final RowRange range;

  public Statement(String text, StatementType type, SelectStatement body, RowRange range)
  {
    this.text = text;
    this.type = type;
    this.body = body;
    this.range = range;
  }

  public SelectStatement getSelect() { return this.body; }
  public String getText() { return this.text; }

  @Override
  public StatementType getType() { return this.type; }
  public RowRange getRange() { return this.range; }
}
