/*
 * Unit tests for three behaviours: the alias a FunctionCall builds from its arguments,
 * IncrementFunction's handling of steps and non-numeric text, and BackupTableHandler dropping a
 * backup table in an in-memory H2 database.
 */
package SolnoVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class LibraryTest
{
  private static ArgumentList<Argument> arguments(Argument... values)
  {
    ArgumentList<Argument> list = new ArgumentList<Argument>();
    list.addAll(Arrays.asList(values));
    return list;
  }

  private static MemberExpression column(String name)
  {
    return new MemberExpression(null, name, null);
  }

  @Test
  public void generatedNamesFollowTheArguments()
  {
    // The alias joins the function name and each argument with '_'. Spaces in column names become
    // '_' (Sales Amount gives Sales_Amount), while the literal 0.0 keeps its dot.
    assertEquals("ROUND_Sales_Amount", new FunctionCall("ROUND", arguments(column("Sales Amount"), new Literal(BigDecimal.ONE))).getAlias());
    assertEquals("FORMAT_Cost_0.0", new FunctionCall("FORMAT", arguments(column("Cost"), new Literal("0.0"))).getAlias());
    MemberExpression qualified = new MemberExpression(NamePath.builder(null, null, "m").build(), "Cost", null);
    // The dot in fn.MAX becomes '_', and the nested call and the m qualifier are spelled out in
    // order.
    assertEquals("fn_MAX_ABS_m_Cost", new FunctionCall("fn.MAX", arguments(new FunctionCall("ABS", arguments(qualified)))).getAlias());
    Argument condition = new ConditionalExpression(new OperatorExpression(column("a"), "=", column("b")), "AND", new BinaryExpression(column("c"), "+", column("d")));
    // For a = b AND c + d, the '=' and AND stay in the alias but the '+' does not.
    assertEquals("IIF_a_=_b_AND_c_d", new FunctionCall("IIF", arguments(condition)).getAlias());
    assertEquals("", new ExpressionWrapper(null).getType().getValue());
    assertEquals("ROUND", new FunctionCall("ROUND", arguments(new ExpressionWrapper(null))).getAlias());
    assertEquals("", new ExpressionWrapper("x", new BinaryExpression(column("a"), "+", new Literal(BigDecimal.ONE))).getType().getValue());
  }

  @Test
  public void incrementAddsTheStep() throws Exception
  {
    IncrementFunction increment = new IncrementFunction();
    // With no step the value rises by 1, and a step of 2.5 gives 7.5. A non-numeric value yields
    // 1, and a non-numeric step acts as a step of 1.
    assertEquals("6", increment.evaluate("5", null));
    assertEquals("7.5", increment.evaluate("5", new String[] { "2.5" }));
    assertEquals("1", increment.evaluate("five", new String[0]));
    assertEquals("6", increment.evaluate("5", new String[] { "two" }));
  }

  @Test
  public void backupTableIsDroppedOrTheFailureLogged() throws Exception
  {
    java.sql.Connection database = DriverManager.getConnection("jdbc:h2:mem:backup");
    // H2 stores unquoted names upper-cased, so the check below looks for
    // ORDERS_CDATA_BACKUP_TABLE_.
    database.createStatement().execute("CREATE TABLE orders_cdata_backup_table_ (id INT)");
    List<String> messages = new ArrayList<String>();
    BackupTableHandler handler = new BackupTableHandler(new Connection(database), false, new MessageLog((code, message) -> messages.add(message), 2)) {
      public void process(NamePath name, ResultVisitor visitor) { }
      public void prepare(NamePath name) { }
    };
    NamePath orders = NamePath.builder(null, "PUBLIC", "orders").build();
    // After a successful drop the mask goes from 3 to 1, auto-commit is on, and nothing is logged.
    handler.stepMask = 3;
    handler.dropBackupTable(orders);
    assertEquals(1, handler.stepMask);
    assertTrue(database.getAutoCommit() && messages.isEmpty());
    assertFalse(database.getMetaData().getTables(null, "PUBLIC", "ORDERS_CDATA_BACKUP_TABLE_", null).next());
    // The table is already gone, so this drop fails. The mask stays 2, and the error is logged
    // rather than thrown.
    handler.stepMask = 2;
    handler.dropBackupTable(orders);
    assertEquals(2, handler.stepMask);
    assertTrue(messages.get(0), messages.get(0).startsWith("Unable to drop the backup table of 'PUBLIC.orders'. Error: "));
  }
}
