/*
 * Defines two IPC transport kinds, each pairing the name returned by toString with a numeric id.
 * Both fromString overloads hand parsing to PbIdEnums over all constants from values() and give an
 * optional result.
 */
package de.galberex.xzwo.ipc.transport;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IpcTransport implements PbIdEnum {
	TLS("IPC_TRANSPORT_TLS", 0L),
	TCP("IPC_TRANSPORT_TCP", 1L);
	
	private final String name;
	private final long id;
	
	IpcTransport(String name, long id) {
		this.name = name;
		this.id = id;
	}
	
	public String toString() {
		return name;
	}
	
	public long id() {
		return id;
	}
	
	public static PbOptional<IpcTransport> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<IpcTransport> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
