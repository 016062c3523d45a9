package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSipUserAgentRegistrationOptions;
import de.galberex.pb.PbStoreOptions;

/**
 * JSON representation mapper for objects of the class {@link SipUserAgentRegistrationOptions}.
 */
public final class SipUserAgentRegistrationOptionsRest {

    /**
     * The type of transport connection represented by this entity.
     */
    final static String TYPE = "SIP_REGISTRATION";

    /**
     * Creates a new JSON representation of the given object instance.
     *
     * @param source The object.
     * @return The JSON representation of the given object.
     * @throws NullPointerException If source is null.
     */
    public static JsonObject toJson(SipUserAgentRegistrationOptions source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // "type" is written first, and fromJson in SipRoutesRouteRest reads it back to pick this
        // subtype.
        builder.putString(Values.TYPE.toString(), TYPE);

        // Each optional attribute is written only when present, so an absent attribute has no key
        // at all rather than a null value.
        PbOptional<SipsnIri> registrar = source.getDomainIri();
        if (registrar.isPresent()) {
            builder.putString(Values.REGISTRAR.toString(), registrar.get().toString());
        }

        PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = source.getClientAuthenticationPolicy();
        if (authenticationPolicy.isPresent()) {
            // The authentication policy is nested as a JSON object under "authentication".
            builder.put(Stores.AUTHENTICATION.toString(), SipDialogsClientAuthenticationPolicyRest.toJson(authenticationPolicy.get()));
        }

        PbOptional<SipbnAddress> aorUri = source.getAddressOfRecordAddress();
        if (aorUri.isPresent()) {
            builder.putObject(Stores.AOR_URI.toString(), SipbnAddressRest.toJson(aorUri.get()));
        }

        PbOptional<SipbnAddress> assertedUri = source.getAssertedAddress();
        if (assertedUri.isPresent()) {
            builder.putObject(Stores.ASSERTED_URI.toString(), SipbnAddressRest.toJson(assertedUri.get()));
        }

        PbOptional<CsObjectRecordName> sipUserAgentStackName = source.getSipUserAgentStackName();
        if (sipUserAgentStackName.isPresent()) {
            builder.putString(Values.SIP_USER_AGENT_STACK_NAME.toString(), sipUserAgentStackName.get().toString());
        }

        PbOptional<CsObjectRecordName> innerTransportConnectionName = source.getSipRoutesRouteName();
        if (innerTransportConnectionName.isPresent()) {
            builder.putString(Values.INNER_TRANSPORT_CONNECTION_NAME.toString(), innerTransportConnectionName.get().toString());
        }

        return builder.build();
    }

    /**
     * Creates object of the SipUserAgentRegistrationOptions based on the given JSON.
     *
     * @param object The JSON.
     * @return The corresponding object instance.
     * @throws NullPointerException If object is null.
     */
    public static SipUserAgentRegistrationOptions fromJson(JsonObject object) {
        // Starting from the default instance means every key absent from the JSON keeps its
        // default value.
        return copyWithJson(SipUserAgentRegistrationOptions.getDefaultInstance(), object);
    }

    /**
     * Creates new object of the SipUserAgentRegistrationOptions including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static SipUserAgentRegistrationOptions copyWithJson(SipUserAgentRegistrationOptions source,
                                                      JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipUserAgentRegistrationOptions.Builder builder = source.newBuilder();

        PbOptional<String> registrarString = object.getString(Values.REGISTRAR.toString());
        if (registrarString.isPresent()) {
            // The registrar string goes to SipsnIri.fromString unchecked, and its result is handed
            // to the builder as given.
            builder.setDomainIri(SipsnIri.fromString(registrarString.get()));
        }

        PbOptional<JsonObject> authenticationPolicyJson = object.getObject(Stores.AUTHENTICATION.toString());
        if (authenticationPolicyJson.isPresent()) {
            builder.setClientAuthenticationPolicy(SipDialogsClientAuthenticationPolicyRest.fromJson(authenticationPolicyJson.get()));
        }

        PbOptional<JsonObject> aorUri = object.getObject(Stores.AOR_URI.toString());
        if (aorUri.isPresent()) {
            // An aorUri that cannot be restored is dropped silently, and the value from source
            // stays unchanged, so the whole object never fails because of this field.
            try {
                builder.setAddressOfRecordAddress(SipbnAddressRest.fromJson(aorUri.get()));
            } catch (PbRestorationException e) {
                // Ignore
            }
        }

        PbOptional<JsonObject> assertedUri = object.getObject(Stores.ASSERTED_URI.toString());
        if (assertedUri.isPresent()) {
            // The same silent skip applies to assertedUri: a malformed value keeps the value from
            // source.
            try {
                builder.setAssertedAddress(SipbnAddressRest.fromJson(assertedUri.get()));
            } catch (PbRestorationException e) {
                // Ignore
            }
        }

        PbOptional<String> sipUserAgentStackNameString = object.getString(Values.SIP_USER_AGENT_STACK_NAME.toString());
        if (sipUserAgentStackNameString.isPresent()) {
            // The stack name is passed to the builder as the result of fromString, without
            // unwrapping, so an unparsable name is not rejected here.
            builder.setSipUserAgentStackName(CsObjectRecordName.fromString(sipUserAgentStackNameString.get()));
        }

        PbOptional<String> innerTransportConnectionName = object.getString(Values.INNER_TRANSPORT_CONNECTION_NAME.toString());
        if (innerTransportConnectionName.isPresent()) {
            builder.setSipRoutesRouteName(CsObjectRecordName.fromString(innerTransportConnectionName.get()));
        }

        return builder.build();
    }

    /**
     * Private standard constructor of a static helper class.
     */
    private SipUserAgentRegistrationOptionsRest() {
    }

    /**
     * Internal names of the values in the JSON.
     */
    private enum Values {
        /**
         * Transport connection type specification.
         */
        TYPE("type"),
        /**
         * The Values entries are keys holding plain strings, and Stores entries are keys holding
         * nested JSON objects.
         */
        REGISTRAR("registrar"),
        SIP_USER_AGENT_STACK_NAME("sipUserAgentStackId"),
        INNER_TRANSPORT_CONNECTION_NAME("innerTransportConnectionId");
        private final String name;

        Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Internal names of the stores in the JSON.
     */
    private enum Stores {
        AUTHENTICATION("authentication"),
        AOR_URI("aorUri"),
        ASSERTED_URI("assertedUri");
        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static SipUserAgentRegistrationOptions fromIpcxStruct(AnfeIpcxSipUserAgentRegistrationOptions source) {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
