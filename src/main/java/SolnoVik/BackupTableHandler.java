/*
 * Base for handlers that process and prepare a table by name, and that can drop a backup table
 * named after it. Subclasses implement process and prepare. dropBackupTable acts only when bit 2
 * of the shared stepMask is set. It drops the table inside its own transaction and then resets the
 * mask to 1.
 */
package SolnoVik;

abstract class BackupTableHandler
{
    protected Connection connection;
    protected MessageLog logger;
    protected int stepMask;
    protected NamePath backupTable;
    private boolean ignoreErrors;

    public BackupTableHandler(Connection connection, boolean ignoreErrors, MessageLog logger)
    {
        this.connection = connection;
        this.logger = logger;
        this.ignoreErrors = ignoreErrors;

        // Only bit 1 is set at first, so hasFlag(2) is 0 and dropBackupTable returns at once until
        // something sets bit 2.
        this.stepMask = 1;
    }

    public abstract void process(NamePath name, ResultVisitor visitor) throws Exception;

    public abstract void prepare(NamePath name) throws Exception;

    public void dropBackupTable(NamePath name)
    {
        if (!hasFlag(2))
            return;

        // The backup name is worked out on first use and then kept for every later call, whatever
        // name is passed.
        if (this.backupTable == null)
        {
            this.backupTable = backupTableFor(name);
        }
        try
        {
            // Auto-commit is read before begin so that the finally block can restore it, whether
            // the drop succeeds or fails.
            boolean autoCommit = this.connection.getAutoCommit();
            try
            {
                TableUtils.begin(this.connection, true, this.ignoreErrors, this.logger);
                TableUtils.dropTable(this.connection, this.backupTable);
                TableUtils.commit(this.connection, true, this.ignoreErrors, this.logger);
            }
            catch (Exception ex) {
                TableUtils.rollback(this.connection, true, this.ignoreErrors, this.logger, ex);
                throw ex;
            }
            finally
            {
                TableUtils.setAutoCommit(this.connection, autoCommit);
            }

            this.stepMask = 1;
        }
        catch (Exception ex)
        {
            // A failure is logged at level 2 and never rethrown; with no logger it passes silently
            // and stepMask keeps its value.
            if (this.logger != null)
                this.logger.log(2, ErrorCodes.B.getCode(this.connection.getProductName()), "Unable to drop the backup table of '{0}'. Error: {1}", new Object[] { name.getFullName(), StringUtils.getMessage(ex) });
        }
    }

    public boolean hasFlag(int flag)
    {
        return (flag & this.stepMask) > 0;
    }

    protected static NamePath backupTableFor(NamePath name)
    {
        // For example, table "orders" gives "orders_cdata_backup_table_" in the same catalog and
        // schema.
        String tableName = name.getTable() + "_cdata_backup_table_";
        return NamePath.builder(name.getCatalog(), name.getSchema(), tableName).build();
    }
}
