/*
 * Copies a catalog's qualified name and whole property maps onto a ResultWriter as properties, one
 * setProperty call per entry.
 */
package SolnoVik;

import java.util.Map;

public class ColumnMetadataWriter
{
  public static void writeCatalog(CatalogList list, String name, ResultWriter writer)
  {
    if (!StringUtils.isEmpty(name))
      writer.setProperty("catalog", list.getQualifiedName(name));
  }

  public static void writeProperties(Map<String, String> properties, ResultWriter writer)
  {
    for (Map.Entry<String, String> property : properties.entrySet()) {
      writer.setProperty(property.getKey(), property.getValue());
    }
  }
}
