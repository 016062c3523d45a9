/*
 * Directory made only of unrestricted components, with one shared empty instance standing for the
 * directory that has no components.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;

public final class BuildDirectoryUnrestricted extends BuildDirectory<BuildDirectoryComponentUnrestricted, BuildDirectoryComponentUnrestrictedList, BuildDirectoryUnrestricted> {

	private static final BuildDirectoryUnrestricted EMPTY_INSTANCE = new BuildDirectoryUnrestricted(BuildDirectoryComponentUnrestrictedList.getEmptyInstance());

	public static BuildDirectoryUnrestricted getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty component list maps to the shared instance rather than a new object.
	 */
	public static BuildDirectoryUnrestricted newInstance(BuildDirectoryComponentUnrestrictedList components) {
		PbArguments.checkNotNull(components, "components");
		if (components.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectoryUnrestricted(components);
	}

	/**
	 * Delegates to BuildDirectory.parse in unrestricted mode and casts the result to this type.
	 */
	public static BuildDirectoryUnrestricted parse(String text) throws PbParsingException {
		return (BuildDirectoryUnrestricted) BuildDirectory.parse(text, false);
	}

	private BuildDirectoryUnrestricted(BuildDirectoryComponentUnrestrictedList components) {
		super(components);
	}

	/**
	 * Goes through newInstance so that an empty list again yields the shared instance.
	 */
	@Override
	protected BuildDirectoryUnrestricted copyOfImpl(BuildDirectoryComponentUnrestrictedList components) {
		return newInstance(components);
	}
}
