/*
 * Saves the writer's properties when built and writes them back later, with the start row and
 * limit moved past the rows already delivered.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

/**
 * A query's first request and the rows delivered since, to send it again for the rest.
 */
public class RetryState
{
  private final Map<String, String> request;
  private final int offset;
  private final int limit;
  private int delivered;

  public RetryState(ResultWriter writer, int offset, int limit)
  {
    this.request = new HashMap<String, String>(((MapResultWriter)writer).properties);
    this.offset = offset;
    this.limit = limit;
  }

  public void addDelivered(int rows) { this.delivered += rows; }

  public void restore(ResultWriter writer)
  {
    Map<String, String> properties = ((MapResultWriter)writer).properties;
    properties.clear();
    properties.putAll(this.request);
    // Start row for the rest of the rows is the offset plus the rows delivered; for example,
    // offset 10 after 20 rows gives 30.
    writer.setIndexedProperty("paramvalue", this.offset + this.delivered + "", 0);
    // A positive limit is reduced by the rows delivered, never below 0, so limit 50 after 20 rows
    // gives 30; otherwise the copied value stays.
    if (this.limit > 0)
      writer.setIndexedProperty("paramvalue", Math.max(this.limit - this.delivered, 0) + "", 1);
  }
}
