/*
 * A parsed SELECT: its item list, the FROM table with its chain of joined tables, and an optional
 * WHERE condition.
 */
package SolnoVik;

public class SelectStatement
{
  private final ArgumentList<Expression> columns;
  private final NamePath from;
  private final Argument where;

  public SelectStatement(ArgumentList<Expression> columns, NamePath from, Argument where)
  {
    this.columns = columns;
    this.from = from;
    this.where = where;
  }

  public NamePath getFrom() { return this.from; }
  public String getTableName() { return this.from.getTable(); }
  public ArgumentList<Expression> getColumns() { return this.columns; }

  public NamePath findTable(String name)
  {
    // Walks the FROM table, then each joined table in order; the first table whose alias or name
    // matches, ignoring case, wins, so findTable("B") on FROM A a JOIN B b gives the second one,
    // and null comes back when none matches.
    for (NamePath table = this.from; table != null; table = table.getJoin() == null ? null : table.getJoin().getNext()) {
      if (StringUtils.isEqual(name, table.getAlias()) || StringUtils.isEqual(name, table.getTable()))
        return table;
    }
    return null;
  }

  public boolean isJoin() { return this.from.getJoin() != null; }
  public Argument getWhere() { return this.where; }
}
