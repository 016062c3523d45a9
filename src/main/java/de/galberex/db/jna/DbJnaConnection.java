package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

/**
 * Connection to a database.
 */
public class DbJnaConnection
extends PbJnaObject<DbJnaConnection>
{
	/**
	 * @param ptr A valid pointer to the unmanaged representation.
	 * @return Wrapper for the pointer.
	 */
	public static DbJnaConnection wrap(final Pointer ptr)
	{
		return new DbJnaConnection(ptr);
	}

	/**
	 * Tries to create a connection handle.
	 * @param options Used options.
	 * @return Connection if successful else an empty optional.
	 */
	public static PbOptional<DbJnaConnection> tryCreate(final DbJnaOptions options)
	{
		PbArguments.checkNotNull(options, "options");

		// The native create returns null on failure and raises no exception, so failure becomes an
		// empty optional.
		final Pointer handle = DbJnaLibrary.dbConnectionTryCreate(PbJnaObject.Internals.ptr(options));
		if (handle == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.<DbJnaConnection>of(wrap(handle));
		}
	}

	private DbJnaConnection(final Pointer ptr)
	{
		super(ptr);
	}

	private DbJnaConnection(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	public void completeTraceAnchor(final TrJnaAnchor anchor)
	{
		PbArguments.checkNotNull(anchor, "anchor");
		DbJnaLibrary.dbConnectionTraceCompleteAnchor(ptrByRef.getValue(), PbJnaObject.Internals.ptr(anchor));
	}

	public void addUpdatedSignalable(final PbJnaSignalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		DbJnaLibrary.dbConnectionUpdateAddSignalable(ptrByRef.getValue(), PbJnaObject.Internals.ptr(signalable));
	}

	public void removeUpdatedSignalable(final PbJnaSignalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		DbJnaLibrary.dbConnectionUpdateDelSignalable(ptrByRef.getValue(), PbJnaObject.Internals.ptr(signalable));
	}

	/**
	 * @return True if done, no data or something similar.
	 */
	public boolean isEnd()
	{
		return DbJnaLibrary.dbConnectionIsEnd(ptrByRef.getValue());
	}

	/**
	 * @return True if an error occured.
	 */
	public boolean isError()
	{
		return DbJnaLibrary.dbConnectionIsError(ptrByRef.getValue());
	}

	/**
	 * @return The last error.
	 */
	public PbOptional<String> getLastError()
	{
		// An empty native string means there is no error, so an error text of "" cannot be told
		// apart from no error at all.
		final PbJnaString optionalText = PbJnaString.create();
		try {
			DbJnaLibrary.dbConnectionLastError(ptrByRef.getValue(), PbJnaObject.Internals.ptrByRef(optionalText));
			final String result = optionalText.toString();
			if (!result.isEmpty()) {
				return PbOptional.of(result);
			}
		} finally {
			References.cleanup(optionalText);
		}

		return PbOptional.empty();
	}

	/**
	 * Opens the connection.
	 * @param readOnly Opens read only.
	 * @return The result, usually ok but maybe busy also.
	 */
	public DbResult open(final boolean readOnly)
	{
		// The result is one of several DbResult values, not simply success or failure; a busy
		// result must be handled by the caller.
		return DbResult.fromId(DbJnaLibrary.dbConnectionOpen(ptrByRef.getValue(), readOnly));
	}

	/**
	 * @return True if opened.
	 */
	public boolean isOpen()
	{
		return DbJnaLibrary.dbConnectionIsOpen(ptrByRef.getValue());
	}

	/**
	 * Closes the connection.
	 * @return The result, usually ok or maybe also busy.
	 */
	public DbResult close()
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionClose(ptrByRef.getValue()));
	}

	/**
	 * Resets the connection.
	 * @return The result, usually ok or maybe also busy.
	 */
	public DbResult reset()
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionReset(ptrByRef.getValue()));
	}

	/**
	 * Explicitely sets the table.
	 * Usually implicitely set by the other calls to the dbConnectioTryGet* function family.
	 * @param table The table to set.
	 * @return Ok else other DbResult.
	 */
	public DbResult setTable(final DbJnaTable table)
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionSetTable(ptrByRef.getValue(), PbJnaObject.Internals.ptr(table)));
	}

	/**
	 * Begin of an SQL transaction.
	 * @return SQL - transaction.
	 */
	public DbResult beginTransaction()
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionBeginTransaction(ptrByRef.getValue()));
	}

	/**
	 * Commit of an SQL transaction.
	 * @return SQL - transaction.
	 */
	public DbResult commitTransaction()
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionCommitTransaction(ptrByRef.getValue()));
	}

	/**
	 * Vacuum of an SQL database.
	 * This can only be done if no temporary tables are used anymore.
	 * @param backupTable Path to the temporaty file if required.
	 * @return Ok else other DbResult.
	 */
	public DbResult vacuum(final DbJnaTable backupTable)
	{
		return DbResult.fromId(DbJnaLibrary.dbConnectionVacuum(ptrByRef.getValue(), PbJnaObject.Internals.ptr(backupTable)));
	}

	/**
	 * Executes the given command until it is complete (synchron call - not signalling)
	 * @param cmd The command to execute (CREATE, DROP)
	 * @return The DbResult for the given command.
	 */
	public DbResult executeCommand(final DbJnaCommand cmd)
	{
		PbArguments.checkNotNull(cmd, "cmd");
		return DbResult.fromId(DbJnaLibrary.dbConnectionExecuteCommand(ptrByRef.getValue(), PbJnaObject.Internals.ptr(cmd)));
	}

	/**
	 * Executes the given query and returns a handle to a statement that reflects the results
	 * @param cmd A valid command containing all information required for a SELECT statement
	 * @return The DbStatement if the given query was compileable else an empty optional
	 */
	public PbOptional<DbJnaStatement> tryExecuteQuery(final DbJnaCommand cmd)
	{
		PbArguments.checkNotNull(cmd, "cmd");
		final Pointer statementPtr = DbJnaLibrary.dbConnectionTryExecuteQuery(ptrByRef.getValue(), PbJnaObject.Internals.ptr(cmd));
		// A null native pointer means the query did not compile; it is reported as an empty
		// optional and not as an exception.
		if (statementPtr != Pointer.NULL) {
			return PbOptional.of(DbJnaStatement.wrap(statementPtr));
		} else {
			return PbOptional.<DbJnaStatement>empty();
		}
	}

	/**
	 * Tries to create a statement handle that can be used to execute the given command possibly with
	 * the given binds.
	 * @param cmd A valid command.
	 * @param optionalBinds Binds that can be applied directly or later on.
	 * @return The DbStatement if the given query was compileable else an empty optional
	 */
	public PbOptional<DbJnaStatement> tryPrepareStatement(
		final DbJnaCommand cmd,
		final PbJnaVector<DbJnaBind> optionalBinds)
	{
		PbArguments.checkNotNull(cmd, "cmd");
		// The bind vector must be non-null even when there are no binds; pass an empty vector in
		// that case.
		PbArguments.checkNotNull(optionalBinds, "optionalBinds");
		final Pointer statementPtr = 
			DbJnaLibrary.dbConnectionTryPrepareStatement(ptrByRef.getValue(), PbJnaObject.Internals.ptr(cmd),
				PbJnaObject.Internals.ptr(optionalBinds));

		if (statementPtr != Pointer.NULL) {
			return PbOptional.of(DbJnaStatement.wrap(statementPtr));
		} else {
			return PbOptional.<DbJnaStatement>empty();
		}
	}

	/**
	 * Creates and optimizes a new insert command for this database and this table.
	 * The given table has to be a valid pointer to a DbTableTz class.
	 * @param table A valid table for that the insert statement shall be executed.
	 *        All table entries already set are used for verification and optimization.
	 * @return The created command with the given table still the same.
	 */
	public DbJnaInsertCommand createInsertCommand(final DbJnaTable table)
	{
		PbArguments.checkNotNull(table, "table");

		// The command refers to the caller's table, which must outlive it.
		final Pointer cmdPtr = DbJnaLibrary.dbConnectionCreateInsertCommand(ptrByRef.getValue(), PbJnaObject.Internals.ptr(table));
		return DbJnaInsertCommand.wrap(cmdPtr);
	}

	/**
	 * Selects certain items from certain tables.
	 * The given table has to be valid pointer to a DbTableTz class but it is ignored (use only for result positioning).
	 * @param columnName The column that shall be read.
	 * @param table The tables that have to be queried. This has to match the query itself and it is ignored.
	 *        In case of a join with the sub-tables added again. The returned columns have then all names:
	 *        subTableName.columnName
	 * @return The created command with the given table still the same valid pointer.
	 */
	public DbJnaQueryCommand createQueryCommand(final PbJnaString columnName, final DbJnaTable table)
	{
		PbArguments.checkNotNull(columnName, "columnName");
		PbArguments.checkNotNull(table, "table");

		final Pointer cmdPtr = DbJnaLibrary.dbConnectionCreateQueryCommand(ptrByRef.getValue(),
			PbJnaObject.Internals.ptr(columnName), PbJnaObject.Internals.ptr(table));
		return DbJnaQueryCommand.wrap(cmdPtr);
	}

	/**
	 * Selects certain items from certain tables.
	 * @param columnName The column that shall be read.
	 * @param tableName The tables that have to be queried.
	 * @return The created command.
	 */
	public DbJnaQueryCommand createQueryCommand(final String columnName, final String tableName)
	{
		PbArguments.checkNotNull(columnName, "columnName");
		PbArguments.checkNotNull(tableName, "tableName");

		// The column string and the temporary table are released once the command exists, so the
		// native command must not depend on them afterwards.
		final PbJnaString column = PbJnaString.createFrom(columnName);
		final DbJnaTable table = DbJnaTable.create(tableName);
		try {
			return DbJnaQueryCommand.wrap(DbJnaLibrary.dbConnectionCreateQueryCommand(ptrByRef.getValue(),
				PbJnaObject.Internals.ptr(column), PbJnaObject.Internals.ptr(table)));
		} finally {
			References.cleanup(column);
			References.cleanup(table);
		}
	}

	/**
	 * Selects certain items from certain tables.
	 * The given table has to be valid pointer to a DbTableTz class but it is ignored (use only for result positioning).
	 * @param table The tables that have to be queried. This has to match the query itself and it is ignored.
	 *        In case of a join with the sub-tables added again. The returned columns have then all names:
	 *        subTableName.columnName
	 * @return The created command with the given table still the same valid pointer.
	 */
	public DbJnaQueryCommand createQueryCommand(final DbJnaTable table)
	{
		PbArguments.checkNotNull(table, "table");

		// Passing Pointer.NULL for the column name selects with no specific column given.
		final Pointer cmdPtr = DbJnaLibrary.dbConnectionCreateQueryCommand(ptrByRef.getValue(), Pointer.NULL,
			PbJnaObject.Internals.ptr(table));
		return DbJnaQueryCommand.wrap(cmdPtr);
	}

	/**
	 * Selects certain items from certain tables.
	 * @param tableName The tables that have to be queried.
	 * @return The created command.
	 */
	public DbJnaQueryCommand createQueryCommand(final String tableName)
	{
		// tableName is not null-checked here, unlike in the two-argument overload.
		final DbJnaTable table = DbJnaTable.create(tableName);
		try {
			return DbJnaQueryCommand.wrap(DbJnaLibrary.dbConnectionCreateQueryCommand(ptrByRef.getValue(), Pointer.NULL,
				PbJnaObject.Internals.ptr(table)));
		} finally {
			References.cleanup(table);
		}
	}

	/**
	 * Deletes items from a certain table using the given table entries.
	 * @param table The table and its entries for which matching entries shall be deleted.
	 * @return The created command based on the given table (table not copied).
	 */
	public DbJnaDeleteCommand createDeleteCommand(final DbJnaTable table)
	{
		PbArguments.checkNotNull(table, "table");

		// The table is not copied, so later changes to its entries affect which rows the command
		// deletes.
		final Pointer cmdPtr = DbJnaLibrary.dbConnectionCreateDeleteCommand(ptrByRef.getValue(), PbJnaObject.Internals.ptr(table));
		return DbJnaDeleteCommand.wrap(cmdPtr);
	}

	/**
	 * Updates items from a certain table by the given table entries the given table shall be deleted.
	 * @param table The table that shall be changed. The command follows the table content
	 *        (table not copied and the table might be extended).
	 * @return The created command that handles the table content.
	 */
	public DbJnaUpdateCommand createUpdateCommand(final DbJnaTable table)
	{
		PbArguments.checkNotNull(table, "table");

		// The command follows the table's content, so the table must stay alive and may be
		// extended by the command.
		final Pointer cmdPtr = DbJnaLibrary.dbConnectionCreateUpdateCommand(ptrByRef.getValue(), PbJnaObject.Internals.ptr(table));
		return DbJnaUpdateCommand.wrap(cmdPtr);
	}

	/**
	 * @return The current database file size in bytes.
	 */
	public PbOptional<PbLongUnsigned> getDatabaseFileSize()
	{
		final LongByReference value = new LongByReference();
		final DbResult result = DbResult.fromId(DbJnaLibrary.dbConnectionDatabaseFileSize(ptrByRef.getValue(), value));
		// Only ERROR yields an empty optional; every other result returns the value read. The
		// value is treated as unsigned and passed through PbLongUnsigned.fromLong, whose result is
		// returned as is.
		if (result == DbResult.ERROR) {
			return PbOptional.empty();
		} else {
			return PbLongUnsigned.fromLong(value.getValue());
		}
	}

	@Override
	protected DbJnaConnection wrapImpl(PointerByReference ptrByRef)
	{
		return new DbJnaConnection(ptrByRef);
	}
}
