package SolnoVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a paged SELECT or command statement and writes its rows one page at a time, keeping the
 * page iterator and retry state in the request's state store so a later "rows@next" call can
 * resume.
 */
public class PagedStatementExecutor extends BaseMetadataWriter
  implements MetadataWriterListener, RowWriterCallback
{
  private boolean collectNames = true;
  private boolean isCommand = false;
  private int maxRows = 0;
  private PageIterator iterator;
  private Hashtable<String, Hashtable<String, String>> memberCache = new Hashtable<String, Hashtable<String, String>>();
  private Hashtable<String, String> uniqueNameMap = null;

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void write(QueryResultWriter paramQueryResultWriter) throws XmlaException
  {
    writeHeader(paramQueryResultWriter);
    ColumnWriterHelper.writeColumns(paramQueryResultWriter, this.writer, this.connection);
    executeQuery(paramQueryResultWriter);
  }

  public void executeQuery(QueryResultWriter paramQueryResultWriter)
    throws XmlaException
  {
    // Behavior value 2 means only the schema is wanted; further down, this forces the limit
    // parameter to 0 so that no data rows come back.
    boolean onlySchema = ((Integer)paramQueryResultWriter.f("behavior")).intValue() == 2;
    if (onlySchema)
      this.writer.setProperty("schemaonly", "true");
    Statement localStatement = (Statement)paramQueryResultWriter.f("query");
    StateStore localStateStore = (StateStore)paramQueryResultWriter.f("statestore");
    RetryState localRetryState = (RetryState)localStateStore.a("retrystate");
    IteratorState localIteratorState = (IteratorState)localStateStore.a("iterator");
    if (localIteratorState != null) {
      this.iterator = localIteratorState.iterator;
    }
    this.isCommand = MemberLookup.a(this.connection, (ExecutableStatement)paramQueryResultWriter.f("statement"));
    // A stored iterator with no "rows@next" value means this is not a follow-up page request, so
    // nothing is written.
    if ((this.iterator != null) && (StringUtils.isEmpty(paramQueryResultWriter.getParameter("rows@next"))))
      return;
    if (this.iterator != null)
    {
      if (this.iterator.a())
      {
        this.active = false;
        if (!this.isCommand) {
          this.maxRows = localStatement.g().m();
        }
        // "rows@next" holds how many rows were already delivered; it becomes the offset for
        // counting rows and for the next-page marker.
        fetchRows(localStateStore, (PageProvider)paramQueryResultWriter.f("pageprovider"), localRetryState, StringUtils.B(paramQueryResultWriter.getParameter("rows@next")));
      }
    }
    else if (localRetryState != null)
    {
      localRetryState.a(this.writer);
      createIterator(paramQueryResultWriter);
      fetchRows(localStateStore, (PageProvider)paramQueryResultWriter.f("pageprovider"), localRetryState, 0);
    }
    else {
      boolean canProcessSQL = true;
      String str2 = null;
      Object localObject1 = null;

      CatalogList localCatalogList = CatalogList.load(paramQueryResultWriter, this.writer, true);
      String str3;

      if (this.isCommand)
      {
        str3 = getCatalogRestriction(paramQueryResultWriter);
        str2 = localStatement.c();

        ParameterList localParameterList = (ParameterList)paramQueryResultWriter.f("parameters");
        if (localParameterList != null) {
          str2 = MemberLookup.a(str2, localParameterList);
          for (int i = 0; i < localParameterList.size(); i++) {
            Parameter localParameter = (Parameter)localParameterList.get(i);
            this.writer.a("paramname", localParameter.a(), i);
            this.writer.a("paramvalue", localParameter.h(), i);
          }
        }

        // Name collection is turned off before rows arrive, so the member cache is never consulted
        // for command output.
        this.collectNames = false;
        this.writer.setProperty("schemawithresults", "true");
      }
      else if (localStatement.d() == StatementType.SELECT) {
        SelectStatement localSelectStatement = (SelectStatement)localStatement.b();
        str3 = localSelectStatement.s().a();
        String str4 = localSelectStatement.s().b();
        if (StringUtils.isEmpty(str3)) {
          str3 = getCatalogRestriction(paramQueryResultWriter);
        }
        ColumnMetadataWriter.writeCatalog(localCatalogList, str3, this.writer);

        // Fills in the catalog or schema from the first catalog entry that matches when either one
        // is missing; an empty match is an error rather than a guess.
        if ((StringUtils.isEmpty(str3)) || (StringUtils.isEmpty(str4))) {
          CatalogEntry[] arrayOfCatalogEntry = null;
          try {
            arrayOfCatalogEntry = this.connection.getTables(str3, str4, localSelectStatement.G());
          } catch (XmlaException localXmlaException1) {
            throw localXmlaException1;
          } catch (Exception localException1) {
            throw ExceptionUtils.toXmlaException((Throwable)localException1);
          }

          if (arrayOfCatalogEntry.length == 0) {
            throw ExceptionUtils.a(new XmlaError(ErrorCategory.DATA_SOURCE, 0, "Could not determine catalog and schema for " + localSelectStatement.s().i()));
          }
          str3 = arrayOfCatalogEntry[0].getCatalog();
          str4 = arrayOfCatalogEntry[0].getSchema();
        }
        ColumnMetadataWriter.writeCatalog(localCatalogList, str3, this.writer);
        ArrayList localArrayList = new ArrayList();
        List localList = new ArrayList();

        if (localSelectStatement.ah_() != null) {
          BaseMetadataWriter.applySettings(this.writer, this.connection);

          if (str3 != null) {
            this.writer.setProperty("catalog", localCatalogList.getQualifiedName(str3));
            ColumnMetadataWriter.writeProperties(localCatalogList.getProperties(str3), this.writer);
          }
          NameCollector localNameCollector = new NameCollector();
          localList = localNameCollector.a(paramQueryResultWriter, localArrayList, this.writer, localCatalogList.getQualifiedName(str3));

          this.writer.d("command_statement");

          // An empty name list is allowed only when the collector itself reports success;
          // otherwise the SQL step is skipped.
          if ((localList.size() == 0) && (!localNameCollector.a()))
          {
            canProcessSQL = false;
          }
        }
        if (canProcessSQL) {
          CommandBuilder.a(localStatement.b());
          CommandBuilder localCommandBuilder = new CommandBuilder(localSelectStatement, this.connection, localList);
          localCommandBuilder.a(str4, onlySchema);
          str2 = localCommandBuilder.a();

          // When the builder reports this case, a "*" result is written and the method returns
          // before any query runs.
          if (localCommandBuilder.b())
          {
            paramQueryResultWriter.getColumnState().d("*");
            paramQueryResultWriter.writeRow();
            return;
          }

          if (!StringUtils.isEmpty(str2)) {
            NamePath localNamePath1 = localSelectStatement.s();
            Hashtable localHashtable = new Hashtable();
            this.uniqueNameMap = new Hashtable();

            // Walks the chain of joined tables; each one gets its missing catalog and schema from
            // the values resolved above before its unique names are collected.
            while (localNamePath1 != null) {
              if ((StringUtils.isEmpty(localNamePath1.a())) || (StringUtils.isEmpty(localNamePath1.b())))
              {
                String str5 = StringUtils.i(localNamePath1.a(), str3);
                ColumnMetadataWriter.writeCatalog(localCatalogList, str5, this.writer);

                localNamePath1 = NamePath.a(str5, StringUtils.i(localNamePath1
                  .b(), str4), localNamePath1
                  .c())
                  .a(localNamePath1.d())
                  .a(localNamePath1.e())
                  .a(localNamePath1.f())
                  .a(localNamePath1.g())
                  .a(localNamePath1.h())
                  .a();
              }

              collectUniqueNames(localHashtable, localNamePath1, this.connection, localSelectStatement, this.uniqueNameMap);

              if (localNamePath1.e() != null)
                localNamePath1 = localNamePath1.e().c();
              else {
                localNamePath1 = null;
              }
            }
            paramQueryResultWriter.setParameter("unique_name_mapping", localHashtable);
          }
        }
      } else {
        throw ExceptionFactory.a("SqlException", "Only SELECT statements are currently supported.", new Object[0]);
      }

      if ((canProcessSQL) && (!StringUtils.isEmpty(str2))) {
        BaseMetadataWriter.applySettings(this.writer, this.connection);

        if (str3 != null) {
          this.writer.setProperty("catalog", localCatalogList.getQualifiedName(str3));
          ColumnMetadataWriter.writeProperties(localCatalogList.getProperties(str3), this.writer);
        }

        this.writer.setProperty("command_statement", str2);
        this.writer.setProperty("_pagesize", this.pageSize + "");

        if (!this.isCommand) {
          // Negative offsets are clamped to 0; a limit of 0 or less means no limit, so that
          // parameter is left out.
          int i = Math.max(localStatement.g().l(), 0);

          int j = localStatement.g().m();
          this.maxRows = j;
          this.writer.a("paramname", "__CDATA_OFFSET", 0);
          this.writer.a("paramvalue", i + "", 0);
          if (onlySchema) {
            this.writer.a("paramname", "__CDATA_LIMIT", 1);
            this.writer.a("paramvalue", "0", 1);
          }
          else if (j > 0) {
            this.writer.a("paramname", "__CDATA_LIMIT", 1);
            this.writer.a("paramvalue", j + "", 1);
          }
          localRetryState = new RetryState(this.writer, i, j);
        }
        this.collectNames = false;
        createIterator(paramQueryResultWriter);
        fetchRows(localStateStore, (PageProvider)paramQueryResultWriter.f("pageprovider"), localRetryState, 0);
      }
    }
  }

  /**
   * Maps level unique names to output column names for the members of one table. Function calls
   * become "[Measures].[name]" entries. When several tables are involved, column names are
   * prefixed with the table alias, as in "t.col".
   */
  private static void collectUniqueNames(Hashtable<String, String> paramHashtable1, NamePath paramNamePath, CatalogProvider paramCatalogProvider, SelectStatement paramSelectStatement, Hashtable<String, String> paramHashtable2)
    throws XmlaException
  {
    MetadataNode localMetadataNode = MemberLookup.b(paramCatalogProvider, paramNamePath.a(), paramNamePath.b(), paramNamePath.c());

    Iterator localIterator = paramSelectStatement.a().iterator();

    while (localIterator.hasNext()) {
      Expression localExpression = (Expression)localIterator.next();
      if ((localExpression instanceof MemberExpression)) {
        NamePath localNamePath = paramNamePath;
        if (localExpression.e() != null) {
          localNamePath = paramSelectStatement.a(localExpression.f());
        }
        if (paramNamePath.c().equals(localNamePath.c())) {
          ColumnMetadata localColumnMetadata = localMetadataNode.a(localExpression.c());

          String str = localColumnMetadata.a("other:leveluniquename");
          // If a level was already seen under another column, this column is recorded as an alias
          // of the first, so remapUniqueNames later copies its value across.
          if (paramHashtable1.containsKey(str)) {
            paramHashtable2.put(paramSelectStatement
              .ae_() ? paramNamePath
              .d() + "." + localExpression.d() : 
              localExpression.d(), paramHashtable1.get(str));

          }
          else if ((StringUtils.toBoolean(paramCatalogProvider.a("ExposeMemberKeys"), false)) && (localColumnMetadata.a("other:keyproperty") != null)) {
            paramHashtable1.put("[Measures].[" + localExpression.d() + "]", paramSelectStatement
              .ae_() ? paramNamePath
              .d() + "." + localExpression.d() : 
              localExpression.d());

          }
          else
          {
            paramHashtable1.put(localColumnMetadata.a("other:leveluniquename"), paramSelectStatement
              .ae_() ? paramNamePath
              .d() + "." + localExpression.d() : 
              localExpression.d());
          }
        }
      }
      else if ((localExpression instanceof FunctionCall) || (localExpression instanceof ExpressionWrapper))
        paramHashtable1.put("[Measures].[" + localExpression
          .d() + "]", localExpression
          .d());
    }
  }

  @Override
  public void onRow(MetadataRow paramMetadataRow)
    throws XmlaException
  {
    b(paramMetadataRow);
    if (this.collectNames) {
      String str1 = paramMetadataRow.get("LEVEL_UNIQUE_NAME");
      String str2 = paramMetadataRow.get("MEMBER_CAPTION");
      if (str2 != null) {
        str2 = str2.toLowerCase();
      }
      if ((this.memberCache.containsKey(str1)) && (((Hashtable)this.memberCache.get(str1)).containsKey(str2)))
        ((Hashtable)this.memberCache.get(str1)).put(str2, paramMetadataRow
          .get("MEMBER_UNIQUE_NAME"));
    }
  }

  /**
   * For data rows, this copies each aliased column's value from its source column, with both keys
   * lowercased, on every data row.
   */
  private void remapUniqueNames(MetadataRow paramMetadataRow) throws XmlaException
  {
    if (paramMetadataRow.b()) {
      b(paramMetadataRow);

      if ((this.uniqueNameMap != null) && (this.uniqueNameMap.size() > 0))
      {
        HashMap localHashMap = paramMetadataRow.c();
        Enumeration localEnumeration = this.uniqueNameMap.keys();

        while (localEnumeration.hasMoreElements()) {
          String str1 = (String)localEnumeration.nextElement();
          String str2 = (String)this.uniqueNameMap.get(str1);
          localHashMap.put(str1.toLowerCase(), localHashMap.get(str2.toLowerCase()));
        }
      }
    }
    this.active = false;
  }

  private void createIterator(QueryResultWriter paramQueryResultWriter) throws XmlaException {
    this.iterator = this.pageFactory.c(new StatementBuilder(), this.writer);

    // The iterator buffers five pages ahead of the page being written.
    this.iterator.a(this.pageSize * 5);
    this.iterator.c(this.timeout);
    this.iterator.b(1);

    ((StateStore)paramQueryResultWriter.f("statestore")).a("iterator", new IteratorState(this.iterator));
  }

  /**
   * Writes up to one page of data rows, starting after paramInt rows already delivered. When the
   * page fills and the row limit has not been reached, the next offset is published, e.g. pageSize
   * 100 with offset 200 publishes "300".
   */
  public void fetchRows(StateStore paramStateStore, PageProvider paramPageProvider, RetryState paramRetryState, int paramInt) throws XmlaException
  {
    int i = 0;
    try {
      while ((this.iterator.a()) && (i < this.pageSize)) {
        remapUniqueNames(this.iterator.b());
        if (this.iterator.b().b()) {
          i++;
          if ((i == this.pageSize) && ((this.maxRows < 1) || ((this.maxRows > 0) && (this.maxRows > paramInt + i))))
            paramPageProvider.a(paramInt + i + "");
        }
        this.iterator.a(this.pageFactory);

        // Stops as soon as the total delivered reaches maxRows, even in the middle of a page.
        if ((this.maxRows > 0) && (this.maxRows == paramInt + i)) {
          break;
        }
      }
      // Retry state is stored only on the first page, so that a later failure can replay the query
      // from the start.
      if ((paramInt == 0) && (paramRetryState != null))
        paramStateStore.a("retrystate", paramRetryState);
    }
    catch (XmlaException localXmlaException) {
      // On failure, the iterator is closed and removed from the state store so the next request
      // cannot resume from a broken stream.
      this.iterator.c();
      this.iterator = null;
      paramStateStore.b("iterator");
      cleanup();

      // A retryable error that occurs after the first page, with no retry state available, is
      // wrapped and rethrown, because the partial results cannot be replayed.
      if ((paramInt > 0) && (paramRetryState == null) && (ExceptionUtils.isFatal((Exception)localXmlaException)))
      {
        throw ExceptionUtils.wrap(localXmlaException, new XmlaError(ErrorCategory.DATA_SOURCE, 0, "Received error from service, and could not retry due to UseMDX=true. Error: " + StringUtils.getMessage(localXmlaException)));
      }

      if (paramRetryState != null) {
        // Records how many rows were already delivered, so that a replay knows where to continue.
        paramRetryState.a(paramInt);
      }
      throw localXmlaException;
    }
  }
}
