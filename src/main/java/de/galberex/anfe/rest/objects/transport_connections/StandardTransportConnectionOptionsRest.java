/*
 * Converts standard transport connection options to and from JSON, and builds them from an IPCX
 * struct by way of that same JSON form. toJson always writes a type marker and an
 * authenticationEnabled flag. It writes other values only when they are present or enabled, and
 * nests the proxy and registration settings in their own objects. copyWithJson applies a JSON
 * object onto a builder taken from a given instance. Most fields change only when their key is
 * present, but the proxy and registration switches are set from whether their objects exist.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxStandardTransportConnection;
import de.galberex.pb.PbStoreOptions;

/**
 * Stateless holder of static conversions, with keys taken from the private Values and Stores
 * enums.
 */
public final class StandardTransportConnectionOptionsRest {

    /**
     * Written under the type key by toJson; copyWithJson does not read it back.
     */
    static final String TYPE = "STANDARD";

    public static JsonObject toJson(final StandardTransportConnectionOptions source) {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.TYPE.toString(), TYPE);

        // sip stack name
        final PbOptional<CsObjectRecordName> sipNodeId = source.getTelephonyViaSipStackName();
        // The stack name is stored under the key sipNodeId, and copyWithJson reads it back through
        // CsObjectRecordName.fromString.
        if (sipNodeId.isPresent()) {
            builder.putString(Values.SIP_NODE_NAME.toString(), sipNodeId.get().toString());
        }

        //authentication
        final PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicyOptional = source.getAuthenticationPolicy();
        // authenticationEnabled mirrors whether a policy exists and is always written; the reverse
        // direction looks only at the credentials object.
        builder.putBool(Values.AUTHENTICATION_ENABLED.toString(), authenticationPolicyOptional.isPresent());
        if (authenticationPolicyOptional.isPresent()) {
            builder.put(Stores.CREDENTIALS.toString(), SipDialogsClientAuthenticationPolicyRest.toJson(authenticationPolicyOptional.get()));
        }

        //proxy
        final boolean proxyEnabled = source.isProxy();
        // The proxy object is written only when proxy is on, and its presence is what copyWithJson
        // uses to switch proxy on. When it is written, the four booleans are always included, and
        // the IRI only if one is set.
        if (proxyEnabled) {
            final JsonObject.Builder proxyJsonObjectBuilder = JsonObject.Builder.newInstance();

            final PbOptional<SipsnIri> proxyIriOptional = source.getProxyIri();
            if (proxyIriOptional.isPresent()) {
                proxyJsonObjectBuilder.putString(Values.PROXY_IRI.toString(), proxyIriOptional.get().toString());
            }
            final boolean flow = source.isProxyFlow();
            proxyJsonObjectBuilder.putBool(Values.PROXY_FLOW.toString(), flow);

            final boolean omitInitialRoute = source.isProxyOmitInitialRouteSet();
            proxyJsonObjectBuilder.putBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.toString(), omitInitialRoute);

            final boolean addOptions = source.isProxyOptions();
            proxyJsonObjectBuilder.putBool(Values.PROXY_OPTIONS.toString(), addOptions);

            final boolean addNextHopOptions = source.isProxyOptionsNextHop();
            proxyJsonObjectBuilder.putBool(Values.PROXY_OPTIONS_NEXT_HOP.toString(), addNextHopOptions);

