/*
 * Called with each row; may fail with an XmlaException.
 */
package SolnoVik;

public interface RowWriterCallback
{
  void onRow(MetadataRow row) throws XmlaException;
}
