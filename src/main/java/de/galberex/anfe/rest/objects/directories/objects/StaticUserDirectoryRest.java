/*
 * Writes a static user directory as a JSON object with its comment as displayName and its user
 * records as an array. fromJson reads such an object back into a small value holding the comment
 * and the record table. The IPCX struct is read by storing it, turning the store into JSON and
 * passing that to fromJson.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.directories.AnfeIpcxStaticUserDirectory;
import de.galberex.pb.PbStoreOptions;

public class StaticUserDirectoryRest {

/**
 * COMMENT is stored under the displayName key.
 */
private enum Values {

COMMENT("displayName"), //
ID("id");

private final String name;

Values(String name) {
	this.name = name;
}

@Override
public String toString() {
	return name;
}

}

private enum Stores {

USER_RECORDS("userRecords");

private final String name;

Stores(String name) {
	this.name = name;
}

@Override
public String toString() {
	return name;
}

}

public static JsonObject toJson(StaticUserDirectory source) {
	PbArguments.checkNotNull(source, "source");

	JsonObject.Builder builder = JsonObject.Builder.newInstance();
	builder.putString(Values.COMMENT.toString(), source.getComment());
	// The record table is taken from the directory's config.
	builder.putArray(Stores.USER_RECORDS.toString(),
			StaticUserDirectoryUserRecordTableRest.toJson(source.getConfig().getUserRecords()));

	return builder.build();
}

public static StaticUserDirectoryRest fromJson(JsonObject object) throws PbException {
	PbArguments.checkNotNull(object, "object");

	// A missing displayName becomes an empty comment and a missing userRecords array an empty
	// table, so an empty JSON object reads as an empty comment with no records.
	PbOptional<String> comment = object.getString(Values.COMMENT.toString());

	PbOptional<JsonArray> userRecordsJson = object.getArray(Stores.USER_RECORDS.toString());
	if (userRecordsJson.isPresent()) {
		return new StaticUserDirectoryRest(
				comment.orElse(""),
				StaticUserDirectoryUserRecordTableRest.fromJson(userRecordsJson.get()));
	}

	return new StaticUserDirectoryRest(
			comment.orElse(""),
			StaticUserDirectoryUserRecordTable.getEmptyInstance());
}

/**
 * Comment and record table as read by fromJson, set once in the constructor.
 */
private final String comment;
private final StaticUserDirectoryUserRecordTable userRecords;

public StaticUserDirectoryRest(String comment, StaticUserDirectoryUserRecordTable userRecords) {
	super();
	this.comment = comment;
	this.userRecords = userRecords;
}

public String getComment() {
	return comment;
}

public StaticUserDirectoryUserRecordTable getUserRecords() {
	return userRecords;
}

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static StaticUserDirectoryRest fromIpcxStruct(AnfeIpcxStaticUserDirectory source) throws PbException {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
