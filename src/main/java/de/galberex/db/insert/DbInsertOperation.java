package de.galberex.db.insert;

import de.galberex.db.DbModule;
import de.galberex.db.DbResult;
import de.galberex.db.jna.DbJnaConnection;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * DbInsertOperation baseclass
 */
public abstract class DbInsertOperation
extends BaseReferenceCountedObject
{
	/**
	 * A single sort for the base class, so all subclasses are registered under DbInsertOperation,
	 * not under their own class.
	 */
	private static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(DbModule.INSTANCE, DbInsertOperation.class);

	protected DbInsertOperation()
	{
		super(SORT);
	}

	/**
	 * Inserts rows into a database.
	 * 
	 * @param conn A valid database connection.
	 * @return The result of the insert operation.
	 * @throws PbException In the case of an unexpected error.
	 */
	public abstract DbResult insert(DbJnaConnection conn)
	throws PbException;
}
