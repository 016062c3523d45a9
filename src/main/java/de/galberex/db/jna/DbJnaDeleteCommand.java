/*
 * Builds up a native delete command from Java. Each condition method turns its string arguments
 * into temporary PbJnaString objects and passes their native pointers to DbJnaLibrary, together
 * with the numeric ids of the DbCondition, DbOperator and DbCalcOperator values. It then hands the
 * strings to References.cleanup in a finally block. The native object is reached only through the
 * inherited ptrByRef, whose value is read afresh on every call. closeConditions forwards to the
 * native close, and getCommand rewraps the library's command pointer as a plain DbJnaCommand.
 */
package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbCalcOperator;
import de.galberex.db.DbCondition;
import de.galberex.db.DbOperator;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public class DbJnaDeleteCommand extends DbJnaCommand
{
    /**
     * Static factory for a raw native pointer; the constructors are private, so code outside this
     * class obtains instances only through wrap or the wrapImpl override.
     */
    public static DbJnaDeleteCommand  wrap                  (Pointer aPtr)
    {
        return new DbJnaDeleteCommand(aPtr);
    }

    private                           DbJnaDeleteCommand    (Pointer aPtr)
    { super(aPtr); }
    private                           DbJnaDeleteCommand    (PointerByReference aPtr)
    { super(aPtr); }
    /**
     * The table-qualified variant: aHasValue is forwarded unchanged next to the value pointer, so
     * the native side receives both in every call.
     */
    public void                       addCondition          (final DbCondition aType, final String aOptTable, final String aCol, final DbOperator aOp, final String aValue, final boolean aHasValue)
    {
        PbJnaString optTable = PbJnaString.createFrom(aOptTable);
        PbJnaString col      = PbJnaString.createFrom(aCol     );
        PbJnaString value    = PbJnaString.createFrom(aValue   );
        try
        {
            DbJnaLibrary.dbCmdDeleteAddCondition(ptrByRef.getValue(), aType.getId(), PbJnaObject.Internals.ptr(optTable), PbJnaObject.Internals.ptr(col), aOp.getId(), PbJnaObject.Internals.ptr(value), aHasValue);
        }
        finally
        {
            // Runs whether or not the native call throws, so each temporary string created above
            // is handed to References.cleanup once per call.
            References.cleanup(optTable);
            References.cleanup(col);
            References.cleanup(value);
        }
    }

    public void                       addCondition          (final DbCondition aType, final String aCol, final DbOperator aOp, final String aValue, final boolean aHasValue)
    {
        PbJnaString col   = PbJnaString.createFrom(aCol     );
        PbJnaString value = PbJnaString.createFrom(aValue   );
        try
        {
            // With no table argument a null pointer goes into the table slot, the same position
            // the other overload fills with optTable.
            DbJnaLibrary.dbCmdDeleteAddCondition(ptrByRef.getValue(), aType.getId(), null, PbJnaObject.Internals.ptr(col), aOp.getId(), PbJnaObject.Internals.ptr(value), aHasValue);
        }
        finally
        {
            References.cleanup(col);
            References.cleanup(value);
        }
    }

    public void                       addCalcCondition      (final DbCondition aType,
                                                             final String aOptTable, final String aCol1, final DbCalcOperator aOpCalc, final String aCol2,
                                                              final DbOperator aOpComp, final String aValue, final boolean aHasValue)
    {
        PbJnaString optTable = PbJnaString.createFrom(aOptTable);
        PbJnaString col1     = PbJnaString.createFrom(aCol1    );
        PbJnaString col2     = PbJnaString.createFrom(aCol2    );
        PbJnaString value    = PbJnaString.createFrom(aValue   );
        try
        {
            // The native parameter order is condition id, table, first column, calc operator id,
            // second column, comparison id, value, flag; the Java parameters already follow that
            // order, so each one maps straight across.
            DbJnaLibrary.dbCmdDeleteAddCalcCondition(ptrByRef.getValue(), aType.getId(), PbJnaObject.Internals.ptr(optTable), PbJnaObject.Internals.ptr(col1), aOpCalc.getId(), PbJnaObject.Internals.ptr(col2), aOpComp.getId(), PbJnaObject.Internals.ptr(value), aHasValue);
        }
        finally
        {
            References.cleanup(optTable);
            References.cleanup(col1);
            References.cleanup(col2);
            References.cleanup(value);
        }
    }

    public void                       addCalcCondition      (final DbCondition aType,
                                                             final String aCol1, final DbCalcOperator aOpCalc, final String aCol2,
                                                             final DbOperator aOpComp, final String aValue, final boolean aHasValue)
    {
        PbJnaString col1  = PbJnaString.createFrom(aCol1    );
        PbJnaString col2  = PbJnaString.createFrom(aCol2    );
        PbJnaString value = PbJnaString.createFrom(aValue   );
        try
        {
            // Same native call as the table-qualified overload, with null in the table slot.
            DbJnaLibrary.dbCmdDeleteAddCalcCondition(ptrByRef.getValue(), aType.getId(), null, PbJnaObject.Internals.ptr(col1), aOpCalc.getId(), PbJnaObject.Internals.ptr(col2), aOpComp.getId(), PbJnaObject.Internals.ptr(value), aHasValue);
        }
        finally
        {
            References.cleanup(col1);
            References.cleanup(col2);
            References.cleanup(value);
        }
    }

    public void                       closeConditions       ()
    { DbJnaLibrary.dbCmdDeleteCloseConditions(ptrByRef.getValue()); }
    @Override
    protected DbJnaDeleteCommand      wrapImpl              (PointerByReference aPtr)
    { return new DbJnaDeleteCommand(aPtr); }
    /**
     * Returns a new generic DbJnaCommand around the pointer the library hands back, not this
     * delete wrapper, so delete-specific methods are not available on the result.
     */
    @Override
    public DbJnaCommand               getCommand            ()
    { return DbJnaCommand.wrap(DbJnaLibrary.dbCmdDeleteCommand(ptrByRef.getValue())); }
}
