/*
 * Registers an instance with DriverManager when the class loads, and opens an AASConnection for
 * any URL that starts with jdbc:aas: in any letter case. Any other URL gives null, as JDBC
 * expects, so DriverManager can try other drivers. Settings come from the URL's
 * semicolon-separated name=value parts. Entries in the Properties argument then override them, and
 * all names are matched case-insensitively.
 */
package cdata.jdbc.aas;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

public class AASDriver implements Driver
{
  private static final String PREFIX = "jdbc:aas:";

  static
  {
    try {
      DriverManager.registerDriver(new AASDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info)
    throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (String part : url.substring(PREFIX.length()).split(";")) {
      int equals = part.indexOf('=');
      if (equals > 0)
        settings.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
    }
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        settings.put(name, info.getProperty(name));
      }
    }
    return new AASConnection(settings);
  }

  public boolean acceptsURL(String url) { return (url != null) && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length()); }
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
