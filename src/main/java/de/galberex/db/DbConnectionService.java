package de.galberex.db;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.db.delete.DbDeleteOptions;
import de.galberex.db.insert.DbInsertOperation;
import de.galberex.db.jna.DbJnaCommand;
import de.galberex.db.jna.DbJnaConnection;
import de.galberex.db.jna.DbJnaDeleteCommand;
import de.galberex.db.jna.DbJnaOptions;
import de.galberex.db.jna.DbJnaQueryCommand;
import de.galberex.db.jna.DbJnaStatement;
import de.galberex.db.jna.DbJnaTable;
import de.galberex.db.query.DbQueryCondition;
import de.galberex.db.query.DbQueryOperation;
import de.galberex.db.query.DbQueryOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The DbConnectionService class regularly checks the state of the database. All operations are performed on a separate thread.
 * <p>This class is thread-safe provided that the TraceAnchorFactory parameter implements this condition.<br/>
 * Access details for each method are noted in the method description.</p>
 */
@GwtIncompatible
public class DbConnectionService extends ExclusiveTaskTemplate {
	
	//statics
	
	/**
	 * Create a new DbConnectionService instance.
	 *
	 * @param options    The DbOptions to use when opening the connection. Not null.
	 * @param anchorFactory The TraceAnchorFactory instance to install in the DbConnectionService instance. Not null.<br/>
	 * The anchor factory is not reserved by the method. If required, the reference should be retained prior to the method call.
	 * @return The new DbConnectionService instance. Cannot be null.<br/>
	 * DbConnectionService instances should be disposed of when no longer required.
	 * @non-reentrant method
	 */
	public static DbConnectionService newInstance(final DbOptions options, final TraceAnchorFactory anchorFactory) {
		// Imp holds its own reference from construction; the outer instance takes another in its
		// constructor, so this local one is always dropped, including when construction throws.
		final DbConnectionService.Imp imp = new DbConnectionService.Imp(options, anchorFactory);
		try {
			return new DbConnectionService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private static final char LIST_SEPERATOR_CHAR = ',';

	private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(DbModule.INSTANCE, DbConnectionService.class);

	//members

	/**
	 * Get the current status of the database connection.
	 *
	 * @return The DbConnectionStatus instance that represents the current status of the database connection. Cannot be null.<br/>
	 * The current class instance ensures that the DbConnectionStatus instance is made invalid when it becomes out of date.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public DbConnectionStatus getStatus() {
		synchronized(isMonitor) {
			checkReleased();
			return imp().getStatus();
		}
	}

	/**
	 * Set the active database table.
	 *
	 * @param table The DbJnaTable instance containing the new table details. Not null.
	 * @return The PbFutureResult instance that will contain the operation result later. Cannot be null.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public PbFutureResult<DbResult, PbException> setTable(final DbJnaTable table) {
		synchronized(isMonitor) {
			checkReleased();
			return imp().setTable(table);
		}
	}

	/**
	 * Execute an INSERT operation.<br/>
	 * The operation will run asynchronously and the result will be available later in the returned PbFutureResult instance.
	 * <p>Exceptions in the actual insert are returned through the returned PbFutureResult instance.</p>
	 *
	 * @param insertOperation The DbInsertOperation instance defining the operation to execute. Not null.
	 * @return The PbFutureResult instance that will contain the operation result later. Cannot be null.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public PbFutureResult<DbResult, PbException> addInsertOperation(final DbInsertOperation insertOperation) {
		synchronized(isMonitor) {
			checkReleased();
			return imp().addInsertOperation(insertOperation);
		}
	}

	/**
	 * Execute an SQL query.<br/>
	 * The operation will run asynchronously and the result will be made in the operation DbQueryOperation::setResult() method.
	 * <p>Exceptions in the actual query are returned through the setException() method.</p>
	 *
	 * @param queryOperation The DbQueryOperation instance defining the operation to execute. Not null.<br/>
	 * The DbQueryOperation instance is not retained by the method. If required, the reference should be retained prior to the method call.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public void addQueryOperation(final DbQueryOperation<?> queryOperation) {
		synchronized(isMonitor) {
			checkReleased();
			imp().addQueryOperation(queryOperation);
		}
	}

	/**
	 * Get the size of the specified table.<br/>
	 * The operation will run asynchronously and the result will be available later in the returned PbFutureResult instance.
	 *
	 * @param tableName The name of the table to get the size of. Not null.
	 * @return The PbFutureResult instance that will contain the operation result later. Cannot be null.<br/>
	 * Exceptions in the actual operation are returned through the returned PbFutureResult instance.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public PbFutureResult<Long, PbException> getTableSize(final String tableName) {
		synchronized(isMonitor) {
			checkReleased();
			return imp().getTableSize(tableName);
		}
	}

	/**
	 * Execute an DELETE operation.<br/>
	 * The operation will run asynchronously and the result will be available later in the returned PbFutureResult instance.
	 * <p>Exceptions in the actual delete are returned through the returned PbFutureResult instance.</p>
	 *
	 * @param deleteOptions The DbDeleteOptions instance defining the table to remove entries from and the conditions to delete by. Not null.<br/>
	 * The DbDeleteOptions parameter is not retained by the method. If required, the reference should be retained prior to the method call.
	 * @return The PbFutureResult instance that will contain the operation result later. Cannot be null.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public PbFutureResult<DbResult, PbException> executeDeleteOperation(final DbDeleteOptions deleteOptions) {
		synchronized(isMonitor) {
			checkReleased();
			return imp().executeDeleteOperation(deleteOptions);
		}
	}

	/**
	 * Close the database but do not dispose of the current instance.
	 *
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public void close() {
		synchronized(isMonitor) {
			checkReleased();
			imp().close();
		}
	}

	/**
	 * Add a PbSignalable instance as a target for the 'status changed' signal.
	 * <p>The target PbSignalable is asserted whenever the connection status of the database changes.</p>
	 *
	 * @param signalable The PbSignalable instance to assert when the connection status changes. Not null.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public void addStatusChangedSignalable(final Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp().addStatusChangedSignalable(signalable);
		}
	}

	/**
	 * Remove a PbSignalable instance as a target for the 'status changed' signal.
	 *
	 * @param signalable The PbSignalable instance to remove. Not null.
	 * @throws PbFailureException     if the current instance has already been released.
	 * @thread-safe method
	 */
	public void removeStatusChangedSignalable(final Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp().removeStatusChangedSignalable(signalable);
		}
	}

	//construction & destruction

	protected DbConnectionService(final DbConnectionService.Imp imp) {
		super(SORT, imp);
	}

	//implementation

	private DbConnectionService.Imp imp() {
		// Safe cast because the only constructor is handed a DbConnectionService.Imp.
		return (DbConnectionService.Imp)imp;
	}

	//nested classes

	private static final class Imp extends ExclusiveTaskTemplate.Imp {
		
		//internal statics

		private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(DbModule.INSTANCE, DbConnectionService.Imp.class);

		//members

		private final DbJnaOptions fixOptions;
		private DbJnaConnection intConnection;

		private boolean extClose = false;
		private boolean connected;
		private Barrier intWaitBarrier = Barrier.newInstance(false);
		private PbOptional<String> intLastError = PbOptional.empty();

		private PbFieldVar<DbConnectionStatus> extStatus = PbFieldVar.newInstance();

		private DbConnectionStatus.Builder intStatus = DbConnectionStatus.Builder.newInstance();

		private Signal statusChangedSignal = Signal.newInstance();
		private Signal endSignal = Signal.newInstance();
		private Signal errorSignal = Signal.newInstance();

		private PendingNoExceptCoroutineList extCoroutines = PendingNoExceptCoroutineList.newInstance();

		protected Imp(final DbOptions options, final TraceAnchorFactory anchor) {
			super(SORT, DbConnectionService.class, anchor);

			fixOptions = DbJnaOptions.fromDbOptions(options);
		}

		//members

		public DbConnectionStatus getStatus() {
			synchronized(isMonitor) {
				checkReleased();

				// Rebuild the published status only after the worker has marked it obsolete, so
				// repeated calls between changes return the same instance.
				if(extStatus.updateNeeded()) {
					extStatus.update(intStatus.build());
				}

				return extStatus.getValue();
			}
		}

		public PbFutureResult<DbResult, PbException> setTable(final DbJnaTable table) {
			PbArguments.checkNotNull(table, "table");

			synchronized(isMonitor) {
				checkReleased();

				// Queued work runs on the service thread; the finally below wakes that thread even
				// if adding the coroutine throws.
				final SetTableCoroutine operation = new SetTableCoroutine(PbOptional.of(table));
				try {
					extCoroutines.add(operation);
					return operation.getFutureResult();
				} finally {
					intWaitBarrier.unblock();
				}
			}
		}

		public PbFutureResult<DbResult, PbException> addInsertOperation(final DbInsertOperation insertOperation) {
			PbArguments.checkNotNull(insertOperation, "insertOperation");

			synchronized(isMonitor) {
				checkReleased();

				final InsertCoroutine operation = new InsertCoroutine(insertOperation);
				try {
					extCoroutines.add(operation);
					return operation.getFutureResult();
				} finally {
					intWaitBarrier.unblock();
				}
			}
		}

		public void addQueryOperation(final DbQueryOperation<?> operation) {
			PbArguments.checkNotNull(operation, "operation");

			synchronized(isMonitor) {
				checkReleased();

				final QueryCoroutine extOperation = new QueryCoroutine(operation);
				try {
					extCoroutines.add(extOperation);
				} finally {
					intWaitBarrier.unblock();
				}
			}
		}

		public PbFutureResult<Long, PbException> getTableSize(final String tableName) {
			synchronized(isMonitor) {
				checkReleased();

				final GetTableSizeCoroutine coroutine = new GetTableSizeCoroutine(tableName);
				try {
					extCoroutines.add(coroutine);
					return coroutine.getFutureResult();
				} finally {
					intWaitBarrier.unblock();
				}
			}
		}

		public PbFutureResult<DbResult, PbException> executeDeleteOperation(final DbDeleteOptions deleteOptions) {
			synchronized(isMonitor) {
				checkReleased();

				final ExecuteDeleteOperationCoroutine coroutine = new ExecuteDeleteOperationCoroutine(deleteOptions);
				try {
					extCoroutines.add(coroutine);
					return coroutine.getFutureResult();
				} finally {
					intWaitBarrier.unblock();
				}
			}
		}

		public void close() {
			synchronized(isMonitor) {
				checkReleased();

				// Only sets a flag; the loop checks it after the error handling on its next pass
				// and then leaves, so work still queued at that point is not processed.
				extClose = true;
				intWaitBarrier.unblock();
			}
		}

		public void addStatusChangedSignalable(final Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				statusChangedSignal.addSignalable(signalable);
			}
		}

		public void removeStatusChangedSignalable(final Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				statusChangedSignal.removeSignalable(signalable);
			}
		}

