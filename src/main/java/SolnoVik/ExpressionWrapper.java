package SolnoVik;

/**
 * Wraps a binary expression so it can stand where a named expression is expected. Its type comes
 * from the wrapped expression.
 */
public final class ExpressionWrapper extends Expression
  implements TypedExpression
{
  private final BinaryExpression expression;

  public ExpressionWrapper(BinaryExpression paramBinaryExpression)
  {
    super(null, null, false);
    this.expression = paramBinaryExpression;
  }

  public ExpressionWrapper(String paramString, BinaryExpression paramBinaryExpression)
  {
    // The alias is marked explicit only when a name is given.
    super(paramString, paramString, paramString != null);
    this.expression = paramBinaryExpression;
  }

  public ExpressionWrapper(String paramString, BinaryExpression paramBinaryExpression, boolean paramBoolean)
  {
    super(paramString, paramString, paramBoolean);
    this.expression = paramBinaryExpression;
  }

  @Override
  public Argument l()
  {
    return this.expression;
  }

  @Override
  public boolean a(String paramString)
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
    ExpressionWrapper localExpressionWrapper = new ExpressionWrapper(c(), this.expression, m());

    localExpressionWrapper.a(this);
    return localExpressionWrapper;
  }
}
