/*
 * Converts SipDomainOptions to and from a JSON object and an AnfeIpcxAddNodeSipDomainOptions. A
 * domain is either an IRI or a host, transport and port combination. Both reading paths choose
 * between the two only by whether an IRI is present: on the JSON path it must also parse, while on
 * the IPC path it is already typed. Writing emits every field that has a value, whatever the type,
 * so JSON or a structure with both an IRI and a host reads back as an IRI domain.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxAddNodeSipDomainOptions;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipbnTransport;

public final class SipDomainOptionsRest {

	private enum Values {

		IRI("iri"),
		HOST("host"),
		TRANSPORT("transport"),
		PORT("port");

		private final String name;

		Values(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Each field is written only when present. Transport uses encode(), which
	 * SipbnTransport.tryDecode reverses on reading, and port is written as a plain int.
	 */
	public static JsonElement toJson(SipDomainOptions source) {
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		{
			PbOptional<SipsnIri> iri = source.getIri();
			if(iri.isPresent()) {
				builder.putString(Values.IRI.toString(), iri.get().toString());
			}
		}
		{
			PbOptional<SipsnHost> host = source.getHost();
			if(host.isPresent()) {
				builder.putString(Values.HOST.toString(), host.get().toString());
			}
		}
		{
			PbOptional<SipbnTransport> transport = source.getTransport();
			if(transport.isPresent()) {
				builder.putString(Values.TRANSPORT.toString(), transport.get().encode());
			}
		}
		{
			PbOptional<SipsnPort> port = source.getPort();
			if(port.isPresent()) {
				builder.putInt(Values.PORT.toString(), port.get().intValue());
			}
		}
		return builder.build();
	}

	public static SipDomainOptions fromJson(JsonObject object) {
		return copyWithJson(SipDomainOptions.getDefaultInstance(), object);
	}

	public static SipDomainOptions copyWithJson(SipDomainOptions source, JsonObject object) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		SipDomainOptions.Builder builder = source.newBuilder();
		{
			// IRI makes sense only if it is set, otherwise we are using host, port, transport variant
			PbOptional<SipsnIri> iri = SipsnIri.fromString(object.getString(Values.IRI.toString()));
			// An iri value that SipsnIri.fromString rejects counts as missing, so the domain
			// switches to HOST_PORT_TRANSPORT. When the IRI is valid, the host, transport and port
			// keys are ignored and the source's values for them stay on the builder.
			if(iri.isPresent()) {
				builder.setType(SipDomainType.IRI);
				builder.setIri(iri.get());
			} else {
				builder.setType(SipDomainType.HOST_PORT_TRANSPORT);
				{
					// In the host, port and transport case, each field missing from the JSON or
					// failing to parse keeps the source's value instead of being cleared.
					PbOptional<SipsnHost> host = SipsnHost.fromString(object.getString(Values.HOST.toString()));
					if(host.isPresent()) {
						builder.setHost(host.get());
					}
				}
				{
					PbOptional<SipbnTransport> transport = SipbnTransport.tryDecode(object.getString(Values.TRANSPORT.toString()));
					if(transport.isPresent()) {
						builder.setTransport(transport.get());
					}
				}
				{
					// Empty when the port key is missing, is not an int, or SipsnPort.fromInt
					// rejects it; the source's port then stays.
					PbOptional<SipsnPort> port = SipsnPort.fromInt(object.getInt(Values.PORT.toString()));
					if(port.isPresent()) {
						builder.setPort(port.get());
					}
				}
			}
		}
		return builder.build();
	}

	private SipDomainOptionsRest() {
		// Nothing
	}

	/**
	 * IRI, host and port are handed over as optionals. Transport is converted with
	 * AnfeIpcxSipbnTransport.fromXzwoType only when it is present.
	 */
	public static AnfeIpcxAddNodeSipDomainOptions toIpcxStruct(SipDomainOptions source) {
		PbArguments.checkNotNull(source, "source");
		AnfeIpcxAddNodeSipDomainOptions.Builder builder = AnfeIpcxAddNodeSipDomainOptions.Builder.newInstance();
		builder.setIri(source.getIri());
		builder.setHost(source.getHost());
		if(source.getTransport().isPresent()) {
			builder.setTransport(AnfeIpcxSipbnTransport.fromXzwoType(source.getTransport().get()));
		}
		builder.setPort(source.getPort());
		return builder.build();
	}

	public static SipDomainOptions fromIpcxStruct(AnfeIpcxAddNodeSipDomainOptions restStruct) {
		// Uses the default options as the base, so values missing from the structure take the
		// defaults.
		return copyFromIpcxStruct(SipDomainOptions.getDefaultInstance(), restStruct);
	}

	/**
	 * As in copyWithJson: an IRI makes the domain an IRI domain, otherwise host, transport and port
	 * are taken over as far as they are present.
	 */
	public static SipDomainOptions copyFromIpcxStruct(SipDomainOptions source, AnfeIpcxAddNodeSipDomainOptions restStruct) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(restStruct, "restStruct");
		SipDomainOptions.Builder builder = source.newBuilder();
		// Any present IRI wins here; host, transport and port in the same structure are then not
		// read.
		if(restStruct.getIri().isPresent()) {
			builder.setType(SipDomainType.IRI);
			builder.setIri(restStruct.getIri().get());
		} else {
			builder.setType(SipDomainType.HOST_PORT_TRANSPORT);
			if(restStruct.getHost().isPresent()) {
				builder.setHost(restStruct.getHost().get());
			}
			// Transport is mapped by constant name, so SipbnTransport.valueOf throws
			// IllegalArgumentException for a constant whose name exists in only one of the two
			// enums.
			if(restStruct.getTransport().isPresent()) {
				// Both transport enums have the same constant names.
				builder.setTransport(SipbnTransport.valueOf(restStruct.getTransport().get().name()));
			}
			if(restStruct.getPort().isPresent()) {
				builder.setPort(restStruct.getPort().get());
			}
		}
		return builder.build();
	}
}
