/*
 * Wraps a binary expression so that it can act as a named, typed expression. The type comes from
 * the wrapped expression when it has one, and the name is also used as the alias.
 */
package SolnoVik;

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
    // Passing a non-null name makes the alias explicit; a null name leaves it implicit.
    super(name, name, name != null);
    this.expression = expression;
  }

  public ExpressionWrapper(String name, BinaryExpression expression, boolean explicitAlias)
  {
    super(name, name, explicitAlias);
    this.expression = expression;
  }

  @Override
  public Argument getExpression()
  {
    return this.expression;
  }

  @Override
  public boolean hasName(String name)
  {
    // Returns false, so no lookup by name ever matches this wrapper.
    return false;
  }

  @Override
  public boolean hasType()
  {
    return (this.expression != null) && (this.expression.hasType());
  }

  @Override
  public DataType getType()
  {
    if (hasType()) {
      return this.expression.getType();
    }
    // If the wrapped expression is null or untyped, the type falls back to DataType.empty().
    return DataType.empty();
  }

  @Override
  public Object clone()
  {
    // The clone holds the same wrapped expression reference and copies the qualifier across.
    ExpressionWrapper copy = new ExpressionWrapper(getName(), this.expression, isExplicitAlias());

    copy.copyQualifier(this);
    return copy;
  }
}
