/*
 * Column reference, optionally table-qualified. Without an explicit alias, the alias is the column
 * name and explicitAlias is false.
 */
package SolnoVik;

public class MemberExpression extends Expression
{
  public MemberExpression(NamePath qualifier, String name, String alias)
  {
    super(name, alias == null ? name : alias, alias != null);
    this.qualifier = qualifier;
  }

  @Override
  public boolean hasName(String name) { return StringUtils.isEqual(name, getName()); }
}
