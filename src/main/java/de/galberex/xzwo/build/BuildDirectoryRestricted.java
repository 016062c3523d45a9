/*
 * Directory made only of restricted components, with one shared empty instance standing for the
 * directory that has no components.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;

public final class BuildDirectoryRestricted extends BuildDirectory<BuildDirectoryComponentRestricted, BuildDirectoryComponentRestrictedList, BuildDirectoryRestricted> {

	private static final BuildDirectoryRestricted EMPTY_INSTANCE = new BuildDirectoryRestricted(BuildDirectoryComponentRestrictedList.getEmptyInstance());

	public static BuildDirectoryRestricted getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty component list maps to the shared instance rather than a new object.
	 */
	public static BuildDirectoryRestricted newInstance(BuildDirectoryComponentRestrictedList components) {
		PbArguments.checkNotNull(components, "components");
		if (components.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectoryRestricted(components);
	}

	/**
	 * Delegates to BuildDirectory.parse in restricted mode and casts the result to this type.
	 */
	public static BuildDirectoryRestricted parse(String text) throws PbParsingException {
		return (BuildDirectoryRestricted) BuildDirectory.parse(text, true);
	}

	private BuildDirectoryRestricted(BuildDirectoryComponentRestrictedList components) {
		super(components);
	}

	/**
	 * Goes through newInstance so that an empty list again yields the shared instance.
	 */
	@Override
	protected BuildDirectoryRestricted copyOfImpl(BuildDirectoryComponentRestrictedList components) {
		return newInstance(components);
	}
}
