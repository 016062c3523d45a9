package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

/**
 * Object orientated zeroDB command interface.
 * Use derived classes for working without string based statements.
 */
public class DbJnaCommand
extends PbJnaObject<DbJnaCommand>
{
	public static DbJnaCommand wrap(Pointer ptr)
	{
		return new DbJnaCommand(ptr);
	}

	/**
	 * Hidden constructor.
	 * @see DbJnaCommand#wrap(Pointer)
	 * @param ptr A valid pointer to the unmanaged representation.
	 */
	protected DbJnaCommand(final Pointer ptr)
	{
		super(ptr);
	}

	/**
	 * @see DbJnaCommand#wrap(Pointer)
	 */
	protected DbJnaCommand(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	@Override
	protected DbJnaCommand wrapImpl(PointerByReference ptrByRef)
	{
		return new DbJnaCommand(ptrByRef);
	}

	/**
	 * Returns this instance, typed as the base class.
	 */
	public DbJnaCommand getCommand()
	{
		return this;
	}
}
