/*
 * Wraps a native table definition: its name, a critical flag, and an indexed list of columns that
 * can be appended, replaced, removed or read back. Each method passes the handle from ptrByRef to
 * a DbJnaLibrary function. Strings crossing the boundary go through temporary PbJnaString objects
 * that are released in finally blocks. Column handles returned by the library are wrapped as
 * DbJnaColumn.
 */
package de.galberex.db.jna;


import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

public class DbJnaTable extends PbJnaObject<DbJnaTable> {

	/**
	 * The raw handle of another wrapper, passed as an input parameter to the native functions.
	 */
	private static Pointer ptr(final PbJnaObject<?> object) {
		return PbJnaObject.Internals.ptr(object);
	}

    public static DbJnaTable create(String tableName) {

        // The native name exists only for the create call and is released in finally whether or
        // not the call throws.
        PbJnaString jnaStr = PbJnaString.createFrom(tableName);
        try {
            return DbJnaTable.wrap(
                    DbJnaLibrary.dbTableCreate(ptr(jnaStr))
            );
        } finally {
            References.cleanup(jnaStr);
        }
    }

    public static DbJnaTable wrap(Pointer ptr) {
        return new DbJnaTable(ptr);
    }

    private DbJnaTable(Pointer ptr) {
        super(ptr);
    }

    private DbJnaTable(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void completeAnchor(TrJnaAnchor anchor) {
        DbJnaLibrary.dbTableTraceCompleteAnchor(ptrByRef.getValue(), ptr(anchor));
    }

    public boolean isCritical() {
        return DbJnaLibrary.dbTableCritical(ptrByRef.getValue());
    }

    public void setCritical(boolean critical) {
        DbJnaLibrary.dbTableSetCritical(ptrByRef.getValue(), critical);
    }

    public String getName() {
        // The returned native name is copied into a Java String before release, so callers never
        // hold the native string.
        PbJnaString str = PbJnaString.wrap(DbJnaLibrary.dbTableName(ptrByRef.getValue()));
        try {
            return str.toString();
        } finally {
            References.cleanup(str);
        }
    }

    public long getLength() {
        return DbJnaLibrary.dbTableLength(ptrByRef.getValue());
    }

    /**
     * Columns are passed by raw handle, and neither the add nor the delete method releases the
     * DbJnaColumn, so the caller keeps its reference.
     */
    public void addColumn(DbJnaColumn column) {
        DbJnaLibrary.dbTableAddColumn(ptrByRef.getValue(), ptr(column));
    }

    public void delColumn(DbJnaColumn column) {
        DbJnaLibrary.dbTableDelColumn(ptrByRef.getValue(), ptr(column));
    }

    public void delColumnAt(long idx) {
        DbJnaLibrary.dbTableDelColumnAt(ptrByRef.getValue(), idx);
    }

    public void setColumnAt(long idx, DbJnaColumn column) {
        DbJnaLibrary.dbTableSetColumnAt(ptrByRef.getValue(), idx, ptr(column));
    }

    public DbJnaColumn getColumnAt(long idx) {
        // Each call wraps the returned column handle in a new DbJnaColumn.
        return DbJnaColumn.wrap(DbJnaLibrary.dbTableColumnAt(ptrByRef.getValue(), idx));
    }

    public String getColumnNameAt(long idx) {
        PbJnaString columnName = PbJnaString.wrap(DbJnaLibrary.dbTableColumnNameAt(ptrByRef.getValue(), idx));
        try {
            return columnName.toString();
        } finally {
            References.cleanup(columnName);
        }
    }

    public boolean matchName(String str) {
        // The comparison runs natively against a temporary copy of str, which is released
        // afterwards.
        PbJnaString name = PbJnaString.createFrom(str);
        try {
            return DbJnaLibrary.dbTableMatchName(ptrByRef.getValue(), ptr(name));
        } finally {
            References.cleanup(name);
        }
    }

    @Override
    protected DbJnaTable wrapImpl(PointerByReference ptrByRef) {
        return new DbJnaTable(ptrByRef);
    }
}
