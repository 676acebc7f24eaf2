package SolnoVik;

/**
 * A table of a FROM clause, with its alias, the join to the next table, its ON condition, whether
 * the alias was written and its position.
 */
public class NamePath
{
  private final String catalog;
  private final String schema;
  private final String table;
  private String alias;
  private Join join;
  private Argument condition;
  private boolean explicitAlias;
  private int position;

  private NamePath(String catalog, String schema, String table)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }

  public static Builder a(String catalog, String schema, String table) { return new Builder(new NamePath(catalog, schema, table)); }
  public String a() { return this.catalog; }
  public String b() { return this.schema; }
  public String c() { return this.table; }
  public String d() { return this.alias; }
  public Join e() { return this.join; }
  public Argument f() { return this.condition; }
  public boolean g() { return this.explicitAlias; }
  public int h() { return this.position; }

  public String i()
  {
    StringBuilder text = new StringBuilder();
    for (String part : new String[] { this.catalog, this.schema, this.table }) {
      if (!StringUtils.isEmpty(part))
        text.append(text.length() > 0 ? "." : "").append(part);
    }
    return text.toString();
  }

  public static class Join
  {
    private final NamePath next;

    public Join(NamePath next) { this.next = next; }
    public NamePath c() { return this.next; }
  }

  public static class Builder
  {
    private final NamePath path;

    private Builder(NamePath path) { this.path = path; }

    public Builder a(String alias)
    {
      this.path.alias = alias;
      return this;
    }

    public Builder a(Join join)
    {
      this.path.join = join;
      return this;
    }

    public Builder a(Argument condition)
    {
      this.path.condition = condition;
      return this;
    }

    public Builder a(boolean explicitAlias)
    {
      this.path.explicitAlias = explicitAlias;
      return this;
    }

    public Builder a(int position)
    {
      this.path.position = position;
      return this;
    }

    public NamePath a() { return this.path; }
  }
}
