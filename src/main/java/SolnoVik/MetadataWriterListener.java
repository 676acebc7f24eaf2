/*
 * Named writer callback that fills a QueryResultWriter and may throw XmlaException.
 */
package SolnoVik;

public interface MetadataWriterListener
{
  String getName();

  void write(QueryResultWriter resultWriter) throws XmlaException;
}
