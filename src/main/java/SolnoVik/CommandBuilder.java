/*
 * Translates a parsed SELECT into one MDX command string. build expands each '*' into the FROM
 * tables' columns and sorts every item into a measure, a rows-axis level or a calculated member.
 * It then assembles WITH, SELECT, FROM and WHERE in that order. Member names passed in are grouped
 * by level: a level that is also selected moves its members onto the rows axis, and the groups
 * left over form the slicer. Column metadata comes from MemberLookup.describe and is cached per
 * table alias, while checkConditions separately rejects WHERE leaves that are not column = literal
 * tests.
 */
package SolnoVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a SELECT into MDX: measures on columns, levels on rows, WHERE members on rows or in the slicer.
 */
public class CommandBuilder
{
  private final SelectStatement select;
  private final CatalogProvider provider;
  /**
   * Member unique names grouped by level in first-seen order; row removes a level's entry when
   * that level goes on rows, so whatever remains at the end of build becomes the slicer.
   */
  private final Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();
  /**
   * Column metadata per table alias, filled lazily by node so that each alias is described once.
   */
  private final Map<String, MetadataNode> tables = new HashMap<String, MetadataNode>();
  /**
   * Levels already on the rows axis, so a level selected twice adds only one axis set.
   */
  private final Set<String> levels = new HashSet<String>();
  private final List<String> calculated = new ArrayList<String>();
  /**
   * Column-axis entries in select order: plain measure names and the [Measures] names of
   * calculated members.
   */
  private final List<String> measures = new ArrayList<String>();
  private final List<String> rows = new ArrayList<String>();
  private String cube;
  private String command;
  /**
   * Stays true only while every selected column is a CDATA_REFERENCE level; any other item clears
   * it.
   */
  private boolean referencesOnly = true;

  // A member's level is the text before ".&[" of its unique name.
  public CommandBuilder(SelectStatement select, CatalogProvider provider, List<String> memberNames)
  {
    this.select = select;
    this.provider = provider;
    for (String name : memberNames) {
      // Example: [Date].[Year].&[2020] is grouped under [Date].[Year]. For a name without ".&[",
      // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
      this.members.computeIfAbsent(name.substring(0, name.indexOf(".&[")), level -> new ArrayList<String>()).add(name);
    }
  }

  public static void checkConditions(SelectStatement body) throws XmlaException { check(body.getWhere()); }

  private static void check(Argument condition) throws XmlaException
  {
    // Recurses into both sides of every ConditionalExpression, whatever its operator, so each leaf
    // must pass isMemberCondition. A null condition, as from a missing WHERE, passes.
    if (condition instanceof ConditionalExpression) {
      check(((ConditionalExpression)condition).getLeft());
      check(((ConditionalExpression)condition).getRight());
    } else if ((condition != null) && !isMemberCondition(condition)) {
      throw ExceptionFactory.create("SqlException", "Only conditions of the form column = 'caption', joined by AND, can be translated.", new Object[0]);
    }
  }

  static boolean isMemberCondition(Argument condition)
  {
    // True for city = 'Oslo', but false for 'Oslo' = city or city <> 'Oslo'.
    return (condition instanceof OperatorExpression) && "=".equals(((OperatorExpression)condition).getOperator())
      && (((OperatorExpression)condition).getLeft() instanceof MemberExpression) && (((OperatorExpression)condition).getRight() instanceof Literal);
  }

  /**
   * Mutates the statement's own column list when it expands '*', and must run before getCommand,
   * which returns null until then. The cube becomes the FROM target and also the default schema
   * for table lookups in node.
   */
  public void build(String cube, boolean onlySchema) throws XmlaException
  {
    this.cube = cube;
    ArgumentList<Expression> items = this.select.getColumns();
    // Walks backwards so that inserting expanded columns at i does not shift indexes still to be
    // visited. In SELECT *, x, the star expands at index 0 and x keeps its place after the
    // expanded columns.
    for (int i = items.size() - 1; i >= 0; i--) {
      if ("*".equals(items.get(i).getName())) {
        items.remove(i);
        items.addAll(i, expand());
      }
    }
    for (Expression item : items) {
      add(item);
    }
    StringBuilder mdx = new StringBuilder();
    if (!this.calculated.isEmpty())
      mdx.append("WITH ").append(String.join(" ", this.calculated)).append(' ');
    // With no measures the column set is written as {} ON COLUMNS.
    mdx.append("SELECT {").append(String.join(", ", this.measures)).append("} ON COLUMNS");
    // NON EMPTY is added only when there are measures, and several levels are crossjoined with *.
    // Example: rows [A].[X].MEMBERS and {[B].[Y].&[1]} give [A].[X].MEMBERS * {[B].[Y].&[1]}.
    if (!this.rows.isEmpty())
      mdx.append(", ").append(this.measures.isEmpty() ? "" : "NON EMPTY ").append(String.join(" * ", this.rows)).append(" DIMENSION PROPERTIES MEMBER_CAPTION ON ROWS");
    mdx.append(" FROM [").append(cube).append(']');
    List<String> slicer = new ArrayList<String>();
    // Only levels that were not moved to rows remain here. Each becomes one set, and the sets
    // together form one slicer tuple, e.g. WHERE ({[A].&[1], [A].&[2]}, {[B].&[3]}).
    for (List<String> names : this.members.values()) {
      slicer.add("{" + String.join(", ", names) + "}");
    }
    if (!slicer.isEmpty())
      mdx.append(" WHERE (").append(String.join(", ", slicer)).append(')');
    this.command = mdx.toString();
  }

