/*
 * Declares the native entry points of the database layer as JNA direct-mapped static methods,
 * grouped by native object: options, connection, column, table, statement, the insert, query,
 * delete and update commands, and bind values. Each function takes the native object's pointer
 * first. Getters take a plain Pointer, while the options and bind setters and deleters take a
 * PointerByReference, through which the native side can store a different object pointer back.
 * Java long parameters and results are 64-bit on both sides. _startup and _shutdown register and
 * unregister this class with PbJnaUtils, and command wrappers such as DbJnaInsertCommand call
 * these functions with ptrByRef.getValue().
 */
package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;

public class DbJnaLibrary
{
    /**
     * Hands this class to PbJnaUtils for registration. A static native method that has not been
     * bound fails with UnsatisfiedLinkError when called, so every call below depends on a binding
     * being in place.
     */
    public static void                  _startup                            ()
    { PbJnaUtils.registerXzwoLibrary(DbJnaLibrary.class); }
    /**
     * Counterpart of _startup, passing the same class object to PbJnaUtils for unregistration.
     */
    public static void                  _shutdown                           ()
    { PbJnaUtils.unregisterXzwoLibrary(DbJnaLibrary.class); }

                                        // DbPtOptions
    public static native Pointer        dbOptionsCreate                     ()
                                        ;
    /**
     * Takes an existing options pointer, unlike the argument-free dbOptionsCreate above, and
     * returns a raw Pointer.
     */
    public static native Pointer        dbOptionsCreateFrom                 (Pointer aPtr)
                                        ;

    /**
     * aDeepCopy is forwarded as a Java boolean, and the result comes back as a raw Pointer for the
     * caller to wrap or keep.
     */
    public static native Pointer        dbOptionsStore                      (Pointer aPtr, boolean aDeepCopy)
                                        ;

    public static native Pointer        dbOptionsRestore                    (Pointer aPtr)
                                        ;

    /**
     * The type is exchanged as a 64-bit long both when read here and when written through
     * dbOptionsSetType.
     */
    public static native long           dbOptionsType                       (Pointer aPtr)
                                        ;

    /**
     * Setters in this group take a PointerByReference rather than a Pointer, so after one returns
     * the caller's reference may hold a different object pointer. Reading it back with getValue()
     * at each use, as the command wrappers do with ptrByRef, avoids keeping a stale Pointer.
     */
    public static native void           dbOptionsSetType                    (PointerByReference aPtrPtr, long aNewType)
                                        ;

