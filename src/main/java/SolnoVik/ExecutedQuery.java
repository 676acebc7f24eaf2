/*
 * Bundles one SQL text with its parsed statement, its connection and a QueryResultWriter preset
 * with parameters that consumers read by name. The writer holds the statement under both the query
 * and statement keys. It also holds this object's state store and page provider.
 */
package SolnoVik;

public class ExecutedQuery
{
  private static final int DEFAULT_PAGE_SIZE = 1000;
  final String sql;
  final Statement statement;
  final JdbcConnection connection;
  final QueryResultWriter writer;
  final StateStore store = new StateStore();
  final PageProvider pages = new PageProvider();
  final PagedStatementExecutor executor = new PagedStatementExecutor();

  public ExecutedQuery(String sql, Statement statement, JdbcConnection connection, int fetchSize, int timeout)
  {
    this.sql = sql;
    this.statement = statement;
    this.connection = connection;
    // A fetch size of zero or less falls back to 1000 rows per page.
    this.writer = new QueryResultWriter(connection, fetchSize > 0 ? fetchSize : DEFAULT_PAGE_SIZE, timeout);
    this.writer.setParameter("query", statement);
    this.writer.setParameter("statement", statement);
    this.writer.setParameter("behavior", Integer.valueOf(0));
    this.writer.setParameter("statestore", this.store);
    this.writer.setParameter("pageprovider", this.pages);
    this.writer.setParameter("parameters", null);
  }

  /**
   * Null when the statement has no SELECT.
   */
  String getTableName() { return this.statement.getSelect() == null ? null : this.statement.getSelect().getTableName(); }
}
