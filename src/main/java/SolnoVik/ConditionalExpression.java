package SolnoVik;

public class ConditionalExpression extends Argument
{
  private final Argument left;
  private final String operator;
  private final Argument right;

  public ConditionalExpression(Argument left, String operator, Argument right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Argument c() { return this.left; }
  public Argument d() { return this.right; }
  public String e() { return this.operator; }
}
