/*
 * Converts the logger config between its domain object, a JSON object and an IPCX struct. The JSON
 * form carries directory (optional), level and maxArchiveFiles. Reading applies each key on top of
 * a base config, and fromJson uses the default instance as that base. The IPCX conversions pass
 * through the JSON form with RestIpcxStoreUtils and then move the archive count into or out of the
 * struct's maxArchiveDays.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerMaxArchiveFiles;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaLoggerConfig;
import de.galberex.pb.PbOptional;

public final class MsTeamsSbaLoggerConfigRest
{
	public static JsonElement toJson(MsTeamsSbaLoggerConfig source)
	{
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		PbOptional<String> directory = source.getDirectory();
		if (directory.isPresent()) {
			builder.putString(Values.DIRECTORY.toString(), directory.get());
		}

		MsTeamsSbaLogLevel level = source.getLevel();
		// Level and the archive count are always written; only directory can be left out.
		builder.putString(Values.LEVEL.toString(), MsTeamsSbaLogLevelRest.toString(level));

		MsTeamsSbaLoggerMaxArchiveFiles maxArchiveFiles = source.getMaxArchiveFiles();
		builder.putInt(Values.MAX_ARCHIVE_FILES.toString(), maxArchiveFiles.intValue());
		return builder.build();
	}

	public static MsTeamsSbaLoggerConfig fromJson(JsonObject object)
	{
		// Starting from the default instance means any key that is missing or not accepted keeps
		// its default value.
		return MsTeamsSbaLoggerConfigRest.copyWithJson(
				MsTeamsSbaLoggerConfig.getDefaultInstance(),
				object);
	}

	public static MsTeamsSbaLoggerConfig copyWithJson(MsTeamsSbaLoggerConfig source, JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		MsTeamsSbaLoggerConfig.Builder builder = source.newBuilder();

		// Each key is applied on its own, and a key missing from the object leaves the value taken
		// from source.
		PbOptional<String> directory = object.getString(Values.DIRECTORY.toString());
		if (directory.isPresent()) {
			builder.setDirectory(directory.get());
		}

		// An unknown level string yields empty from MsTeamsSbaLogLevelRest and is skipped; for
		// example, "verbose" keeps the source's level.
		PbOptional<MsTeamsSbaLogLevel> level = MsTeamsSbaLogLevelRest.fromString(
				object.getString(Values.LEVEL.toString()));
		if (level.isPresent()) {
			builder.setLevel(level.get());
		}

		// When the key is absent or fromInt yields empty, the archive count from source stays.
		PbOptional<MsTeamsSbaLoggerMaxArchiveFiles> maxArchiveFiles =
				MsTeamsSbaLoggerMaxArchiveFiles.fromInt(
						object.getInt(Values.MAX_ARCHIVE_FILES.toString()));
		if (maxArchiveFiles.isPresent()) {
			builder.setMaxArchiveFiles(maxArchiveFiles.get());
		}
		return builder.build();
	}

	private enum Values
	{
		DIRECTORY("directory"),
		LEVEL("level"),
		MAX_ARCHIVE_FILES("maxArchiveFiles");

		private final String name;

		private Values(String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	private MsTeamsSbaLoggerConfigRest()
	{
	}

	/**
	 * The IPCX struct is the store form of the JSON form, except that its maxArchiveDays carries
	 * the config's maxArchiveFiles.
	 */
	public static AnfeIpcxMsTeamsSbaLoggerConfig toIpcxStruct(MsTeamsSbaLoggerConfig source)
	{
		// The steps must run in this order: the struct is first restored from the JSON store, and
		// only then is maxArchiveDays set from the config's archive count.
		return AnfeIpcxMsTeamsSbaLoggerConfig.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)))
				.newBuilder()
				.setMaxArchiveDays(PbIntPositive.fromInt(source.getMaxArchiveFiles().intValue()))
				.build();
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of, its maxArchiveDays as the
	 * maxArchiveFiles; keys the config does not know or does not accept keep the default.
	 */
	public static MsTeamsSbaLoggerConfig fromIpcxStruct(AnfeIpcxMsTeamsSbaLoggerConfig source)
	{
		MsTeamsSbaLoggerConfig config = fromJson(RestIpcxStoreUtils.toJsonObject(source.store()));
		// maxArchiveDays is optional in the struct. When it is absent, or when fromInt yields
		// empty, the count from the JSON pass stands.
		PbOptional<MsTeamsSbaLoggerMaxArchiveFiles> maxArchiveFiles = source.getMaxArchiveDays().isPresent()
				? MsTeamsSbaLoggerMaxArchiveFiles.fromInt(source.getMaxArchiveDays().get().intValue())
				: PbOptional.empty();
		// The config is rebuilt only when there is a count to set; otherwise the config from the
		// JSON pass is returned as it is.
		return maxArchiveFiles.isPresent() ? config.newBuilder().setMaxArchiveFiles(maxArchiveFiles.get()).build() : config;
	}
}
