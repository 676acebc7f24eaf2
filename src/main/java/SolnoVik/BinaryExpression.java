package SolnoVik;

/**
 * Arithmetic: two operands and one of + - * /.
 */
public class BinaryExpression extends OperatorExpression
{
  /**
   * Stores the operands and operator unchanged through OperatorExpression.
   */
  public BinaryExpression(Argument left, String operator, Argument right)
  {
    super(left, operator, right);
  }
}
