/*
 * Maps each MsTeamsSbaLogLevel constant to its upper-case name and back. Both directions use the
 * same six literal strings, so the match is exact and case-sensitive.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

public final class MsTeamsSbaLogLevelRest
{
	public static String toString(MsTeamsSbaLogLevel source)
	{
		PbArguments.checkNotNull(source, "source");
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
		// Reached only if the enum gains a constant that has no case above.
		throw new UnimplementedEnumError(source);
	}

	public static PbOptional<MsTeamsSbaLogLevel> fromString(PbOptional<String> str)
	{
		PbArguments.checkNotNull(str, "str");
		// An absent input yields an empty result rather than an error, so an optional JSON read
		// can be passed straight in.
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		return MsTeamsSbaLogLevelRest.fromString(str.get());
	}

	public static PbOptional<MsTeamsSbaLogLevel> fromString(String str)
	{
		PbArguments.checkNotNull(str, "str");
		switch (str) {
			case "DEBUG":
				return PbOptional.of(MsTeamsSbaLogLevel.DEBUG);
			case "ERROR":
				return PbOptional.of(MsTeamsSbaLogLevel.ERROR);
			case "FATAL":
				return PbOptional.of(MsTeamsSbaLogLevel.FATAL);
			case "INFO":
				return PbOptional.of(MsTeamsSbaLogLevel.INFO);
			case "TRACE":
				return PbOptional.of(MsTeamsSbaLogLevel.TRACE);
			case "WARN":
				return PbOptional.of(MsTeamsSbaLogLevel.WARN);
		}
		// Unknown text, including lower case such as "debug", yields empty instead of throwing,
		// and callers then keep their existing level.
		return PbOptional.empty();
	}

	private MsTeamsSbaLogLevelRest()
	{
	}
}
