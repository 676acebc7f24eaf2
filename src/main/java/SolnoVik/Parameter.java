/*
 * Immutable name and value pair, stored without checks.
 */
package SolnoVik;

public class Parameter
{
  private final String name;
  private final String value;

  public Parameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return this.name; }
  public String getValue() { return this.value; }
}
