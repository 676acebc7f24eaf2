/*
 * Instances come only from builder. Catalog, schema and table are fixed; alias, join, ON
 * condition, the explicit-alias flag and position are set by chained Builder calls before build.
 * The tables of a FROM clause form a singly linked chain through Join.getNext, which
 * CommandBuilder follows to expand '*'.
 */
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
  /**
   * Stays 0, like alias stays null, when the builder never sets it.
   */
  private int position;

  private NamePath(String catalog, String schema, String table)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }

  public static Builder builder(String catalog, String schema, String table) { return new Builder(new NamePath(catalog, schema, table)); }
  public String getCatalog() { return this.catalog; }
  public String getSchema() { return this.schema; }
  public String getTable() { return this.table; }
  public String getAlias() { return this.alias; }
  public Join getJoin() { return this.join; }
  public Argument getCondition() { return this.condition; }
  public boolean isExplicitAlias() { return this.explicitAlias; }
  public int getPosition() { return this.position; }

  public String getFullName()
  {
    StringBuilder text = new StringBuilder();
    // Parts for which StringUtils.isEmpty is true are skipped along with their dot; catalog c, no
    // schema and table t give c.t.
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
    public NamePath getNext() { return this.next; }
  }

  public static class Builder
  {
    private final NamePath path;

    private Builder(NamePath path) { this.path = path; }

    public Builder alias(String alias)
    {
      this.path.alias = alias;
      return this;
    }

    public Builder join(Join join)
    {
      this.path.join = join;
      return this;
    }

    public Builder condition(Argument condition)
    {
      this.path.condition = condition;
      return this;
    }

    public Builder explicitAlias(boolean explicitAlias)
    {
      this.path.explicitAlias = explicitAlias;
      return this;
    }

    public Builder position(int position)
    {
      this.path.position = position;
      return this;
    }

    /**
     * Returns the same instance the builder keeps modifying, so setter calls made after build
     * still change the built path.
     */
    public NamePath build() { return this.path; }
  }
}
