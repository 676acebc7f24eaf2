package SolnoVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the members whose caption a WHERE condition "column = 'caption'" names, ignoring case.
 */
public class NameCollector
{
  private boolean matched = true;

  public List<String> a(QueryResultWriter resultWriter, List<String> levels, ResultWriter writer, String catalog) throws XmlaException
  {
    SelectStatement select = ((Statement)resultWriter.f("query")).b();
    List<String> names = new ArrayList<String>();
    List<Argument> conditions = new ArrayList<Argument>(Arrays.asList(select.ah_()));
    for (int i = 0; i < conditions.size(); i++) {
      Argument condition = conditions.get(i);
      if (condition instanceof ConditionalExpression)
        conditions.addAll(Arrays.asList(((ConditionalExpression)condition).c(), ((ConditionalExpression)condition).d()));
      if (!CommandBuilder.isMemberCondition(condition))
        continue;
      MemberExpression column = (MemberExpression)((OperatorExpression)condition).e();
      NamePath table = column.e() == null ? select.s() : select.a(column.f());
      ColumnMetadata metadata = table == null ? null : MemberLookup.b(resultWriter.connection, catalog, table.b(), table.c()).a(column.c());
      if (metadata == null)
        continue;
      String caption = ((OperatorExpression)condition).f().b().a("");
      StringBuilder filter = new StringBuilder();
      BaseMetadataWriter.appendFilter(filter, "CUBE_NAME", "=", metadata.a("BaseSchemaName"));
      BaseMetadataWriter.appendFilter(filter, "LEVEL_UNIQUE_NAME", "=", metadata.a("other:leveluniquename"));
      levels.add(metadata.a("other:leveluniquename"));
      int before = names.size();
      for (MetadataRow row : PageIterator.query(resultWriter.connection, writer, "select [LEVEL_UNIQUE_NAME],[MEMBER_CAPTION],[MEMBER_UNIQUE_NAME] from $system.mdschema_members " + filter)) {
        if (caption.equalsIgnoreCase(row.get("MEMBER_CAPTION")))
          names.add(row.get("MEMBER_UNIQUE_NAME"));
      }
      this.matched &= names.size() > before;
    }
    return names;
  }

  /**
   * False when a caption matched no member.
   */
  public boolean a() { return this.matched; }
}
