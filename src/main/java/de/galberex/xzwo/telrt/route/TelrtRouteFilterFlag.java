package de.galberex.xzwo.telrt.route;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * TELRT route filter flag.
 */
public enum TelrtRouteFilterFlag implements PbIdEnum {

	/**
	 * Check that the source and destination TEL Stacks match.
	 */
	SOURCE_AND_DESTINATION_TEL_STACKS_MATCH("TELRT_ROUTE_FILTER_FLAG_SOURCE_AND_DESTINATION_TEL_STACKS_MATCH", (1l << 0));

	private final String name;
	private final long id;

	private TelrtRouteFilterFlag(String name, long id) {
		// The name string is what toString returns and what fromString matches, so stored values
		// depend on it rather than on the constant name.
		this.name = name;
		// The id is a single bit, 1l << 0 = 1, so flags can be combined as a bit mask.
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the numeric id.
	 * 
	 * @return The id.
	 */
	public long id() {
		return id;
	}

	/**
	 * Returns an optional instance of {@link TelrtRouteFilterFlag} that matches the given string.
	 * 
	 * @param string The string.
	 * @return The optional instance of {@link TelrtRouteFilterFlag}.
	 */
	public static PbOptional<TelrtRouteFilterFlag> fromString(String string) {
		// Unknown strings give an empty optional instead of an exception.
		return PbIdEnums.fromString(string, TelrtRouteFilterFlag.values());
	}

	/**
	 * Returns an optional instance of {@link TelrtRouteFilterFlag} that matches the given optional string.
	 * 
	 * @param string The optional string.
	 * @return The optional instance of {@link TelrtRouteFilterFlag}.
	 */
	public static PbOptional<TelrtRouteFilterFlag> fromString(PbOptional<String> string) {
		return PbIdEnums.fromString(string, TelrtRouteFilterFlag.values());
	}

	/**
	 * Returns an immutable enum set.
	 * 
	 * @param values The values.
	 * @return The enum set.
	 * @throws NullPointerException when values or one of its children is {@code null}.
	 */
	public static ImmutableSet<TelrtRouteFilterFlag> normalize(Iterable<TelrtRouteFilterFlag> values) {
		PbArguments.checkNotNull(values, "values");

		// immutableEnumSet drops duplicates and iterates in declaration order, whatever the input
		// order.
		return Sets.immutableEnumSet(values);
	}
}