		//events

		@Override
		protected void haltInterruptImpl() {
			super.haltInterruptImpl();
		}

		@Override
		protected void onReleasePreparationImpl() {
			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			References.cleanupNullable(intConnection);
			References.cleanup(fixOptions);
			super.onReleaseImpl();
		}

		/**
		 * Runs on the task thread: opens the connection once, publishes open/error changes to the
		 * status, and processes queued coroutines until close is requested or the wait is
		 * interrupted.
		 */
		protected void runImpl() {
			DbResult openResult = null;

			{ //create database options store
				// The options are recorded on the trace as a store before any open attempt so
				// failures can be traced with the settings used.
				final PbJnaStore optionsStore = fixOptions.store(false);
				try {
					isTrs.setProperty("options", optionsStore.toStore());
				} finally {
					References.cleanup(optionsStore);
				}
			}

			// The connection is created only on the first run; a later run reuses it and skips
			// straight to waiting.
			if(intConnection == null) {
				final PbOptional<DbJnaConnection> newConnection = DbJnaConnection.tryCreate(fixOptions);

				// Creation failure is final: status is set to closed with an error, end is
				// signalled and the task halts without entering the loop.
				if(!newConnection.isPresent()) {
					synchronized(isMonitor) {
						checkReleased();

						intStatus.setOpen(false);
						intStatus.setError(true);
						intStatus.setLastError("Error opening database");

						extStatus.obsolete();
						statusChangedSignal.setAsserted();

						endSignal.setAsserted();
					}

					haltTask();
					return;
				}

				intConnection = newConnection.get();

				isTrs.append(getClass(), "runImpl", "Opening database...");

				{
					final TraceAnchor anchor = isTrs.newAnchor(TraceAnchor.Type.PARENT);
					try {
						intConnection.completeTraceAnchor(anchor.backingAnchor());
					} finally {
						References.cleanup(anchor);
					}
				}

				// openResult is kept so that the first error reported later can be traced together
				// with the open result; it is cleared once used.
				openResult = intConnection.open(false);

				synchronized(isMonitor) {
					intStatus.setOpenResult(openResult);

					extStatus.obsolete();
					statusChangedSignal.setAsserted();
					// Each status change asserts the current signal and replaces it, so a signal
					// instance fires once per change and listeners added later watch the next
					// change.
					statusChangedSignal = Signal.newInstance();
				}

				//wait for database server to become reachable

				{
					final PbJnaSignalable jnaSignalable = PbJnaSignalable.create(intWaitBarrier.asSignalable());
					try {
						intConnection.addUpdatedSignalable(jnaSignalable);
					} finally {
						References.cleanup(jnaSignalable);
					}
				}
			}

			try {
				// Wait for the first wake-up, typically the connection reporting it has become
				// reachable; an interrupt just continues into the loop.
				intWaitBarrier.pass();
			} catch(final InterruptedException e) {
				//ok to ignore
			}

			connected = true;

			if(intConnection.isOpen()) {
				isTrs.append(getClass(), "runImpl", "Database opened successfully");

				synchronized(isMonitor) {
					intStatus.setOpen(true);
					extStatus.obsolete();
					statusChangedSignal.setAsserted();
					statusChangedSignal = Signal.newInstance();
				}
			}

			while(connected) {
				try {
					//check if database is open

					intWaitBarrier.pass();

					// While the connection is down, register for its next update and go round
					// again; queued coroutines stay queued until it is open.
					if(!intConnection.isOpen()) {
						synchronized(isMonitor) {
							checkReleased();

							intStatus.setOpen(false);
							extStatus.obsolete();
							statusChangedSignal.setAsserted();
							statusChangedSignal = Signal.newInstance();
						}

						//wait for database server to become available

						final PbJnaSignalable jnaSignalable = PbJnaSignalable.create(intWaitBarrier.asSignalable());
						try {
							intConnection.addUpdatedSignalable(jnaSignalable);
						} finally {
							References.cleanup(jnaSignalable);
						}
					} else { //start normal operation

						synchronized(isMonitor) {
							checkReleased();

							// Only publish the open transition when the status actually changes,
							// to avoid spurious status signals on every pass.
							if(!intStatus.isOpen()) {
								intStatus.setOpen(true);
								extStatus.obsolete();
								statusChangedSignal.setAsserted();
								statusChangedSignal = Signal.newInstance();
							}
						}

						//check for any error

						if(intConnection.isError()) {
							intLastError = intConnection.getLastError();

							if((openResult != null)) {
								if(intLastError.isPresent()) {
									isTrs.append(getClass(), "runImpl", "Database error: " + openResult + " : " + intLastError.get());
								} else {
									isTrs.append(getClass(), "runImpl", "Database error: " + openResult);
								}

								openResult = null;
							} else if(intLastError.isPresent()) {
								isTrs.append(getClass(), "runImpl", "Database error: " + intLastError.get());
							}

							synchronized(isMonitor) {
								checkReleased();

								intStatus.setError(true);
								// An error is reported as not open as well, so callers see a
								// connection in error as unusable.
								intStatus.setOpen(false); //report the connection as not open while in error
								intStatus.setLastError(intLastError);
								extStatus.obsolete();
								statusChangedSignal.setAsserted();
								statusChangedSignal = Signal.newInstance();

								errorSignal.setAsserted();
								errorSignal = Signal.newInstance();
							}
						} else {
							synchronized(isMonitor) {
								checkReleased();

								// Error state is cleared only when the connection no longer
								// reports one, and only if it had been set.
								if(intStatus.isError()) {
									intStatus.setError(false);
									intStatus.setLastError(PbOptional.empty());
									extStatus.obsolete();
									statusChangedSignal.setAsserted();
									statusChangedSignal = Signal.newInstance();
								}
							}
						}

						//close if requested

						if(extClose) {
							break;
						}

						//execute scheduled coroutines

						final PendingNoExceptCoroutineList intCoroutines;

						// Swap in a fresh list under the monitor so callers can keep queuing while
						// the taken batch runs outside the lock; work queued during processing
						// lands in the new list and is seen on the next pass.
						synchronized(isMonitor) {
							intCoroutines = extCoroutines;
							extCoroutines = PendingNoExceptCoroutineList.newInstance();
						}

						//process until all coroutines have finished

						while(!intCoroutines.processAll());

						//only sleep if there are no pending coroutines waiting

						boolean wait = true;

						// If more work arrived while the batch ran, skip blocking and loop
						// straight back so that work is not left waiting for an unrelated wake-up.
						synchronized(isMonitor) {
							if(!extCoroutines.isEmpty()) {
								wait = false;
							}
						}

						if(wait) {
							//update database file size if SQLite database

							if(fixOptions.getType() == DbType.DB_TYPE_SQLITE) {
								final PbOptional<PbLongUnsigned> size = intConnection.getDatabaseFileSize();

								synchronized(isMonitor) {
									checkReleased();

									if(!size.equals(intStatus.getSize())) {
										intStatus.setSize(size);
										extStatus.obsolete();
										statusChangedSignal.setAsserted();
										statusChangedSignal = Signal.newInstance();
									}
								}
							}

							//sleep until database becomes available or a message arrives

							intWaitBarrier.block();
						}
					}
				} catch(final InterruptedException e) {
					isTrs.appendBuffer(getClass(), "runImpl", "Operation Interrupted", e, false);
					break;
				}
			}

			// Close happens on the service thread after the loop ends, whether by close request or
			// interruption.
			if(intConnection != null) {
				isTrs.append(getClass(), "runImpl", "Closing database...");
				intConnection.close();
				isTrs.append(getClass(), "runImpl", "Database closed");
			}

			endSignal.setAsserted();
			haltTask();
		}

