/*
 * Forwards formatted messages to a sink when their level is at or below the log's level; with
 * level 2, messages at 1 or 2 pass and 3 is dropped.
 */
package SolnoVik;

public class MessageLog
{
  private final MessageSink sink;
  private final int level;

  public MessageLog(MessageSink sink, int level)
  {
    this.sink = sink;
    this.level = level;
  }

  public void log(int level, int code, String pattern, Object[] args)
  {
    if (level <= this.level)
      this.sink.report(code, StringUtils.format(pattern, args));
  }
}
