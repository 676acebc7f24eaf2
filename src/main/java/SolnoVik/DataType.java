package SolnoVik;

public class DataType
{
  private final Object value;

  public DataType(Object value) { this.value = value; }
  public static DataType g() { return new DataType(""); }
  public Object f() { return this.value; }
  public String a(String dflt) { return this.value == null ? dflt : this.value.toString(); }
}
