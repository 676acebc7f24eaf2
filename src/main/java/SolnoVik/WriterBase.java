/*
 * Declares two operations: setting an indexed named property, and removing one.
 */
package SolnoVik;

public interface WriterBase
{
  void setIndexedProperty(String name, String value, int index);

  void removeProperty(String name);
}
