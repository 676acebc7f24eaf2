/*
 * Holds a table's catalog, schema and name, fixed at construction, plus a mutable map of named
 * string properties. getProperty returns null for a name that was never set, and setProperty
 * overwrites an existing value.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

public class CatalogEntry
{
  private final String catalog;
  private final String schema;
  private final String name;
  private final Map<String, String> properties = new HashMap<String, String>();

  public CatalogEntry(String catalog, String schema, String name)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public String getCatalog() { return this.catalog; }
  public String getSchema() { return this.schema; }
  public String getName() { return this.name; }
  public String getProperty(String name) { return this.properties.get(name); }
  public void setProperty(String name, String value) { this.properties.put(name, value); }
}
