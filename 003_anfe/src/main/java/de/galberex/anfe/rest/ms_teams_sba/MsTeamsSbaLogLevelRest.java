package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.UnimplementedEnumError;

/**
 * Maps MsTeamsSbaLogLevel to and from its upper-case name; the two switches must list the same
 * names or a written level will not read back.
 */
public final class MsTeamsSbaLogLevelRest
{
	public static String toString(MsTeamsSbaLogLevel source)
	{
		Arguments.checkNotNull(source, "source");
		switch (source) {
			case DEBUG:
				return "DEBUG";
			case ERROR:
				return "ERROR";
			case FATAL:
				return "FATAL";
			case INFO:
				return "INFO";
			case TRACE:
				return "TRACE";
			case WARN:
				return "WARN";
		}
		// Reached only if a new enum constant is added without a case above.
		throw new UnimplementedEnumError(source);
	}

	public static Optional<MsTeamsSbaLogLevel> fromString(Optional<String> str)
	{
		Arguments.checkNotNull(str, "str");
		if (!str.isPresent()) {
			return Optional.empty();
		}
		return MsTeamsSbaLogLevelRest.fromString(str.get());
	}

	/**
	 * Matching is case-sensitive: "debug" gives empty, not DEBUG.
	 */
	public static Optional<MsTeamsSbaLogLevel> fromString(String str)
	{
		Arguments.checkNotNull(str, "str");
		switch (str) {
			case "DEBUG":
				return Optional.of(MsTeamsSbaLogLevel.DEBUG);
			case "ERROR":
				return Optional.of(MsTeamsSbaLogLevel.ERROR);
			case "FATAL":
				return Optional.of(MsTeamsSbaLogLevel.FATAL);
			case "INFO":
				return Optional.of(MsTeamsSbaLogLevel.INFO);
			case "TRACE":
				return Optional.of(MsTeamsSbaLogLevel.TRACE);
			case "WARN":
				return Optional.of(MsTeamsSbaLogLevel.WARN);
		}
		return Optional.empty();
	}

	private MsTeamsSbaLogLevelRest()
	{
	}
}
