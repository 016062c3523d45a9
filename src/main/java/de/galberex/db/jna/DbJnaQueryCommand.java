/*
 * Builds a database query on a native command handle, forwarding each method to a DbJnaLibrary
 * dbCmdQuery function with the raw pointer. String arguments become temporary PbJnaString objects
 * that are released in finally after the native call. Overloads without a table name pass
 * Pointer.NULL in its place. Conditions are added one call at a time, and closeConditions is a
 * separate call. getCommand and getCountCommand return the native results wrapped as DbJnaCommand.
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

/**
 * Unlike DbJnaOptions, every mutating call in this class passes ptrByRef.getValue() and not the
 * reference itself.
 */
public class DbJnaQueryCommand extends DbJnaCommand
{
    public static DbJnaQueryCommand wrap(Pointer ptr)
    {
        return new DbJnaQueryCommand(ptr);
    }

    private DbJnaQueryCommand(Pointer ptr)
    {
        super(ptr);
    }

    private DbJnaQueryCommand(PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    @Override
    protected DbJnaQueryCommand wrapImpl(final PointerByReference ptrByRef)
    {
        return new DbJnaQueryCommand(ptrByRef);
    }

    /**
     * Sets a flag on the native query; it takes no arguments and has no matching call to unset it.
     */
    public void setDistinct()
    {
        DbJnaLibrary.dbCmdQuerySetDistinct(ptrByRef.getValue());
    }

    public void setMaximum()
    {
        DbJnaLibrary.dbCmdQuerySetMaximum(ptrByRef.getValue());
    }

    /**
     * The caller's table is passed by pointer and not released here, so its lifetime stays with
     * the caller.
     */
    public void setJoinTable(final DbJnaTable table)
    {
        DbJnaLibrary.dbCmdQuerySetJoinTable(ptrByRef.getValue(), PbJnaObject.Internals.ptr(table));
    }

    /**
     * Builds a temporary DbJnaTable from the name and releases it after the native call, whether
     * or not the call succeeds.
     */
    public void setJoinTable(final String table)
    {
        final DbJnaTable tableJna = DbJnaTable.create(table);
        try
        {
            DbJnaLibrary.dbCmdQuerySetJoinTable(ptrByRef.getValue(), PbJnaObject.Internals.ptr(tableJna));
        }
        finally
        {
            References.cleanup(tableJna);
        }
    }

    public void setJoinColumnName(final String columnName)
    {
        final PbJnaString name = PbJnaString.createFrom(columnName);
        try
        {
            DbJnaLibrary.dbCmdQuerySetJoinColumnName(ptrByRef.getValue(), PbJnaObject.Internals.ptr(name));
        }
        finally
        {
            References.cleanup(name);
        }
    }

    /**
     * The column name goes through a temporary native string that is released in finally.
     */
    public void setCount(final String countColumnName)
    {
        final PbJnaString name = PbJnaString.createFrom(countColumnName);
        try
        {
            DbJnaLibrary.dbCmdQuerySetCount(ptrByRef.getValue(), PbJnaObject.Internals.ptr(name));

        }
        finally
        {
            References.cleanup(name);
        }
    }

    /**
     * The condition and operator enums are sent as their numeric ids. The table, column and value
     * strings each get a temporary native string, and all three are released in finally.
     * valueIsText is forwarded unchanged.
     */
    public void addCondition(final DbCondition condition, final String optionalTableName,
                             final String columnName, final DbOperator operator,
                             final String value, final boolean valueIsText)
    {
        final PbJnaString tableStr = PbJnaString.createFrom(optionalTableName);
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        final PbJnaString valueStr = PbJnaString.createFrom(value);
        try
        {
            DbJnaLibrary.dbCmdQueryAddCondition(ptrByRef.getValue(), condition.getId(),
                    PbJnaObject.Internals.ptr(tableStr), PbJnaObject.Internals.ptr(columnStr),
                    operator.getId(), PbJnaObject.Internals.ptr(valueStr), valueIsText);
        }
        finally
        {
            References.cleanup(tableStr);
            References.cleanup(columnStr);
            References.cleanup(valueStr);
        }
    }

    /**
     * Same native call as the overload above, but with Pointer.NULL as the table argument, so only
     * two temporaries are created.
     */
    public void addCondition(final DbCondition condition,
                             final String columnName, final DbOperator operator,
                             final String value, final boolean valueIsText)
    {
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        final PbJnaString valueStr = PbJnaString.createFrom(value);
        try
        {
            DbJnaLibrary.dbCmdQueryAddCondition(ptrByRef.getValue(), condition.getId(),
                    Pointer.NULL, PbJnaObject.Internals.ptr(columnStr),
                    operator.getId(), PbJnaObject.Internals.ptr(valueStr), valueIsText);
        }
        finally
        {
            References.cleanup(columnStr);
            References.cleanup(valueStr);
        }
    }

    /**
     * Like addCondition, but sends two column names with the DbCalcOperator id between them. It
     * uses four temporaries, all released in finally.
     */
    public void addCalcCondition(final DbCondition condition,
                                 final String optionalTableName, final String columnName1,
                                 final DbCalcOperator calcOp, final String columnName2,
                                 final DbOperator operator,
                                 final String value, final boolean valueIsText)
    {
        final PbJnaString tableStr = PbJnaString.createFrom(optionalTableName);
        final PbJnaString column1Str = PbJnaString.createFrom(columnName1);
        final PbJnaString column2Str = PbJnaString.createFrom(columnName2);
        final PbJnaString valueStr = PbJnaString.createFrom(value);
        try
        {
            DbJnaLibrary.dbCmdQueryAddCalcCondition(ptrByRef.getValue(), condition.getId(),
                    PbJnaObject.Internals.ptr(tableStr),
                    PbJnaObject.Internals.ptr(column1Str), calcOp.getId(),
                    PbJnaObject.Internals.ptr(column2Str),
                    operator.getId(), PbJnaObject.Internals.ptr(valueStr), valueIsText);
        }
        finally
        {
            References.cleanup(tableStr);
            References.cleanup(column1Str);
            References.cleanup(column2Str);
            References.cleanup(valueStr);
        }
    }

    /**
     * Forwards to the native call with no arguments. Callers issue it as a separate step after
     * adding conditions.
     */
    public void closeConditions()
    {
        DbJnaLibrary.dbCmdQueryCloseConditions(ptrByRef.getValue());
    }

    /**
     * reverse is forwarded unchanged; the table and column temporaries are released after the
     * call.
     */
    public void orderBy(final String optionalTableName, final String columnName,
                        final boolean reverse)
    {
        final PbJnaString tableStr = PbJnaString.createFrom(optionalTableName);
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        try
        {
            DbJnaLibrary.dbCmdQueryOrderBy(ptrByRef.getValue(), PbJnaObject.Internals.ptr(tableStr),
                    PbJnaObject.Internals.ptr(columnStr), reverse);
        }
        finally
        {
            References.cleanup(tableStr);
            References.cleanup(columnStr);
        }
    }


    /**
     * Uses Pointer.NULL for the table, matching the single-column addCondition and groupBy
     * overloads.
     */
    public void orderBy(final String columnName,
                        final boolean reverse)
    {
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        try
        {
            DbJnaLibrary.dbCmdQueryOrderBy(ptrByRef.getValue(), Pointer.NULL, PbJnaObject.Internals.ptr(columnStr), reverse);
        }
        finally
        {
            References.cleanup(columnStr);
        }
    }

    /**
     * Table and column go through temporaries that are released in finally, the same as orderBy.
     */
    public void groupBy(final String optionalTableName, final String columnName)
    {
        final PbJnaString tableStr = PbJnaString.createFrom(optionalTableName);
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        try
        {
            DbJnaLibrary.dbCmdQueryGroupBy(ptrByRef.getValue(), PbJnaObject.Internals.ptr(tableStr),
                    PbJnaObject.Internals.ptr(columnStr));
        }
        finally
        {
            References.cleanup(tableStr);
            References.cleanup(columnStr);
        }
    }

    /**
     * Passes Pointer.NULL for the table and releases the one column temporary afterwards.
     */
    public void groupBy(final String columnName)
    {
        final PbJnaString columnStr = PbJnaString.createFrom(columnName);
        try
        {
            DbJnaLibrary.dbCmdQueryGroupBy(ptrByRef.getValue(), Pointer.NULL, PbJnaObject.Internals.ptr(columnStr));
        }
        finally
        {
            References.cleanup(columnStr);
        }
    }

    /**
     * Both values are forwarded as long without any checks; for example, offset 20 and count 10
     * reach dbCmdQueryLimit as 20 and 10.
     */
    public void setLimit(final long offset, final long count)
    {
        DbJnaLibrary.dbCmdQueryLimit(ptrByRef.getValue(), offset, count);
    }

    /**
     * The native char is returned directly, with no wrapping or cleanup.
     */
    public char getListSeparatorChar()
    {
        return DbJnaLibrary.dbCmdQueryListSeparatorChar(ptrByRef.getValue());
    }

    /**
     * The native result is wrapped in the base DbJnaCommand type, not as a DbJnaQueryCommand.
     */
    public DbJnaCommand getCountCommand()
    {
        return DbJnaCommand.wrap(DbJnaLibrary.dbCmdQueryCountCommand(ptrByRef.getValue()));
    }


    /**
     * Overrides the base method so the command is built through the query-specific native call.
     */
    @Override
    public DbJnaCommand getCommand()
    {
        return DbJnaCommand.wrap(DbJnaLibrary.dbCmdQueryCommand(ptrByRef.getValue()));
    }
}
