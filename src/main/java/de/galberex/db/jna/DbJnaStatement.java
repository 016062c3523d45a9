/*
 * Wraps a native statement handle so Java code can execute it with binds, step through its rows
 * and read column values by index or name. Every method passes the handle from ptrByRef to a
 * DbJnaLibrary function. Java strings become temporary native strings, and returned native strings
 * are copied into Java strings, with both kinds released in finally blocks. Typed numeric reads
 * turn a success flag plus an out-parameter into a filled or empty PbOptional.
 */
package de.galberex.db.jna;


import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbResult;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaTime;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

public class DbJnaStatement extends PbJnaObject<DbJnaStatement> {

	/**
	 * The raw handle of another wrapper, passed as an input parameter to the native functions.
	 */
	private static Pointer ptr(final PbJnaObject<?> object) {
		return PbJnaObject.Internals.ptr(object);
	}

    public static DbJnaStatement create(String tableName) {

        // The temporary native name lives only for the create call, and finally releases it even
        // if the native call or the wrapping throws.
        PbJnaString jnaStr = PbJnaString.createFrom(tableName);
        try {
            return DbJnaStatement.wrap(
                    DbJnaLibrary.dbTableCreate(ptr(jnaStr))
            );
        } finally {
            References.cleanup(jnaStr);
        }
    }

    public static DbJnaStatement wrap(Pointer ptr) {
        return new DbJnaStatement(ptr);
    }

    private DbJnaStatement(Pointer ptr) {
        super(ptr);
    }

    private DbJnaStatement(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void completeAnchor(TrJnaAnchor anchor) {
        DbJnaLibrary.dbStatementTraceCompleteAnchor(ptrByRef.getValue(), ptr(anchor));
    }

    /**
     * The binds vector goes in as its raw handle and is not released here, so it stays with the
     * caller.
     */
    public long execute(PbJnaVector<DbJnaBind> binds) {
        return DbJnaLibrary.dbStatementExecute(ptrByRef.getValue(), ptr(binds));
    }

    /**
     * Both step methods turn the native numeric code into a DbResult through fromId.
     */
    public DbResult step() {
        return DbResult.fromId(DbJnaLibrary.dbStatementStep(ptrByRef.getValue()));
    }

    public DbResult stepResult() {
        return DbResult.fromId(DbJnaLibrary.dbStatementStepResult(ptrByRef.getValue()));
    }

    public long columnCount() {
        return DbJnaLibrary.dbStatementColumnCount(ptrByRef.getValue());
    }

    public String getColumnName(long column) {
        // The native string is copied into a Java String before finally releases it, so only the
        // copy leaves this method.
        PbJnaString jnaString = PbJnaString.wrap(DbJnaLibrary.dbStatementColumnName(ptrByRef.getValue(), column));

        try {
            return jnaString.toString();
        } finally {
            References.cleanup(jnaString);
        }
    }

    public boolean matchColumnName(long column, String name) {
        PbJnaString jnaStr = PbJnaString.createFrom(name);
        try {
            return DbJnaLibrary.dbStatementMatchColumnName(ptrByRef.getValue(), column, ptr(jnaStr));
        } finally {
            References.cleanup(jnaStr);
        }
    }

    public long getColumnIndex(String columnName) {
        PbJnaString jnaStr = PbJnaString.createFrom(columnName);
        try {
            return DbJnaLibrary.dbStatementColumnIndex(ptrByRef.getValue(), ptr(jnaStr));
        } finally {
            References.cleanup(jnaStr);
        }
    }

    public PbOptional<Integer> getColumnInt(long column) {

        // The native call fills this out-parameter and returns whether it did; on false the value
        // is ignored and an empty optional comes back. The int cast keeps only the low 32 bits, so
        // a native 4294967301 (2^32 + 5) comes back as 5.
        LongByReference result = new LongByReference();
        boolean success = DbJnaLibrary.dbStatementColumnInt(ptrByRef.getValue(), column, result);

        if (success) {
            return PbOptional.of((int) result.getValue());
        }

        return PbOptional.empty();
    }

    public PbOptional<Long> getColumnBigInt(long column) {

        // Same pattern as getColumnInt, but the full 64-bit value is kept.
        LongByReference result = new LongByReference();
        boolean success = DbJnaLibrary.dbStatementColumnBigInt(ptrByRef.getValue(), column, result);

        if (success) {
            return PbOptional.of(result.getValue());
        }

        return PbOptional.empty();
    }

    public DateTime getColumnDateTime(long column) {
        // The native call returns a time object and writes a separate millisecond count here. That
        // count, cast to int, goes to addMilliseconds on the converted DateTime, and then the
        // native time is released.
        LongByReference milliSeconds = new LongByReference();
        PbJnaTime time = PbJnaTime.wrap(DbJnaLibrary.dbStatementColumnDateTime(ptrByRef.getValue(), column, milliSeconds));

        try {

            DateTime dateTime = time.toDateTime();
            dateTime.addMilliseconds((int) milliSeconds.getValue());

            return dateTime;
        } finally {
            References.cleanup(time);
        }
    }

    public String getColumnText(long column) {
        PbJnaString jnaString = PbJnaString.wrap(DbJnaLibrary.dbStatementColumnText(ptrByRef.getValue(), column));

        try {
            return jnaString.toString();
        } finally {
            References.cleanup(jnaString);
        }
    }

    public boolean matchColumnText(long column, String text) {
        PbJnaString jnaStr = PbJnaString.createFrom(text);
        try {
            return DbJnaLibrary.dbStatementMatchColumnText(ptrByRef.getValue(), column, ptr(jnaStr));
        } finally {
            References.cleanup(jnaStr);
        }
    }

    /**
     * Maps the native close code to a DbResult; this method does not release the wrapper's own
     * reference.
     */
    public DbResult close() {
        return DbResult.fromId(DbJnaLibrary.dbStatementClose(ptrByRef.getValue()));
    }

    @Override
    protected DbJnaStatement wrapImpl(PointerByReference ptrByRef) {
        return new DbJnaStatement(ptrByRef);
    }
}
