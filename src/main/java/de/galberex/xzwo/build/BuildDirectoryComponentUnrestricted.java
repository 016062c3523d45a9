/*
 * Wraps one directory component string that passed the unrestricted file-name check, with three
 * ways to create it: as an optional, with a checked exception, or with an
 * IllegalArgumentException.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

@SuppressWarnings("serial")
public class BuildDirectoryComponentUnrestricted //
		extends BuildDirectoryComponent {

	public static BuildDirectoryComponentUnrestricted newInstance(String component) {
		try {
			return fromStringOrFail(component);
		} catch (BuildDirectoryComponentUnrestrictedInvalidException e) {
			// Wraps the checked failure, so this factory throws an unchecked exception for an
			// invalid component.
			throw new IllegalArgumentException(e);
		}
	}

	public static PbOptional<BuildDirectoryComponentUnrestricted> fromString(String component) {
		PbArguments.checkNotNull(component, "component");

		if (BuildDirectoryComponentUnrestricted.isOk(component))
			return PbOptional.of(new BuildDirectoryComponentUnrestricted(component));
		return PbOptional.empty();
	}

	public static PbOptional<BuildDirectoryComponentUnrestricted> fromString(PbOptional<String> component) {
		PbArguments.checkNotNull(component, "component");

		// An absent string gives an empty result without any validation.
		if (component.isPresent())
			return BuildDirectoryComponentUnrestricted.fromString(component.get());
		return PbOptional.empty();
	}

	public static BuildDirectoryComponentUnrestricted fromStringOrFail(String component)
			throws BuildDirectoryComponentUnrestrictedInvalidException {
		PbArguments.checkNotNull(component, "component");

		if (!BuildDirectoryComponentUnrestricted.isOk(component))
			throw BuildDirectoryComponentUnrestrictedInvalidException.newInstance(component);
		return new BuildDirectoryComponentUnrestricted(component);
	}

	public static boolean isOk(String component) {
		// Validity is the same rule as for an unrestricted build file name.
		return BuildFileNameUnrestricted.isOk(component);
	}

	/**
	 * Private, so every instance comes from a factory above that has already passed isOk.
	 */
	private BuildDirectoryComponentUnrestricted(String component) {
		super(component);
	}
}
