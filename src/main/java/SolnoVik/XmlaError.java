/*
 * Adds a fixed ErrorCategory to ErrorBase's code and message, plus a name-to-value property map.
 * The map starts empty and is returned directly, so callers fill it in place.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

public class XmlaError extends ErrorBase
{
  private final ErrorCategory category;
  private final Map<String, String> properties = new HashMap<String, String>();

  public XmlaError(ErrorCategory category, int code, String message)
  {
    super(code, message);
    this.category = category;
  }

  public ErrorCategory getCategory() { return this.category; }
  public Map<String, String> getProperties() { return this.properties; }
}
