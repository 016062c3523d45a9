package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 *
 * Holds the types of manipulation for numbers
 *
 */
public enum ManipulationType implements PbIdEnum {

	/**
	 * Manipulation by prefix and suffix
	 */
	PREFIX_AND_SUFFIX("prefixAndSuffix", 0),

	/**
	 * Manipulation by wildcard pattern
	 */
	WILDCARD_PATTERN("wildcardPattern", 1),

	/**
	 * Manipulation by cutting extension numbers and adding prefixes
	 */
	CUT_EXTENSION_NUMBER("cutExtensionNumber", 2);


	private final String name;
	private final long id;


	ManipulationType(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Returns an empty Optional when no constant has the given name.
	 */
	public static PbOptional<ManipulationType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<ManipulationType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Returns the given values as an immutable enum set.
	 */
	public static ImmutableSet<ManipulationType> normalize(Iterable<ManipulationType> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
