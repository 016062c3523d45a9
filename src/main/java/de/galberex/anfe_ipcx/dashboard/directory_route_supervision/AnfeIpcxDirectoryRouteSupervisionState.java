package de.galberex.anfe_ipcx.dashboard.directory_route_supervision;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The lower-case names are the stored form; renaming one breaks restoring data already stored with
 * the old name.
 */
public enum AnfeIpcxDirectoryRouteSupervisionState
{
	CONNECTING("connecting"),
	ERROR("error"),
	OK("ok");

	private final String name;

	private AnfeIpcxDirectoryRouteSupervisionState(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// Returns the stored name, not the constant name, so "ok" rather than "OK".
		return this.name;
	}

	/**
	 * Returns the {@link AnfeIpcxDirectoryRouteSupervisionState} for the given state.
	 *
	 * @param value
	 *           The state as string.
	 *
	 * @return The state.
	 */
	public static PbOptional<AnfeIpcxDirectoryRouteSupervisionState> fromString(final String value)
	{
		// The match is against toString() values; a string that does not match any of them gives
		// an empty result.
		return Enums.fromString(value, AnfeIpcxDirectoryRouteSupervisionState.values());
	}

	/**
	 * Returns the {@link AnfeIpcxDirectoryRouteSupervisionState} for the given state.
	 *
	 * @param value
	 *           The state as string.
	 *
	 * @return The state.
	 */
	public static PbOptional<AnfeIpcxDirectoryRouteSupervisionState> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, AnfeIpcxDirectoryRouteSupervisionState.values());
	}

}
