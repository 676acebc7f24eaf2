/*
 * Immutable node that joins two arguments under an operator kept as text; CommandBuilder and
 * NameCollector descend into both sides.
 */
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

  public Argument getLeft() { return this.left; }
  public Argument getRight() { return this.right; }
  public String getOperator() { return this.operator; }
}
