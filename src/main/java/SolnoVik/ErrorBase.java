/*
 * Immutable error record of a numeric code and a message; it is the element type of an
 * XmlaException's record list.
 */
package SolnoVik;

public class ErrorBase
{
  private final int code;
  private final String message;

  public ErrorBase(int code, String message)
  {
    this.code = code;
    this.message = message;
  }

  public int getCode() { return this.code; }
  public String getMessage() { return this.message; }
}
