/*
 * Static helpers that resolve a table through the provider and describe its columns by running
 * MetadataSchemaWriter into a fresh QueryResultWriter. Others check whether a statement should run
 * as MDX and substitute named parameters into text.
 */
package SolnoVik;

public class MemberLookup
{
  public static CatalogEntry find(CatalogProvider provider, String catalog, String cube, String table, boolean emptyIfMissing, boolean failIfMissing) throws XmlaException
  {
    // An empty table name skips the provider and counts as not found; when several tables match,
    // the first wins.
    CatalogEntry[] entries = StringUtils.isEmpty(table) ? new CatalogEntry[0] : provider.getTables(catalog, cube, table);
    if (entries.length > 0)
      return entries[0];
    // emptyIfMissing is checked before failIfMissing, so with both true a blank entry is returned
    // instead of an error.
    if (emptyIfMissing)
      return new CatalogEntry(catalog, cube, table);
    if (failIfMissing)
      throw ExceptionFactory.create("SqlException", "Table {0} not found.", new Object[] { table });
    return null;
  }

  public static MetadataNode describe(CatalogProvider provider, String catalog, String schema, String table) throws XmlaException
  {
    // Page size and timeout are 0. The catalog, schema and table parameters scope the metadata
    // writer, and its collected rows become the node's columns.
    QueryResultWriter resultWriter = new QueryResultWriter(provider, 0, 0);
    resultWriter.setParameter("catalogname", catalog);
    resultWriter.setParameter("schemaname", schema);
    resultWriter.setParameter("tablename", table);
    new MetadataSchemaWriter().write(resultWriter);
    return new MetadataNode(resultWriter.rows);
  }

  public static boolean isCommand(CatalogProvider provider, ExecutableStatement statement)
  {
    // True only when the UseMDX flag is on and the statement is a COMMAND.
    return provider.getBoolean("UseMDX", false) && (statement.getType() == StatementType.COMMAND);
  }

  public static String substitute(String text, ParameterList parameters)
  {
    for (Parameter parameter : parameters) {
      // Parameters apply in list order by plain text replacement, so replacing @id also rewrites
      // the start of @idx. A null value makes String.replace throw NullPointerException.
      text = text.replace("@" + parameter.getName(), parameter.getValue());
    }
    return text;
  }
}
