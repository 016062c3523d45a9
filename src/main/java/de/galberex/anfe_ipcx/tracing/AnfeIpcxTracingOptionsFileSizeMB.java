package de.galberex.anfe_ipcx.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

/**
 * File size in megabyte for {@link AnfeIpcxTracingFileSplitOptions}.
 * 
 */
public final class AnfeIpcxTracingOptionsFileSizeMB implements Comparable<AnfeIpcxTracingOptionsFileSizeMB> {

	/** Predefined size instance. */
	public static AnfeIpcxTracingOptionsFileSizeMB MIN_VALUE = valueOf(10L);
	
	/**
	 * Creates a {@link AnfeIpcxTracingOptionsFileSizeMB}.
	 * 
	 * @param size The requested size.
	 * @return The created {@link AnfeIpcxTracingOptionsFileSizeMB}.
	 * @throws IllegalArgumentException If the given size value is invalid.
	 */
	public static AnfeIpcxTracingOptionsFileSizeMB valueOf(final long size) {
		// Throws IllegalArgumentException when isOk rejects the value; fromLong returns empty
		// instead of throwing.
		return new AnfeIpcxTracingOptionsFileSizeMB(size);
	}
	
	/**
	 * Creates a {@link AnfeIpcxTracingOptionsFileSizeMB} from the given optional value.
	 * 
	 * @param longValue The {@link Long} value of the requested size. Must not be <code>null</code>!
	 * @return The requested {@link AnfeIpcxTracingOptionsFileSizeMB} instance, or {@link PbOptional#empty()} if the
	 *         given parameter is empty or if the value is invalid.
	 */
	public static PbOptional<AnfeIpcxTracingOptionsFileSizeMB> fromLong(final PbOptional<Long> longValue) {
		PbArguments.checkNotNull(longValue, "longValue");
		if (!longValue.isPresent()) {
			return PbOptional.empty();
		}
		return fromLong(longValue.get().longValue());
	}
	
	/**
	 * Creates a {@link AnfeIpcxTracingOptionsFileSizeMB} from the given {@link Long} value.
	 * 
	 * @param longValue The {@link Long} value of the requested size.
	 * @return The requested {@link AnfeIpcxTracingOptionsFileSizeMB} instance, or {@link PbOptional#empty()} if the value
	 *         is invalid.
	 */
	public static PbOptional<AnfeIpcxTracingOptionsFileSizeMB> fromLong(final long longValue) {
		if (!isOk(longValue)) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(longValue));
	}
	
	/**
	 * Determines, if the given value represents a valid size.
	 * 
	 * @param size The size to be checked.
	 * @return <code>true</code>, if the given value represents a valid size or <code>false</code> otherwise.
	 */
	public static boolean isOk(final long size) {
		// Inclusive range 10 to 8796093022207. Values outside it cannot be represented by this
		// class.
		return (10L <= size && size <= 8796093022207L);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param size The size value.
	 */
	private AnfeIpcxTracingOptionsFileSizeMB(final long size) {
		super();
		if (!isOk(size)) {
			throw new IllegalArgumentException("Invalid size: " + size);
		}
		this.value = size;
	}
	
	/**
	 * Provides the size value of this {@link AnfeIpcxTracingOptionsFileSizeMB}.
	 * 
	 * @return The size value defined by this {@link AnfeIpcxTracingOptionsFileSizeMB}.
	 */
	public long longValue() {
		return this.value;
	}
	
	@Override
	public int hashCode() {
		return Long.hashCode(this.value);
	}
	
	@Override
	public boolean equals(final Object obj) {
		// check for identity
		if (this == obj) {
			return true;
		}
		// check type
		if (!(obj instanceof AnfeIpcxTracingOptionsFileSizeMB)) {
			return false;
		}
		final AnfeIpcxTracingOptionsFileSizeMB other = (AnfeIpcxTracingOptionsFileSizeMB) obj;
		
		// check values
		return this.value == other.value;
	}
	
	@Override
	public String toString() {
		return Long.toString(this.value);
	}

	@Override
	public int compareTo(final AnfeIpcxTracingOptionsFileSizeMB o) {
		// Ordering follows the numeric size, consistent with equals.
		return PbLongs.compare(this.value, o.value);
	}
	
	private final long value;
}