            builder.putObject(Stores.PROXY.toString(), proxyJsonObjectBuilder.build());
        }

        // Registration
        final boolean registrationEnabled = source.isRegistration();
        // Same scheme as proxy: a registration object marks registration as enabled when read
        // back, even an empty one with neither IRI set.
        if (registrationEnabled) {
            final JsonObject.Builder registrationJsonObjectBuilder = JsonObject.Builder.newInstance();

            final PbOptional<SipsnIri> sipDomainUri = source.getRegistrationDomainIri();
            if (sipDomainUri.isPresent()) {
                registrationJsonObjectBuilder.putString(Values.SIP_DOMAIN.toString(), sipDomainUri.get().toString());
            }

            final PbOptional<SipsnIri> addressOfRecord = source.getRegistrationAorIri();
            if (addressOfRecord.isPresent()) {
                registrationJsonObjectBuilder.putString(Values.ADDRESS_OF_RECORD.toString(), addressOfRecord.get().toString());
            }

            builder.putObject(Stores.REGISTRATION.toString(), registrationJsonObjectBuilder.build());
        }

        // Asserted Address
        final PbOptional<SipbnAddress> assertedAddressOptional = source.getAssertedAddress();
        if (assertedAddressOptional.isPresent()) {
            // The asserted address is a nested object built by SipbnAddressRest, and copyWithJson
            // parses it back with the same helper.
            builder.putObject(Stores.ASSERTED_ADDRESS.toString(), SipbnAddressRest.toJson(assertedAddressOptional.get()));
        }

        // Condition Name
        final PbOptional<CsObjectRecordName> conditionNameOptional = source.getConditionName();
        if (conditionNameOptional.isPresent()) {
            builder.putString(Values.CONDITION_NAME.toString(), conditionNameOptional.get().toString());
        }

        return builder.build();
    }

    /**
     * Starting from the default instance, keys absent from the JSON keep default values, and proxy
     * and registration end up off unless their objects are given.
     */
    public static StandardTransportConnectionOptions fromJson(final JsonObject jsonObject) {
        return copyWithJson(StandardTransportConnectionOptions.getDefaultInstance(), jsonObject);
    }

    /**
     * Fields whose keys are missing keep source's values, except proxy and registration, which are
     * set to false when their objects are missing. For example, applying {"proxy":{}} to options
     * with registration on turns registration off and proxy on. Source's proxy IRI and booleans
     * are kept. Null arguments are rejected through PbArguments.
     */
    public static StandardTransportConnectionOptions copyWithJson(final StandardTransportConnectionOptions source,
                                                                  final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final StandardTransportConnectionOptions.Builder options = source.newBuilder();

        // sip stack name
        final PbOptional<CsObjectRecordName> sipNodeId = CsObjectRecordName.fromString(object.getString(Values.SIP_NODE_NAME.toString()));
        if (sipNodeId.isPresent()) {
            options.setTelephonyViaSipStackName(sipNodeId.get());
        }

        //authentications
        final PbOptional<JsonObject> authenticationPolicyOptional = object.getObject(Stores.CREDENTIALS.toString());
        // Only the credentials object decides here: a missing object keeps source's policy, and
        // authenticationEnabled is not consulted.
        if (authenticationPolicyOptional.isPresent()) {
            options.setAuthenticationPolicy(SipDialogsClientAuthenticationPolicyRest.fromJson(authenticationPolicyOptional.get()));
        }

        //proxy
        final PbOptional<JsonObject> proxyOptional = object.getObject(Stores.PROXY.toString());
        // Set before the nested check so that a missing proxy object disables proxy even if source
        // had it on.
        options.setProxy(proxyOptional.isPresent());
        if (proxyOptional.isPresent()) {
            // Each nested value overrides source only when it comes out present; the others keep
            // source's settings.
            final PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(proxyOptional.get().getString(Values.PROXY_IRI.toString()));
            if (proxyIri.isPresent()) {
                options.setProxyIri(proxyIri.get());
            }
            final PbOptional<Boolean> flow = proxyOptional.get().getBool(Values.PROXY_FLOW.toString());
            if (flow.isPresent()) {
                options.setProxyFlow(flow.get());
            }
            final PbOptional<Boolean> omitInitialRoute = proxyOptional.get().getBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.toString());
            if (omitInitialRoute.isPresent()) {
                options.setProxyOmitInitialRouteSet(omitInitialRoute.get());
            }
            final PbOptional<Boolean> addOptions = proxyOptional.get().getBool(Values.PROXY_OPTIONS.toString());
            if (addOptions.isPresent()) {
                options.setProxyOptions(addOptions.get());
            }
            final PbOptional<Boolean> addOptionsToNextHop = proxyOptional.get().getBool(Values.PROXY_OPTIONS_NEXT_HOP.toString());
            if (addOptionsToNextHop.isPresent()) {
                options.setProxyOptionsNextHop(addOptionsToNextHop.get());
            }
        }

        // registration
        final PbOptional<JsonObject> registrationOptional = object.getObject(Stores.REGISTRATION.toString());
        // As with proxy, the absence of the registration object switches registration off.
        options.setRegistration(registrationOptional.isPresent());
        if (registrationOptional.isPresent()) {
            final PbOptional<SipsnIri> registrationIri = SipsnIri.fromString(registrationOptional.get().getString(Values.SIP_DOMAIN.toString()));
            if (registrationIri.isPresent()) {
                options.setRegistrationDomainIri(registrationIri.get());
            }
            final PbOptional<SipsnIri> aorIri = SipsnIri.fromString(registrationOptional.get().getString(Values.ADDRESS_OF_RECORD.toString()));
            if (aorIri.isPresent()) {
                options.setRegistrationAorIri(aorIri.get());
            }
        }

        // assertedAddress
        final PbOptional<JsonObject> assertedAddressObjectOptional = object.getObject(Stores.ASSERTED_ADDRESS.toString());
        if (assertedAddressObjectOptional.isPresent()) {
            // A PbRestorationException from the address parser is caught and dropped. An
            // unreadable address object therefore leaves source's asserted address unchanged, and
            // the rest of the copy still goes ahead.
            try {
                options.setAssertedAddress(SipbnAddressRest.fromJson(assertedAddressObjectOptional.get()));
            } catch (PbRestorationException e) {
                // empty
            }
        }

        // condition name
        final PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(object.getString(Values.CONDITION_NAME.toString()));
        // Read from the conditionId key, the same key toJson writes.
        if (conditionName.isPresent()) {
            options.setConditionName(conditionName.get());
        }

        return options.build();
    }

    private StandardTransportConnectionOptionsRest() {
        // empty
    }

    /**
     * toString of each constant gives its JSON key, and some keys differ from the constant name:
     * SIP_NODE_NAME maps to sipNodeId and CONDITION_NAME to conditionId.
     */
    private enum Values {
        TYPE("type"),
        SIP_NODE_NAME("sipNodeId"),
        AUTHENTICATION_ENABLED("authenticationEnabled"),
        PROXY_IRI("iri"),
        PROXY_FLOW("flow"),
        PROXY_OMIT_INITIAL_ROUTE_SET("omitInitialRouteSet"),
        PROXY_OPTIONS("options"),
        PROXY_OPTIONS_NEXT_HOP("optionsNextHop"),
        SIP_DOMAIN("sipDomain"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        CONDITION_NAME("conditionId");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys of the nested objects. toJson and copyWithJson share them, so changing a string changes
     * both directions.
     */
    private enum Stores {
        CREDENTIALS("credentials"),
        ASSERTED_ADDRESS("assertedAddress"),
        PROXY("proxy"),
        REGISTRATION("registration");

        private final String name;

        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static StandardTransportConnectionOptions fromIpcxStruct(final AnfeIpcxStandardTransportConnection source) {
        // The struct is stored with serialization options, turned into a JsonObject and then
        // parsed by fromJson. Anything missing from that store ends up at its default value, and
        // proxy and registration stay off unless their objects appear.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
