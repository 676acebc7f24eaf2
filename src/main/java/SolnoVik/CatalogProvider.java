/*
 * Page factory that also answers named settings, boolean flags with a default, and table lookups.
 */
package SolnoVik;

public interface CatalogProvider extends PageFactory
{
  String getSetting(String name);

  boolean getBoolean(String name, boolean dflt);

  CatalogEntry[] getTables(String catalog, String schema, String table) throws XmlaException;
}
