/*
 * Holds one PageIterator in a final public field.
 */
package SolnoVik;

public class IteratorState
{
  public final PageIterator iterator;

  public IteratorState(PageIterator iterator) { this.iterator = iterator; }
}
