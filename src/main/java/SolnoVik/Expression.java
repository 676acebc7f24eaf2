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

  public String c() { return this.name; }
  public String d() { return this.alias; }
  public boolean m() { return this.explicitAlias; }
  public NamePath e() { return this.qualifier; }
  public String f() { return this.qualifier == null ? null : this.qualifier.i(); }
  public Argument l() { return this; }

  public abstract boolean a(String name);

  public void a(Expression other) { this.qualifier = other.qualifier; }
}
