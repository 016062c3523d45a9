/*
 * Maps the per-user application records of a static user directory to and from one JSON object.
 * Five known applications each get a fixed key and are converted by their own Rest helpers; any
 * other application is kept under its own name. On read the known keys are parsed first, then
 * removed from a copy of the input, and what remains is restored as the table of unknown
 * applications.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordApplications;
import de.galberex.anfe.rest.objects.nodes.SipauthCredentialsRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.telpol.TelpolPolicy;
import de.galberex.xzwo.usrt.UsrtUserRecordApplication;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationTable;
import de.galberex.xzwo.usrtprovisioning.UsrtprovisioningUser;
import de.galberex.xzwo.usrtsip.UsrtsipUser;
import de.galberex.xzwo.usrttelpol.UsrttelpolUser;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregUser;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUser;

public class StaticUserDirectoryUserRecordApplicationsRest {

/**
 * JSON keys of the known applications; toString yields the key.
 */
private enum Stores {

USRT_SIP_USER("sipCredentials"), //
USRT_TELPOL_USER("policy"), //
USRT_PROVISIONING_USER("associatedProvisioningDevices"), //
USRT_TELSIP_REG_USER("sipRegistrar"), //
USRTWEBRTC_USER("webrtc");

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

public static JsonObject toJson(StaticUserDirectoryUserRecordApplications source) {

	JsonObject.Builder builder = JsonObject.Builder.newInstance();

	// The SIP, provisioning and policy applications are written only when they carry data:
	// credentials present, a non-empty device table, a policy present. Without that data no key is
	// written, so the application is absent after a round trip.
	if (source.getUsrtsipUser().isPresent() && source.getUsrtsipUser().get().getCredentials().isPresent()) {
		builder.putObject(Stores.USRT_SIP_USER.toString(),
				SipauthCredentialsRest.toJson(source.getUsrtsipUser().get().getCredentials().get()));
	}

	if (source.getUsrtprovisioningUser().isPresent() && !source.getUsrtprovisioningUser().get().getUserData().isEmpty()) {
		builder.putArray(Stores.USRT_PROVISIONING_USER.toString(),
				ProvisioningUserAssociatedDeviceTableRest.toJson(source.getUsrtprovisioningUser().get().getUserData()));
	}

	if (source.getUsrttelpolUser().isPresent() && source.getUsrttelpolUser().get().getPolicy().isPresent()) {
		builder.putObject(Stores.USRT_TELPOL_USER.toString(),
				TelpolPolicyRest.toJson(source.getUsrttelpolUser().get().getPolicy().get()));
	}

	// SIP registrar and WebRTC applications are written whenever present, with no check on their
	// content.
	if (source.getUsrttelsipregUser().isPresent()) {
		builder.putObject(Stores.USRT_TELSIP_REG_USER.toString(),
				UsrttelsipregUserRest.toJson(source.getUsrttelsipregUser().get()));
	}

	if (source.getUsrtwebrtcUser().isPresent()) {
		builder.putObject(Stores.USRTWEBRTC_USER.toString(),
				UsrtwebrtcUserRest.toJson(source.getUsrtwebrtcUser().get()));
	}

	// Unknown applications are written under their own names as raw JSON, which lets a later read
	// recover them as leftover keys.
	for (UsrtUserRecordApplication record : source.getUnkownApplications()) {
		builder.putObject(record.getName().toString(), record.toJsonObject());
	}

	return builder.build();
}

public static StaticUserDirectoryUserRecordApplications fromJson(JsonObject object) throws PbException {
	return copyWithJson(StaticUserDirectoryUserRecordApplications.getDefaultInstance(), object);
}

public static StaticUserDirectoryUserRecordApplications copyWithJson(
		StaticUserDirectoryUserRecordApplications source,
		JsonObject object) throws PbException {
	// A fresh builder is used, so only applications found in the JSON are set on the result.
	StaticUserDirectoryUserRecordApplications.Builder builder = StaticUserDirectoryUserRecordApplications.Builder.newInstance();

	// Each known application is rebuilt by wrapping the parsed part in a new builder of its user
	// type; sipCredentials, for example, becomes a UsrtsipUser whose only set field is the
	// credentials.
	PbOptional<JsonObject> usrtsipJson = object.getObject(Stores.USRT_SIP_USER.toString());
	if (usrtsipJson.isPresent()) {
		SipauthCredentials credentials = SipauthCredentialsRest.fromJson(usrtsipJson.get());

		UsrtsipUser.Builder usrtsipUser = UsrtsipUser.Builder.newInstance();
		usrtsipUser.setCredentials(credentials);
		builder.setUsrtsipUser(usrtsipUser.build());
	}

	PbOptional<JsonObject> usrttelpolJson = object.getObject(Stores.USRT_TELPOL_USER.toString());
	if (usrttelpolJson.isPresent()) {
		TelpolPolicy policy = TelpolPolicyRest.fromJson(usrttelpolJson.get());

		UsrttelpolUser.Builder usrttelpolUser = UsrttelpolUser.Builder.newInstance();
		usrttelpolUser.setPolicy(policy);
		builder.setUsrttelpolUser(usrttelpolUser.build());
	}

	PbOptional<JsonArray> usrtprovisioningJson = object.getArray(Stores.USRT_PROVISIONING_USER.toString());
	if (usrtprovisioningJson.isPresent()) {
		// The device table reader drops bad devices instead of failing, so a provisioning array
		// yields a user whose table may be empty.
		ProvisioningUserAssociatedDeviceTable devicesTable = ProvisioningUserAssociatedDeviceTableRest.fromJson(usrtprovisioningJson.get());

		UsrtprovisioningUser.Builder usrtprovisioningUser = UsrtprovisioningUser.Builder.newInstance();
		usrtprovisioningUser.setUserData(devicesTable);
		builder.setUsrtprovisioningUser(usrtprovisioningUser.build());
	}

	PbOptional<JsonObject> usrttelsipregJson = object.getObject(Stores.USRT_TELSIP_REG_USER.toString());
	if (usrttelsipregJson.isPresent()) {
		builder.setUsrttelsipregUser(UsrttelsipregUserRest.fromJson(usrttelsipregJson.get()));
	}

	PbOptional<JsonObject> usrtwebrtcJson = object.getObject(Stores.USRTWEBRTC_USER.toString());
	if (usrtwebrtcJson.isPresent()) {
		builder.setUsrtwebrtcUser(UsrtwebrtcUserRest.fromJson(usrtwebrtcJson.get()));
	}

	// The five known keys are removed from a copy of the input; for example, an object with
	// sipCredentials and one other key leaves only that other key as unknown applications.
	final JsonObject.Builder unkwnownApplicationsBuilder = object.newBuilder();
	unkwnownApplicationsBuilder.remove(Stores.USRT_SIP_USER.toString());
	unkwnownApplicationsBuilder.remove(Stores.USRT_TELPOL_USER.toString());
	unkwnownApplicationsBuilder.remove(Stores.USRT_PROVISIONING_USER.toString());
	unkwnownApplicationsBuilder.remove(Stores.USRT_TELSIP_REG_USER.toString());
	unkwnownApplicationsBuilder.remove(Stores.USRTWEBRTC_USER.toString());

	final JsonObject unknownApplications = unkwnownApplicationsBuilder.build();
	// Only a non-empty remainder is restored; if it cannot be converted into an application table,
	// the unknown applications are dropped and the rest of the result is kept.
	if (!unknownApplications.keySet().isEmpty()) {
		try {
			builder.setUnkownApplications(UsrtUserRecordApplicationTable.restore(unknownApplications.toStore()));
		} catch (PbConversionException e) {
			// do nothing
		}
	}

	return builder.build();
}

}
