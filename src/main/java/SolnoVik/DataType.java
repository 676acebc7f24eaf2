/*
 * Immutable wrapper around one value; empty() wraps the empty string, and getText returns dflt
 * only for a null value.
 */
package SolnoVik;

public class DataType
{
  private final Object value;

  public DataType(Object value) { this.value = value; }
  public static DataType empty() { return new DataType(""); }
  public Object getValue() { return this.value; }
  public String getText(String dflt) { return this.value == null ? dflt : this.value.toString(); }
}
