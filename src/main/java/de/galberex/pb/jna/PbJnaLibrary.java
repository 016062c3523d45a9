/*
 * Declares the native functions of the libpb C API and a set of jadpt helper functions as static
 * native methods, so Java code can call them directly once the class has been registered. _startup
 * must run before the first native call, and _shutdown belongs after the last one. Native objects
 * cross the boundary only as opaque Pointer handles. Calls that only read take the handle as a
 * plain Pointer, while calls that change an object take a PointerByReference. Scalar results come
 * back through LongByReference, DoubleByReference or PbJnaBoolByReference out-parameters. Java
 * data goes in as String, byte[] or int[], and Java code is handed to native code as JNA Callback
 * objects.
 */
package de.galberex.pb.jna;

import com.sun.jna.Callback;
import com.sun.jna.JNIEnv;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

/** Direct JNA declarations for libpb native API. */
public class PbJnaLibrary {

	/**
	 * Passes this class to PbJnaUtils.registerXzwoLibrary so the native declarations below can be
	 * bound. A Java native method with no bound implementation throws UnsatisfiedLinkError when
	 * called, so this must run before any other method of the class is used.
	 */
	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(PbJnaLibrary.class);
	}

	/**
	 * Passes the same class object as _startup, so the two calls pair up. No method below should
	 * be called after this one.
	 */
	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(PbJnaLibrary.class);
	}

	//@formatter:off

	public static native Pointer pbDictCreate();
	/**
	 * The length comes back as a Java long, a 64-bit signed integer.
	 */
	public static native long pbDictLength(Pointer self);
	/**
	 * Nothing on the Java side checks i against pbDictLength. Keeping i inside the dictionary's
	 * range is up to the caller, both here and in pbDictValueAt.
	 */
	public static native Pointer pbDictKeyAt(Pointer self, long i);
	public static native Pointer pbDictValueAt(Pointer self, long i);
	/**
	 * Mutating calls take a PointerByReference. JNA passes the address of the slot that holds the
	 * handle, so native code can write a different handle into it. After the call, read the slot
	 * with getValue() instead of reusing the Pointer that was passed in. The same holds for every
	 * other PointerByReference self below.
	 */
	public static native void pbDictSetObjKey(PointerByReference self, Pointer key, Pointer v);

	// HeaderInfo

	public static native Pointer pbHeaderInfoCreate();
	/**
	 * Takes an existing header-info handle as its source and returns a separate handle.
	 */
	public static native Pointer pbHeaderInfoCreateFrom(Pointer from);
	public static native Pointer pbHeaderInfoGenerate();
	/**
	 * Returns a store handle built from the header info, which is the kind of handle
	 * pbHeaderInfoTryRestore takes.
	 */
	public static native Pointer pbHeaderInfoStore(Pointer self);
	/**
	 * When a Try function produces nothing, native code returns a NULL address, and JNA hands that
	 * to Java as null. The result therefore needs a null check before it is passed on.
	 */
	public static native Pointer pbHeaderInfoTryRestore(Pointer store);

	/**
	 * Each optional header property comes as four calls: getter, Has, Set and Del. Has lets the
	 * caller check that the property is present before using the getter's Pointer. Set and Del
	 * take the header by reference because they may replace its handle.
	 */
	public static native Pointer pbHeaderInfoProductName(Pointer self);
	public static native boolean pbHeaderInfoHasProductName(Pointer self);
	public static native void pbHeaderInfoSetProductName(PointerByReference self, Pointer v);
	public static native void pbHeaderInfoDelProductName(PointerByReference self);
	public static native Pointer pbHeaderInfoProductFriendlyName(Pointer self);
	public static native boolean pbHeaderInfoHasProductFriendlyName(Pointer self);
	public static native void pbHeaderInfoSetProductFriendlyName(PointerByReference self, Pointer v);
	public static native void pbHeaderInfoDelProductFriendlyName(PointerByReference self);
	public static native Pointer pbHeaderInfoProductVersion(Pointer self);
	public static native boolean pbHeaderInfoHasProductVersion(Pointer self);
	public static native void pbHeaderInfoSetProductVersion(PointerByReference self, Pointer v);
	public static native void pbHeaderInfoDelProductVersion(PointerByReference self);
	/**
	 * The build time is passed and returned as an object handle, not as a Java number.
	 */
	public static native Pointer pbHeaderInfoProductBuildTime(Pointer self);
	public static native boolean pbHeaderInfoHasProductBuildTime(Pointer self);
	public static native void pbHeaderInfoSetProductBuildTime(PointerByReference self, Pointer v);
	public static native void pbHeaderInfoDelProductBuildTime(PointerByReference self);
	/**
	 * Follows the same getter, Has, Set and Del pattern as the product properties above.
	 */
	public static native Pointer pbHeaderInfoGenerateTime(Pointer self);
	public static native boolean pbHeaderInfoHasGenerateTime(Pointer self);
	public static native void pbHeaderInfoSetGenerateTime(PointerByReference self, Pointer v);
	public static native void pbHeaderInfoDelGenerateTime(PointerByReference self);
	// End HeaderInfo

	public static native long pbObjCompare(Pointer a, Pointer b);
	/**
	 * Returns a native string handle, not a java.lang.String. Turning it into Java text takes
	 * further calls, such as the pbString functions below.
	 */
	public static native Pointer pbObjToString(Pointer obj);
	/**
	 * With direct mapping, JNA uses the method name as the native symbol name unless the
	 * registration supplies a function mapper. The triple-underscore names in this class are
	 * therefore looked up exactly as they are spelled.
	 */
	public static native long pb___ObjUnique(Pointer obj);

	/**
	 * The buffer is passed by reference, so read it back with getValue() after the call. size is
	 * passed as a 64-bit signed integer.
	 */
	public static native void pbRandom(PointerByReference buffer, long size);

	/**
	 * JNA turns the Callback into a native function pointer. If the Callback object becomes
	 * unreachable in Java, it can be garbage-collected, so keep a strong reference for as long as
	 * native code might call it.
	 */
	public static native void pb___ExecEncapsulate(Callback execFunc, Pointer context);

	public static native Pointer pbStringFrom(Pointer from);
	public static native Pointer pbStringObj(Pointer self);
	public static native Pointer pbStringCreate();
	/**
	 * JNA converts cstr into a temporary NUL-terminated byte string using its configured encoding,
	 * and that memory lasts only for this call. length is passed on unchanged, so under UTF-8 a
	 * string like "é" is 1 Java char but 2 bytes.
	 */
	public static native Pointer pbStringCreateFromCstr(String cstr, long length);
	/**
	 * Only the array reaches native code, with no bound attached. length must therefore not exceed
	 * data.length, or native code reads past the array's contents.
	 */
	public static native Pointer pbStringCreateFromUtf8(byte[] data, long length);
	/**
	 * The returned Pointer refers to native memory that JNA never frees; Pointer.getString(0)
	 * reads it as a C string. status is passed through as a raw address.
	 */
	public static native Pointer pbStringConvertToCstr(Pointer self, boolean keep, Pointer status);
	/**
	 * Takes one int per character, and length counts ints, not bytes. For example, 3 characters
	 * take an int[3] with length 3.
	 */
	public static native Pointer pbStringCreateFromCharsCopy(int[] data, long length);
	public static native long pbStringLength(Pointer self);
	/**
	 * JNA attaches no size to a returned Pointer. Reading through this address has to be limited
	 * by a length obtained separately, such as from pbStringLength.
	 */
	public static native Pointer pbStringBacking(Pointer self);

	/**
	 * The signal Callback must stay strongly reachable in Java for as long as the returned object
	 * may still call it. context is handed to native code as a raw address.
	 */
	public static native Pointer pbSignalableCreateWithSignalFunc(Callback signal, Pointer context);

	public static native boolean pbByteSourceEnd(Pointer self);
	public static native boolean pbByteSourceError(Pointer self);
	/**
	 * Up to max bytes are described through the buffer slot, which native code may replace. Read
	 * both the returned count and buffer.getValue() after the call.
	 */
	public static native long pbByteSourceRead(Pointer self, PointerByReference buffer, long max);
	/**
	 * Changes native code makes to data are visible in Java after the call returns. len must stay
	 * within data.length because native code only sees the array's start.
	 */
	public static native long pbByteSourceReadBytes(Pointer self, byte[] data, long len);

	/**
	 * Both Callbacks become native function pointers held by the sink. Keep strong Java references
	 * to them for as long as the sink may be written to or flushed, or the garbage collector may
	 * reclaim them.
	 */
	public static native Pointer pb___ByteSinkCreate(Callback write, Callback flush, Pointer context);
	/**
	 * The boolean result comes straight from the native function. Together with pbByteSinkError
	 * and pbByteSinkFlush, it gives the Java side all the status it gets from a sink.
	 */
	public static native boolean pbByteSinkWriteBytes(Pointer self, byte[] data, long length);
	public static native boolean pbByteSinkError(Pointer self);
	public static native boolean pbByteSinkFlush(Pointer self);

	public static native Pointer pbBufferCreate();
	public static native Pointer pbBufferCreateFrom(Pointer from);
	/**
	 * As with every byte[] parameter here, length must not exceed data.length.
	 */
	public static native Pointer pbBufferCreateFromBytesCopy(byte[] data, long length);
	public static native void pbBufferClear(PointerByReference self);
	public static native long pbBufferLength(Pointer self);
	public static native Pointer pbBufferBacking(Pointer self);
	/**
	 * Native code writes into data starting at its first element. offset applies to the buffer,
	 * and length bounds how many bytes of data are used.
	 */
	public static native void pbBufferReadBytes(Pointer self, long offset, byte[] data, long length);
	/**
	 * Unlike pbBufferReadBytes, this changes the buffer, so the handle goes by reference and may
	 * be replaced.
	 */
	public static native void pbBufferWriteBytes(PointerByReference self, long offset, byte[] data, long length);
	/**
	 * Appending goes through the same by-reference slot, so read the current handle with
	 * getValue() after each call.
	 */
	public static native void pbBufferAppendBytes(PointerByReference self, byte[] data, long length);

	public static native Pointer pbEncoderCreate();
	/**
	 * The encoder goes in as a plain Pointer, so the Java-side handle cannot change here, and
	 * pbEncoderBuffer is later called on the same handle.
	 */
	public static native void pbEncoderEncodeStore(Pointer self, Pointer store);
	public static native Pointer pbEncoderBuffer(Pointer self);

	public static native Pointer pbFlagsetCreate();
	public static native long pbFlagsetFlag(Pointer self, Pointer f);
	public static native boolean pbFlagsetHasFlag(Pointer self, Pointer f);
	/**
	 * bit is passed as a 64-bit signed integer. The flag set may be replaced through the
	 * reference.
	 */
	public static native void pbFlagsetSetFlag(PointerByReference self, Pointer f, long bit);
	public static native void pbFlagsetDelFlag(PointerByReference self, Pointer f);
	/**
	 * delim is passed as a plain long, and the result is a handle, not a Java String.
	 */
	public static native Pointer pbFlagsetGenerate(Pointer self, long delim);
	/**
	 * Parsing returns a long computed by native code from the flag set and the handle v.
	 */
	public static native long pbFlagsetParse(Pointer self, Pointer v);

	public static native Pointer pbIdentifierCreate();
	/**
	 * Both Try constructors return null in Java when native code returns a NULL address.
	 */
	public static native Pointer pbIdentifierTryCreateFromBuffer(Pointer buffer);
	public static native Pointer pbIdentifierTryCreateFromString(Pointer string);
	public static native Pointer pbIdentifierBuffer(Pointer self);
	public static native Pointer pbIdentifierString(Pointer self);

	public static native Pointer pbStoreCreate();
	public static native Pointer pbStoreCreateArray();
	/**
	 * hints is an opaque 64-bit value that pbStoreHints reads back and pbStoreSetHints replaces.
	 */
	public static native Pointer pbStoreCreateWithHints(long hints);
	public static native Pointer pbStoreCreateFrom(Pointer self);
	public static native long pbStoreHints(Pointer self);
	public static native void pbStoreSetHints(PointerByReference self, long hints);
	public static native void pbStoreClear(PointerByReference self);
	public static native long pbStoreLength(Pointer self);
	/**
	 * The triple-underscore store functions take the same kinds of arguments as the pbStore ones
	 * below. Only their symbol names differ.
	 */
	public static native Pointer pb___StoreValueAt(Pointer self, long at);
	public static native boolean pb___StoreHasValueAt(Pointer self, long at);

	/**
	 * Setting a value by index may replace the store handle, which is why self goes by reference.
	 */
	public static native void pb___StoreSetValueAt(PointerByReference self, long at, Pointer value);
	public static native void pb___StoreSetValue(PointerByReference self, Pointer field, Pointer value);
	public static native void pb___StorePrependValue(PointerByReference self, Pointer value);
	public static native void pb___StoreAppendValue(PointerByReference self, Pointer value);
	public static native void pb___StoreInsertValue(PointerByReference self, long at, Pointer value);

	public static native Pointer pbStoreAddressAt(Pointer self, long at);
	public static native boolean pbStoreHasAddress(Pointer self, Pointer address);
	public static native Pointer pbStoreValueAt(Pointer self, long at);
	public static native boolean pbStoreValueNullAt(Pointer self, long at);
	/**
	 * The bool result arrives through the PbJnaBoolByReference out-parameter, since this
	 * declaration returns nothing itself.
	 */
	public static native void pbStoreValueBoolAt(Pointer self, PbJnaBoolByReference value, long at);
	/**
	 * JNA passes the address of the reference's native memory, so the number that native code
	 * stores is read afterwards with value.getValue(). A new LongByReference starts at 0, which is
	 * what getValue() reports if nothing was written.
	 */
	public static native boolean pbStoreValueIntAt(Pointer self, LongByReference value, long at);
	/**
	 * Same out-parameter scheme as the int case, with a DoubleByReference whose default value is
	 * 0.0.
	 */
	public static native boolean pbStoreValueRealAt(Pointer self, DoubleByReference value, long at);
	public static native Pointer pbStoreStoreAt(Pointer self, long at);
	public static native boolean pbStoreHasValueAt(Pointer self, long at);
	public static native boolean pbStoreHasStoreAt(Pointer self, long at);

	/**
	 * Index-based setters mirror the getters above. Each takes the store by reference and a 64-bit
	 * index at.
	 */
	public static native void pbStoreSetValueAt(PointerByReference self, long at, Pointer value);
	public static native void pbStoreSetValueNullAt(PointerByReference self, long at);
	public static native void pbStoreSetValueBoolAt(PointerByReference self, long at, boolean value);
	public static native void pbStoreSetValueIntAt(PointerByReference self, long at, long value);
	public static native void pbStoreSetValueRealAt(PointerByReference self, long at, double value);
	public static native void pbStoreSetStoreAt(PointerByReference self, long at, Pointer value);

	/**
	 * Field-based access names the entry by a native handle field instead of a numeric index.
	 * Otherwise it mirrors the index-based calls.
	 */
	public static native Pointer pbStoreValue(Pointer self, Pointer field);
	public static native boolean pbStoreValueNull(Pointer self, Pointer field);
	public static native boolean pbStoreValueBool(Pointer self, PbJnaBoolByReference value, Pointer field);
	public static native boolean pbStoreValueInt(Pointer self, LongByReference value, Pointer field);
	public static native boolean pbStoreValueReal(Pointer self, DoubleByReference value, Pointer field);
	public static native boolean pbStoreHasValue(Pointer self, Pointer field);
	public static native Pointer pbStoreStore(Pointer self, Pointer field);
	public static native boolean pbStoreHasStore(Pointer self, Pointer field);

	public static native void pbStoreSetValue(PointerByReference self, Pointer field, Pointer value);
	public static native void pbStoreSetValueNull(PointerByReference self, Pointer field);
	public static native void pbStoreSetValueBool(PointerByReference self, Pointer field, boolean value);
	public static native void pbStoreSetValueInt(PointerByReference self, Pointer field, long value);
	public static native void pbStoreSetValueReal(PointerByReference self, Pointer field, double value);
	public static native void pbStoreSetStore(PointerByReference self, Pointer field, Pointer value);

	/**
	 * Prepend, append and insert each exist for a handle, null, bool, int, real and nested store.
	 * All of them take the store by reference.
	 */
	public static native void pbStorePrependValue(PointerByReference self, Pointer value);
	public static native void pbStorePrependValueNull(PointerByReference self);
	public static native void pbStorePrependValueBool(PointerByReference self, boolean value);
	public static native void pbStorePrependValueInt(PointerByReference self, long value);
	public static native void pbStorePrependValueReal(PointerByReference self, double value);
	public static native void pbStorePrependStore(PointerByReference self, Pointer value);
	public static native void pbStoreAppendValue(PointerByReference self, Pointer value);
	public static native void pbStoreAppendValueNull(PointerByReference self);
	public static native void pbStoreAppendValueBool(PointerByReference self, boolean value);
	public static native void pbStoreAppendValueInt(PointerByReference self, long value);
	public static native void pbStoreAppendValueReal(PointerByReference self, double value);
	public static native void pbStoreAppendStore(PointerByReference self, Pointer value);
	public static native void pbStoreInsertValue(PointerByReference self, long at, Pointer value);
	public static native void pbStoreInsertValueNull(PointerByReference self, long at);
	public static native void pbStoreInsertValueBool(PointerByReference self, long at, boolean value);
	public static native void pbStoreInsertValueInt(PointerByReference self, long at, long value);
	public static native void pbStoreInsertValueReal(PointerByReference self, long at, double value);
	public static native void pbStoreInsertStore(PointerByReference self, long at, Pointer value);

	/**
	 * Deletes by field handle or, in pbStoreDelAt, by 64-bit index. The store may be replaced in
	 * either case.
	 */
	public static native void pbStoreDel(PointerByReference self, Pointer field);
	public static native void pbStoreDelAt(PointerByReference self, long at);

	/**
	 * Follows the getter, Has, Set and Del pattern used for the other optional properties.
	 */
	public static native Pointer pbStoreLocation(Pointer self);
	public static native boolean pbStoreHasLocation(Pointer self);
	public static native void pbStoreSetLocation(PointerByReference self, Pointer location);
	public static native void pbStoreDelLocation(PointerByReference self);

	/**
	 * Besides returning the decoded store, this can fill the header slot. Read it with
	 * header.getValue(), where a NULL address arrives as null.
	 */
	public static native Pointer pbStoreTryDecode(Pointer src, Pointer status, PointerByReference header);
	public static native Pointer pbStoreDecode(Pointer src, Pointer status);
	/**
	 * Takes hints because there is no header here to carry them.
	 */
	public static native Pointer pbStoreDecodeHeaderless(Pointer src, Pointer status, long hints);

	/**
	 * The error code is a 64-bit integer, and the location is a separate handle, reported by
	 * pbStoreDecodeErrorLocation and pbStoreDecodeErrorHasLocation.
	 */
	public static native Pointer pbStoreDecodeErrorCreate(long code, Pointer location);
	public static native long pbStoreDecodeErrorCode(Pointer self);
	public static native Pointer pbStoreDecodeErrorLocation(Pointer self);
	public static native boolean pbStoreDecodeErrorHasLocation(Pointer self);

	/**
	 * A decode result is built either from a store and location or from an error handle. The Is
	 * and Has queries below tell the two kinds apart.
	 */
	public static native Pointer pbStoreDecodeResultCreateSuccess(Pointer store, Pointer location);
	public static native Pointer pbStoreDecodeResultCreateError(Pointer error);
	public static native boolean pbStoreDecodeResultIsSuccess(Pointer self);
	public static native boolean pbStoreDecodeResultIsError(Pointer self);
	public static native Pointer pbStoreDecodeResultStore(Pointer self);
	public static native boolean pbStoreDecodeResultHasStore(Pointer self);
	public static native Pointer pbStoreDecodeResultHeader(Pointer self);
	public static native boolean pbStoreDecodeResultHasHeader(Pointer self);
	public static native Pointer pbStoreDecodeResultError(Pointer self);
	public static native boolean pbStoreDecodeResultHasError(Pointer self);

	/**
	 * Encoding with a header takes a status address, while the headerless form takes hints
	 * instead.
	 */
	public static native Pointer pbStoreEncode(Pointer src, Pointer status);
	public static native Pointer pbStoreEncodeHeaderless(Pointer src, long hints);

	public static native Pointer pbStoreHeaderCreate(Pointer type);
	/**
	 * schema is passed as a Java boolean alongside the sort handle, and the same pair appears in
	 * pbStoreHeaderSetTypeFromSort.
	 */
	public static native Pointer pbStoreHeaderCreateFromSort(Pointer sort, boolean schema);
	public static native Pointer pbStoreHeaderCreateFrom(Pointer from);
	public static native Pointer pbStoreHeaderType(Pointer self);
	public static native void pbStoreHeaderSetType(PointerByReference self, Pointer type);
	public static native void pbStoreHeaderSetTypeFromSort(PointerByReference self, Pointer sort, boolean schema);
	public static native boolean pbStoreHeaderIsType(Pointer self, Pointer type);
	public static native boolean pbStoreHeaderIsTypeSort(Pointer self, Pointer sort);
	public static native Pointer pbStoreHeaderModuleVersion(Pointer self);
	public static native boolean pbStoreHeaderHasModuleVersion(Pointer self);
	public static native void pbStoreHeaderSetModuleVersion(PointerByReference self, Pointer moduleVersion);
	/**
	 * Unlike pbStoreHeaderSetModuleVersion, this derives the value from a sort handle rather than
	 * taking a version handle.
	 */
	public static native void pbStoreHeaderUpdateModuleVersionFromSort(PointerByReference self, Pointer sort);
	public static native void pbStoreHeaderDelModuleVersion(PointerByReference self);
	public static native Pointer pbStoreHeaderInfo(Pointer self);
	public static native boolean pbStoreHeaderHasInfo(Pointer self);
	public static native void pbStoreHeaderSetInfo(PointerByReference self, Pointer info);
	/**
	 * Fills the info property without an argument from Java and may replace the header handle.
	 */
	public static native void pbStoreHeaderGenerateInfo(PointerByReference self);
	public static native void pbStoreHeaderDelInfo(PointerByReference self);
	public static native long pbStoreHeaderEncoding(Pointer self);
	public static native boolean pbStoreHeaderHasEncoding(Pointer self);
	public static native void pbStoreHeaderSetEncoding(PointerByReference self, long encoding);
	public static native void pbStoreHeaderDelEncoding(PointerByReference self);
	/**
	 * The encoded form is the kind of handle pbStoreHeaderTryDecodeFromHeader accepts back, and
	 * that call returns null when it produces nothing.
	 */
	public static native Pointer pbStoreHeaderEncodeToHeader(Pointer self);
	public static native Pointer pbStoreHeaderTryDecodeFromHeader(Pointer src);

	/**
	 * Store-value constructors cover a handle, a handle with hints, null, bool, int, real and
	 * copying from another store value.
	 */
	public static native Pointer pb___StoreValueCreate(Pointer value);
	public static native Pointer pb___StoreValueCreateWithHints(Pointer value, long hints);
	public static native Pointer pb___StoreValueCreateNull();
	public static native Pointer pb___StoreValueCreateBool(boolean value);
	public static native Pointer pb___StoreValueCreateInt(long value);
	public static native Pointer pb___StoreValueCreateReal(double value);
	public static native Pointer pb___StoreValueCreateFrom(Pointer from);
	public static native long pb___StoreValueHints(Pointer self);
	public static native Pointer pb___StoreValueValue(Pointer self);
	public static native boolean pb___StoreValueValueNull(Pointer self);
	public static native boolean pb___StoreValueValueBool(Pointer self, PbJnaBoolByReference value);
	public static native boolean pb___StoreValueValueInt(Pointer self, LongByReference value);
	public static native boolean pb___StoreValueValueReal(Pointer self, DoubleByReference value);
	/**
	 * Store values carry an optional location with the same getter, Has, Set and Del pattern.
	 */
	public static native Pointer pb___StoreValueLocation(Pointer self);
	public static native boolean pb___StoreValueHasLocation(Pointer self);
	public static native void pb___StoreValueSetLocation(PointerByReference self, Pointer location);
	public static native void pb___StoreValueDelLocation(PointerByReference self);

	public static native Pointer pbTimeCreate();
	public static native Pointer pbTimeCreateFrom(Pointer from);
	/**
	 * Takes a native string handle, not a Java String, and yields null in Java when native code
	 * returns NULL.
	 */
	public static native Pointer pbTimeTryCreateFromString(Pointer str);
	public static native Pointer pbTimeNow();
	public static native void pbTimeSetNow(PointerByReference self);
	/**
	 * out is a raw address, and JNA does not check its size. The memory behind it must be large
	 * enough for whatever native code writes.
	 */
	public static native boolean pbTimeTryConvertToTimeT(Pointer self, Pointer out);
	public static native long pbTimeYear(Pointer self);
	public static native long pbTimeMonth(Pointer self);
	public static native long pbTimeDay(Pointer self);
	public static native long pbTimeHour(Pointer self);
	public static native long pbTimeMinute(Pointer self);
	public static native long pbTimeSecond(Pointer self);
	/**
	 * Each setter and shifter takes the time by reference and a 64-bit amount n, so a negative n
	 * is passed through unchanged.
	 */
	public static native void pbTimeSetYear(PointerByReference self, long n);
	public static native void pbTimeSetMonth(PointerByReference self, long n);
	public static native void pbTimeSetDay(PointerByReference self, long n);
	public static native void pbTimeSetHour(PointerByReference self, long n);
	public static native void pbTimeSetMinute(PointerByReference self, long n);
	public static native void pbTimeSetSecond(PointerByReference self, long n);
	public static native void pbTimeShiftYears(PointerByReference self, long n);
	public static native void pbTimeShiftMonths(PointerByReference self, long n);
	public static native void pbTimeShiftDays(PointerByReference self, long n);
	public static native void pbTimeShiftHours(PointerByReference self, long n);
	public static native void pbTimeShiftMinutes(PointerByReference self, long n);
	public static native void pbTimeShiftSeconds(PointerByReference self, long n);
	public static native boolean pbTimeValid(Pointer self);
	public static native boolean pbTimeLeapYear(Pointer self);
	public static native long pbTimeDaysInMonth(Pointer self);
	public static native long pbTimeDaysInYear(Pointer self);
	public static native long pbTimeWeekday(Pointer self);
	public static native long pbTimeDayOfYear(Pointer self);
	/**
	 * The difference arrives through dtSec and is read with getValue(), which stays 0 if native
	 * code writes nothing.
	 */
	public static native boolean pbTimeDeltaSeconds(Pointer first, Pointer last, LongByReference dtSec);

	/**
	 * As with other callback-taking constructors, keep the signal Callback reachable while the
	 * timer can still fire.
	 */
	public static native Pointer pbTimerCreateWithSignalFunc(Callback signal, Pointer context);
	public static native Pointer pbTimerCreateWithSignal(Pointer signal);
	public static native Pointer pbTimerCreateWithAlert(Pointer alert);
	public static native Pointer pbTimerCreateWithBarrier(Pointer barrier);
	public static native Pointer pbTimerCreateWithEventQueue(Pointer eventQueue, Pointer key);
	public static native boolean pbTimerScheduled(Pointer self);
	/**
	 * timeout and, in the next two calls, at are passed as raw 64-bit values or a time handle.
	 */
	public static native void pbTimerSchedule(Pointer self, long timeout);
	public static native void pbTimerScheduleAt(Pointer self, long at);
	public static native void pbTimerScheduleAtTime(Pointer self, Pointer at);
	public static native void pbTimerUnschedule(Pointer self);

	/**
	 * Returns a raw 64-bit value straight from native code.
	 */
	public static native long pbTimestamp();

	public static native Pointer pbVectorCreate();
	public static native long pbVectorLength(Pointer self);
	public static native Pointer pbVectorObjAt(Pointer self, long at);
	/**
	 * Appending may replace the vector handle, so read the slot again after each call.
	 */
	public static native void pbVectorAppendObj(PointerByReference self, Pointer obj);

	public static native Pointer pbPathCreate();
	/**
	 * Returns null in Java when native code returns a NULL address.
	 */
	public static native Pointer pbPathTryEncode(Pointer self);

	public static native Pointer pbLocationCreate();
	/**
	 * line and column are 64-bit values, and description is a native string handle.
	 */
	public static native Pointer pbLocationCreateWithLineOffsetAndColumn(Pointer description, long line, long column);
	public static native Pointer pbLocationCreateFrom(Pointer from);
	public static native Pointer pbLocationDescription(Pointer self);
	public static native boolean pbLocationHasDescription(Pointer self);
	public static native void pbLocationSetDescription(PointerByReference self, Pointer description);
	public static native void pbLocationDelDescription(PointerByReference self);
	public static native long pbLocationLine(Pointer self);
	public static native boolean pbLocationHasLine(Pointer self);
	public static native void pbLocationSetLine(PointerByReference self, long line);
	/**
	 * Increment returns the native boolean result and may replace the location handle, as does
	 * pbLocationIncrementColumn.
	 */
	public static native boolean pbLocationIncrementLine(PointerByReference self, long amount);
	public static native void pbLocationDelLine(PointerByReference self);
	public static native long pbLocationColumn(Pointer self);
	public static native boolean pbLocationHasColumn(Pointer self);
	public static native void pbLocationSetColumn(PointerByReference self, long column);
	public static native boolean pbLocationIncrementColumn(PointerByReference self, long amount);
	public static native void pbLocationDelColumn(PointerByReference self);

	// JSON

	public static native Pointer pbJsonConvertFromStore(Pointer store);
	/**
	 * Converts between a JSON value handle and a store handle. The opposite conversion is
	 * pbJsonConvertFromStore.
	 */
	public static native Pointer pbJsonConvertToStore(Pointer json);
	/**
	 * The decode variants differ in taking an options handle and in whether src is treated as a
	 * string. All of them pass status through as a raw address.
	 */
	public static native Pointer pbJsonDecode(Pointer src, Pointer status);
	public static native Pointer pbJsonDecodeWithOptions(Pointer src, Pointer status, Pointer options);
	public static native Pointer pbJsonDecodeString(Pointer src, Pointer status);
	public static native Pointer pbJsonDecodeStringWithOptions(Pointer src, Pointer status, Pointer options);
	public static native Pointer pbJsonDecodeErrorCreate(long code, Pointer location);
	public static native long pbJsonDecodeErrorCode(Pointer self);
	public static native Pointer pbJsonDecodeErrorLocation(Pointer self);
	public static native boolean pbJsonDecodeErrorHasLocation(Pointer self);
	public static native Pointer pbJsonDecodeResultCreateSuccess(Pointer value);
	public static native Pointer pbJsonDecodeResultCreateError(Pointer error);
	public static native boolean pbJsonDecodeResultIsSuccess(Pointer self);
	public static native boolean pbJsonDecodeResultIsError(Pointer self);
	public static native Pointer pbJsonDecodeResultValue(Pointer self);
	public static native boolean pbJsonDecodeResultHasValue(Pointer self);
	public static native Pointer pbJsonDecodeResultError(Pointer self);
	public static native boolean pbJsonDecodeResultHasError(Pointer self);
	public static native Pointer pbJsonEncode(Pointer json);
	/**
	 * flags is an opaque 64-bit value. The WithOptions variants take an options handle instead.
	 */
	public static native Pointer pbJsonEncodeWithFlags(Pointer json, long flags);
	public static native Pointer pbJsonTryEncodeWithOptions(Pointer json, Pointer options);
	public static native Pointer pbJsonEncodeToString(Pointer json);
	public static native Pointer pbJsonEncodeToStringWithFlags(Pointer json, long flags);
	public static native Pointer pbJsonEncodeToStringWithOptions(Pointer json, Pointer options);

	public static native Pointer pbJsonOptionsCreate();
	public static native Pointer pbJsonOptionsCreateFrom(Pointer from);
	/**
	 * full is passed as a Java boolean and decides nothing on the Java side.
	 */
	public static native Pointer pbJsonOptionsStore(Pointer self, boolean full);
	public static native Pointer pbJsonOptionsRestore(Pointer store);

	public static native long pbJsonOptionsFlags(Pointer self);
	public static native void pbJsonOptionsSetFlags(PointerByReference self, long flags);
	/**
	 * Each option has a getter, a setter, a Default query and a SetDefault call. The setters take
	 * the options by reference.
	 */
	public static native boolean pbJsonOptionsFlagsDefault(Pointer self);
	public static native void pbJsonOptionsSetFlagsDefault(PointerByReference self);

	public static native long pbJsonOptionsDecodeCharset(Pointer self);
	public static native void pbJsonOptionsSetDecodeCharset(PointerByReference self, long code);
	public static native boolean pbJsonOptionsDecodeCharsetDefault(Pointer self);
	public static native void pbJsonOptionsSetDecodeCharsetDefault(PointerByReference self);
	public static native long pbJsonOptionsDecodeCharsetFlags(Pointer self);
	public static native void pbJsonOptionsSetDecodeCharsetFlags(PointerByReference self, long flags);
	public static native boolean pbJsonOptionsDecodeCharsetFlagsDefault(Pointer self);
	public static native void pbJsonOptionsSetDecodeCharsetFlagsDefault(PointerByReference self);
	public static native long pbJsonOptionsDecodeMaxDepth(Pointer self);
	public static native void pbJsonOptionsSetDecodeMaxDepth(PointerByReference self, long v);
	public static native boolean pbJsonOptionsDecodeMaxDepthDefault(Pointer self);
	public static native void pbJsonOptionsSetDecodeMaxDepthDefault(PointerByReference self);
	public static native long pbJsonOptionsDecodeNlfFlags(Pointer self);
	public static native void pbJsonOptionsSetDecodeNlfFlags(PointerByReference self, long flags);
	public static native boolean pbJsonOptionsDecodeNlfFlagsDefault(Pointer self);
	public static native void pbJsonOptionsSetDecodeNlfFlagsDefault(PointerByReference self);
	public static native long pbJsonOptionsDecodeUnicodeNormalForm(Pointer self);
	public static native void pbJsonOptionsSetDecodeUnicodeNormalForm(PointerByReference self, long nf);
	public static native boolean pbJsonOptionsDecodeUnicodeNormalFormDefault(Pointer self);
	public static native void pbJsonOptionsSetDecodeUnicodeNormalFormDefault(PointerByReference self);

	public static native long pbJsonOptionsEncodeCharset(Pointer self);
	public static native void pbJsonOptionsSetEncodeCharset(PointerByReference self, long code);
	public static native boolean pbJsonOptionsEncodeCharsetDefault(Pointer self);
	public static native void pbJsonOptionsSetEncodeCharsetDefault(PointerByReference self);
	public static native long pbJsonOptionsEncodeCharsetFlags(Pointer self);
	public static native void pbJsonOptionsSetEncodeCharsetFlags(PointerByReference self, long v);
	public static native boolean pbJsonOptionsEncodeCharsetFlagsDefault(Pointer self);
	public static native void pbJsonOptionsSetEncodeCharsetFlagsDefault(PointerByReference self);
	public static native Pointer pbJsonOptionsEncodeIndent(Pointer self);
	public static native void pbJsonOptionsSetEncodeIndent(PointerByReference self, Pointer indent);
	public static native boolean pbJsonOptionsEncodeIndentDefault(Pointer self);
	public static native void pbJsonOptionsSetEncodeIndentDefault(PointerByReference self);
	public static native long pbJsonOptionsEncodeNlfFlags(Pointer self);
	public static native void pbJsonOptionsSetEncodeNlfFlags(PointerByReference self, long v);
	public static native boolean pbJsonOptionsEncodeNlfFlagsDefault(Pointer self);
	public static native void pbJsonOptionsSetEncodeNlfFlagsDefault(PointerByReference self);

	/**
	 * Creates a JSON value from an existing one or as a fixed kind. Number and string values take
	 * native handles.
	 */
	public static native Pointer pbJsonValueCreateFrom(Pointer from);
	public static native Pointer pbJsonValueCreateNull();
	public static native Pointer pbJsonValueCreateFalse();
	public static native Pointer pbJsonValueCreateTrue();
	public static native Pointer pbJsonValueCreateNumber(Pointer number);
	public static native Pointer pbJsonValueCreateString(Pointer string);
	public static native Pointer pbJsonValueCreateObject();
	public static native Pointer pbJsonValueCreateArray();

	/**
	 * Convenience constructors that take Java primitives directly instead of handles.
	 */
	public static native Pointer pbJsonValueCreateBool(boolean value);
	public static native Pointer pbJsonValueCreateInt(long value);
	public static native Pointer pbJsonValueCreateReal(double value);

	/**
	 * Reports the value's type as a raw 64-bit code. The Is queries below answer per kind with a
	 * boolean.
	 */
	public static native long pbJsonValueType(Pointer self);
	public static native boolean pbJsonValueIsNull(Pointer self);
	public static native void pbJsonValueSetNull(PointerByReference self);
	public static native boolean pbJsonValueIsFalse(Pointer self);
	public static native void pbJsonValueSetFalse(PointerByReference self);
	public static native boolean pbJsonValueIsTrue(Pointer self);
	public static native void pbJsonValueSetTrue(PointerByReference self);
	public static native boolean pbJsonValueIsNumber(Pointer self);
	public static native void pbJsonValueSetNumber(PointerByReference self, Pointer number);
	public static native Pointer pbJsonValueNumber(Pointer self);
	public static native boolean pbJsonValueIsString(Pointer self);
	public static native void pbJsonValueSetString(PointerByReference self, Pointer string);
	public static native Pointer pbJsonValueString(Pointer self);
	public static native boolean pbJsonValueIsObject(Pointer self);
	public static native void pbJsonValueSetObject(PointerByReference self);
	/**
	 * Object members can be read by index, between 0 and the member count, or by name handle, and
	 * the member dictionary can be swapped as a whole.
	 */
	public static native long pbJsonValueObjectMembersLength(Pointer self);
	public static native Pointer pbJsonValueObjectMembersDict(Pointer self);
	public static native void pbJsonValueObjectSetMembersDict(PointerByReference self, Pointer members);
	public static native Pointer pbJsonValueObjectMemberNameAt(Pointer self, long at);
	public static native Pointer pbJsonValueObjectMemberValueAt(Pointer self, long at);
	/**
	 * Setting by index takes the object by reference and may replace its handle.
	 */
	public static native void pbJsonValueObjectSetMemberValueAt(PointerByReference self, long at, Pointer value);
	public static native Pointer pbJsonValueObjectMember(Pointer self, Pointer name);
	public static native boolean pbJsonValueObjectHasMember(Pointer self, Pointer name);
	public static native void pbJsonValueObjectSetMember(PointerByReference self, Pointer name, Pointer value);
	public static native void pbJsonValueObjectDelMember(PointerByReference self, Pointer name);
	public static native boolean pbJsonValueIsArray(Pointer self);
	public static native void pbJsonValueSetArray(PointerByReference self);
	public static native long pbJsonValueArrayLength(Pointer self);
	public static native Pointer pbJsonValueArrayVector(Pointer self);
	public static native void pbJsonValueArraySetVector(PointerByReference self, Pointer vector);
	public static native Pointer pbJsonValueArrayAt(Pointer self, long at);
	public static native void pbJsonValueArraySetAt(PointerByReference self, long at, Pointer value);
	public static native void pbJsonValueArrayDelAt(PointerByReference self, long at);
	public static native void pbJsonValueArrayPrepend(PointerByReference self, Pointer value);
	public static native void pbJsonValueArrayAppend(PointerByReference self, Pointer value);
	public static native void pbJsonValueArrayInsert(PointerByReference self, long at, Pointer value);

	public static native boolean pbJsonValueIsBool(Pointer self);
	public static native void pbJsonValueSetBool(PointerByReference self, boolean value);
	/**
	 * Returns the bool directly, unlike the store accessors that use an out-parameter.
	 */
	public static native boolean pbJsonValueBool(Pointer self);

	public static native boolean pbJsonValueIsInt(Pointer self);
	public static native void pbJsonValueSetInt(PointerByReference self, long value);
	public static native long pbJsonValueInt(Pointer self);

	public static native boolean pbJsonValueIsReal(Pointer self);
	public static native void pbJsonValueSetReal(PointerByReference self, double value);
	public static native double pbJsonValueReal(Pointer self);

	/**
	 * JSON values carry an optional location with the usual getter, Has, Set and Del calls.
	 */
	public static native Pointer pbJsonValueLocation(Pointer self);
	public static native boolean pbJsonValueHasLocation(Pointer self);
	public static native void pbJsonValueSetLocation(PointerByReference self, Pointer location);
	public static native void pbJsonValueDelLocation(PointerByReference self);

	public static native Pointer pbModuleName(Pointer self);
	public static native Pointer pbModuleDescription(Pointer self);
	public static native Pointer pbModuleVersion(Pointer self);
	public static native boolean pbModuleHasPersonality(Pointer self);
	public static native boolean pbModuleRunPersonality(Pointer self, Pointer parameters, Pointer status);
	public static native Pointer pbModuleSnapshotSorts(Pointer self);
	public static native Pointer pbModuleSnapshotObjects(Pointer self);

	/**
	 * All four version parts are passed as 64-bit integers.
	 */
	public static native Pointer pbModuleVersionCreate(long major, long minor, long patch, long compatibility);
	public static native Pointer pbModuleVersionTryCreateFromString(Pointer str);
	public static native long pbModuleVersionMajor(Pointer self);
	/**
	 * Both Insert getters return a 64-bit value read from the same version handle as their plain
	 * counterparts.
	 */
	public static native long pbModuleVersionMajorInsert(Pointer self);
	public static native long pbModuleVersionMinor(Pointer self);
	public static native long pbModuleVersionMinorInsert(Pointer self);
	public static native long pbModuleVersionCompatibility(Pointer self);

	public static native Pointer pbModule();

	public static native Pointer pbRuntimePaths();
	public static native long pbRuntimeHardware();
	public static native Pointer pbRuntimeHardwareFriendlyName(long hardware);
	public static native Pointer pbRuntimeInfo();
	public static native long pbRuntimeOs();
	public static native Pointer pbRuntimeOsFriendlyName(long os);
	/**
	 * kind is a raw 64-bit selector, and the result is a handle that can be null.
	 */
	public static native Pointer pbRuntimePathsPath(Pointer self, long kind);
	/**
	 * Takes a native string handle rather than a Java String.
	 */
	public static native void pb___RuntimePrint(Pointer s);
	public static native long pbRuntimeVariant();
	public static native Pointer pbRuntimeVariantFriendlyName(long variant);
	public static native Pointer pbRuntimeVersionProductName();
	public static native Pointer pbRuntimeVersionProductFriendlyName();
	public static native Pointer pbRuntimeVersionProductVersion();

	/**
	 * file, function and expr are converted by JNA to temporary native strings that last only for
	 * this call.
	 */
	public static native void pb___Abort(String file, String function, long line, String expr);

	//@formatter:on

	public static native Pointer jadptBoxedJobjectFrom(Pointer self);
	public static native Pointer jadptBoxedJobjectObj(Pointer self);
	/**
	 * JNA fills a JNIEnv parameter with the calling thread's JNI environment when JNIEnv.CURRENT
	 * is passed. value reaches native code as a jobject.
	 */
	public static native Pointer jadptBoxedJobjectCreate(JNIEnv env, Object value);
	/**
	 * With direct mapping, the jobject that native code returns arrives as a plain Java Object.
	 */
	public static native Object jadptBoxedJobjectValue(Pointer self);

	/**
	 * Retain, release, retain count and released all act on the same object handle.
	 */
	public static native void jadptObjectRetain(Pointer self);
	public static native void jadptObjectRelease(Pointer self);
	public static native long jadptObjectRetainCount(Pointer self);
	public static native boolean jadptObjectReleased(Pointer self);
	/**
	 * InitCopy returns a new handle, while pbObjectCopy and pbObjectCleanup work through a
	 * reference slot whose value may change.
	 */
	public static native Pointer jadptObjectInitCopy(Pointer self);
	public static native void jadptObjectCopy(PointerByReference self, Pointer source);
	/**
	 * Cleanup takes the handle by reference, so read the slot afterwards instead of keeping the
	 * old Pointer.
	 */
	public static native void jadptObjectCleanup(PointerByReference self);
}
