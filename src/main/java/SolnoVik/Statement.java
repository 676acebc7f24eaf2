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

  public SelectStatement b() { return this.body; }
  public String c() { return this.text; }

  @Override
  public StatementType d() { return this.type; }
  public RowRange g() { return this.range; }
}
