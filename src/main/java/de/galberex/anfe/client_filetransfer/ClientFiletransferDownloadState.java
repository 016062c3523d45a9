/*
 * Lists the stages of a client download: initializing, error, downloading and finished. Each stage
 * carries a lowercase name, which toString and getName return. The fromString methods look a stage
 * up through Enums, and the result is an optional.
 */
package de.galberex.anfe.client_filetransfer;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ClientFiletransferDownloadState {

	INITIALIZING("initializing"), ERROR("error"), DOWNLOADING("downloading"), FINISHED("finished");

	ClientFiletransferDownloadState(String pName) {
		name = pName;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public static PbOptional<ClientFiletransferDownloadState> fromString(String pValue) {
		return Enums.fromString(pValue, values());
	}

	public static PbOptional<ClientFiletransferDownloadState> fromString(PbOptional<String> pValue) {
		return Enums.fromString(pValue, values());
	}

	private final String name;

}
