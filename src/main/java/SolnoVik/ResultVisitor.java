/*
 * Callback invoked with an error record; it may throw any exception.
 */
package SolnoVik;

public interface ResultVisitor
{
  void visit(ErrorBase record) throws Exception;
}
