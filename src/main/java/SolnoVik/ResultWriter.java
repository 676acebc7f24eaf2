/*
 * Output contract for writing result data: properties and attributes, named string or binary
 * values, indexed entries and values, flags that can be set and cleared, records with a source and
 * flag, arrays with per-item flags, and byte blocks at a long position.
 */
package SolnoVik;

public abstract interface ResultWriter extends WriterBase
{
  public abstract void setProperty(String name, String value);

  public abstract void writeBinary(String name, String type, String format, byte[] value);

  public abstract void writeString(String name, String type, String format, String value);

  public abstract void writeEntry(int index, String value);

  public abstract void writeIndexed(int index, String value);

  public abstract void writeFlag(int flag);

  public abstract void writeValue(int index, String value);

  public abstract void setAttribute(String name, String value);

  public abstract void writeRecord(String name, String type, String format, String value, String source, boolean flag);

  public abstract void clearFlag(int flag);

  public abstract void writeBlock(int index, long position, int length, byte[] value);

  public abstract void writeArray(String name, String[] values, String type, boolean[] flags);
}
