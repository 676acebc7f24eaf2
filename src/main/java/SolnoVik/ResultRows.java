/*
 * Feeds the rows of an executed query to an H2 result set, one array at a time. The constructor
 * runs the executor once, which fills the writer's rows with the first page, and then builds the
 * column list: server columns for commands, select-list columns otherwise. readRow walks those
 * rows and, once they run out while query.pages.next holds a marker, loads the next page. Each run
 * clears both the rows and the marker first, so a marker left behind is how an execution signals
 * that more pages exist.
 */
package SolnoVik;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.h2.tools.SimpleRowSource;

public class ResultRows implements SimpleRowSource
{
  final ExecutedQuery query;
  final ResultColumn[] columns;
  private final int maxRows;
  private int index;
  private int count;

  public ResultRows(ExecutedQuery query, int maxRows) throws XmlaException
  {
    this.query = query;
    this.maxRows = maxRows;
    // Runs before the columns are built, since serverColumns reads the iterator state from
    // query.store.
    run();
    this.columns = query.statement.getType() == StatementType.COMMAND ? serverColumns() : selectColumns();
  }

  private ResultColumn[] serverColumns()
  {
    IteratorState state = (IteratorState)this.query.store.get("iterator");
    // Without stored state the command has no columns; each server name serves as both label and
    // key.
    List<String> names = state == null ? List.of() : state.iterator.columns;
    ResultColumn[] result = new ResultColumn[names.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new ResultColumn(names.get(i), names.get(i), null);
    }
    return result;
  }

  // Values are under the names the executor maps columns to ("alias.name" across joins).
  private ResultColumn[] selectColumns() throws XmlaException
  {
    SelectStatement select = this.query.statement.getSelect();
    Map<String, MetadataNode> tables = new HashMap<String, MetadataNode>();
    ResultColumn[] result = new ResultColumn[select.getColumns().size()];
    for (int i = 0; i < result.length; i++) {
      Expression item = select.getColumns().get(i);
      ColumnMetadata metadata = null;
      String key = item.getAlias();
      if (item instanceof MemberExpression) {
        NamePath table = item.getQualifier() == null ? select.getFrom() : select.findTable(item.getQualifierName());
        // Table metadata is fetched once per alias and reused for later items from the same table.
        if (!tables.containsKey(table.getAlias()))
          tables.put(table.getAlias(), MemberLookup.describe(this.query.connection, table.getCatalog(), table.getSchema(), table.getTable()));
        metadata = tables.get(table.getAlias()).getColumn(item.getName());
        key = select.isJoin() ? table.getAlias() + "." + key : key;
      }
      result[i] = new ResultColumn(item.getAlias(), key, metadata);
    }
    return result;
  }

  @Override
  public Object[] readRow() throws SQLException
  {
    List<MetadataRow> rows = this.query.writer.rows;
    // maxRows counts rows over all pages; 0 or less means no cap.
    if ((this.maxRows > 0) && (this.count >= this.maxRows))
      return null;
    try {
      // This is a loop, so a page that comes back empty but with a marker leads on to the next
      // page; returning null ends the result.
      while (this.index >= rows.size()) {
        if (this.query.pages.next == null)
          return null;
        nextPage();
      }
    } catch (XmlaException e) {
      throw this.query.connection.toSQLException(e);
    }
    this.count++;
    MetadataRow row = rows.get(this.index++);
    Object[] values = new Object[this.columns.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = row.get(this.columns[i].key);
    }
    return values;
  }

  // A page whose connection failed is asked for once more (a replay); if that fails, a later call retries.
  private void nextPage() throws XmlaException
  {
    // The marker is saved because run clears pages.next before executing; a non-fatal error is
    // passed on without a replay.
    String marker = this.query.pages.next;
    this.query.writer.setParameter("rows@next", marker);
    try {
      run();
    } catch (XmlaException e) {
      if (!ExceptionUtils.isFatal(e))
        throw e;
      try {
        run();
      } catch (XmlaException again) {
        if (ExceptionUtils.isFatal(again))
          this.query.pages.next = marker;
        throw again;
      }
    }
  }

  private void run() throws XmlaException
  {
    List<MetadataRow> rows = this.query.writer.rows;
    rows.clear();
    this.index = 0;
    // Cleared first, so only a marker set by this execution counts.
    this.query.pages.next = null;
    try {
      this.query.executor.write(this.query.writer);
    } catch (XmlaException e) {
      // Dropping the partial rows and the marker on failure keeps readRow from serving half a
      // page.
      rows.clear();
      this.query.pages.next = null;
      throw e;
    }
  }

  @Override
  public void close() { this.query.pages.next = null; }

  @Override
  public void reset() throws SQLException { throw new SQLException("The result can only be read forward."); }
}
