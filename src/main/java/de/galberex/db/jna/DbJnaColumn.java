package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbColumnOptions;
import de.galberex.db.DbColumnType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

/**
 * Single column type representation for direct access by statements.
 */
public class DbJnaColumn
extends PbJnaObject<DbJnaColumn>
{
	/**
	 * @param options A valid options object from which the data is taken.
	 * @return A valid column.
	 */
	public static DbJnaColumn createFromOptions(final DbColumnOptions options)
	{
		// The index is set only when the options carry an index name. Without one the column keeps
		// whatever the native create leaves.
		PbArguments.checkNotNull(options, "options");

		final DbJnaColumn column = create(options.getColumnName(), options.getType());
		if (options.getIndexName().isPresent()) {
			column.setIndex(options.getIndexName().get());
		}

		return column;
	}

	/**
	 * @return New column with given name and type.
	 */
	public static DbJnaColumn create(final String columnName, final DbColumnType type)
	{
		// The name is copied to a native string for the create call and released afterwards in
		// every case. type must not be null because getId is called on it.
		final PbJnaString jnaStr = PbJnaString.createFrom(columnName);
		try {
			return wrap(DbJnaLibrary.dbColumnCreate(PbJnaObject.Internals.ptr(jnaStr), type.getId()));
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @param ptr A valid pointer to the unmanaged representation.
	 * @return Wrapper for the pointer.
	 */
	public static DbJnaColumn wrap(final Pointer ptr)
	{
		return new DbJnaColumn(ptr);
	}

	/**
	 * Hidden constructor.
	 * @see DbJnaColumn#wrap(Pointer)
	 * @param ptr A valid pointer to the unmanaged representation.
	 */
	private DbJnaColumn(final Pointer ptr)
	{
		super(ptr);
	}

	/**
	 * Derived constructor.
	 * @param ptrByRef A valid reference-by-pointer for the unmanaged representation.
	 */
	private DbJnaColumn(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	/**
	 * @return The column name.
	 */
	public String getName()
	{
		// The returned text is a Java copy, so it remains valid after the native string has been
		// cleaned up.
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbColumnName(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return The type of the column.
	 */
	public DbColumnType getType()
	{
		return DbColumnType.fromId(DbJnaLibrary.dbColumnType(ptrByRef.getValue()));
	}

	/**
	 * @return The index name or an empty string if no index exists.
	 */
	public String getIndex()
	{
		// An empty string, not null, is the result when no index exists; hasIndex tells the two
		// cases apart.
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbColumnIndex(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return True if an index exists for this column.
	 */
	public boolean hasIndex()
	{
		return DbJnaLibrary.dbColumnHasIndex(ptrByRef.getValue());
	}

	/**
	 * Sets the index.
	 * @param index A valid alphanumeric string for the index name.
	 */
	public void setIndex(final String index)
	{
		final PbJnaString jnaStr = PbJnaString.createFrom(index);
		try {
			DbJnaLibrary.dbColumnSetIndex(ptrByRef.getValue(), PbJnaObject.Internals.ptr(jnaStr));
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return References within the same database.
	 *         The string is always valid if @see DbJnaColumn#hasReference() is true.
	 */
	public String getReferencesTable()
	{
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbColumnReferencesTable(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return References within the same database.
	 *         The string is always valid if @see DbJnaColumn#hasReference() is true.
	 */
	public String getReferencesColumn()
	{
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbColumnReferencesColumn(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return True if this column references a column in another table.
	 */
	public boolean hasReference()
	{
		return DbJnaLibrary.dbColumnHasReference(ptrByRef.getValue());
	}

	/**
	 * Defines a reference for this column.
	 * @param tableName A valid table name.
	 * @param columnName A valid column name.
	 */
	public void setReference(final String tableName, final String columnName)
	{
		// Both native strings are created before the try. If creating col throws, tbl is never
		// cleaned up.
		final PbJnaString tbl = PbJnaString.createFrom(tableName);
		final PbJnaString col = PbJnaString.createFrom(columnName);
		try {
			DbJnaLibrary.dbColumnSetReference(ptrByRef.getValue(), PbJnaObject.Internals.ptr(tbl),
				PbJnaObject.Internals.ptr(col));
		} finally {
			References.cleanup(tbl);
			References.cleanup(col);
		}
	}

	/**
	 * Defines the existance of the column (for checks)
	 */
	public void setExists()
	{
		// Sets only the flag that exists reports; the database itself is not checked.
		DbJnaLibrary.dbColumnSetExists(ptrByRef.getValue());
	}

	/**
	 * Removes the existance of the column (for checks)
	 */
	public void clearExists()
	{
		DbJnaLibrary.dbColumnClearExists(ptrByRef.getValue());
	}

	/**
	 * @return Existance of this column (for INSERT, SELECT, ...)
	 */
	public boolean exists()
	{
		return DbJnaLibrary.dbColumnExists(ptrByRef.getValue());
	}

	@Override
	protected DbJnaColumn wrapImpl(PointerByReference ptrByRef)
	{
		return new DbJnaColumn(ptrByRef);
	}
}
