/*
 * In-memory ResultWriter that keeps only named string properties in a map. Every write, attribute
 * and flag method throws UnsupportedOperationException, so it only serves callers that set and
 * remove properties.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

public class MapResultWriter implements ResultWriter
{
  final Map<String, String> properties = new HashMap<String, String>();

  public void setProperty(String name, String value)
  {
    // Setting null removes the key, so the map never holds null values, and reading an unset or a
    // cleared name both give null.
    if (value == null)
      this.properties.remove(name);
    else
      this.properties.put(name, value);
  }

  /**
   * The index is appended to the name, so col with 2 is stored as col2. Note that col1 with index
   * 2 and col with index 12 both become col12.
   */
  public void setIndexedProperty(String name, String value, int index) { setProperty(name + index, value); }

  public void removeProperty(String name) { this.properties.remove(name); }
  public void writeBinary(String name, String type, String format, byte[] value) { throw new UnsupportedOperationException(); }
  public void writeString(String name, String type, String format, String value) { throw new UnsupportedOperationException(); }
  public void writeEntry(int index, String value) { throw new UnsupportedOperationException(); }
  public void writeIndexed(int index, String value) { throw new UnsupportedOperationException(); }
  public void writeFlag(int flag) { throw new UnsupportedOperationException(); }
  public void writeValue(int index, String value) { throw new UnsupportedOperationException(); }
  public void setAttribute(String name, String value) { throw new UnsupportedOperationException(); }
  public void writeRecord(String name, String type, String format, String value, String source, boolean flag) { throw new UnsupportedOperationException(); }
  public void clearFlag(int flag) { throw new UnsupportedOperationException(); }
  public void writeBlock(int index, long position, int length, byte[] value) { throw new UnsupportedOperationException(); }
  public void writeArray(String name, String[] values, String type, boolean[] flags) { throw new UnsupportedOperationException(); }
}
