/*
 * Drives the jdbc:aas driver end to end through DriverManager against the XmlaServer from the
 * stubs package, which serves stubs/sample-cube.txt on a local port. Helpers open a new connection
 * for each call, adding ';name=value' settings to url. They flatten rows into '|'-joined strings,
 * list column labels with optional type details, and catch AASSQLException. All tests share one
 * server, and restart stops it mid-read and then starts it again on the same port.
 */
package cdata.jdbc.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import SolnoVik.CatalogProvider;
import SolnoVik.ColumnMetadata;
import SolnoVik.ErrorBase;
import SolnoVik.ExceptionUtils;
import SolnoVik.MemberLookup;
import SolnoVik.ResultVisitor;
import SolnoVik.XmlaException;
import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.XmlaServer;

public class DriverTest
{
  /**
   * The ON 1 = 1 joins combine Product, Store and the measures in one query. With the sample cube
   * this gives 10 rows, which serve as the reference for the paging checks.
   */
  private static final String SALES = "SELECT p.Category, p.Color, s.Region, m.[Sales Amount] FROM Product p JOIN Store s ON 1 = 1 JOIN Measures m ON 1 = 1";
  private static XmlaServer server;

  @BeforeClass
  public static void start() throws Exception
  {
    server = XmlaServer.start("stubs/sample-cube.txt", 0);
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  private static String url(int port)
  {
    return "jdbc:aas:URL=http://127.0.0.1:" + port + "/xmla;Catalog=Adventure";
  }

  private static Statement statement(String settings, int fetchSize) throws SQLException
  {
    // settings is appended to the URL unchanged, so it must be empty or start with ';'. A fetch
    // size of 0 leaves the page size to the driver.
    Statement statement = DriverManager.getConnection(url(server.port()) + settings).createStatement();
    statement.setFetchSize(fetchSize);
    return statement;
  }

  private static List<String> read(ResultSet result, List<String> rows) throws SQLException
  {
    while (result.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
        // StringBuilder writes a null column value as the text null, which is how missing values
        // appear in the expected rows.
        row.append(i > 1 ? "|" : "").append(result.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  private static List<String> query(String settings, String sql) throws SQLException
  {
    return read(statement(settings, 0).executeQuery(sql), new ArrayList<String>());
  }

  private static List<String> describe(String settings, String sql, boolean types) throws SQLException
  {
    ResultSetMetaData metaData = statement(settings, 0).executeQuery(sql).getMetaData();
    List<String> columns = new ArrayList<String>();
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      columns.add(metaData.getColumnLabel(i) + (types ? " " + metaData.getColumnTypeName(i) + " " + metaData.getPrecision(i) + "," + metaData.getScale(i) + " " + metaData.getTableName(i) : ""));
    }
    return columns;
  }

  private static ColumnMetadata column(String settings, String table, String column) throws Exception
  {
    // The connection must also be a CatalogProvider; its columns are looked up in catalog
    // Adventure, schema Sales.
    return MemberLookup.describe((CatalogProvider)statement(settings, 0).getConnection(), "Adventure", "Sales", table).getColumn(column);
  }

  private static AASSQLException error(String url, String sql, String message) throws SQLException
  {
    try {
      // A url that starts with jdbc is used whole; anything else is treated as extra settings.
      // Only AASSQLException counts as the expected failure, so other SQLExceptions propagate.
      DriverManager.getConnection(url.startsWith("jdbc") ? url : url(server.port()) + url).createStatement().executeQuery(sql);
    } catch (AASSQLException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(message));
      return e;
    }
    throw new AssertionError("no error");
  }

  /**
   * Stopping the server makes the next page request fail. The finally block restarts the server on
   * the old port, so the same ResultSet and later tests can reach it again.
   */
  private static String restart(ResultSet result, List<String> rows) throws Exception
  {
    int port = server.port();
    server.stop();
    try {
      read(result, rows);
      fail();
      return null;
    } catch (SQLException e) {
      return e.getMessage();
    } finally {
      server = XmlaServer.start("stubs/sample-cube.txt", port);
    }
  }

  @Test
  public void selectsAcrossTablesInPagesWithLimits() throws Exception
  {
    assertEquals(Arrays.asList("Bikes|2868.5|null", "Helmets|2115.5|null"), query("", "SELECT p.Category AS C, m.[Sales Amount], m.MeasuresId FROM [Adventure].[Sales].Product AS p JOIN Measures m ON 1 = 1"));
    List<String> all = query("", SALES);
    assertEquals(10, all.size());
    // Three-row pages must give exactly the unpaged rows, and LIMIT 4 OFFSET 3 must give the
    // fourth to seventh of them (indices 3 to 6).
    assertEquals(all, read(statement("", 3).executeQuery(SALES), new ArrayList<String>()));
    assertEquals(all.subList(3, 7), read(statement("", 3).executeQuery(SALES + " LIMIT 4 OFFSET 3"), new ArrayList<String>()));
    Statement statement = statement("", 0);
    statement.setMaxRows(2);
    assertEquals(all.subList(0, 2), read(statement.executeQuery(SALES), new ArrayList<String>()));
    assertEquals(Arrays.asList("North|North", "South|South"), read(statement("", 1).executeQuery("SELECT Region, Region AS R2 FROM Store"), new ArrayList<String>()));
    assertEquals(Arrays.asList("North|North|Bikes", "North|North|Helmets"), query("", "SELECT s.Region, s.Region AS R2, p.Category FROM Store s JOIN Product p ON 1 = 1 LIMIT 2"));
  }

  @Test
  public void whereLooksUpCaptions() throws Exception
  {
    // WHERE values are matched to member captions regardless of case, so 'north' finds North. An
    // unknown caption gives no rows rather than an error.
    assertEquals(Arrays.asList("Bikes|Red|North|137", "Bikes|Blue|North|514.5", "Bikes|Black|North|293.5"), query("", SALES + " WHERE s.Region = 'north' AND p.Category = 'Bikes'"));
    assertEquals(Arrays.asList("1441.2"), query("", "SELECT m.Cost FROM Measures m JOIN Store s ON 1 = 1 WHERE s.Region = 'North'"));
    assertEquals(Arrays.asList(), query("", SALES + " WHERE s.Region = 'Nowhere'"));
  }

  @Test
  public void failedPageIsReplayedFromWhereItStopped() throws Exception
  {
    List<String> rows = new ArrayList<String>();
    // One-row pages make the stop land mid-read. Rows read before the failure stay in rows, and
    // reading on after the restart must complete them to the full result, with no gap or repeat.
    ResultSet result = statement("", 1).executeQuery(SALES);
    restart(result, rows);
    assertEquals(query("", SALES), read(result, rows));
  }

  @Test
  public void nativeCommandsGiveTheServersColumnsAndAreNotReplayed() throws Exception
  {
    // With UseMDX=true the statement text goes to the server unchanged; here it is a query on a
    // $system rowset.
    ResultSet result = statement(";UseMDX=true", 0).executeQuery("select [MEASURE_NAME] from $system.mdschema_measures where [MEASURE_IS_VISIBLE] order by [MEASURE_NAME]");
    assertTrue(result instanceof AASSPResultSet);
    assertEquals(Arrays.asList("Cost", "Margin", "Order Count", "Sales Amount"), read(result, new ArrayList<String>()));
    String mdx = "SELECT {[Measures].[Cost]} ON COLUMNS, NON EMPTY [Product].[Product Code].[Product Code].MEMBERS * [Store].[Region].[Region].MEMBERS ON ROWS FROM [Sales]";
    // Native results keep the server's column names: the level caption column first, then the
    // measure.
    assertEquals(Arrays.asList("[Product].[Category].[Category].[MEMBER_CAPTION]", "[Measures].[Cost]"), describe(";UseMDX=true", "SELECT {[Measures].[Cost]} ON COLUMNS, NON EMPTY {[Product].[Category].[Category].&[3]} ON ROWS FROM [Sales]", false));
    result = statement(";UseMDX=true", 1).executeQuery(mdx);
    // A failed page of a native command is not fetched again. The error names UseMDX=true, and the
    // result set then has no more rows.
    assertTrue(restart(result, new ArrayList<String>()).startsWith("Received error from service, and could not retry due to UseMDX=true."));
    assertFalse(result.next());
  }

  @Test
  public void selectStarDescribesTheColumns() throws Exception
  {
    // Each entry reads label, type name, precision,scale and table; SELECT * also lists
    // MeasuresId.
    assertEquals(Arrays.asList("Region string 250,0 Store", "MeasuresId string 1,0 Store"), describe("", "SELECT * FROM Store", true));
    assertEquals(Arrays.asList("Cost double 15,2 Measures", "Margin double 15,2 Measures", "Order Count integer 10,0 Measures", "Sales Amount decimal 19,4 Measures", "MeasuresId string 1,0 Measures"), describe("", "SELECT * FROM Measures", true));
    ResultSetMetaData metaData = statement("", 0).executeQuery("SELECT [Sales Amount] FROM Measures").getMetaData();
    // Column type 3 is java.sql.Types.DECIMAL.
    assertEquals("3 Adventure Sales true", metaData.getColumnType(1) + " " + metaData.getCatalogName(1) + " " + metaData.getSchemaName(1) + " " + metaData.isReadOnly(1));
    assertEquals(Arrays.asList("Quarter", "Year", "Year2", "MeasuresId"), describe("", "SELECT * FROM Date", false));
    assertEquals("Category|Product Info", column("", "Product", "Category").get("other:hierarchy_name") + "|" + column("", "Product", "Category").get("other:display_folder"));
  }

  @Test
  public void settingsChangeTheColumns() throws Exception
  {
    // With SplitMeasures, tables such as Internet Sales and Counts each hold only some of the
    // measures.
    assertEquals(Arrays.asList("Margin", "Order Count", "Sales Amount", "MeasuresId"), describe(";SplitMeasures=true", "SELECT * FROM [Internet Sales]", false));
    assertEquals(Arrays.asList("Order Count", "MeasuresId"), describe(";SplitMeasures=true", "SELECT * FROM Counts", false));
    // IncludeJoinColumns adds the Id columns, and ShowHiddenEntities adds hidden ones such as
    // Product Code and Internal Cost.
    assertEquals(Arrays.asList("Region", "ProductId", "DateId", "StoreId", "MeasuresId"), describe(";IncludeJoinColumns=true", "SELECT * FROM Store", false));
    assertEquals(Arrays.asList("Category", "Color", "MeasuresId"), describe("", "SELECT * FROM Product", false));
    assertEquals(Arrays.asList("Category", "Color", "Product Code", "MeasuresId"), describe(";ShowHiddenEntities=true", "SELECT * FROM Product", false));
    assertTrue(describe(";ShowHiddenEntities=true", "SELECT * FROM Measures", false).contains("Internal Cost"));
    // Margin's Description stays null unless ExpressionInDescription is set, which puts its MDX
    // expression there. Sales Amount keeps its own description.
    assertEquals(null, column("", "Measures", "Margin").get("Description"));
    assertEquals("[Measures].[Sales Amount]-[Measures].[Cost]", column(";ExpressionInDescription=true", "Measures", "Margin").get("Description"));
    assertEquals("Total sales", column(";ExpressionInDescription=true", "Measures", "Sales Amount").get("Description"));
    // ExposeMemberKeys returns the keys N and S in place of captions; the two amounts add up to
    // 4984.
    assertEquals(Arrays.asList("N|2402", "S|2582"), query(";ExposeMemberKeys=true", "SELECT s.Region, m.[Sales Amount] FROM Store s JOIN Measures m ON 1 = 1"));
  }

  @Test
  public void computedColumnsAreNamedAndComputedByTheServer() throws Exception
  {
    // Computed columns get generated names: SUM_Sales_Amount, and EXPR4 for the unnamed fourth
    // column. The server evaluates them. 4984 is the Sales Amount total, and a Diff of 2079.66
    // leaves a Cost of 2904.34, which doubled gives 5808.68. The 24 means an Order Count of 96.
    String sql = "SELECT SUM([Sales Amount]), EXPR('[Measures].[Cost] * 2') AS DoubleCost, [Sales Amount] - Cost AS Diff, [Order Count] / 4 FROM Measures";
    assertEquals(Arrays.asList("SUM_Sales_Amount string 0,0 Measures", "DoubleCost string 0,0 Measures", "Diff string 0,0 Measures", "EXPR4 string 0,0 Measures"), describe("", sql, true));
    assertEquals(Arrays.asList("4984|5808.68|2079.66|24"), query("", sql));
  }

  @Test
  public void errorsGiveTheirRecords() throws Exception
  {
    AASSQLException e = error(";UseMDX=true", "SELECT {[Measures].[Nope]} ON COLUMNS FROM [Sales]", "Measure '[Measures].[Nope]' not found");
    // getCode returns an int, and the server's code is above Integer.MAX_VALUE. It is therefore
    // compared after the same narrowing cast, which makes it negative.
    int notFound = (int)3238658121L;
    assertTrue(e.containsErrorSource("XMLA stand-in") && e.containsErrorCode(notFound) && !e.containsErrorCode(1));
    assertEquals(notFound + " -1", e.getErrorCodeFromSource("XMLA stand-in") + " " + e.getErrorCodeFromSource("elsewhere"));
    // The fault sends HelpFile as an empty attribute, so an empty string comes back, not null.
    assertEquals("", e.findErrorProperty("HelpFile"));
    assertTrue(e.formatErrorRecords().startsWith(notFound + ": Measure"));
    List<ErrorBase> visited = new ArrayList<ErrorBase>();
    e.visit((ResultVisitor)visited::add);
    assertEquals(e.unwrap().getRecords(), visited);
    assertTrue(error(";Catalog=Nope", "SELECT * FROM Store", "Catalog 'Nope' not found").containsErrorCode(notFound));
    // The driver itself refuses statements other than SELECT, and the record's Source is
    // SqlException.
    assertTrue(error("", "UPDATE Store SET Region = 'x'", "Only SELECT statements are currently supported.").containsErrorSource("SqlException"));
    error("", "SELECT * FROM Nowhere", "Could not determine catalog and schema for Nowhere");
    error("", "SELECT Region FROM Store WHERE Region > 'A'", "Only conditions of the form");
  }

  @Test
  public void unreachableServerIsFatalAndAMetadataErrorInTheSchemaWriter() throws Exception
  {
    int port;
    // Binding port 0 and then closing the socket yields a local port with nothing listening on it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // For a plain query the failed read is fatal. Naming the schema ([Sales].[Store]) instead
    // makes it fail in schema writing with code 393220, and that error is not fatal.
    assertTrue(ExceptionUtils.isFatal((XmlaException)error(url(port), "SELECT * FROM Store", "Could not read from the server").unwrap()));
    AASSQLException e = error(url(port), "SELECT * FROM [Sales].[Store]", "Could not read from the server");
    assertTrue(e.containsErrorCode(393220) && !ExceptionUtils.isFatal((XmlaException)e.unwrap()));
  }
}
