/*
 * Exception holding a chain of error records, newest first; its message is that of the most
 * recently added record.
 */
package SolnoVik;

import java.util.LinkedList;
import java.util.List;

public class RecordsException extends Exception
{
  private final LinkedList<ErrorBase> records = new LinkedList<ErrorBase>();

  public RecordsException(ErrorBase record) { add(record); }
  public void add(ErrorBase record) { this.records.addFirst(record); }
  public List<ErrorBase> getRecords() { return this.records; }

  @Override
  public String getMessage() { return this.records.getFirst().getMessage(); }
}