  public String getCommand() { return this.command; }

  public boolean isReferencesOnly() { return this.referencesOnly; }

  private List<Expression> expand() throws XmlaException
  {
    List<Expression> columns = new ArrayList<Expression>();
    // Follows the FROM table and then each join's next table until a table has no join.
    for (NamePath table = this.select.getFrom(); table != null; table = table.getJoin() == null ? null : table.getJoin().getNext()) {
      for (ColumnMetadata column : node(table).getColumns()) {
        // Columns are qualified by table alias only when the statement is a join, so column()
        // finds each one through findTable by that alias. In a single-table query they stay
        // unqualified, and each alias defaults to the column name.
        columns.add(new MemberExpression(this.select.isJoin() ? NamePath.builder(null, null, table.getAlias()).build() : null, column.get("ColumnName"), null));
      }
    }
    return columns;
  }

  private void add(Expression item) throws XmlaException
  {
    if (!(item instanceof MemberExpression)) {
      this.referencesOnly = false;
      // Any non-column item becomes a calculated measure named by its alias, with its expression
      // translated by mdx.
      member(item.getAlias(), mdx(item.getExpression()));
      return;
    }
    ColumnMetadata column = column(item);
    String level = column.get("other:leveluniquename");
    // CDATA_REFERENCE columns are skipped entirely and leave referencesOnly unchanged.
    if ("CDATA_REFERENCE".equals(level))
      return;
    this.referencesOnly = false;
    String key = column.get("other:keyproperty");
    // With the ExposeMemberKeys flag on and a key property present, the key becomes a calculated
    // measure and the level also goes on rows, so each key sits beside its member.
    if ((key != null) && this.provider.getBoolean("ExposeMemberKeys", false)) {
      member(item.getAlias(), key);
      row(level);
    } else if (!"Measure".equals(column.get("other:olaptype"))) {
      row(level);
    } else if (!this.measures.contains(level)) {
      this.measures.add(level);
    }
  }

  private void row(String level)
  {
    // Set.add returns false for a level already placed, so repeating a column adds nothing.
    if (this.levels.add(level)) {
      List<String> names = this.members.remove(level);
      // Members collected for this level restrict the axis to that set, and removing them keeps
      // them out of the slicer. Without them, the axis takes every member of the level via
      // .MEMBERS.
      this.rows.add(names == null ? level + ".MEMBERS" : "{" + String.join(", ", names) + "}");
    }
  }

  private void member(String name, String expression)
  {
    // Example: name Total with expression ([M].[A] + 1) gives MEMBER [Measures].[Total] AS
    // ([M].[A] + 1) and the column entry [Measures].[Total].
    this.calculated.add("MEMBER [Measures].[" + name + "] AS " + expression);
    this.measures.add("[Measures].[" + name + "]");
  }

  private String mdx(Argument argument) throws XmlaException
  {
    if (argument instanceof FunctionCall) {
      FunctionCall call = (FunctionCall)argument;
      // EXPR('text') with its single literal argument passes the text through unchanged as raw
      // MDX. Any other call is rebuilt by name, with each argument translated recursively.
      if ("EXPR".equalsIgnoreCase(call.getName()) && (call.getArguments().size() == 1) && (call.getArguments().get(0) instanceof Literal))
        return call.getArguments().get(0).getType().getText("");
      List<String> arguments = new ArrayList<String>();
      for (Argument each : call.getArguments()) {
        arguments.add(mdx(each));
      }
      return call.getName() + "(" + String.join(", ", arguments) + ")";
    }
    if (argument instanceof BinaryExpression) {
      BinaryExpression binary = (BinaryExpression)argument;
      // Each binary operation is wrapped in parentheses, so the tree's grouping survives without
      // precedence rules.
      return "(" + mdx(binary.getLeft()) + " " + binary.getOperator() + " " + mdx(binary.getRight()) + ")";
    }
    if (argument instanceof MemberExpression)
      return column((Expression)argument).get("other:leveluniquename");
    // Anything else is treated as a literal. Strings are single-quoted with quotes doubled, so
    // O'Neil becomes 'O''Neil', and other values use toString, so 5 stays 5.
    Object value = argument.getType().getValue();
    return value instanceof String ? "'" + ((String)value).replace("'", "''") + "'" : value.toString();
  }

  private ColumnMetadata column(Expression item) throws XmlaException
  {
    // Unqualified names resolve against the FROM table and qualified ones through findTable. A
    // qualifier that matches no table gives the Unknown column error.
    NamePath table = item.getQualifier() == null ? this.select.getFrom() : this.select.findTable(item.getQualifierName());
    ColumnMetadata column = table == null ? null : node(table).getColumn(item.getName());
    if (column == null)
      throw ExceptionFactory.create("SqlException", "Unknown column {0}.", new Object[] { item.getName() });
    return column;
  }

  private MetadataNode node(NamePath table) throws XmlaException
  {
    // Cached by alias. The lookup uses the table's own schema, or the cube passed to build when
    // the table has none.
    MetadataNode node = this.tables.get(table.getAlias());
    if (node == null) {
      node = MemberLookup.describe(this.provider, table.getCatalog(), StringUtils.orDefault(table.getSchema(), this.cube), table.getTable());
      this.tables.put(table.getAlias(), node);
    }
    return node;
  }
}
