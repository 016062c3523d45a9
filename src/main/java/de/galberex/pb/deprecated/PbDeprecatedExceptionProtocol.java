package de.galberex.pb.deprecated;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * This class is immutable.<br>
 * See: {@link PbDeprecatedIDeepClonable#deepClone()}<br>
 * <br>
 * Example:
 *
 * <pre>
 * {@code
 * 		// create a protocol with max size (number of entries) of 3
 * 		PbDeprecatedExceptionProtocol protocol = PbDeprecatedExceptionProtocol.Builder.newInstance(3)
 * 			.addSuccess()
 * 			.addException(new NullPointerException())
 * 			.addException(new NullPointerException())
 * 			.addException(new NullPointerException())
 * 			.addSuccess()
 * 			.build();
 * 		// create a builder for a protocol with max size (number of entries) of 4 based on the last protocol
 * 		PbDeprecatedExceptionProtocol.Builder builder = PbDeprecatedExceptionProtocol.Builder.newInstance(protocol, 4);
 * 		// add more entries
 * 		builder.addSuccess();
 * }
 * </pre>
 */
public final class PbDeprecatedExceptionProtocol
{
	private final List<Entry> entries;


	public PbDeprecatedExceptionProtocol(final Builder builder)
	{
		super();

		// Copies the builder's list, so entries added to or cleared from the builder after build()
		// do not change this protocol.
		entries = new ArrayList<Entry>(builder.entries);
	}

	/**
	 * Test if the protocol is empty.
	 */
	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	/**
	 * Returns the number of entries.
	 */
	public int size()
	{
		return entries.size();
	}

	/**
	 * Returns an iterator over the entries.
	 */
	public Iterator<Entry> iterator()
	{
		// The iterator is the backing list's own, so its remove() would change this protocol.
		return entries.iterator();
	}

	/**
	 * Returns an entry. An entry with the highest index was added last.
	 *
	 * @param index Number of the entry
	 */
	public Entry get(final int index)
	{
		// Index 0 is the oldest entry kept, and size() - 1 is the newest. Out of range throws
		// IndexOutOfBoundsException.
		return entries.get(index);
	}

	@SuppressWarnings("javadoc")
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hash depends only on the entry list, to match equals.
		result = (prime * result) + entries.hashCode();

		return result;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;

		if (!(obj instanceof PbDeprecatedExceptionProtocol)) return false;

		final PbDeprecatedExceptionProtocol other = (PbDeprecatedExceptionProtocol)obj;

		// Equal only when both hold equal entries in the same order.
		if (!entries.equals(other.entries)) return false;

		return true;
	}

	@SuppressWarnings("javadoc")
	@Override
	public String toString()
	{
		return entries.toString();
	}


	/**
	 * To build a new protocol.
	 */
	public final static class Builder
	{
		/**
		 * Maximum number of entries.
		 */
		private final int        maxSize;
		/**
		 * A LinkedList, so dropping the oldest entry with removeFirst is cheap.
		 */
		private LinkedList<Entry> entries;


		private Builder(final int maxSize)
		{
			// maxSize must be at least 1. Otherwise the trim loop before each add would empty the
			// list and still add, going past the limit.
			if (maxSize < 1) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxSize", maxSize, "1", 1));

			this.maxSize = maxSize;

			this.entries = new LinkedList<Entry>();
		}

		/**
		 *
		 * @param protocol An old protocol
		 * @param maxSize  Maximum number of entries
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol, int)
		 */
		public Builder(final PbDeprecatedExceptionProtocol protocol, final int maxSize)
		{
			super();

			if (maxSize < 1) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxSize", maxSize, "1", 1));

			this.maxSize = maxSize;

			// Throws NullPointerException when protocol is null.
			this.entries = new LinkedList<Entry>(protocol.entries);

			// Trims to maxSize - 1 rather than maxSize, leaving room for one new entry. Example: 3
			// old entries with maxSize 2 keep only the newest 1.
			while (entries.size() >= maxSize)
			{
				entries.removeFirst();
			}
		}

		/**
		 * Creates a new builder with unlimited max. number of entries.
		 *
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol)
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol, int)
		 */
		public static final Builder newInstance()
		{
			// Integer.MAX_VALUE works as "unlimited", since a list never gets that big in
			// practice.
			return new Builder(Integer.MAX_VALUE);
		}

		/**
		 * Creates a new builder.
		 *
		 * @param maxSize Maximum number of entries
		 *
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol)
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol, int)
		 */
		public static final Builder newInstance(final int maxSize)
		{
			return new Builder(maxSize);
		}

		/**
		 * Creates a new builder with a already added entries (of the other protocol).<br>
		 * The number of entries (max. size) is unlimited.
		 *
		 * @see Builder#newInstance()
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol, int)
		 */
		public static final Builder newInstance(final PbDeprecatedExceptionProtocol protocol)
		{
			return new Builder(protocol, Integer.MAX_VALUE);
		}

		/**
		 * Creates a new builder with a already added entries (of the other protocol).
		 *
		 * @param protocol An old protocol
		 * @param maxSize  Maximum number of entries
		 *
		 * @see Builder#newInstance()
		 * @see Builder#newInstance(PbDeprecatedExceptionProtocol)
		 */
		public static final Builder newInstance(final PbDeprecatedExceptionProtocol protocol, final int maxSize)
		{
			return new Builder(protocol, maxSize);
		}

		public Builder addSuccess()
		{
			return addSuccess(System.currentTimeMillis());
		}

		public Builder addSuccess(final long timeStampMS)
		{
			// Drops the oldest entries first, so after the add the size never exceeds maxSize.
			// Example: maxSize 3 with 3 entries drops 1, then adds 1.
			while (entries.size() >= maxSize)
			{
				entries.removeFirst();
			}

			entries.add(new SuccessEntry(timeStampMS));

			return this;
		}

		public Builder addException(final Exception exception)
		{
			return addException(System.currentTimeMillis(), exception);
		}

		/**
		 * A null exception throws IllegalArgumentException from ExceptionEntry. The trim loop has
		 * already run by then, so one old entry may be lost.
		 */
		public Builder addException(final long timeStampMS, final Exception exception)
		{
			while (entries.size() >= maxSize)
			{
				entries.removeFirst();
			}

			// Appends at the end, so the newest entry always has the highest index.
			entries.add(new ExceptionEntry(timeStampMS, exception));

			return this;
		}

		/**
		 * Clears all entries.
		 */
		public Builder clear()
		{
			// maxSize stays as it was; only the entries go.
			entries.clear();

			return this;
		}

		public PbDeprecatedExceptionProtocol build()
		{
			return new PbDeprecatedExceptionProtocol(this);
		}
	}


	/**
	 * Container for an entry.
	 */
	public static abstract class Entry
	{
		/**
		 * Milliseconds, in the form System.currentTimeMillis() gives when no time is passed.
		 */
		private final long timeStampMS;


		public Entry(final long timeStampMS)
		{
			super();

			this.timeStampMS = timeStampMS;
		}

		public long getTimestamp()
		{
			return timeStampMS;
		}
	}


	/**
	 * Success entry.
	 */
	public final static class SuccessEntry extends Entry
	{
		public SuccessEntry(final long timeStampMS)
		{
			super(timeStampMS);
		}

		@SuppressWarnings("javadoc")
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit timestamp into an int with high XOR low, as Long.hashCode does.
			result = (prime * result) + (int)(getTimestamp() ^ (getTimestamp() >>> 32));

			return result;
		}

		@SuppressWarnings("javadoc")
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;

			// A SuccessEntry never equals an ExceptionEntry, even with the same timestamp.
			if (!(obj instanceof SuccessEntry)) return false;

			final SuccessEntry other = (SuccessEntry)obj;

			if (getTimestamp() != other.getTimestamp()) return false;

			return true;
		}

		@SuppressWarnings("javadoc")
		@Override
		public String toString()
		{
			return "SuccessEntry [Timestamp=" + getTimestamp() + "]";
		}
	}


	/**
	 * Exception entry.
	 */
	public final static class ExceptionEntry extends Entry
	{
		private final Exception exception;


		public ExceptionEntry(final long timeStampMS, final Exception exception)
		{
			super(timeStampMS);

			// Rejects null here, so hashCode and equals can dereference the exception with no
			// check.
			if (exception == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("exception"));

			this.exception = exception;
		}

		public Exception getException()
		{
			return exception;
		}

		@SuppressWarnings("javadoc")
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = (prime * result) + (int)(getTimestamp() ^ (getTimestamp() >>> 32));
			result = (prime * result) + getException().hashCode();

			return result;
		}

		@SuppressWarnings("javadoc")
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;

			if (!(obj instanceof ExceptionEntry)) return false;

			final ExceptionEntry other = (ExceptionEntry)obj;

			if (getTimestamp() != other.getTimestamp()) return false;

			// Uses the exception's own equals. For most exceptions that is identity, so two
			// separate but similar exceptions are not equal.
			if (!getException().equals(other.getException())) return false;

			return true;
		}

		@SuppressWarnings("javadoc")
		@Override
		public String toString()
		{
			return "ExceptionEntry [Timestamp=" + getTimestamp() + ", Exception=" + getException() + "]";
		}
	}
}
