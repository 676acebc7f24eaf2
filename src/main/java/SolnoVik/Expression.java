/*
 * Named select-list item with an alias, a flag for whether that alias was written, and an optional
 * table qualifier. getExpression returns the item itself unless a subclass overrides it.
 * copyQualifier shares the other item's qualifier object.
 */
package SolnoVik;

public abstract class Expression extends Argument
{
  private final String name;
  private final String alias;
  private final boolean explicitAlias;
  protected NamePath qualifier;

  public Expression(String name, String alias, boolean explicitAlias)
  {
    this.name = name;
    this.alias = alias;
    this.explicitAlias = explicitAlias;
  }

  public String getName() { return this.name; }
  public String getAlias() { return this.alias; }
  public boolean isExplicitAlias() { return this.explicitAlias; }
  public NamePath getQualifier() { return this.qualifier; }
  /**
   * Example: a qualifier with schema s and table t gives s.t; no qualifier gives null.
   */
  public String getQualifierName() { return this.qualifier == null ? null : this.qualifier.getFullName(); }
  public Argument getExpression() { return this; }

  public abstract boolean hasName(String name);

  public void copyQualifier(Expression other) { this.qualifier = other.qualifier; }
}
