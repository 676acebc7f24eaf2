/*
 * A map of named objects; get returns null for a missing key, and put replaces an existing value.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

public class StateStore
{
  private final Map<String, Object> values = new HashMap<String, Object>();

  public Object get(String key) { return this.values.get(key); }
  public void put(String key, Object value) { this.values.put(key, value); }
  public void remove(String key) { this.values.remove(key); }
}
