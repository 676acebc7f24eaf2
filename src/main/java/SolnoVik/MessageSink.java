/*
 * Receiver for messages reported with a numeric code and text.
 */
package SolnoVik;

public abstract interface MessageSink
{
  public abstract void report(int code, String message);
}
