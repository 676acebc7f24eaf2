/*
 * Writes the connection's URL setting and the query timeout, as decimal text, onto a ResultWriter.
 */
package SolnoVik;

public class ColumnWriterHelper
{
  public static void writeColumns(QueryResultWriter resultWriter, ResultWriter writer, CatalogProvider connection)
  {
    writer.setProperty("url", connection.getSetting("URL"));
    writer.setProperty("timeout", String.valueOf(resultWriter.timeout));
  }
}
