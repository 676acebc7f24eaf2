/*
 * String map for one metadata or data row, plus its ordinal. Keys are lowercased on both put and
 * get, so CATALOG_NAME and catalog_name are one entry. getSource exposes the live map with those
 * lowercased keys.
 */
package SolnoVik;

import java.util.HashMap;

public class MetadataRow
{
  private final HashMap<String, String> values = new HashMap<String, String>();
  private final boolean data;
  private final int ordinal;

  public MetadataRow(boolean data, int ordinal)
  {
    this.data = data;
    this.ordinal = ordinal;
  }

  public String get(String name) { return this.values.get(name.toLowerCase()); }
  public void put(String name, String value) { this.values.put(name.toLowerCase(), value); }
  public boolean isData() { return this.data; }
  public HashMap<String, String> getSource() { return this.values; }
  public int getOrdinal() { return this.ordinal; }
}
