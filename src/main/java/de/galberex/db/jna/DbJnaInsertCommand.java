/*
 * Fills a native insert command with column values from Java. Each setter takes a column index and
 * forwards it to the matching DbJnaLibrary function through the inherited ptrByRef. Text and
 * date-time values pass through temporary PbJnaString and PbJnaTime objects that are cleaned up in
 * a finally block. Integers pass straight through as 64-bit longs. getCommand returns the
 * library's command pointer rewrapped as a plain DbJnaCommand.
 */
package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.DateTime;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaTime;
import de.galberex.base.refcount.References;

public class DbJnaInsertCommand extends DbJnaCommand
{
    public static DbJnaInsertCommand  wrap                  (Pointer aPtr)
    {
        return new DbJnaInsertCommand(aPtr);
    }

    private                           DbJnaInsertCommand    (Pointer aPtr)
    { super(aPtr); }
    private                           DbJnaInsertCommand    (PointerByReference aPtr)
    { super(aPtr); }
    public void                       addTextAt             (final long aCol, final String aStr)
    {
        PbJnaString jnaStr = PbJnaString.createFrom(aStr);
        try
        {
            DbJnaLibrary.dbCmdInsertAddTextAt(ptrByRef.getValue(), aCol, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    /**
     * The time travels as a PbJnaTime pointer while aMillis goes as a separate long, matching the
     * Pointer-plus-long pair in dbCmdInsertAddDateTimeAt.
     */
    public void                       addDateTimeAt         (long aCol, DateTime aTime, long aMillis)
    {
        PbJnaTime jnaTime = PbJnaTime.createFrom(aTime);
        try
        {
            DbJnaLibrary.dbCmdInsertAddDateTimeAt(ptrByRef.getValue(), aCol, PbJnaObject.Internals.ptr(jnaTime), aMillis);
        }
        finally
        {
            References.cleanup(jnaTime);
        }
    }

    /**
     * The integer and big-integer setters share the Java signature (long, long) and differ only in
     * which native function they call.
     */
    public void                       addIntegerAt          (long aCol, long aVal)
    { DbJnaLibrary.dbCmdInsertAddIntegerAt(ptrByRef.getValue(), aCol, aVal); }

    public void                       addBigIntegerAt       (long aCol, long aVal)
    { DbJnaLibrary.dbCmdInsertAddBigIntegerAt(ptrByRef.getValue(), aCol, aVal); }
    @Override
    protected DbJnaInsertCommand      wrapImpl              (PointerByReference aPtr)
    { return new DbJnaInsertCommand(aPtr); }
    /**
     * Wraps the result of dbCmdInsertCommand as a generic DbJnaCommand, not as an insert wrapper.
     */
    @Override
    public DbJnaCommand               getCommand            ()
    { return DbJnaCommand.wrap(DbJnaLibrary.dbCmdInsertCommand(ptrByRef.getValue())); }
}
