/*
 * Constant argument wrapped in a DataType, so hasType is true and getType is never null.
 */
package SolnoVik;

public class Literal extends Argument
{
  private final DataType value;

  public Literal(Object value) { this.value = new DataType(value); }

  @Override
  public boolean hasType() { return true; }

  @Override
  public DataType getType() { return this.value; }
}
