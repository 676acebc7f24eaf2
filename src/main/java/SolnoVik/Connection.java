/*
 * Thin wrapper over a JDBC connection that exposes its auto-commit flag and the database product
 * name.
 */
package SolnoVik;

import java.sql.SQLException;

public class Connection
{
  final java.sql.Connection connection;

  public Connection(java.sql.Connection connection) { this.connection = connection; }
  public boolean getAutoCommit() throws SQLException { return this.connection.getAutoCommit(); }

  public String getProductName()
  {
    // A SQLException while reading metadata gives null instead of propagating, so callers must
    // handle a missing name.
    try {
      return this.connection.getMetaData().getDatabaseProductName();
    } catch (SQLException e) {
      return null;
    }
  }
}
