/*
 * Converts one static user record to and from JSON: its name under displayName and its
 * applications as a nested object handled by StaticUserDirectoryUserRecordApplicationsRest.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecord;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;

public class StaticUserDirectoryUserRecordRest {

private enum Values {

NAME("displayName");

private final String name;

Values(String address) {
	PbArguments.checkNotNull(address, "address");

	this.name = address;
}

@Override
public String toString() {
	return name;
}

}

private enum Stores {

APPLICATION_RECORDS("applicationRecords");

private final String name;

Stores(String address) {
	PbArguments.checkNotNull(address, "address");

	this.name = address;
}

@Override
public String toString() {
	return name;
}

}

public static JsonObject toJson(StaticUserDirectoryUserRecord source) {
	JsonObject.Builder builder = JsonObject.Builder.newInstance();

	builder.putString(Values.NAME.toString(), source.getName());
	// applicationRecords is written on every call, as an empty object when no application produces
	// a key.
	builder.putObject(Stores.APPLICATION_RECORDS.toString(),
			StaticUserDirectoryUserRecordApplicationsRest.toJson(source.getApplications()));

	return builder.build();
}

public static StaticUserDirectoryUserRecord fromJson(JsonObject object) throws PbException {
	PbArguments.checkNotNull(object, "object");

	PbOptional<String> name = object.getString(Values.NAME.toString());
	// The name is the only required field; without it restoration fails with a missing-address
	// error naming the displayName key.
	if (!name.isPresent()) {
		throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
	}

	StaticUserDirectoryUserRecord.Builder builder = StaticUserDirectoryUserRecord.Builder.newInstance(name.get());

	// Without applicationRecords the builder keeps its own applications; failures of the
	// applications reader are not caught and propagate as PbException.
	PbOptional<JsonObject> applicationJson = object.getObject(Stores.APPLICATION_RECORDS.toString());
	if (applicationJson.isPresent()) {
		builder.setApplications(StaticUserDirectoryUserRecordApplicationsRest.fromJson(applicationJson.get()));
	}

	return builder.build();
}

}
