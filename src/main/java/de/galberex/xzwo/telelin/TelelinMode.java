/*
 * Enumerates the modes for the emergency location identification number: one constant with id 0,
 * whose text name is returned by toString and matched by fromString through PbIdEnums.
 */
package de.galberex.xzwo.telelin;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Source of the emergency location identification number.
 */
public enum TelelinMode implements PbIdEnum {
	/**
	 * The only constant, so normalize can return at most a one-element set.
	 */
	MS_TEAMS("TELELIN_MODE_MS_TEAMS", 0);

	private final String name;
	private final long id;

	private TelelinMode(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<TelelinMode> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	/**
	 * Overload for text that may be absent; both overloads pass all constants to the same helper.
	 */
	public static PbOptional<TelelinMode> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<TelelinMode> normalize(final Iterable<TelelinMode> values) {
		// A null iterable is refused here; an empty one gives an empty set.
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}
