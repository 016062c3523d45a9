package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.base.Arguments;
import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 *
 * Holds the types of manipulation for numbers
 *
 */
public enum ManipulationType implements IdEnum {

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
	public static Optional<ManipulationType> fromString(String value) {
		return IdEnums.<String, ManipulationType>fromString(value, values());
	}

	public static Optional<ManipulationType> fromString(Optional<String> value) {
		return IdEnums.<String, ManipulationType>fromString(value, values());
	}

	/**
	 * Returns the given values as an immutable enum set.
	 */
	public static ImmutableSet<ManipulationType> normalize(Iterable<ManipulationType> values) {
		Arguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
