/*
 * Lists the six kinds of update check outcome and maps a stored name, given as a plain or optional
 * string, to a constant by handing values() to Enums.fromString.
 */
package de.galberex.anfe.product_update;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum UpdatesInformationType {

	AVAILABLE, SERVICE_DISABLED, NO_ANYNODEAD_CONNECTION, VERSIONS_REQUEST_FAILED,
	REQUESTED_VERSIONS_INVALID, CHECKING_UPDATES_FAILED;

	public static PbOptional<UpdatesInformationType> fromString(
			String value) {

		return Enums.fromString(value, values());
	}

	public static PbOptional<UpdatesInformationType> fromString(
			PbOptional<String> value) {

		return Enums.fromString(value, values());
	}

}
