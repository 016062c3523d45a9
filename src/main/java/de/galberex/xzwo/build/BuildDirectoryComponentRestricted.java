/*
 * Wraps one directory component string that passed the restricted file-name check, with three ways
 * to create it: as an optional, with a checked exception, or with an IllegalArgumentException.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

@SuppressWarnings("serial")
public class BuildDirectoryComponentRestricted //
		extends BuildDirectoryComponent {

	public static BuildDirectoryComponentRestricted newInstance(String component) {
		try {
			return fromStringOrFail(component);
		} catch (BuildDirectoryComponentRestrictedInvalidException e) {
			// Wraps the checked failure, so this factory throws an unchecked exception for an
			// invalid component.
			throw new IllegalArgumentException(e);
		}
	}

	public static PbOptional<BuildDirectoryComponentRestricted> fromString(String component) {
		PbArguments.checkNotNull(component, "component");

		if (BuildDirectoryComponentRestricted.isOk(component))
			return PbOptional.of(new BuildDirectoryComponentRestricted(component));
		return PbOptional.empty();
	}

	public static PbOptional<BuildDirectoryComponentRestricted> fromString(PbOptional<String> component) {
		PbArguments.checkNotNull(component, "component");

		// An absent string gives an empty result without any validation.
		if (component.isPresent())
			return BuildDirectoryComponentRestricted.fromString(component.get());
		return PbOptional.empty();
	}

	public static BuildDirectoryComponentRestricted fromStringOrFail(String component)
			throws BuildDirectoryComponentRestrictedInvalidException {
		PbArguments.checkNotNull(component, "component");

		if (!BuildDirectoryComponentRestricted.isOk(component))
			throw BuildDirectoryComponentRestrictedInvalidException.newInstance(component);
		return new BuildDirectoryComponentRestricted(component);
	}

	public static boolean isOk(String component) {
		// Validity is the same rule as for a restricted build file name.
		return BuildFileNameRestricted.isOk(component);
	}

	/**
	 * Private, so every instance comes from a factory above that has already passed isOk.
	 */
	private BuildDirectoryComponentRestricted(String component) {
		super(component);
	}
}
