/*
 * Runs one SQL query given on the command line and prints its result set to standard output,
 * labels first. The first argument is a JDBC URL for DriverManager and the second is the query
 * text.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Usage: Query JDBC-URL SQL. Prints the column labels and the rows, tab-separated.
 */
public class Query
{
  public static void main(String[] args) throws Exception
  {
    // Try-with-resources closes the result set, the statement and the connection in reverse order,
    // even when printing throws.
    try (Connection connection = DriverManager.getConnection(args[0]);
         Statement statement = connection.createStatement();
         ResultSet rows = statement.executeQuery(args[1])) {
      ResultSetMetaData columns = rows.getMetaData();
      StringBuilder line = new StringBuilder();
      for (int i = 1; i <= columns.getColumnCount(); i++) {
        // A tab goes before every label but the first, so three columns print as A, tab, B, tab, C
        // with no trailing tab.
        line.append(i > 1 ? "\t" : "").append(columns.getColumnLabel(i));
      }
      System.out.println(line);
      while (rows.next()) {
        // The builder is reused, so it must be cleared or the previous line would stay in front.
        // getString returns null for SQL NULL, and append prints that as null.
        line.setLength(0);
        for (int i = 1; i <= columns.getColumnCount(); i++) {
          line.append(i > 1 ? "\t" : "").append(rows.getString(i));
        }
        System.out.println(line);
      }
    }
  }
}
