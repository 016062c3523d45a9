package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

/**
 * Value that can be bound as a parameter to a statement.
 */
public class DbJnaBind
extends PbJnaObject<DbJnaBind>
{
	/**
	 * @return New bind.
	 */
	public static DbJnaBind create()
	{
		return wrap(DbJnaLibrary.dbBindCreate());
	}
	
	/**
	 * @param ptr A valid pointer to the unmanaged representation.
	 * @return Wrapper for the pointer.
	 */
	public static DbJnaBind wrap(final Pointer ptr)
	{
		return new DbJnaBind(ptr);
	}
	
	/**
	 * Hidden constructor.
	 * @see DbJnaBind#wrap(Pointer)
	 * @param ptr A valid pointer to the unmanaged representation.
	 */
	private DbJnaBind(final Pointer ptr)
	{
		super(ptr);
	}

	/**
	 * Derived constructor.
	 * @param ptrByRef A valid pointer-by-reference to the unmanaged representation.
	 */
	protected DbJnaBind(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	/**
	 * @return The value as integer.
	 */
	public long getValueAsInteger()
	{
		// dbBindValueAsInteger reads the value from the current pointer. isIntegerValue reports
		// whether the value is an integer.
		return DbJnaLibrary.dbBindValueAsInteger(ptrByRef.getValue());
	}
	
	/**
	 * Stets the value as integer.
	 * @param value The integer value.
	 */
	public void setIntegerValue(final long value)
	{
		// The whole reference is passed, so afterwards this wrapper may point to a different
		// native object.
		DbJnaLibrary.dbBindSetIntegerValue(ptrByRef, value);
	}
	
	/**
	 * @return The value as big integer.
	 */
	public long getValueAsBigInteger()
	{
		return DbJnaLibrary.dbBindValueAsBigInteger(ptrByRef.getValue());
	}
	
	/**
	 * Stets the value as big integer.
	 * @param value The big integer value.
	 */
	public void setBigIntegerValue(final long value)
	{
		DbJnaLibrary.dbBindSetBigIntegerValue(ptrByRef, value);
	}

	/**
	 * WARNING: Should not be used!
	 * @return The value as date time.
	 */
	public Pointer getValueAsDateTime()
	{
		return DbJnaLibrary.dbBindValueAsDateTime(ptrByRef.getValue());
	}

	/**
	 * WARNING: Should not be used!
	 * @param dateTime The value to set.
	 */
	public void setDateTimeValue(final Pointer dateTime)
	{
		DbJnaLibrary.dbBindSetDateTimeValue(ptrByRef, dateTime);
	}

	/**
	 * @return The value as text (might be a larger text).
	 */
	public String getValueAsText()
	{
		// Wraps the native string returned by the call. The finally block releases it even when
		// toString throws, once the Java copy has been made or the attempt has failed.
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbBindValueAsText(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}
	
	/**
	 * Sets the value as text (might be a larger text).
	 * @param text The text to set.
	 */
	public void setTextValue(final String text)
	{
		// The temporary native copy of text is released right after the call, so the native side
		// must not keep it beyond that point.
		final PbJnaString jnaStr = PbJnaString.createFrom(text);
		try {
			DbJnaLibrary.dbBindSetTextValue(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
		} finally {
			References.cleanup(jnaStr);
		}
	}
	
	/**
	 * @return For text with small that require varchar.
	 */
	public String getValueAsVarchar()
	{
		final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbBindValueAsVarchar(ptrByRef.getValue()));
		try {
			return jnaStr.toString();
		} finally {
			References.cleanup(jnaStr);
		}
	}
	
	/**
	 * Sets the value as varchar (for texts that require varchar).
	 * @param varchar The text to set.
	 */
	public void setVarcharValue(final String varchar)
	{
		final PbJnaString jnaStr = PbJnaString.createFrom(varchar);
		try {
			DbJnaLibrary.dbBindSetVarcharValue(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
		} finally {
			References.cleanup(jnaStr);
		}
	}

	/**
	 * @return The suggested column type inluding varchar and text, normally used for statement parameter binding.
	 * @see DbColumnType
	 */
	public int getColumnType()
	{
		// Returns the raw id and not a DbColumnType.
		return DbJnaLibrary.dbBindColumnType(ptrByRef.getValue());
	}

	/**
	 * @return True if the value is an integer value.
	 */
	public boolean isIntegerValue()
	{
		return DbJnaLibrary.dbBindIsIntegerValue(ptrByRef.getValue());
	}

	/**
	 * @return True if the value is a big integer.
	 */
	public boolean isBigIntegerValue()
	{
		return DbJnaLibrary.dbBindIsBigIntegerValue(ptrByRef.getValue());
	}

	/**
	 * @return True if the value is a date time.
	 */
	public boolean isDateTimeValue()
	{
		return DbJnaLibrary.dbBindIsDateTimeValue(ptrByRef.getValue());
	}

	/**
	 * @return True if the value is a text.
	 */
	public boolean isTextValue()
	{
		return DbJnaLibrary.dbBindIsTextValue(ptrByRef.getValue());
	}

	/**
	 * @return True if the value is a varchar.
	 */
	public boolean isVarcharValue()
	{
		return DbJnaLibrary.dbBindIsVarcharValue(ptrByRef.getValue());
	}

	/**
	 * Used by the PbJnaObject base class to re-wrap a pointer-by-reference as this type.
	 */
	@Override
	protected DbJnaBind wrapImpl(PointerByReference ptrByRef)
	{
		return new DbJnaBind(ptrByRef);
	}
}