		/**
		 * Creates or checks the given table; the future is completed with the connection's result
		 * only when a table is present.
		 */
		private class SetTableCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private PbOptional<DbJnaTable> fixNewTable;
			private SimpleFutureResult<DbResult, PbException> extOperationResult;

			public SetTableCoroutine(final PbOptional<DbJnaTable> newTable) {
				// The table is retained for the coroutine's lifetime and released in releaseImpl.
				fixNewTable = References.retain(newTable);
				extOperationResult = SimpleFutureResult.newInstance();
			}

			public PbFutureResult<DbResult, PbException> getFutureResult() {
				return extOperationResult;
			}

			public void processImpl() {
				//create or check the table

				if(fixNewTable.isPresent()) {
					isTrs.append(getClass(), "execute", "creating/checking table...");

					final DbResult result = intConnection.setTable(fixNewTable.get());

					synchronized(isMonitor) {
						checkReleased();
						extOperationResult.set(result);
					}
				}

				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				References.cleanup(fixNewTable);
				return super.releaseImpl();
			}
		}

		private class InsertCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final DbInsertOperation fixInsertOperation;
			private SimpleFutureResult<DbResult, PbException> extOperationResult;

			public InsertCoroutine(final DbInsertOperation insertOperation) {
				fixInsertOperation = References.retain(insertOperation);
				extOperationResult = SimpleFutureResult.newInstance();
			}

			public PbFutureResult<DbResult, PbException> getFutureResult() {
				return extOperationResult;
			}

			protected void processImpl() {
				isTrs.append(getClass(), "execute", "executing insert operation...");

				// The commit in finally runs even when insert throws, so a failed insert still
				// commits whatever was applied before the failure.
				intConnection.beginTransaction();
				final DbResult insertResult;
				try {
					insertResult = fixInsertOperation.insert(intConnection);
				} catch(final PbException e) {
					// On failure the future carries the exception and the coroutine still
					// completes with its own result.
					extOperationResult.setException(e);
					isTrs.appendBuffer(getClass(), "execute", "Error executing insert operation.", e, false);
					setResult(PbVoid.getInstance());
					return;
				} finally {
					intConnection.commitTransaction();
				}

				extOperationResult.set(insertResult);
				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				References.cleanup(fixInsertOperation);
				return super.releaseImpl();
			}
		}

		/**
		 * The query operation is not retained here, so the caller must keep it alive until
		 * setResult or setException has been called on it.
		 */
		private class QueryCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final DbQueryOperation<?> fixQueryOperation;

			public QueryCoroutine(final DbQueryOperation<?> queryOperation) {
				fixQueryOperation = queryOperation;

				isTrs.appendBuffer(getClass(), "QueryCoroutine", "Executing query", queryOperation.getQueryOptions(), false);
			}

			public void processImpl() {
				final DbQueryOptions options = fixQueryOperation.getQueryOptions();

				final DbJnaQueryCommand queryCommand;
				if(options.getColumnName().isPresent()) {
					queryCommand = intConnection.createQueryCommand(options.getColumnName().get(), options.getTableName());
				} else {
					queryCommand = intConnection.createQueryCommand(options.getTableName());
				}
				try {
					// IN_LIST values are joined with the separator the command itself uses, for
					// example entries a, b, c become "a,b,c" if it reports ','.
					final char listSeperator = queryCommand.getListSeparatorChar();

					if(options.getDistinct()) {
						queryCommand.setDistinct();
					}

					if(options.getLimit().isPresent()) {
						// The limit is applied from offset 0, so only the first rows are returned.
						queryCommand.setLimit(0L, options.getLimit().get());
					}

					if(options.getJoinTableName().isPresent()) {
						queryCommand.setJoinTable(options.getJoinTableName().get());

						if(options.getJoinColumnName().isPresent()) {
							queryCommand.setJoinColumnName(options.getJoinColumnName().get());
						} else {
							// A join table without a join column aborts the query; the cleanup in
							// finally still releases the command.
							fixQueryOperation.setException(PbException.newInstance("JoinColumnName is mandatory if JoinTableName is set"));
							setResult(PbVoid.getInstance());
							return;
						}
					}

					for(final DbQueryCondition condition : options.getConditions()) {
						final String conditionValue;
						if(condition.getOperator() == DbOperator.IN_LIST) {
							final StringBuilder conditionValueBuilder = new StringBuilder();
							int index = 1;
							for(final String entry : condition.getValue()) {
								conditionValueBuilder.append(entry);
								// The separator goes between entries only, so no trailing
								// separator; an empty value list yields an empty string.
								if(index < condition.getValue().size()) {
									conditionValueBuilder.append(listSeperator);
								}
								index++;
							}

							conditionValue = conditionValueBuilder.toString();
						} else {
							// Non-list operators use the first value only; with no values the
							// condition compares against an empty string.
							conditionValue = condition.getValue().tryGet(0).orElse("");
						}

						if(condition.getTableName().isPresent()) {
							queryCommand.addCondition(
									condition.getType(),
									condition.getTableName().get(),
									condition.getColumnName(),
									condition.getOperator(),
									conditionValue,
									condition.isValueIsText());
						} else {
							queryCommand.addCondition(
									condition.getType(),
									condition.getColumnName(),
									condition.getOperator(),
									conditionValue,
									condition.isValueIsText());
						}
					}

					// Conditions must be closed before ordering and grouping are added to the
					// command.
					queryCommand.closeConditions();

					if(options.getOrderByColumnName().isPresent()) {
						if(options.getOrderByTableName().isPresent()) {
							queryCommand.orderBy(
									options.getOrderByTableName().get(),
									options.getOrderByColumnName().get(),
									options.getOrderByReverse());
						} else {
							queryCommand.orderBy(
									options.getOrderByColumnName().get(),
									options.getOrderByReverse());
						}
					}

					if(options.getGroupByColumnName().isPresent()) {
						if(options.getGroupByTableName().isPresent()) {
							queryCommand.groupBy(options.getGroupByTableName().get(), options.getGroupByColumnName().get());
						} else {
							queryCommand.groupBy(options.getGroupByColumnName().get());
						}
					}

					final DbJnaCommand command = queryCommand.getCommand();
					try {
						final PbOptional<DbJnaStatement> statement = intConnection.tryExecuteQuery(command);
						try {
							if(statement.isPresent()) {
								// Rows are handed to the operation one at a time until the step
								// result is no longer ROW.
								DbResult result = statement.get().stepResult();

								while(result == DbResult.ROW) {
									fixQueryOperation.processRow(statement.get());

									//next row

									result = statement.get().step();
								}

								statement.get().close();
							}

							// setResult is called even when no statement could be executed, so the
							// operation always completes.
							fixQueryOperation.setResult();
						} finally {
							References.cleanup(statement);
						}
					} finally {
						References.cleanup(command);
					}
				} finally {
					References.cleanup(queryCommand);
				}

				setResult(PbVoid.getInstance());
			}
		}

		private class GetTableSizeCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final String fixTableName;
			private final SimpleFutureResult<Long, PbException> extResult;

			public GetTableSizeCoroutine(final String tableName) {
				fixTableName = tableName;
				extResult = SimpleFutureResult.newInstance();
			}

			public PbFutureResult<Long, PbException> getFutureResult() {
				return extResult;
			}

			protected void processImpl() {
				// The size is read from a table created by name, not through the open connection.
				final DbJnaTable table = DbJnaTable.create(fixTableName);

				try {
					extResult.set(table.getLength());
				} finally {
					References.cleanup(table);
				}

				setResult(PbVoid.getInstance());
			}
		}

		private class ExecuteDeleteOperationCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final DbDeleteOptions fixDeleteOptions;
			private final SimpleFutureResult<DbResult, PbException> extResult;

			public ExecuteDeleteOperationCoroutine(final DbDeleteOptions deleteOptions) {
				fixDeleteOptions = deleteOptions;
				extResult = SimpleFutureResult.newInstance();

				// Traced at queue time, before the delete runs on the service thread.
				isTrs.appendBuffer(getClass(), "QueryCoroutine", "Executing delete query", deleteOptions, false);
			}

			public PbFutureResult<DbResult, PbException> getFutureResult() {
				return extResult;
			}

			protected void processImpl() {
				final DbJnaTable table = DbJnaTable.create(fixDeleteOptions.getTableName());
				try {
					final DbJnaDeleteCommand deleteCommand = intConnection.createDeleteCommand(table);
					try {
						for(final DbQueryCondition condition : fixDeleteOptions.getConditions()) {
							final String conditionValue;
							if(condition.getOperator() == DbOperator.IN_LIST) {
								final StringBuilder conditionValueBuilder = new StringBuilder();
								int index = 1;
								for(final String entry : condition.getValue()) {
									conditionValueBuilder.append(entry);
									if(index < condition.getValue().size()) {
										// Unlike the query path, the delete path joins IN_LIST
										// values with the fixed LIST_SEPERATOR_CHAR rather than a
										// command-provided separator.
										conditionValueBuilder.append(LIST_SEPERATOR_CHAR);
									}
									index++;
								}

								conditionValue = conditionValueBuilder.toString();
							} else {
								conditionValue = condition.getValue().tryGet(0).orElse("");
							}

							if(condition.getTableName().isPresent()) {
								deleteCommand.addCondition(
										condition.getType(),
										condition.getTableName().get(),
										condition.getColumnName(),
										condition.getOperator(),
										conditionValue,
										condition.isValueIsText());
							} else {
								deleteCommand.addCondition(
										condition.getType(),
										condition.getColumnName(),
										condition.getOperator(),
										conditionValue,
										condition.isValueIsText());
							}
						}

						deleteCommand.closeConditions();

						final DbJnaCommand command = deleteCommand.getCommand();
						try {
							// Each step must return SUCCESS; the first failure completes the
							// future with an exception naming the unexpected result and stops,
							// with no commit attempted after it.
							final DbResult transactionResult = intConnection.beginTransaction();
							if(transactionResult != DbResult.SUCCESS) {
								setResult(PbVoid.getInstance());

								extResult.setException(PbException.newInstance("Unexpected begin transaction result: " + transactionResult));
								return;
							}

							final DbResult deleteResult = intConnection.executeCommand(command);
							if(deleteResult != DbResult.SUCCESS) {
								setResult(PbVoid.getInstance());

								extResult.setException(PbException.newInstance("Unexpected delete result: " + deleteResult));
								return;
							}

							final DbResult commitResult = intConnection.commitTransaction();
							if(commitResult != DbResult.SUCCESS) {
								setResult(PbVoid.getInstance());

								extResult.setException(PbException.newInstance("Unexpected commit result: " + commitResult));
								return;
							}

							// The future receives the delete result only after the commit has
							// succeeded.
							extResult.set(deleteResult);

							setResult(PbVoid.getInstance());
						} finally {
							References.cleanup(command);
						}
					} finally {
						References.cleanup(deleteCommand);
					}
				} finally {
					References.cleanup(table);
				}
			}
		}
	}
}
