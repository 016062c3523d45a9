/*
 * Converts a table of associated provisioning devices to a JSON array of device objects and back,
 * skipping entries it cannot read.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDevice;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;

public class ProvisioningUserAssociatedDeviceTableRest {

public static JsonArray toJson(ProvisioningUserAssociatedDeviceTable source) {
	final JsonArray.Builder builder = JsonArray.Builder.newInstance();
	int index = 0;
	for (ProvisioningUserAssociatedDevice item : source) {
		// Array positions follow the table's iteration order, starting at index 0.
		builder.setObject(index++, ProvisioningUserAssociatedDeviceRest.toJson(item));
	}

	return builder.build();
}

public static ProvisioningUserAssociatedDeviceTable fromJson(JsonArray jsonArray) {

	ProvisioningUserAssociatedDeviceTable.Builder builder = ProvisioningUserAssociatedDeviceTable.Builder.newInstance();
	for (int i = 0; i < jsonArray.size(); i++) {
		PbOptional<JsonObject> deviceJson = jsonArray.getObject(i);
		if (deviceJson.isPresent()) {
			// An element that isn't an object or fails restoration is dropped, so an array of
			// three with one bad device yields a table of two.
			try {
				builder.add(ProvisioningUserAssociatedDeviceRest.fromJson(deviceJson.get()));
			} catch (PbRestorationException e) {
				// ignore invalid entries
			}
		}
	}

	return builder.build();
}

}
