/*
 * Builds a native update command. Values are set per column index as text, date-time, integer or
 * big integer. Conditions are added either as a column-to-value comparison or as a comparison on a
 * calculation over two columns. Each method passes the handle from ptrByRef to DbJnaLibrary,
 * turning Java strings into temporary native strings released in finally blocks and enum arguments
 * into their numeric ids. getCommand returns the underlying command handle as a plain DbJnaCommand
 * wrapper.
 */
package de.galberex.db.jna;

import de.galberex.pb.jna.PbJnaObject;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbCalcOperator;
import de.galberex.db.DbCondition;
import de.galberex.db.DbOperator;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaTime;
import de.galberex.base.refcount.References;

public class DbJnaUpdateCommand extends DbJnaCommand {

	/**
	 * The raw handle of another wrapper, passed as an input parameter to the native functions.
	 */
	private static Pointer ptr(final PbJnaObject<?> object) {
		return PbJnaObject.Internals.ptr(object);
	}

    public static DbJnaUpdateCommand wrap(Pointer ptr) {
        return new DbJnaUpdateCommand(ptr);
    }

    private DbJnaUpdateCommand(Pointer ptr) {
        super(ptr);
    }

    private DbJnaUpdateCommand(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * The text is turned into a native string for the call and released afterwards.
     */
    public void setTextAt(long column, String text) {
        PbJnaString jnaString = PbJnaString.createFrom(text);
        try {
            DbJnaLibrary.dbCmdUpdateSetTextAt(ptrByRef.getValue(), column, ptr(jnaString));
        } finally {
            References.cleanup(jnaString);
        }
    }

    /**
     * Takes ownership of dateTime: it is released in finally after the call, so the caller must
     * not use it afterwards. The millisecond part is passed separately from the time object.
     */
    public void setDateTimeAt(long column, PbJnaTime dateTime, long milliSeconds) {
        try {
            DbJnaLibrary.dbCmdUpdateSetDateTimeAt(ptrByRef.getValue(), column, ptr(dateTime), milliSeconds);
        } finally {
            References.cleanup(dateTime);
        }
    }

    /**
     * Both integer setters take a Java long and differ only in the native function they call.
     */
    public void setIntegerAt(long column, long integer) {
        DbJnaLibrary.dbCmdUpdateSetIntegerAt(ptrByRef.getValue(), column, integer);
    }

    public void setBigIntegerAt(long column, long bigInteger) {
        DbJnaLibrary.dbCmdUpdateSetBigIntegerAt(ptrByRef.getValue(), column, bigInteger);
    }

    /**
     * Builds three temporary native strings and passes the condition kind and the operator as
     * their getId values. Every string is released in finally after the native call. valueIsText
     * is passed through unchanged alongside the value string.
     */
    public void addCondition(DbCondition type,
                                     String optionalTableName,
                                     String columnName,
                                     DbOperator op,
                                     String value,
                                     boolean valueIsText) {

        PbJnaString optTbl = PbJnaString.createFrom(optionalTableName);
        PbJnaString col = PbJnaString.createFrom(columnName);
        PbJnaString val = PbJnaString.createFrom(value);

        try {

            DbJnaLibrary.dbCmdUpdateAddCondition(
                    ptrByRef.getValue(),
                    type.getId(),
                    ptr(optTbl),
                    ptr(col),
                    op.getId(),
                    ptr(val),
                    valueIsText
            );
        } finally {
            References.cleanup(optTbl);
            References.cleanup(col);
            References.cleanup(val);
        }
    }

    /**
     * Like addCondition, but the compared quantity combines columnName1 and columnName2 through
     * calcOp; all four temporary strings are released once the native call returns or throws.
     */
    public void addCalcCondition(DbCondition type,
                                 String optionalTableName,
                                 String columnName1,
                                 DbCalcOperator calcOp,
                                 String columnName2,
                                 DbOperator op,
                                 String value,
                                 boolean valueIsText) {

        PbJnaString optTbl = PbJnaString.createFrom(optionalTableName);
        PbJnaString col1 = PbJnaString.createFrom(columnName1);
        PbJnaString col2 = PbJnaString.createFrom(columnName2);
        PbJnaString val = PbJnaString.createFrom(value);

        try {

            DbJnaLibrary.dbCmdUpdateAddCalcCondition(
                    ptrByRef.getValue(),
                    type.getId(),
                    ptr(optTbl),
                    ptr(col1),
                    calcOp.getId(),
                    ptr(col2),
                    op.getId(),
                    ptr(val),
                    valueIsText
            );
        } finally {
            References.cleanup(optTbl);
            References.cleanup(col1);
            References.cleanup(col2);
            References.cleanup(val);
        }
    }

    public void closeConditions() {
        DbJnaLibrary.dbCmdUpdateCloseConditions(ptrByRef.getValue());
    }

    /**
     * Overrides the base accessor: the native call returns a command handle, which is wrapped as a
     * plain DbJnaCommand rather than as this subclass.
     */
    @Override
    public DbJnaCommand getCommand() {
        return DbJnaCommand.wrap(
                DbJnaLibrary.dbCmdUpdateCommand(ptrByRef.getValue())
        );
    }

    @Override
    protected DbJnaUpdateCommand wrapImpl(PointerByReference ptrByRef) {
        return new DbJnaUpdateCommand(ptrByRef);
    }
}
