/*
 * Gathers the result rows of one query into the rows list, either one column at a time through
 * setColumn and writeRow or as finished rows through addRow. The parameters map carries per-query
 * objects by name: prepare reads renamemap into a StatementBuilder, and addRow reads
 * unique_name_mapping. After each writeRow, the row being built and its ColumnState are replaced.
 */
package SolnoVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResultWriter
{
  final CatalogProvider connection;
  final ResultWriter writer = new MapResultWriter();
  final int pageSize;
  final int timeout;
  final List<MetadataRow> rows = new ArrayList<MetadataRow>();
  private final Map<String, Object> parameters = new HashMap<String, Object>();
  private ColumnState state = new ColumnState();
  private MetadataRow current;

  public QueryResultWriter(CatalogProvider connection, int pageSize, int timeout)
  {
    this.connection = connection;
    this.pageSize = pageSize;
    this.timeout = timeout;
  }

  public String getParameter(String name) { return (String)this.parameters.get(name); }
  public Object getObject(String name) { return this.parameters.get(name); }
  public void setParameter(String name, Object value) { this.parameters.put(name, value); }
  public ColumnState getColumnState() { return this.state; }
  /**
   * Each new row gets the current row count as its position, so positions follow the order in
   * which rows are written.
   */
  public MetadataRow createRow() { return new MetadataRow(false, this.rows.size()); }

  public MetadataRow currentRow()
  {
    if (this.current == null) {
      this.current = createRow();
      // The state's source values are copied only when the state is enabled and has a source, and
      // only once, when the row is created.
      if (this.state.enabled && (this.state.source != null))
        this.current.getSource().putAll(this.state.source);
    }
    return this.current;
  }

  public void setColumn(String name, String value) { currentRow().put(name, value); }

  public void writeRow()
  {
    this.rows.add(currentRow());
    // Clearing current and replacing the state makes the next setColumn start a fresh row.
    this.current = null;
    this.state = new ColumnState();
  }

  @SuppressWarnings("unchecked")
  public void prepare(StatementBuilder builder, ResultWriter writer, RowWriterCallback listener)
  {
    builder.setRequest(writer);
    builder.renames = (Map<String, String>)getObject("renamemap");
    builder.listener = listener;
  }

  // Copies each server column of "unique_name_mapping" ("X.[MEMBER_CAPTION]" through X) to its SQL name.
  @SuppressWarnings("unchecked")
  public void addRow(MetadataRow row)
  {
    Map<String, String> mapping = (Map<String, String>)getObject("unique_name_mapping");
    if (mapping != null) {
      for (Map.Entry<String, String> entry : mapping.entrySet()) {
        // Lookups use the lowercased key; for example, Product is read from product, or else from
        // product.[member_caption].
        String server = entry.getKey().toLowerCase();
        String value = row.getSource().containsKey(server) ? row.get(server) : row.get(server + ".[member_caption]");
        row.put(entry.getValue(), value);
      }
    }
    this.rows.add(row);
  }
}
