/*
 * Computes a string from a value and argument strings.
 */
package SolnoVik;

public interface ScalarFunction
{
  String evaluate(String value, String[] arguments) throws XmlaException;
}
