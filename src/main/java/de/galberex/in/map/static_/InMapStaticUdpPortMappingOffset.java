package de.galberex.in.map.static_;

import com.google.common.collect.ComparisonChain;

import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Offset of port mapping.
 */
public final class InMapStaticUdpPortMappingOffset implements Comparable<InMapStaticUdpPortMappingOffset> {
	/**
	 * Check if the offset value is in range.
	 * 
	 * @param offset
	 *            offset value
	 * @return {@code true} if the value is in range, else {@code false}
	 */
	public static boolean isOk(final int offset) {
		// Zero is allowed explicitly. Any other value is accepted when its magnitude is a valid
		// port. Math.abs(Integer.MIN_VALUE) stays negative and reaches UdpPort.isOk as such.
		return offset == 0 || UdpPort.isOk(Math.abs(offset));
	}

	/**
	 * Create an instance using the given value.
	 * 
	 * @param offset
	 *            port offset
	 * @return instance
	 * @throws IllegalArgumentException
	 *             if offset is illegal
	 */
	public static InMapStaticUdpPortMappingOffset newInstance(final int offset) {
		return new InMapStaticUdpPortMappingOffset(offset);
	}

	/**
	 * Create an instance using the given offset.
	 * 
	 * @param offset
	 *            offset value
	 * @return instance, empty if the offset is missing or illegal
	 */
	public static PbOptional<InMapStaticUdpPortMappingOffset> fromInt(final PbOptional<Integer> offset) {
		PbArguments.checkNotNull(offset, "offset");

		if (!offset.isPresent()) {
			return PbOptional.empty();
		}
		return fromInt(offset.get().intValue());
	}

	/**
	 * Create an instance using the given offset.
	 * 
	 * @param offset
	 *            offset value
	 * @return instance, empty if the offset is illegal
	 */
	public static PbOptional<InMapStaticUdpPortMappingOffset> fromInt(final int offset) {
		// Returns empty instead of throwing, so restore can drop a bad stored value.
		if (!isOk(offset)) {
			return PbOptional.empty();
		}
		return PbOptional.of(newInstance(offset));
	}

	private final int offset;

	private InMapStaticUdpPortMappingOffset(final int offset) {
		// Checked again here so newInstance throws for values that fromInt would reject.
		if (!isOk(offset)) {
			throw new IllegalArgumentException("Illegal offset: " + offset);
		}
		this.offset = offset;
	}

	/**
	 * Get offset as integer value.
	 * 
	 * @return offset
	 */
	public int intValue() {
		return this.offset;
	}

	@Override
	public int hashCode() {
		return this.offset;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof InMapStaticUdpPortMappingOffset)) {
			return false;
		}

		final InMapStaticUdpPortMappingOffset other = (InMapStaticUdpPortMappingOffset) obj;
		if (this.offset != other.offset) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(this.offset);
	}

	@Override
	public int compareTo(final InMapStaticUdpPortMappingOffset o) {
		// Orders by numeric value, negative offsets before positive, which is consistent with
		// equals.
		return ComparisonChain.start().compare(intValue(), o.intValue()).result();
	}
}
