/*
 * Builds the JSON form of one directory: a directoryType tag chosen by its runtime class, its
 * comment as displayName and its name as id. The IPCX struct is then restored from the store form
 * of that JSON. Static user directories also carry their user records, taken from
 * StaticUserDirectoryRest.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.directories.AnfeIpcxDirectory;
import de.galberex.pb.PbRestorationException;

public class DirectoryRest {

/**
 * Keys written by toJson; toString yields the key text.
 */
private enum Values {

TYPE("directoryType"), //
DISPLAY_NAME("displayName"), //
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

public static JsonObject toJson(Directory<?, ?> source) {
	PbArguments.checkNotNull(source, "source");

	JsonObject.Builder builder = JsonObject.Builder.newInstance();
	// The instanceof checks run in this order and the first match picks the tag; a directory of
	// none of these classes gets no directoryType key.
	if (source instanceof AggregateDirectory) {
		builder.putString(Values.TYPE.toString(), "AGGREGATE_DIRECTORY");
	} else if (source instanceof AzureActiveDirectory) {
		builder.putString(Values.TYPE.toString(), "AZURE_ACTIVE_DIRECTORY");
	} else if (source instanceof DbDirectory) {
		builder.putString(Values.TYPE.toString(), "DB_DIRECTORY");
	} else if (source instanceof LdapDirectory) {
		builder.putString(Values.TYPE.toString(), "LDAP_DIRECTORY");
	} else if (source instanceof SipRegistrar) {
		builder.putString(Values.TYPE.toString(), "SIP_REGISTRAR");
	} else if (source instanceof StaticDialStringDirectory) {
		builder.putString(Values.TYPE.toString(), "STATIC_DIAL_STRING_DIRECTORY");
	} else if (source instanceof StaticUserDirectory) {
		// For a static user directory the builder is replaced by a builder seeded from
		// StaticUserDirectoryRest's object, so its userRecords array is kept and the type tag is
		// added to it.
		builder = StaticUserDirectoryRest.toJson((StaticUserDirectory) source).newBuilder();
		builder.putString(Values.TYPE.toString(), "STATIC_USER_DIRECTORY");
	}
	// These keys are set after the branch, so they land on whichever builder is in use; for a
	// static user directory displayName is written again with the same comment.
	builder.putString(Values.DISPLAY_NAME.toString(), source.getComment());
	builder.putString(Values.ID.toString(), source.getName().toString());

	return builder.build();
}

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxDirectory toIpcxStruct(Directory<?, ?> source) {
        try {
            return AnfeIpcxDirectory.restore(RestIpcxStoreUtils.toStore(toJson(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxDirectory store.", e);
        }
    }
}