    /**
     * Several fields come as a trio: a value getter, a Default predicate, and a SetDefault
     * function that takes nothing beyond the reference.
     */
    public static native boolean        dbOptionsTypeDefault                (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetTypeDefault             (PointerByReference aPtrPtr)
                                        ;

    /**
     * File location, database name, driver, server, user name and password each follow another
     * pattern: a getter, a Has predicate, a Set taking a new value pointer, and a Del taking only
     * the reference.
     */
    public static native Pointer        dbOptionsFileLocation               (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasFileLocation            (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetFileLocation            (PointerByReference aPtrPtr, Pointer aNewFileLocation)
                                        ;

    public static native void           dbOptionsDelFileLocation            (PointerByReference aPtrPtr)
                                        ;

    /**
     * File extension has no Has or Del pair; like the type, it offers only a Default predicate and
     * SetDefault.
     */
    public static native Pointer        dbOptionsFileExtension              (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetFileExtension           (PointerByReference aPtrPtr, Pointer aNewFileExtension)
                                        ;

    public static native boolean        dbOptionsFileExtensionDefault       (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetFileExtensionDefault    (PointerByReference aPtrPtr)
                                        ;

    /**
     * The database name returns a raw Pointer; what it points to is read through the wrapper types
     * of the calling code.
     */
    public static native Pointer        dbOptionsDataBaseName               (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasDataBaseName            (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetDataBaseName            (PointerByReference aPtrPtr, Pointer aNewDataBaseName)
                                        ;

    public static native void           dbOptionsDelDataBaseName            (PointerByReference aPtrPtr)
                                        ;

    public static native Pointer        dbOptionsDriver                     (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasDriver                  (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetDriver                  (PointerByReference aPtrPtr, Pointer aNewDriver)
                                        ;

    public static native void           dbOptionsDelDriver                  (PointerByReference aPtrPtr)
                                        ;

    public static native Pointer        dbOptionsServer                     (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasServer                  (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetServer                  (PointerByReference aPtrPtr, Pointer aNewServer)
                                        ;

    public static native void           dbOptionsDelServer                  (PointerByReference aPtrPtr)
                                        ;

    /**
     * Port is read back as a long but set through an int parameter, so values written from Java
     * are limited to the int range. The reconnect interval and the connect timeout have the same
     * split.
     */
    public static native long           dbOptionsPort                       (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetPort                    (PointerByReference aPtrPtr, int aNewPort)
                                        ;

    public static native Pointer        dbOptionsUserName                   (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasUserName                (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetUserName                (PointerByReference aPtrPtr, Pointer aNewUserName)
                                        ;

    public static native void           dbOptionsDelUserName                (PointerByReference aPtrPtr)
                                        ;

    public static native Pointer        dbOptionsPassword                   (Pointer aPtr)
                                        ;

    public static native boolean        dbOptionsHasPassword                (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetPassword                (PointerByReference aPtrPtr, Pointer aNewPassword)
                                        ;

    public static native void           dbOptionsDelPassword                (PointerByReference aPtrPtr)
                                        ;

    public static native long           dbOptionsReconnectInterval          (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetReconnectInterval       (PointerByReference aPtrPtr, int aNewReconnectInterval)
                                        ;

    /**
     * The reconnect interval, optimize mode and connect timeout each also have the Default
     * predicate and SetDefault pair.
     */
    public static native boolean        dbOptionsReconnectIntervalDefault   (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetReconnectIntervalDefault(PointerByReference aPtrPtr)
                                        ;

    /**
     * Optimize mode is a long in both directions, unlike the int-set numeric fields around it.
     */
    public static native long           dbOptionsOptimizeMode               (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetOptimizeMode            (PointerByReference aPtrPtr, long aNewOptimizeMode)
                                        ;

    public static native boolean        dbOptionsOptimizeModeDefault        (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetOptimizeModeDefault     (PointerByReference aPtrPtr)
                                        ;

    /**
     * The getter takes an int index, but dbOptionsSetBindToken takes only a token pointer with no
     * index parameter.
     */
    public static native Pointer        dbOptionsBindToken                  (Pointer aPtr, int aIdx)
                                        ;

    public static native void           dbOptionsSetBindToken               (PointerByReference aPtrPtr, Pointer aNewToken)
                                        ;

    public static native boolean        dbOptionsBindTokenDefault           (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetBindTokenDefault        (PointerByReference aPtrPtr)
                                        ;

    /**
     * The additional connect parameter has the Has and Del pair of the string fields, declared
     * here in the order getter, Set, Has, Del.
     */
    public static native Pointer        dbOptionsAdditionalConnectParameter (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetAdditionalConnectParameter (PointerByReference aPtrPtr, Pointer aNewAdditionalConnectParameter)
                                        ;

    public static native boolean        dbOptionsHasAdditionalConnectParameter (Pointer aPtr)
                                        ;

    public static native void           dbOptionsDelAdditionalConnectParameter (PointerByReference aPtrPtr)
                                        ;

    public static native long           dbOptionsConnectTimeout             (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetConnectTimeout          (PointerByReference aPtrPtr, int aNewConnectTimeout)
                                        ;

    public static native boolean        dbOptionsConnectTimeoutDefault      (Pointer aPtr)
                                        ;

    public static native void           dbOptionsSetConnectTimeoutDefault   (PointerByReference aPtrPtr)
                                        ;

                                        // PbPtDbConnection
    public static native Pointer        dbConnectionTryCreate               (Pointer aPtr)
                                        ;

    /**
     * Connection functions take the connection pointer first. This trace function returns a
     * Pointer, whereas the table and statement trace functions further down return void.
     */
    public static native Pointer        dbConnectionTraceCompleteAnchor     (Pointer aPtr, Pointer aAnchor)
                                        ;

    /**
     * Add and Del take the same pair of arguments, the connection and a signalable pointer.
     */
    public static native void           dbConnectionUpdateAddSignalable     (Pointer aPtr, Pointer aSignalable)
                                        ;

    public static native void           dbConnectionUpdateDelSignalable     (Pointer aPtr, Pointer aSignalable)
                                        ;

    public static native boolean        dbConnectionIsEnd                   (Pointer aPtr)
                                        ;

    public static native boolean        dbConnectionIsError                 (Pointer aPtr)
                                        ;

    /**
     * Returns a long and also writes a pointer into aRes, so the caller has two results to read
     * after the call.
     */
    public static native long           dbConnectionLastError               (Pointer aPtr, PointerByReference aRes)
                                        ;

    /**
     * aCreateIfNotExists is forwarded as a Java boolean. Open, close, reset, set table, the two
     * transaction calls, vacuum and execute command all return a long.
     */
    public static native long           dbConnectionOpen                    (Pointer aPtr, boolean aCreateIfNotExists)
                                        ;

    public static native boolean        dbConnectionIsOpen                  (Pointer aPtr)
                                        ;

    public static native long           dbConnectionClose                   (Pointer aPtr)
                                        ;

    public static native long           dbConnectionReset                   (Pointer aPtr)
                                        ;

    public static native long           dbConnectionSetTable                (Pointer aPtr, Pointer aTable)
                                        ;

    public static native long           dbConnectionBeginTransaction        (Pointer aPtr)
                                        ;

    public static native long           dbConnectionCommitTransaction       (Pointer aPtr)
                                        ;

    public static native long           dbConnectionVacuum                  (Pointer aPtr, Pointer aTable)
                                        ;

    public static native long           dbConnectionExecuteCommand          (Pointer aPtr, Pointer aCmd)
                                        ;

    /**
     * Query execution and statement preparation both return a raw Pointer; preparation also takes
     * a bind argument pointer next to the statement.
     */
    public static native Pointer        dbConnectionTryExecuteQuery          (Pointer aPtr, Pointer aQuery)
                                        ;

    public static native Pointer        dbConnectionTryPrepareStatement     (Pointer aPtr, Pointer aStatement, Pointer aBindArg)
                                        ;

    /**
     * The four create functions take the connection and a table pointer and return a raw Pointer
     * to the new command; the query variant also takes a column list. DbJnaInsertCommand.wrap and
     * DbJnaDeleteCommand.wrap take a raw Pointer of this kind.
     */
    public static native Pointer        dbConnectionCreateInsertCommand     (Pointer aPtr, Pointer aTable)
                                        ;

    public static native Pointer        dbConnectionCreateQueryCommand      (Pointer aPtr, Pointer aTable, Pointer aColumnList)
                                        ;

    public static native Pointer        dbConnectionCreateDeleteCommand     (Pointer aPtr, Pointer aTable)
                                        ;

    public static native Pointer        dbConnectionCreateUpdateCommand     (Pointer aPtr, Pointer aTable)
                                        ;

    /**
     * The size is not the return value: it is written into aSize, and the long return is a
     * separate result.
     */
    public static native long           dbConnectionDatabaseFileSize        (Pointer aPtr, LongByReference aSize)
                                        ;

                                        // PbPtDbColumn
    public static native Pointer        dbColumnCreate                      (Pointer aName, long aType)
                                        ;

    /**
     * A column is created either from a name pointer and a long type (dbColumnCreate above) or
     * from an existing column pointer.
     */
    public static native Pointer        dbColumnCreateFrom                  (Pointer aPtr)
                                        ;

    public static native Pointer        dbColumnName                        (Pointer aPtr)
                                        ;

    public static native long           dbColumnType                        (Pointer aPtr)
                                        ;

    /**
     * The index getter returns a Pointer, with dbColumnHasIndex as its predicate. The referenced
     * table and column pair with dbColumnHasReference in the same way and are set together in one
     * dbColumnSetReference call.
     */
    public static native Pointer        dbColumnIndex                       (Pointer aPtr)
                                        ;

    public static native boolean        dbColumnHasIndex                    (Pointer aPtr)
                                        ;

    /**
     * Column and table setters take a plain Pointer, so unlike the options setters no new object
     * pointer can come back through the argument.
     */
    public static native void           dbColumnSetIndex                    (Pointer aPtrPtr, Pointer aNewIndex)
                                        ;

    public static native Pointer        dbColumnReferencesTable             (Pointer aPtr)
                                        ;

    public static native Pointer        dbColumnReferencesColumn            (Pointer aPtr)
                                        ;

    public static native boolean        dbColumnHasReference                (Pointer aPtr)
                                        ;

    public static native void           dbColumnSetReference                (Pointer aPtrPtr, Pointer aReferencesTable, Pointer aReferencesColumn)
                                        ;

    /**
     * Exists is a flag with three functions: set, clear and query.
     */
    public static native void           dbColumnSetExists                   (Pointer aPtr)
                                        ;

    public static native void           dbColumnClearExists                 (Pointer aPtr)
                                        ;

    public static native boolean        dbColumnExists                      (Pointer aPtr)
                                        ;

                                        // PbPtDbTable
    public static native Pointer        dbTableCreate                       (Pointer aName)
                                        ;

    /**
     * Table functions take the table pointer first; a table starts from a name pointer via
     * dbTableCreate above or from an existing table.
     */
    public static native Pointer        dbTableCreateFrom                   (Pointer aPtr)
                                        ;

    public static native void           dbTableTraceCompleteAnchor          (Pointer aPtr, Pointer aAnchor)
                                        ;

    public static native boolean        dbTableCritical                     (Pointer aPtr)
                                        ;

    public static native void           dbTableSetCritical                  (Pointer aPtrPtr, boolean aCritical)
                                        ;

    /**
     * Columns can be added by pointer, removed by pointer or by long index, and replaced at an
     * index with dbTableSetColumnAt.
     */
    public static native void           dbTableAddColumn                    (Pointer aPtrPtr, Pointer aColumn)
                                        ;

    public static native void           dbTableDelColumn                    (Pointer aPtrPtr, Pointer aColumn)
                                        ;

    public static native void           dbTableDelColumnAt                  (Pointer aPtrPtr, long aIdx)
                                        ;

    public static native void           dbTableSetColumnAt                  (Pointer aPtr, long aColIdx, Pointer aColumn)
                                        ;

    public static native Pointer        dbTableName                         (Pointer aPtr)
                                        ;

    /**
     * Returns the column count as a long; the indexed accessors below take a 64-bit long index as
     * well.
     */
    public static native long           dbTableLength                       (Pointer aPtr)
                                        ;

    public static native Pointer        dbTableColumnAt                     (Pointer aPtr, long aColIdx)
                                        ;

    public static native Pointer        dbTableColumnNameAt                 (Pointer aPtr, long aColIdx)
                                        ;

    /**
     * Compares this table against another table pointer and returns a boolean.
     */
    public static native boolean        dbTableMatchName                    (Pointer aPtr, Pointer aTable)
                                        ;

                                        // PbPtDbStatement
    public static native void           dbStatementTraceCompleteAnchor      (Pointer aPtr, Pointer aAnchor)
                                        ;

    /**
     * Statement functions take the statement pointer first; execute also takes a parameter
     * pointer.
     */
    public static native long           dbStatementExecute                  (Pointer aPtr, Pointer aParam)
                                        ;

    public static native long           dbStatementStep                     (Pointer aPtr)
                                        ;

    public static native long           dbStatementStepResult               (Pointer aPtr)
                                        ;

    /**
     * Column count, name by index, name match by index, and index lookup by name let a caller
     * address result columns either by position or by name.
     */
    public static native long           dbStatementColumnCount              (Pointer aPtr)
                                        ;

    public static native Pointer        dbStatementColumnName               (Pointer aPtr, long aIdx)
                                        ;

    public static native boolean        dbStatementMatchColumnName          (Pointer aPtr, long aIdx, Pointer aName)
                                        ;

    public static native long           dbStatementColumnIndex              (Pointer aPtr, Pointer aName)
                                        ;

    /**
     * The integer arrives through aValue, not the boolean return, so after a call the number is
     * read with aValue.getValue(). The big-integer variant below works the same way.
     */
    public static native boolean        dbStatementColumnInt                (Pointer aPtr, long aIdx, LongByReference aValue)
                                        ;

    public static native boolean        dbStatementColumnBigInt             (Pointer aPtr, long aIdx, LongByReference aValue)
                                        ;

    /**
     * Returns the time as a Pointer and writes a separate long into aMillis, mirroring the
     * Pointer-plus-long pair that dbCmdInsertAddDateTimeAt and dbCmdUpdateSetDateTimeAt take.
     */
    public static native Pointer        dbStatementColumnDateTime           (Pointer aPtr, long aIdx, LongByReference aMillis)
                                        ;

    public static native Pointer        dbStatementColumnText               (Pointer aPtr, long aIdx)
                                        ;

    public static native boolean        dbStatementMatchColumnText          (Pointer aPtr, long aIdx, Pointer aValue)
                                        ;

    public static native long           dbStatementClose                    (Pointer aPtr)
                                        ;

                                        // PbPtDbCmdInsert
    public static native void           dbCmdInsertAddTextAt                (Pointer aPtr, long aColIdx, Pointer aValue)
                                        ;

    /**
     * All four insert setters address the column by a long index. Text and date-time values are
     * passed as pointers and integers by value; DbJnaInsertCommand calls each of them with
     * ptrByRef.getValue().
     */
    public static native void           dbCmdInsertAddDateTimeAt            (Pointer aPtr, long aColIdx, Pointer aValue, long aMillis)
                                        ;

    public static native void           dbCmdInsertAddIntegerAt             (Pointer aPtr, long aColIdx, long aValue)
                                        ;

    public static native void           dbCmdInsertAddBigIntegerAt          (Pointer aPtr, long aColIdx, long aValue)
                                        ;

    /**
     * Returns the command pointer that DbJnaInsertCommand.getCommand wraps as a DbJnaCommand.
     */
    public static native Pointer        dbCmdInsertCommand                  (Pointer aPtr)
                                        ;


                                        // PbPtDbCmdQuery
    public static native void           dbCmdQuerySetDistinct               (Pointer aPtr)
                                        ;

    /**
     * SetDistinct and SetMaximum take only the query pointer; the join table and the join column
     * are set in separate calls.
     */
    public static native void           dbCmdQuerySetMaximum                (Pointer aPtr)
                                        ;

    public static native void           dbCmdQuerySetJoinTable              (Pointer aPtr, Pointer aTable)
                                        ;

    public static native void           dbCmdQuerySetJoinColumnName         (Pointer aPtr, Pointer aColumnName)
                                        ;

    public static native void           dbCmdQuerySetCount                  (Pointer aPtr, Pointer aCountTableColumn)
                                        ;

    /**
     * Same parameter layout as the delete and update AddCondition functions: condition id, table,
     * column, comparison id, value pointer and flag.
     */
    public static native void           dbCmdQueryAddCondition              (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    public static native void           dbCmdQueryAddCalcCondition          (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName1, long aCalcOperator, Pointer aColumnName2, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    public static native void           dbCmdQueryCloseConditions           (Pointer aPtr)
                                        ;

    /**
     * Ordering takes a table and a column pointer plus a descending flag; grouping takes the same
     * pointers without the flag.
     */
    public static native void           dbCmdQueryOrderBy                   (Pointer aPtr, Pointer aTable, Pointer aColumn, boolean aDescending)
                                        ;

    public static native void           dbCmdQueryGroupBy                   (Pointer aPtr, Pointer aTable, Pointer aColumn)
                                        ;

    /**
     * Offset and count are separate 64-bit longs.
     */
    public static native void           dbCmdQueryLimit                     (Pointer aPtr, long aOffset, long aCount)
                                        ;

    /**
     * JNA maps a Java char return to the native wchar_t.
     */
    public static native char           dbCmdQueryListSeparatorChar         (Pointer aPtr)
                                        ;

    /**
     * The query command and the count command are separate functions, each returning a raw
     * Pointer.
     */
    public static native Pointer        dbCmdQueryCommand                   (Pointer aPtr)
                                        ;

    public static native Pointer        dbCmdQueryCountCommand              (Pointer aPtr)
                                        ;


                                        // PbPtDbCmdDelete
    public static native void           dbCmdDeleteAddCondition             (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    /**
     * DbJnaDeleteCommand passes null as aTable when its caller gives no table; aCalcOperator sits
     * between the two column names.
     */
    public static native void           dbCmdDeleteAddCalcCondition         (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName1, long aCalcOperator, Pointer aColumnName2, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    /**
     * Called by DbJnaDeleteCommand.closeConditions with the current ptrByRef value.
     */
    public static native void           dbCmdDeleteCloseConditions          (Pointer aPtr)
                                        ;

    /**
     * Returns the pointer that DbJnaDeleteCommand.getCommand wraps as a generic DbJnaCommand.
     */
    public static native Pointer        dbCmdDeleteCommand                  (Pointer aPtr)
                                        ;

                                        // PbPtDbCmdUpdate
    public static native void           dbCmdUpdateSetTextAt                (Pointer aPtr, long aColIdx, Pointer aValue)
                                        ;

    /**
     * The update setters mirror the insert ones, named Set instead of Add: a long column index,
     * pointer values for text and date-time, and plain longs for integers.
     */
    public static native void           dbCmdUpdateSetDateTimeAt            (Pointer aPtr, long aColIdx, Pointer aValue, long aMillis)
                                        ;

    public static native void           dbCmdUpdateSetIntegerAt             (Pointer aPtr, long aColIdx, long aValue)
                                        ;

    public static native void           dbCmdUpdateSetBigIntegerAt          (Pointer aPtr, long aColIdx, long aValue)
                                        ;

    /**
     * The update condition functions repeat the signatures of the delete and query condition
     * functions.
     */
    public static native void           dbCmdUpdateAddCondition             (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    public static native void           dbCmdUpdateAddCalcCondition         (Pointer aPtr, long aCondition, Pointer aTable, Pointer aColumnName1, long aCalcOperator, Pointer aColumnName2, long aComparison, Pointer aValue, boolean aHasValue)
                                        ;

    public static native void           dbCmdUpdateCloseConditions          (Pointer aPtr)
                                        ;

    /**
     * Returns the update command's pointer, the counterpart of dbCmdInsertCommand and
     * dbCmdDeleteCommand.
     */
    public static native Pointer        dbCmdUpdateCommand                  (Pointer aPtr)
                                        ;

                                        // PbPtDbBind
    public static native Pointer        dbBindCreate                        ()
                                        ;

    /**
     * Each value kind has a getter taking a Pointer and a setter taking a PointerByReference.
     * Integers and big integers are longs in both directions, while date-time, text and varchar
     * are pointers.
     */
    public static native long           dbBindValueAsInteger                (Pointer aPtr)
                                        ;

    public static native void           dbBindSetIntegerValue               (PointerByReference aPtrPtr, long aValue)
                                        ;

    public static native long           dbBindValueAsBigInteger             (Pointer aPtr)
                                        ;

    public static native void           dbBindSetBigIntegerValue            (PointerByReference aPtrPtr, long aValue)
                                        ;

    public static native Pointer        dbBindValueAsDateTime               (Pointer aPtr)
                                        ;

    public static native void           dbBindSetDateTimeValue              (PointerByReference aPtrPtr, Pointer aValue)
                                        ;

    public static native Pointer        dbBindValueAsText                   (Pointer aPtr)
                                        ;

    public static native void           dbBindSetTextValue                  (PointerByReference aPtrPtr, Pointer aValue)
                                        ;

    /**
     * Text and varchar are separate kinds, each with its own getter, setter and Is predicate.
     */
    public static native Pointer        dbBindValueAsVarchar                (Pointer aPtr)
                                        ;

    public static native void           dbBindSetVarcharValue               (PointerByReference aPtrPtr, Pointer aValue)
                                        ;

    /**
     * The column type comes back as an int, whereas dbColumnType and dbOptionsType return a long.
     */
    public static native int            dbBindColumnType                    (Pointer aPtr)
                                        ;

    /**
     * One Is predicate for each of the five value kinds, matching the five ValueAs getters above.
     */
    public static native boolean        dbBindIsIntegerValue                (Pointer aPtr)
                                        ;

    public static native boolean        dbBindIsBigIntegerValue             (Pointer aPtr)
                                        ;

    public static native boolean        dbBindIsDateTimeValue               (Pointer aPtr)
                                        ;

    public static native boolean        dbBindIsTextValue                   (Pointer aPtr)
                                        ;

    public static native boolean        dbBindIsVarcharValue                (Pointer aPtr)
                                        ;

}
