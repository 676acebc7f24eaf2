/*
 * Walks the WHERE tree of the statement stored under the writer's query parameter. For each column
 * = literal leaf it finds the column's level and queries mdschema_members for that cube and level,
 * keeping the unique names of members whose caption matches. Each resolved condition's level is
 * appended to the caller's levels list, and the returned names are the kind of list CommandBuilder
 * groups by level.
 */
package SolnoVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the members whose caption a WHERE condition "column = 'caption'" names, ignoring case.
 */
public class NameCollector
{
  /**
   * Starts true and is only ever cleared, so it accumulates across calls on the same instance.
   */
  private boolean matched = true;

  public List<String> collect(QueryResultWriter resultWriter, List<String> levels, ResultWriter writer, String catalog) throws XmlaException
  {
    SelectStatement select = ((Statement)resultWriter.getObject("query")).getSelect();
    List<String> names = new ArrayList<String>();
    // Breadth-first walk by index: the list grows as the sides of each ConditionalExpression are
    // appended, and the loop rechecks its size. A null WHERE leaves one null entry, which matches
    // nothing.
    List<Argument> conditions = new ArrayList<Argument>(Arrays.asList(select.getWhere()));
    for (int i = 0; i < conditions.size(); i++) {
      Argument condition = conditions.get(i);
      if (condition instanceof ConditionalExpression)
        conditions.addAll(Arrays.asList(((ConditionalExpression)condition).getLeft(), ((ConditionalExpression)condition).getRight()));
      if (!CommandBuilder.isMemberCondition(condition))
        continue;
      MemberExpression column = (MemberExpression)((OperatorExpression)condition).getLeft();
      NamePath table = column.getQualifier() == null ? select.getFrom() : select.findTable(column.getQualifierName());
      // Unknown tables or columns are skipped without error and do not affect matched.
      ColumnMetadata metadata = table == null ? null : MemberLookup.describe(resultWriter.connection, catalog, table.getSchema(), table.getTable()).getColumn(column.getName());
      if (metadata == null)
        continue;
      String caption = ((OperatorExpression)condition).getRight().getType().getText("");
      StringBuilder filter = new StringBuilder();
      BaseMetadataWriter.appendFilter(filter, "CUBE_NAME", "=", metadata.get("BaseSchemaName"));
      BaseMetadataWriter.appendFilter(filter, "LEVEL_UNIQUE_NAME", "=", metadata.get("other:leveluniquename"));
      // The level is recorded even when no member matches.
      levels.add(metadata.get("other:leveluniquename"));
      int before = names.size();
      // Filter values are quoted by appendFilter, while the caption is compared here in Java,
      // ignoring case, rather than in the query.
      for (MetadataRow row : PageIterator.query(resultWriter.connection, writer, "select [LEVEL_UNIQUE_NAME],[MEMBER_CAPTION],[MEMBER_UNIQUE_NAME] from $system.mdschema_members " + filter)) {
        if (caption.equalsIgnoreCase(row.get("MEMBER_CAPTION")))
          names.add(row.get("MEMBER_UNIQUE_NAME"));
      }
      // Example: captions Oslo and Bergen where only an Oslo member exists leave matched false.
      this.matched &= names.size() > before;
    }
    return names;
  }

  /**
   * False when a caption matched no member.
   */
  public boolean collect() { return this.matched; }
}
