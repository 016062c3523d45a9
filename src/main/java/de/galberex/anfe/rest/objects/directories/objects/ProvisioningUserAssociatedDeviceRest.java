/*
 * Converts a user's associated provisioning device to and from a JSON object. The device ID is
 * always written and is required on read. subId, aorUserName, credentials, addressOfRecordIri and
 * staticVariables are written only when present and set only when their key is found. Nested
 * credentials and static variables go through SipauthCredentialsRest and
 * ProvisioningStaticVariableTableRest.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.in.InEui48Address;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDevice;
import de.galberex.xzwo.sipauth.SipauthCredentials;

public class ProvisioningUserAssociatedDeviceRest {

/**
 * Keys of the fields stored as plain strings.
 */
private enum Values {

DEVICE_ID("deviceId"), //
SUB_ID("subId"), //
AOR_USER_NAME("aorUserName"), //
ADDRESS_OF_RECORD_IRI("addressOfRecordIri");

private final String name;

Values(String name) {
	this.name = name;
}

@Override
public String toString() {
	return name;
}

}

/**
 * Keys of the fields stored as nested JSON objects.
 */
private enum Stores {

CREDENTIALS("credentials"), //
STATIC_VARIABLES("staticVariables");

private final String name;

Stores(String name) {
	this.name = name;
}

@Override
public String toString() {
	return name;
}

}

public static JsonObject toJson(ProvisioningUserAssociatedDevice source) {
	PbArguments.checkNotNull(source, "source");

	final JsonObject.Builder builder = JsonObject.Builder.newInstance();

	// Written as the address's string form, which fromJson parses back with
	// InEui48Address.fromString.
	builder.putString(Values.DEVICE_ID.toString(), source.getDeviceId().toString());

	if (source.getSubId().isPresent()) {
		builder.putString(Values.SUB_ID.toString(), source.getSubId().get());
	}

	if (source.getAorUserName().isPresent()) {
		builder.putString(Values.AOR_USER_NAME.toString(), source.getAorUserName().get());
	}

	if (source.getCredentials().isPresent()) {
		builder.putObject(Stores.CREDENTIALS.toString(), SipauthCredentialsRest.toJson(source.getCredentials().get()));
	}

	if (source.getAddressOfRecordIri().isPresent()) {
		builder.putString(Values.ADDRESS_OF_RECORD_IRI.toString(), source.getAddressOfRecordIri().get());
	}

	if (source.getStaticVariables().isPresent()) {
		builder.putObject(Stores.STATIC_VARIABLES.toString(), ProvisioningStaticVariableTableRest.otJson(source.getStaticVariables().get()));
	}

	return builder.build();
}

public static ProvisioningUserAssociatedDevice fromJson(JsonObject object) throws PbRestorationException {
	PbArguments.checkNotNull(object, "object");

	// Restoration fails in two steps: first when deviceId is absent, then when its text doesn't
	// parse as an EUI-48 address, with the raw text in the message.
	PbOptional<String> deviceIdStr = object.getString(Values.DEVICE_ID.toString());
	if (!deviceIdStr.isPresent()) {
		throw PbRestorationException.newInstance("Device ID is missing.");
	}

	PbOptional<InEui48Address> deviceId = InEui48Address.fromString(deviceIdStr);
	if (!deviceId.isPresent()) {
		throw PbRestorationException.newInstance(PbStrings.format("Device ID is invalid: %s", deviceIdStr.get()));
	}

	// The builder needs the device ID up front; every other field is optional and stays unset when
	// its key is absent.
	ProvisioningUserAssociatedDevice.Builder builder = ProvisioningUserAssociatedDevice.Builder.newInstance(deviceId.get());

	PbOptional<String> subId = object.getString(Values.SUB_ID.toString());
	if (subId.isPresent()) {
		// The optional is handed over as read; the presence check means only a found value reaches
		// the builder.
		builder.setSubId(subId);
	}

	PbOptional<String> aorUserName = object.getString(Values.AOR_USER_NAME.toString());
	if (aorUserName.isPresent()) {
		builder.setAorUserName(aorUserName);
	}

	PbOptional<JsonObject> credentialsJson = object.getObject(Stores.CREDENTIALS.toString());
	if (credentialsJson.isPresent()) {
		builder.setCredentials(SipauthCredentialsRest.fromJson(credentialsJson.get()));
	}

	PbOptional<String> addressOfRecordIri = object.getString(Values.ADDRESS_OF_RECORD_IRI.toString());
	if (addressOfRecordIri.isPresent()) {
		builder.setAddressOfRecordIri(addressOfRecordIri);
	}

	// A staticVariables object always produces a table, possibly empty, because the table reader
	// drops entries it cannot parse.
	PbOptional<JsonObject> staticVariablesJson = object.getObject(Stores.STATIC_VARIABLES.toString());
	if (staticVariablesJson.isPresent()) {
		builder.setStaticVariables(ProvisioningStaticVariableTableRest.fromJson(staticVariablesJson.get()));
	}

	return builder.build();
}

}
