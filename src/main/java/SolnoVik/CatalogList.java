/*
 * Collects catalog rows keyed by lowercased CATALOG_NAME, in insertion order. load uses the
 * connection's Catalog setting as the sole catalog when it is set. Otherwise, if askServer is
 * true, it lists catalogs from the server's dbschema_catalogs view; if not, the list stays empty.
 */
package SolnoVik;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CatalogList
{
  private final Map<String, MetadataRow> catalogs = new LinkedHashMap<String, MetadataRow>();

  public static CatalogList load(QueryResultWriter resultWriter, ResultWriter writer, boolean askServer) throws XmlaException
  {
    CatalogList list = new CatalogList();
    String setting = resultWriter.connection.getSetting("Catalog");
    if (!StringUtils.isEmpty(setting)) {
      MetadataRow row = resultWriter.createRow();
      row.put("CATALOG_NAME", setting);
      list.add(row);
    } else if (askServer) {
      for (MetadataRow row : PageIterator.query(resultWriter.connection, writer, "select [CATALOG_NAME] from $system.dbschema_catalogs")) {
        list.add(row);
      }
    }
    return list;
  }

  /**
   * The lowercased key makes lookups ignore case, and a later row whose name differs only in case
   * replaces the earlier one.
   */
  private void add(MetadataRow row) { this.catalogs.put(row.get("CATALOG_NAME").toLowerCase(), row); }
  public Set<String> getKeys() { return this.catalogs.keySet(); }
  public String getName(String key) { return this.catalogs.get(key).get("CATALOG_NAME"); }
  /**
   * Uses the stored row's catalog_name value and falls back to name itself through
   * StringUtils.orDefault when there is no such row or value.
   */
  public String getQualifiedName(String name) { return name == null ? null : StringUtils.orDefault(getProperties(name).get("catalog_name"), name); }

  public Map<String, String> getProperties(String name)
  {
    MetadataRow row = name == null ? null : this.catalogs.get(name.toLowerCase());
    // Unknown or null names give an empty immutable map rather than null. A known name returns the
    // row's live backing map, so writing to it changes the row.
    return row == null ? Collections.<String, String>emptyMap() : row.getSource();
  }
}
