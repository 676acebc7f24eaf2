/*
 * Runs a query for a metadata writer and streams its rows out one page at a time. executeQuery
 * chooses one of three paths from the state store. It can continue a stored iterator when
 * rows@next asks for a page, or rebuild the iterator from a saved RetryState. Otherwise it plans a
 * fresh run, either as a command with parameters substituted or as a SELECT built by
 * CommandBuilder. A fresh run writes the command, page size, offset and limit into the writer,
 * stores a new iterator and calls fetchRows. fetchRows copies aliased columns on each data row and
 * publishes the next page offset.
 */
package SolnoVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PagedStatementExecutor extends BaseMetadataWriter
  implements MetadataWriterListener, RowWriterCallback
{
  /**
   * When true, onRow fills memberCache; command runs and every fresh run turn it off before
   * fetching.
   */
  private boolean collectNames = true;
  private boolean isCommand = false;
  /**
   * Row limit of the statement; fetchRows treats any value below 1 as no limit.
   */
  private int maxRows = 0;
  private PageIterator iterator;
  /**
   * Maps a level unique name to a map from lowercased caption to member unique name; onRow only
   * updates keys that already exist.
   */
  private Hashtable<String, Hashtable<String, String>> memberCache = new Hashtable<String, Hashtable<String, String>>();
  /**
   * Maps an output alias to its source column alias; it is filled by collectUniqueNames and is
   * null until a SELECT produces a command.
   */
  private Hashtable<String, String> uniqueNameMap = null;

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void write(QueryResultWriter output) throws XmlaException
  {
    writeHeader(output);
    ColumnWriterHelper.writeColumns(output, this.writer, this.connection);
    executeQuery(output);
  }

  public void executeQuery(QueryResultWriter output)
    throws XmlaException
  {
    // A behavior value of 2 makes this a schema-only run, which later forces the limit parameter
    // to 0.
    boolean onlySchema = ((Integer)output.getObject("behavior")).intValue() == 2;
    if (onlySchema)
      this.writer.setProperty("schemaonly", "true");
    Statement statement = (Statement)output.getObject("query");
    StateStore store = (StateStore)output.getObject("statestore");
    RetryState retryState = (RetryState)store.get("retrystate");
    IteratorState iteratorState = (IteratorState)store.get("iterator");
    // A stored iterator means an earlier call already started this query.
    if (iteratorState != null) {
      this.iterator = iteratorState.iterator;
    }
    this.isCommand = MemberLookup.isCommand(this.connection, (ExecutableStatement)output.getObject("statement"));
    // There is an iterator but no rows@next request, so no page is asked for and nothing is
    // written.
    if ((this.iterator != null) && (StringUtils.isEmpty(output.getParameter("rows@next"))))
      return;
    if (this.iterator != null)
    {
      // maxRows is loaded again from the statement so that the limit check in fetchRows applies to
      // this page, which starts at the rows@next offset.
      if (this.iterator.hasRow())
      {
        this.active = false;
        if (!this.isCommand) {
          this.maxRows = statement.getRange().getLimit();
        }
        fetchRows(store, (PageProvider)output.getObject("pageprovider"), retryState, StringUtils.parseInt(output.getParameter("rows@next")));
      }
    }
    else if (retryState != null)
    {
      // With no iterator but a saved RetryState, the saved writer settings are restored and
      // fetching starts again counting from offset 0.
      retryState.restore(this.writer);
      createIterator(output);
      fetchRows(store, (PageProvider)output.getObject("pageprovider"), retryState, 0);
    }
    else {
      boolean canProcessSQL = true;
      String command = null;

      CatalogList catalogs = CatalogList.load(output, this.writer, true);
      String catalog;

      if (this.isCommand)
      {
        catalog = getCatalogRestriction(output);
        command = statement.getText();

        ParameterList parameters = (ParameterList)output.getObject("parameters");
        if (parameters != null) {
          command = MemberLookup.substitute(command, parameters);
          // Names and values share index i, so paramname i pairs with paramvalue i.
          for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            this.writer.setIndexedProperty("paramname", parameter.getName(), i);
            this.writer.setIndexedProperty("paramvalue", parameter.getValue(), i);
          }
        }

        this.collectNames = false;
        this.writer.setProperty("schemawithresults", "true");
      }
      else if (statement.getType() == StatementType.SELECT) {
        SelectStatement select = statement.getSelect();
        catalog = select.getFrom().getCatalog();
        String schema = select.getFrom().getSchema();
        // When FROM has no catalog, the catalog restriction of the request is used instead.
        if (StringUtils.isEmpty(catalog)) {
          catalog = getCatalogRestriction(output);
        }
        ColumnMetadataWriter.writeCatalog(catalogs, catalog, this.writer);

        // When the catalog or schema is still unknown, the first matching table supplies both; if
        // no table matches, a data-source error is thrown.
        if ((StringUtils.isEmpty(catalog)) || (StringUtils.isEmpty(schema))) {
          CatalogEntry[] tables = null;
          try {
            tables = this.connection.getTables(catalog, schema, select.getTableName());
          } catch (XmlaException e) {
            throw e;
          } catch (Exception e) {
            throw ExceptionUtils.toXmlaException(e);
          }

          if (tables.length == 0) {
            throw ExceptionUtils.create(new XmlaError(ErrorCategory.DATA_SOURCE, 0, "Could not determine catalog and schema for " + select.getFrom().getFullName()));
          }
          catalog = tables[0].getCatalog();
          schema = tables[0].getSchema();
        }
        ColumnMetadataWriter.writeCatalog(catalogs, catalog, this.writer);
        ArrayList levels = new ArrayList();
        List memberNames = new ArrayList();

        if (select.getWhere() != null) {
          BaseMetadataWriter.applySettings(this.writer, this.connection);

          if (catalog != null) {
            this.writer.setProperty("catalog", catalogs.getQualifiedName(catalog));
            ColumnMetadataWriter.writeProperties(catalogs.getProperties(catalog), this.writer);
          }
          NameCollector collector = new NameCollector();
          memberNames = collector.collect(output, levels, this.writer, catalogs.getQualifiedName(catalog));

          this.writer.removeProperty("command_statement");

          // With no member names and collector.collect() false, the SQL step is skipped, so no
          // command runs and no rows are fetched.
          if ((memberNames.size() == 0) && (!collector.collect()))
          {
            canProcessSQL = false;
          }
        }
        if (canProcessSQL) {
          CommandBuilder.checkConditions(statement.getSelect());
          CommandBuilder builder = new CommandBuilder(select, this.connection, memberNames);
          builder.build(schema, onlySchema);
          command = builder.getCommand();

          // When the builder reports references only, a single row with columns set to "*" is
          // written and no command runs.
          if (builder.isReferencesOnly())
          {
            output.getColumnState().setColumns("*");
            output.writeRow();
            return;
          }

          if (!StringUtils.isEmpty(command)) {
            NamePath table = select.getFrom();
            Hashtable mapping = new Hashtable();
            this.uniqueNameMap = new Hashtable();

            // Walks the FROM table and then each joined table in turn. A table missing its catalog
            // or schema is rebuilt with the query's catalog and schema, and keeps its alias, join,
            // condition and position.
            while (table != null) {
              if ((StringUtils.isEmpty(table.getCatalog())) || (StringUtils.isEmpty(table.getSchema())))
              {
                String tableCatalog = StringUtils.orDefault(table.getCatalog(), catalog);
                ColumnMetadataWriter.writeCatalog(catalogs, tableCatalog, this.writer);

                table = NamePath.builder(tableCatalog, StringUtils.orDefault(table
                  .getSchema(), schema), table
                  .getTable())
                  .alias(table.getAlias())
                  .join(table.getJoin())
                  .condition(table.getCondition())
                  .explicitAlias(table.isExplicitAlias())
                  .position(table.getPosition())
                  .build();
              }

              collectUniqueNames(mapping, table, this.connection, select, this.uniqueNameMap);

              if (table.getJoin() != null)
                table = table.getJoin().getNext();
              else {
                table = null;
              }
            }
            // The level-to-alias mapping is handed back to the caller through the
            // unique_name_mapping parameter.
            output.setParameter("unique_name_mapping", mapping);
          }
        }
      } else {
        throw ExceptionFactory.create("SqlException", "Only SELECT statements are currently supported.", new Object[0]);
      }

      if ((canProcessSQL) && (!StringUtils.isEmpty(command))) {
        BaseMetadataWriter.applySettings(this.writer, this.connection);

        if (catalog != null) {
          this.writer.setProperty("catalog", catalogs.getQualifiedName(catalog));
          ColumnMetadataWriter.writeProperties(catalogs.getProperties(catalog), this.writer);
        }

        this.writer.setProperty("command_statement", command);
        this.writer.setProperty("_pagesize", this.pageSize + "");

        if (!this.isCommand) {
          // A negative offset is clamped, so -5 becomes 0.
          int offset = Math.max(statement.getRange().getOffset(), 0);

          int limit = statement.getRange().getLimit();
          this.maxRows = limit;
          // The offset goes in parameter slot 0 and the limit in slot 1. A schema-only run forces
          // the limit to 0, and a limit of 0 or less leaves slot 1 unset.
          this.writer.setIndexedProperty("paramname", "__CDATA_OFFSET", 0);
          this.writer.setIndexedProperty("paramvalue", offset + "", 0);
          if (onlySchema) {
            this.writer.setIndexedProperty("paramname", "__CDATA_LIMIT", 1);
            this.writer.setIndexedProperty("paramvalue", "0", 1);
          }
          else if (limit > 0) {
            this.writer.setIndexedProperty("paramname", "__CDATA_LIMIT", 1);
            this.writer.setIndexedProperty("paramvalue", limit + "", 1);
          }
          // The RetryState is taken after the writer is fully configured, so a retry can restore
          // these settings.
          retryState = new RetryState(this.writer, offset, limit);
        }
        this.collectNames = false;
        createIterator(output);
        fetchRows(store, (PageProvider)output.getObject("pageprovider"), retryState, 0);
      }
    }
  }

  /**
   * For each column of the select that belongs to this table, records the column's level unique
   * name against its output alias in mapping. When that level was already recorded, the alias is
   * linked to the earlier alias in aliases instead. Function calls and wrapped expressions map
   * "[Measures].[alias]" to their alias.
   */
  private static void collectUniqueNames(Hashtable<String, String> mapping, NamePath table, CatalogProvider provider, SelectStatement select, Hashtable<String, String> aliases)
    throws XmlaException
  {
    MetadataNode columns = MemberLookup.describe(provider, table.getCatalog(), table.getSchema(), table.getTable());

    for (Expression item : select.getColumns()) {
      if ((item instanceof MemberExpression)) {
        NamePath itemTable = table;
        // A qualified column is matched to its own table, so in a join only this table's columns
        // are recorded here.
        if (item.getQualifier() != null) {
          itemTable = select.findTable(item.getQualifierName());
        }
        if (table.getTable().equals(itemTable.getTable())) {
          ColumnMetadata column = columns.getColumn(item.getName());

          String level = column.get("other:leveluniquename");
          if (mapping.containsKey(level)) {
            // In a join the key is prefixed with the table alias, for example table alias t and
            // column alias price give "t.price".
            aliases.put(select
              .isJoin() ? table
              .getAlias() + "." + item.getAlias() : 
              item.getAlias(), mapping.get(level));

          }
          else if ((StringUtils.toBoolean(provider.getSetting("ExposeMemberKeys"), false)) && (column.get("other:keyproperty") != null)) {
            mapping.put("[Measures].[" + item.getAlias() + "]", select
              .isJoin() ? table
              .getAlias() + "." + item.getAlias() : 
              item.getAlias());

          }
          else
          {
            mapping.put(column.get("other:leveluniquename"), select
              .isJoin() ? table
              .getAlias() + "." + item.getAlias() : 
              item.getAlias());
          }
        }
      }
      else if ((item instanceof FunctionCall) || (item instanceof ExpressionWrapper))
        mapping.put("[Measures].[" + item
          .getAlias() + "]", item
          .getAlias());
    }
  }

  @Override
  public void onRow(MetadataRow row)
    throws XmlaException
  {
    // Every row is added; the caption is lowercased so that lookups ignore case.
    addRow(row);
    if (this.collectNames) {
      String level = row.get("LEVEL_UNIQUE_NAME");
      String caption = row.get("MEMBER_CAPTION");
      if (caption != null) {
        caption = caption.toLowerCase();
      }
      if ((this.memberCache.containsKey(level)) && (this.memberCache.get(level).containsKey(caption)))
        this.memberCache.get(level).put(caption, row
          .get("MEMBER_UNIQUE_NAME"));
    }
  }

  /**
   * For data rows, this copies each aliased column's value from its source column, with both keys
   * lowercased, on every data row.
   */
  private void remapUniqueNames(MetadataRow row) throws XmlaException
  {
    if (row.isData()) {
      addRow(row);

      if ((this.uniqueNameMap != null) && (this.uniqueNameMap.size() > 0))
      {
        HashMap values = row.getSource();
        Enumeration aliases = this.uniqueNameMap.keys();

        while (aliases.hasMoreElements()) {
          String alias = (String)aliases.nextElement();
          String source = this.uniqueNameMap.get(alias);
          values.put(alias.toLowerCase(), values.get(source.toLowerCase()));
        }
      }
    }
    // active is cleared after every row, data or not.
    this.active = false;
  }

  private void createIterator(QueryResultWriter output) throws XmlaException {
    // Opens a fresh iterator, gives it a buffer of five pages (pageSize 100 gives 500), the
    // writer's timeout and a single attempt, and stores it so a later call can resume it.
    this.iterator = this.pageFactory.open(new StatementBuilder(), this.writer);

    this.iterator.setBufferSize(this.pageSize * 5);
    this.iterator.setTimeout(this.timeout);
    this.iterator.setAttempts(1);

    ((StateStore)output.getObject("statestore")).put("iterator", new IteratorState(this.iterator));
  }

  /**
   * Writes up to one page of data rows, starting after offset rows already delivered. When the
   * page fills and the row limit has not been reached, the next offset is published, e.g. pageSize
   * 100 with offset 200 publishes "300".
   */
  public void fetchRows(StateStore store, PageProvider pages, RetryState retryState, int offset) throws XmlaException
  {
    int i = 0;
    try {
      while ((this.iterator.hasRow()) && (i < this.pageSize)) {
        remapUniqueNames(this.iterator.getRow());
        if (this.iterator.getRow().isData()) {
          i++;
          // A next offset is published only when the page is full and the limit lies beyond it.
          // For example, limit 250, offset 200 and pageSize 50 give i of 50, and 250 > 250 is
          // false, so no next page is published.
          if ((i == this.pageSize) && ((this.maxRows < 1) || ((this.maxRows > 0) && (this.maxRows > offset + i))))
            pages.setNext(offset + i + "");
        }
        this.iterator.next(this.pageFactory);

        // Stops once the offset plus the rows written reaches the limit, for example limit 120
        // with offset 100 stops after 20 data rows.
        if ((this.maxRows > 0) && (this.maxRows == offset + i)) {
          break;
        }
      }
      // Retry state is saved only after the first page.
      if ((offset == 0) && (retryState != null))
        store.put("retrystate", retryState);
    }
    catch (XmlaException e) {
      // On error the iterator is closed and removed from both this object and the store, so a
      // later call cannot resume it.
      this.iterator.close();
      this.iterator = null;
      store.remove("iterator");
      cleanup();

      // A fatal error on a later page with no retry state is wrapped with a message saying the
      // request could not be retried.
      if ((offset > 0) && (retryState == null) && (ExceptionUtils.isFatal(e)))
      {
        throw ExceptionUtils.wrap(e, new XmlaError(ErrorCategory.DATA_SOURCE, 0, "Received error from service, and could not retry due to UseMDX=true. Error: " + StringUtils.getMessage(e)));
      }

      if (retryState != null) {
        // Otherwise the retry state records the offset already delivered before the error is
        // rethrown.
        retryState.addDelivered(offset);
      }
      throw e;
    }
  }
}
