package de.galberex.pb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;

/**
 * The {@link PbDirectBufferUtils} class provides methods to manage direct
 * buffers.
 * 
 * <p>
 * The memory of a direct buffer is normally freed by the garbage collection,
 * which may happen late or not at all. This class allows to free that memory
 * explicitly.
 */
public final class PbDirectBufferUtils
{
	/**
	 * Release the provided direct buffer {@code buffer} by reflectively calling
	 * its {@code cleaner()} method and the {@code clean()} method of the
	 * returned cleaner.
	 * <p>
	 * Buffers which are not direct are left untouched. Any failure while
	 * looking up or invoking these methods is ignored.
	 * 
	 * @param buffer the byte buffer which should be released
	 * @param <B> the type of the buffer
	 * 
	 * @return {@code null} in every case
	 */
	public static <B extends Buffer> B release(final B buffer)
	{
		// Returns null on every path, so callers must drop their reference rather than reuse the
		// returned value.
		PbArguments.checkNotNull(buffer, "buffer");

		// Heap buffers have no native memory to free.
		if (!buffer.isDirect())
		{
			return null;
		}

		Method cleanerMethod;
		try
		{
			cleanerMethod = buffer.getClass().getMethod("cleaner");
		}
		catch (NoSuchMethodException | SecurityException e)
		{
			return null;
		}

		// The buffer class may not be public, so the method is made accessible before invoking it.
		cleanerMethod.setAccessible(true);

		final Object cleaner;
		try
		{
			// Slices and duplicates return a null cleaner; their memory is owned by another buffer.
			cleaner = cleanerMethod.invoke(buffer);
		}
		catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			return null;
		}

		if (cleaner == null)
		{
			return null;
		}

		Method cleanMethod;
		try
		{
			cleanMethod = cleaner.getClass().getMethod("clean");
		}
		catch (NoSuchMethodException | SecurityException e)
		{
			return null;
		}

		cleanMethod.setAccessible(true);

		try
		{
			// After clean() the buffer's memory is released and the buffer must no longer be
			// accessed.
			cleanMethod.invoke(cleaner);
		}
		catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			return null;
		}

		return null;
	}

	/**
	 * Private constructor to disallow instantiation.
	 */
	private PbDirectBufferUtils()
	{
	}
}
