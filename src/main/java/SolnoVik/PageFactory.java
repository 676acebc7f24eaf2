/*
 * Opens a PageIterator over rows from a statement builder, writing through the given ResultWriter.
 */
package SolnoVik;

public interface PageFactory
{
  PageIterator open(StatementBuilder builder, ResultWriter writer);
}
