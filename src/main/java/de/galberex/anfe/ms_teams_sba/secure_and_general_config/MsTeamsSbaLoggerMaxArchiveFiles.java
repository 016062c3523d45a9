/*
 * Wraps an int count of archived log files that is guaranteed to lie in 24..10000 inclusive,
 * because the constructor rejects anything else. There are two ways to create one. valueOf throws
 * IllegalArgumentException on a bad count, while fromInt returns an empty PbOptional. Equality,
 * hash and ordering all follow the int value.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Maximum number of archived log files - must be a value between 24 and 10000.
 */
public final class MsTeamsSbaLoggerMaxArchiveFiles implements Comparable<MsTeamsSbaLoggerMaxArchiveFiles> {
	
	/**
	 * Throws IllegalArgumentException for a count outside 24..10000. Callers with untrusted input
	 * should use fromInt instead.
	 */
	public static MsTeamsSbaLoggerMaxArchiveFiles valueOf(final int count) {
		return new MsTeamsSbaLoggerMaxArchiveFiles(count);
	}
	
	/**
	 * An absent input gives an empty result. A present one is checked like the int overload.
	 */
	public static PbOptional<MsTeamsSbaLoggerMaxArchiveFiles> fromInt(final PbOptional<Integer> intValue) {
		
		PbArguments.checkNotNull(intValue, "intValue");
		
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		
		return fromInt(intValue.get().intValue());
	}
	
	/**
	 * Checks the range before construction, so the constructor's exception is never reached from
	 * here. For example, 23 gives empty and 24 gives a value.
	 */
	public static PbOptional<MsTeamsSbaLoggerMaxArchiveFiles> fromInt(final int intValue) {
		
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(MsTeamsSbaLoggerMaxArchiveFiles.valueOf(intValue));
	}
	
	public static boolean isOk(final int count) {
		// Both bounds are inclusive.
		return (24 <= count) && (count <= 10000);
	}
	
	
	
	private final int value;
	
	private MsTeamsSbaLoggerMaxArchiveFiles(final int count) {
		if (!isOk(count)) {
			throw new IllegalArgumentException("Invalid count: "+count);
		}
		this.value = count;
	}

	
	public int intValue() {
		return this.value;
	}
	
	/**
	 * The hash is the count itself, which matches equals comparing only the value.
	 */
	@Override
	public int hashCode() {
		return this.value;
	}
	
	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof MsTeamsSbaLoggerMaxArchiveFiles)) {
			return false;
		}
		
		final MsTeamsSbaLoggerMaxArchiveFiles other = (MsTeamsSbaLoggerMaxArchiveFiles) obj;
		if (this.value != other.value) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return Integer.toString(this.value);
	}
	
	@Override
	public int compareTo(final MsTeamsSbaLoggerMaxArchiveFiles o) {
		// Orders instances by their int count.
		return PbIntegers.compare(this.value, o.value);
	}

}
