/*
 * Base of parsed SQL arguments; an argument has no type unless a subclass such as Literal
 * overrides these.
 */
package SolnoVik;

public abstract class Argument
{
  public boolean hasType() { return false; }
  public DataType getType() { return null; }
}
