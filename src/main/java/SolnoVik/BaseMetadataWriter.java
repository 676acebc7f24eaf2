/*
 * Shared state and helpers for metadata writers. writeHeader copies the writer, connection, page
 * size and timeout from a QueryResultWriter, and it must run before getCatalogRestriction, execute
 * and addRow, which read those fields. execute walks a PageIterator row by row and hands each row
 * to the builder's listener. It also remembers the iterator so that cleanup can close it. Static
 * helpers copy connection settings onto a ResultWriter and build WHERE filters.
 */
package SolnoVik;

public abstract class BaseMetadataWriter
{
  protected ResultWriter writer;
  protected CatalogProvider connection;
  protected QueryResultWriter outputWriter;
  protected String schemaName;
  protected int pageSize;
  protected int timeout;
  protected PageFactory pageFactory;
  protected boolean active;
  private PageIterator opened;

  public void writeHeader(QueryResultWriter resultWriter)
  {
    this.writer = resultWriter.writer;
    this.connection = resultWriter.connection;
    this.outputWriter = resultWriter;
    this.schemaName = this.connection.getSetting("Cube");
    this.pageSize = resultWriter.pageSize;
    this.timeout = resultWriter.timeout;
    // The connection doubles as the page factory because CatalogProvider extends PageFactory.
    this.pageFactory = resultWriter.connection;
    this.active = true;
  }

  public String getCatalogRestriction(QueryResultWriter resultWriter)
  {
    return StringUtils.orDefault(resultWriter.getParameter("catalogname"), this.connection.getSetting("Catalog"));
  }

  public static void applySettings(ResultWriter writer, CatalogProvider connection)
  {
    writer.setProperty("url", connection.getSetting("URL"));
    writer.removeProperty("command_statement");
  }

  public static void appendFilter(StringBuilder filter, String column, String operator, String value)
  {
    if (value == null)
      return;
    // An empty builder starts with "where [", later calls add " and [", and single quotes in the
    // value are doubled. Example: on an empty builder, column CUBE_NAME, operator = and value
    // O'Neil give where [CUBE_NAME] = 'O''Neil'. A null value adds nothing.
    filter.append(filter.length() == 0 ? "where [" : " and [").append(column).append("] ").append(operator)
      .append(" '").append(value.replace("'", "''")).append('\'');
  }

  public boolean matchesTable(QueryResultWriter resultWriter)
  {
    MetadataRow row = resultWriter.currentRow();
    String table = resultWriter.getParameter("tablename");
    // A row matches when either its measure group name or its display folder equals the tablename
    // parameter.
    return StringUtils.isEqual(row.get("MEASUREGROUP_NAME"), table) || StringUtils.isEqual(row.get("other:display_folder"), table);
  }

  public void execute(PageIterator iterator) throws XmlaException
  {
    this.opened = iterator;
    while (iterator.hasRow()) {
      MetadataRow row = iterator.getRow();
      // The row is read before next advances the iterator, so the listener gets the current row
      // after the iterator has already moved on.
      iterator.next(this.pageFactory);
      iterator.builder.listener.onRow(row);
    }
  }

  public void addRow(MetadataRow row)
  {
    this.outputWriter.addRow(row);
    // Adding any row marks the writer as no longer active.
    this.active = false;
  }

  public void cleanup()
  {
    // Closes only the iterator last passed to execute; if execute never ran, nothing is closed.
    if (this.opened != null)
      this.opened.close();
  }
}
