/*
 * Runs the transaction steps and the table drop on the java.sql.Connection held in this package's
 * Connection wrapper. begin turns auto-commit off, and commit or rollback then end the
 * transaction. All three do nothing unless inTransaction is true, and each goes through step. When
 * ignoreErrors is false, step rethrows a SQLException; when it is set, step swallows the exception
 * and logs the failed action at level 2 if a logger was given.
 */
package SolnoVik;

import java.sql.SQLException;

class TableUtils
{
  private interface Step
  {
    void run() throws SQLException;
  }

  static void begin(Connection connection, boolean inTransaction, boolean ignoreErrors, MessageLog logger) throws SQLException
  {
    if (inTransaction)
      step(() -> connection.connection.setAutoCommit(false), ignoreErrors, logger, "begin the transaction");
  }

  static void commit(Connection connection, boolean inTransaction, boolean ignoreErrors, MessageLog logger) throws SQLException
  {
    if (inTransaction)
      step(connection.connection::commit, ignoreErrors, logger, "commit");
  }

  static void rollback(Connection connection, boolean inTransaction, boolean ignoreErrors, MessageLog logger, Exception cause) throws SQLException
  {
    if (inTransaction)
      step(connection.connection::rollback, ignoreErrors, logger, "roll back after " + cause.getMessage());
  }

  static void setAutoCommit(Connection connection, boolean autoCommit) throws SQLException { connection.connection.setAutoCommit(autoCommit); }

  static void dropTable(Connection connection, NamePath table) throws SQLException
  {
    try (java.sql.Statement statement = connection.connection.createStatement()) {
      statement.execute("DROP TABLE " + table.getFullName());
    }
  }

  private static void step(Step step, boolean ignoreErrors, MessageLog logger, String what) throws SQLException
  {
    try {
      step.run();
    } catch (SQLException e) {
      if (!ignoreErrors)
        throw e;
      if (logger != null)
        logger.log(2, ErrorCodes.B.getCode(null), "Could not {0}: {1}", new Object[] { what, e.getMessage() });
    }
  }
}
