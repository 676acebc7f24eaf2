package SolnoVik;

import java.sql.SQLException;

public class Connection
{
  final java.sql.Connection connection;

  public Connection(java.sql.Connection connection) { this.connection = connection; }
  public boolean e() throws SQLException { return this.connection.getAutoCommit(); }

  public String H()
  {
    try {
      return this.connection.getMetaData().getDatabaseProductName();
    } catch (SQLException e) {
      return null;
    }
  }
}
