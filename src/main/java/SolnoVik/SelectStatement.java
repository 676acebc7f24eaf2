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

  public NamePath s() { return this.from; }
  public String G() { return this.from.c(); }
  public ArgumentList<Expression> a() { return this.columns; }

  public NamePath a(String name)
  {
    for (NamePath table = this.from; table != null; table = table.e() == null ? null : table.e().c()) {
      if (StringUtils.isEqual(name, table.d()) || StringUtils.isEqual(name, table.c()))
        return table;
    }
    return null;
  }

  public boolean ae_() { return this.from.e() != null; }
  public Argument ah_() { return this.where; }
}
