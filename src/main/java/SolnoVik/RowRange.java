/*
 * Offset and limit of a SELECT; the parser uses -1 for either one when it is absent.
 */
package SolnoVik;

public class RowRange
{
  private final int offset;
  private final int limit;

  public RowRange(int offset, int limit)
  {
    this.offset = offset;
    this.limit = limit;
  }

  public int getOffset() { return this.offset; }
  public int getLimit() { return this.limit; }
}
