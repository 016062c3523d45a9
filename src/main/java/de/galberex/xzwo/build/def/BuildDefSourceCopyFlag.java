/*
 * Lists the flags a source copy may carry, each with the string name that toString returns and a
 * numeric id built from its bit position. The static helpers parse strings into flags through
 * PbIdEnums, either as an optional result or by throwing BuildDefSourceCopyFlagInvalidException.
 * normalize reduces any flag collection to an immutable set.
 */
package de.galberex.xzwo.build.def;

import javax.annotation.Nonnull;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum BuildDefSourceCopyFlag implements PbIdEnum {
	SET_UNIX_X("BUILD_DEF_SOURCE_COPY_FLAG_SET_UNIX_X", 0);

	private final String name;
	private final long id;

	private BuildDefSourceCopyFlag(@Nonnull final String name, final int bit) {
		this.name = name;
		// Each constant passes its bit index, 0 for SET_UNIX_X, and PbIdEnumSets turns that index
		// into the id.
		id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	@Nonnull
	public static PbOptional<BuildDefSourceCopyFlag> fromString(@Nonnull final String value) {
		return PbIdEnums.fromString(value, BuildDefSourceCopyFlag.values());
	}

	@Nonnull
	public static PbOptional<BuildDefSourceCopyFlag> fromString(@Nonnull final PbOptional<String> value) {
		return PbIdEnums.fromString(value, BuildDefSourceCopyFlag.values());
	}

	@Nonnull
	public static BuildDefSourceCopyFlag fromStringOrFail(@Nonnull final String value) throws BuildDefSourceCopyFlagInvalidException {
		// The lambda receives the rejected string and builds the exception that carries it.
		return PbIdEnums.fromStringOrFail(value, BuildDefSourceCopyFlag.values(), valueStr -> new BuildDefSourceCopyFlagInvalidException(valueStr));
	}

	@Nonnull
	public static PbOptional<BuildDefSourceCopyFlag> fromStringOrFail(@Nonnull final PbOptional<String> value) throws BuildDefSourceCopyFlagInvalidException {
		return PbIdEnums.fromStringOrFail(value, BuildDefSourceCopyFlag.values(), valueStr -> new BuildDefSourceCopyFlagInvalidException(valueStr));
	}

	@Nonnull
	public static ImmutableSet<BuildDefSourceCopyFlag> normalize(@Nonnull final Iterable<BuildDefSourceCopyFlag> values) {
		PbArguments.checkNotNull(values, "values");
		// ImmutableSet.copyOf drops duplicates and keeps first-seen order, so [SET_UNIX_X,
		// SET_UNIX_X] becomes a one-element set.
		return ImmutableSet.copyOf(values);
	}
}
