/*
 * Converts SrvLoadBalancerOptions to and from a JSON object tagged "type":"SRV_LOAD_BALANCER". The
 * object carries the transport name, the target domain, the transport protocol and nested target
 * template options, and the nested options are handled by
 * SrvLoadBalancerTargetTemplateOptionsRest. toJson leaves out absent optionals, and leaves out
 * defaults unless includeDefaults is true. fromJson fills a fresh builder from the keys it finds
 * and throws PbRestorationException for an unknown transport string. fromIpcxStruct stores the
 * IPCX struct as JSON and then runs fromJson on it.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerTargetTemplateOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSrvLoadBalancerOptions;
import de.galberex.pb.PbStoreOptions;

public class SrvLoadBalancerOptionsRest {
	/**
	 * Each constant holds the JSON key for one scalar field, and toString returns that key.
	 */
	public enum Values {
		TYPE("type"),
		SIP_TRANSPORT_NAME("sipTransportId"),
		TARGET_IDN("domain"),
		TARGET_TRANSPORT("transportProtocol");

		Values(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
	}

	public enum Stores {
		TARGET_TEMPLATE_OPTINS("targetTemplateOptions");

		Stores(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
	}

	/**
	 * The type tag is written by toJson on every call; fromJson neither reads nor checks it.
	 */
	static final String TYPE = "SRV_LOAD_BALANCER";

	public static JsonObject toJson(SrvLoadBalancerOptions source) {
		return toJson(source, false);
	}

	/**
	 * There is no null check on source here, so a null source fails with NullPointerException at
	 * the first getter call.
	 */
	public static JsonObject toJson(SrvLoadBalancerOptions source, boolean includeDefaults) {
		JsonObject.Builder builder
				= JsonObject.Builder.newInstance();

		builder.putString(Values.TYPE.toString(), TYPE);

		if (source.getSipTransportName().isPresent()) {
			builder.putString(Values.SIP_TRANSPORT_NAME.toString(), source.getSipTransportName().get().toString());
		}

		if (source.getTargetIdn().isPresent()) {
			builder.putString(Values.TARGET_IDN.toString(), source.getTargetIdn().get().toString());
		}

		// When includeDefaults is true and the transport is unset, orDefault supplies
		// SrvLoadBalancerOptions' default transport, and its name is written.
		if (!source.getTargetTransport().isDefault() || includeDefaults) {
			builder.putString(Values.TARGET_TRANSPORT.toString(), sipbnTransportToJsonString(source.getTargetTransport().orDefault(SrvLoadBalancerOptions.getTargetTransportDefault())));
		}

		if (!source.getTargetTemplateOptions().isDefault() || includeDefaults) {
			builder.putObject(Stores.TARGET_TEMPLATE_OPTINS.toString(), SrvLoadBalancerTargetTemplateOptionsRest.toJson(source.getTargetTemplateOptions().orDefault(SrvLoadBalancerOptions.getTargetTemplateOptionsDefault())));
		}

		return builder.build();
	}

	/**
	 * The builder is fresh rather than copied from existing options, so every key that is missing
	 * takes the builder's own value.
	 */
	public static SrvLoadBalancerOptions fromJson(JsonObject object) throws PbRestorationException {
		SrvLoadBalancerOptions.Builder builder = SrvLoadBalancerOptions.Builder.newInstance();

		// The optional from getString is passed to fromString as it is, and only a present result
		// is set on the builder.
		PbOptional<CsObjectRecordName> sipTransport = CsObjectRecordName.fromString(object.getString(Values.SIP_TRANSPORT_NAME.toString()));
		if (sipTransport.isPresent()) {
			builder.setSipTransportName(sipTransport);
		}

		PbOptional<IdnaDomainName> targetIdn = IdnaDomainName.fromString(object.getString(Values.TARGET_IDN.toString()));
		if (targetIdn.isPresent()) {
			builder.setTargetIdn(targetIdn);
		}

		PbOptional<String> targetTransport = object.getString(Values.TARGET_TRANSPORT.toString());
		if (targetTransport.isPresent()) {
			// Unknown text throws PbRestorationException here, which stops the whole restore.
			builder.setTargetTransport(sipbnTransportFromJsonString(targetTransport.get()));
		}

		PbOptional<JsonObject> targetTemplateObject = object.getObject(Stores.TARGET_TEMPLATE_OPTINS.toString());
		if (targetTemplateObject.isPresent()) {
			// The nested object is parsed by its own converter, and its result replaces the
			// template options as a whole.
			builder.setTargetTemplateOptions(SrvLoadBalancerTargetTemplateOptionsRest.fromJson(targetTemplateObject.get()));
		}

		return builder.build();
	}

	public static String sipbnTransportToJsonString(SipbnTransport flag) {
		// A null flag fails in checkNotNull before the switch is reached.
		PbArguments.checkNotNull(flag, "flag");

		switch (flag) {
			case SCTP:
				return "SCTP";
			case SCTP_TLS:
				return "SCTP_TLS";
			case TCP:
				return "TCP";
			case TLS:
				return "TLS";
			case UDP:
				return "UDP";
			default:
				throw new UnimplementedEnumError(flag);
		}
	}

	public static SipbnTransport sipbnTransportFromJsonString(String flagStr) throws PbRestorationException {
		PbArguments.checkNotNull(flagStr, "flagStr");

		// Matching is case-sensitive, so "tcp" falls to the default branch and throws
		// PbRestorationException, with the rejected text in its message.
		switch (flagStr) {
			case "SCTP":
				return SipbnTransport.SCTP;
			case "SCTP_TLS":
				return SipbnTransport.SCTP_TLS;
			case "TCP":
				return SipbnTransport.TCP;
			case "TLS":
				return SipbnTransport.TLS;
			case "UDP":
				return SipbnTransport.UDP;
			default:
				throw PbRestorationException.newInstance("Invalid SipbnTrasnportFlag: " + flagStr);
		}
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of.
	 */
	public static SrvLoadBalancerOptions fromIpcxStruct(AnfeIpcxSrvLoadBalancerOptions source) throws PbRestorationException {
		// A struct whose store lacks a key therefore gets the same builder value as a REST body
		// without that key, and bad transport text raises the same PbRestorationException.
		return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
	}
}
