package SolnoVik;

/**
 * Wraps a binary expression so it can stand where a named expression is expected. Its type comes
 * from the wrapped expression.
 */
public final class ExpressionWrapper extends Expression
  implements TypedExpression
{
  private final BinaryExpression expression;

  public ExpressionWrapper(BinaryExpression expression)
  {
    super(null, null, false);
    this.expression = expression;
  }

  public ExpressionWrapper(String name, BinaryExpression expression)
  {
    // The alias is marked explicit only when a name is given.
    super(name, name, name != null);
    this.expression = expression;
  }

  public ExpressionWrapper(String name, BinaryExpression expression, boolean explicitAlias)
  {
    super(name, name, explicitAlias);
    this.expression = expression;
  }

  @Override
  public Argument l()
  {
    return this.expression;
  }

  @Override
  public boolean a(String name)
  {
    return false;
  }

  @Override
  public boolean ab_()
  {
    return (this.expression != null) && (this.expression.ab_());
  }

  @Override
  public DataType b()
  {
    if (ab_()) {
      return this.expression.b();
    }
    // If the wrapped expression is null or untyped, the type falls back to DataType.g().
    return DataType.g();
  }

  @Override
  public Object clone()
  {
    ExpressionWrapper copy = new ExpressionWrapper(c(), this.expression, m());

    copy.a(this);
    return copy;
  }
}
