package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxTransportConnection;

/**
 * JSON representation mapper for objects of the class {@link SipRoutesRoute}.
 */
public final class SipRoutesRouteRest {

    /**
     * Creates a new JSON representation of the given object instance.
     *
     * @param source The object.
     * @return The JSON representation of the given object.
     * @throws NullPointerException If source is null.
     */
    public static JsonObject toJson(SipRoutesRoute<?, ?> source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // The JSON starts from the options mapper of the concrete subtype, so its fields,
        // including any "type" it writes, sit beside the id and displayName added below. A source
        // of none of these five subtypes yields only id and displayName.
        if (source instanceof StandardTransportConnection) {
            StandardTransportConnection standardTransportConnection = (StandardTransportConnection) source;
            builder = StandardTransportConnectionOptionsRest.toJson(standardTransportConnection.getConfig()).newBuilder();
        } else if (source instanceof SipLoadBalancingStack) {
            SipLoadBalancingStack sipLoadBalancingStack = (SipLoadBalancingStack) source;
            builder = SipLoadBalancingOptionsRest.toJson(sipLoadBalancingStack.getConfig()).newBuilder();
        } else if (source instanceof SipUserAgentRegistration) {
            SipUserAgentRegistration sipUserAgentRegistration = (SipUserAgentRegistration) source;
            builder = SipUserAgentRegistrationOptionsRest.toJson(sipUserAgentRegistration.getConfig()).newBuilder();
        } else if (source instanceof SipRoutesPlainRoute) {
            SipRoutesPlainRoute sipRoutesPlainRoute = (SipRoutesPlainRoute) source;
            builder = SipRoutesPlainOptionsRest.toJson(sipRoutesPlainRoute.getConfig()).newBuilder();
        } else if (source instanceof SrvLoadBalancer) {
            SrvLoadBalancer srvLoadBalancer = (SrvLoadBalancer) source;
            builder = SrvLoadBalancerOptionsRest.toJson(srvLoadBalancer.getConfig()).newBuilder();
        }
        // The id and displayName are put after the options, so they overwrite any option field
        // that uses the same key.
        CsObjectRecordName name = source.getName();
        builder.putString(Values.NAME.toString(), name.toString());

        String comment = source.getComment();
        // The comment is passed on as returned by getComment, with no check for null.
        builder.putString(Values.COMMENT.toString(), comment);

        return builder.build();
    }

    /**
     * Creates object of the SipRoutesRoute based on the given JSON.
     *
     * @param object The JSON.
     * @return The corresponding object instance.
     * @throws NullPointerException If object is null.
     * @throws PbRestorationException If the JSON does not correspond to the specifications.
     */
    public static SipRoutesRoute<?, ?> fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");
        // The name is required here, while copyWithJson treats it as optional, because each new
        // object needs a name before it is built.
        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }

        // The type key is read as a literal here and must match the TYPE value each options mapper
        // writes, for example "SIP_REGISTRATION" in SipUserAgentRegistrationOptionsRest.
        PbOptional<String> type = object.getString("type");
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance("type");
        }

        // The string match is exact and case-sensitive, so "plain" does not select the plain
        // route.
        if (type.get().equals("STANDARD")) {
            return copyWithJson(StandardTransportConnection.newInstance(name.get()), object);
        } else if (type.get().equals("SIP_REGISTRATION")) {
            return copyWithJson(SipUserAgentRegistration.newInstance(name.get()), object);
        } else if (type.get().equals("PLAIN")) {
            return copyWithJson(SipRoutesPlainRoute.newInstance(name.get()), object);
        } else if (type.get().equals("SRV_LOAD_BALANCER")) {
            return copyWithJson(SrvLoadBalancer.newInstance(name.get()), object);
        }

        // Any type not matched above, including a misspelled one, falls through to a
        // SipLoadBalancingStack and is not rejected.
        return copyWithJson(SipLoadBalancingStack.newInstance(name.get()), object);
    }

    /**
     * Creates new object of the StandardTransportConnection including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static StandardTransportConnection copyWithJson(StandardTransportConnection source,
                                                           JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        StandardTransportConnection.Builder builder = source.newBuilder();

        // A missing or unparsable id keeps the name of the source. Only a present value replaces
        // it.
        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        // A missing displayName keeps the comment of the source, so a field left out of the JSON
        // is not cleared.
        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        // The options are rebuilt from their defaults for every call, not merged onto the source
        // config, so option fields left out of the JSON fall back to their defaults.
        StandardTransportConnectionOptions standardTransportConnectionOptions = StandardTransportConnectionOptionsRest.fromJson(object);
        builder.setConfig(standardTransportConnectionOptions);

        return builder.build();
    }

    /**
     * Creates new object of the SipLoadBalancingStack including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static SipLoadBalancingStack copyWithJson(SipLoadBalancingStack source,
                                                           JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipLoadBalancingStack.Builder builder = source.newBuilder();

        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        // SipLoadBalancingOptionsRest.fromJson may throw PbRestorationException, which is why this
        // overload declares it.
        SipLoadBalancingOptions standardTransportConnectionOptions = SipLoadBalancingOptionsRest.fromJson(object);
        builder.setConfig(standardTransportConnectionOptions);

        return builder.build();
    }

    /**
     * Creates new object of the SipUserAgentRegistration including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static SipUserAgentRegistration copyWithJson(SipUserAgentRegistration source,
                                                           JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipUserAgentRegistration.Builder builder = source.newBuilder();

        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        SipUserAgentRegistrationOptions standardTransportConnectionOptions = SipUserAgentRegistrationOptionsRest.fromJson(object);
        builder.setConfig(standardTransportConnectionOptions);

        return builder.build();
    }

    /**
     * Creates new object of the SipRoutesPlainRoute including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static SipRoutesPlainRoute copyWithJson(SipRoutesPlainRoute source,
                                                        JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipRoutesPlainRoute.Builder builder = source.newBuilder();

        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        SipRoutesPlainOptions sipRoutesPlainOptions = SipRoutesPlainOptionsRest.fromJson(object);
        builder.setConfig(sipRoutesPlainOptions);

        return builder.build();
    }

    /**
     * Creates new object of the SrvLoadBalancer including given JSON object.
     *
     * @param source The original object.
     * @param object The JSON.
     * @return The copied object with the attributes of the JSON field.
     * @throws NullPointerException If source or object is null.
     */
    public static SrvLoadBalancer copyWithJson(SrvLoadBalancer source,
                                                        JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SrvLoadBalancer.Builder builder = source.newBuilder();

        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        // SrvLoadBalancerOptionsRest.fromJson may throw PbRestorationException, which is why this
        // overload declares it too.
        SrvLoadBalancerOptions options = SrvLoadBalancerOptionsRest.fromJson(object);
        builder.setConfig(options);

        return builder.build();
    }

    /**
     * Private standard constructor of a static helper class.
     */
    private SipRoutesRouteRest() {
    }

    /**
     * Internal names of the values in the JSON.
     */
    private enum Values {
        /**
         * Represents the name of an object in JSON.
         */
        NAME("id"),
        /**
         * Represents the comment of an object in JSON.
         */
        COMMENT("displayName");

        /**
         * The JSON key of the value. It differs from the constant's name: NAME maps to "id" and
         * COMMENT maps to "displayName".
         */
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
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxTransportConnection toIpcxStruct(SipRoutesRoute<?, ?> source) {
        try {
            return AnfeIpcxTransportConnection.restore(RestIpcxStoreUtils.toStore(toJson(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxTransportConnection store.", e);
        }
    }
}
