/*
 * Abstract base for a query operation that pairs fixed query options with a future result.
 * Subclasses handle each statement passed to processRow and produce the final value in
 * buildResult. setResult hands that value to the future, while setException completes the future
 * with a failure instead.
 */
package de.galberex.db.query;

import de.galberex.db.jna.DbJnaStatement;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.SimpleFutureResult;

public abstract class DbQueryOperation<TYPE> {
	private final DbQueryOptions fixQueryOptions;
	private final SimpleFutureResult<TYPE, PbException> intResult;

	protected DbQueryOperation(final DbQueryOptions queryOptions, final SimpleFutureResult<TYPE, PbException> result) {
		this.fixQueryOptions = queryOptions;
		this.intResult = result;
	}

	public DbQueryOptions getQueryOptions() {
		return fixQueryOptions;
	}

	public PbFutureResult<TYPE, PbException> getResult() {
		return intResult;
	}

	public void setResult() {
		intResult.set(buildResult());
	}

	public void setException(final PbException exception) {
		intResult.setException(exception);
	}

	public abstract void processRow(DbJnaStatement statement);

	protected abstract TYPE buildResult();
}
