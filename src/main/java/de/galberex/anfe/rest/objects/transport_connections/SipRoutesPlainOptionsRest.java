/*
 * Converts plain SIP route options between their configuration form and a JSON object, and reads
 * them from an IPCX struct by way of that JSON. toJson always writes the type key, then writes
 * each optional field only when present and each defaultable field only when it is not default or
 * defaults are asked for. Nested values go to the address, route set, status code map and
 * authentication policy converters. copyWithJson goes the other way: it starts from a builder of
 * the given source and overwrites only the fields whose keys are present. fromJson runs
 * copyWithJson on the default instance, so absent keys come back as defaults.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.anfe.rest.objects.nodes.SipdiRouteSetRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxPlainTransportConnection;
import de.galberex.pb.PbStoreOptions;

/**
 * Contains static {@code fromJson} and {@code toJson} methods for {@link SipRoutesPlainOptions}
 * instances.
 *
 */
public final class SipRoutesPlainOptionsRest
{
    /**
     * The transport type for plain SIP routes.
     */
    static final String TYPE = "PLAIN";

    /**
     * Returns a JSON object equivalent to {@code source}.
     *
     * @param source the source configuration
     *
     * @return the resulting JSON object of the given source
     */
    public static JsonObject toJson(final SipRoutesPlainOptions source)
    {
        // Defaults are left out, so a source whose fields are all absent or default yields only
        // the type key, e.g. {"type":"PLAIN"}.
        return toJson(source, false);
    }

    /**
     * Returns a JSON object equivalent to {@code source}.
     *
     * @param source          the source configuration
     * @param includeDefaults flag declaring whether to include defaults in results
     *
     * @return the resulting JSON object of the given source
     */
    public static JsonObject toJson(final SipRoutesPlainOptions source, final boolean includeDefaults)
    {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder result = JsonObject.Builder.newInstance();
        // The type key is written first and unconditionally; copyWithJson never reads it back.
        result.putString(Values.TYPE.toString(), TYPE);

        {
            final PbOptional<SipbnAddress> uri = source.getAddress();
            if (uri.isPresent())
            {
                // A present address is nested as a JSON object; an absent one leaves its key out
                // rather than writing null.
                result.putObject(
                    Stores.URI.toString(),
                    SipbnAddressRest.toJson(uri.get())
                );
            }

            final PbOptional<SipbnAddress> assertedUri = source.getAssertedAddress();
            if (assertedUri.isPresent())
            {
                result.putObject(
                    Stores.ASSERTED_URI.toString(),
                    SipbnAddressRest.toJson(assertedUri.get())
                );
            }

            final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags = source.getFlags();
            // When includeDefaults is true and the flags are default, orDefault supplies the
            // class-wide default set, so the array lists those flags instead of being omitted.
            // Only known flags are emitted, each mapped to its JSON string.
            if (!flags.isDefault() || includeDefaults)
            {
                final JsonArray.Builder flagsBuilder = JsonArray.Builder.newInstance();
                for (final SiprtPlainFlag flag : flags.orDefault(
                    SipRoutesPlainOptions.getFlagsDefault()).getKnownFlags())
                {
                    flagsBuilder.add(SiprtPlainFlagUtils.toJsonString(flag));
                }
                result.putArray(
                    Stores.PROPERTIES.toString(),
                    flagsBuilder.build()
                );
            }
            final PbOptional<SipdiRouteSet> initialRouteSet = source.getInitialRouteSet();
            if (initialRouteSet.isPresent())
            {
                // The route set is written as an array through its own converter; an absent route
                // set leaves the key out.
                result.putArray(
                    Stores.INITIAL_ROUTE_SET.toString(),
                    SipdiRouteSetRest.toJsonList(initialRouteSet.get())
                );
            }

            final PbOptional<CsObjectRecordName> sipStackName = source.getSipStackName();
            if (sipStackName.isPresent())
            {
                // The stack name is stored as its string form under sipTransport, and copyWithJson
                // parses it back with CsObjectRecordName.fromString.
                result.putString(
                    Values.SIP_TRANSPORT.toString(),
                    sipStackName.get().toString()
                );
            }

            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags = source.getOptionsErrorFlags();
            // The options, timeout and transport error flag sets follow the same pattern as
            // properties, each with its own default getter and key, so a change to one of these
            // blocks usually needs the same change in the other two.
            if (!optionsErrorFlags.isDefault() || includeDefaults)
            {
                final JsonArray.Builder flagsBuilder = JsonArray.Builder.newInstance();
                for (final SiprtPlainErrorFlag flag : optionsErrorFlags.orDefault(
                    SipRoutesPlainOptions.getOptionsErrorFlagsDefault()).getKnownFlags())
                {
                    flagsBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
                }
                result.putArray(
                    Stores.OPTIONS_ERROR_FLAGS.toString(),
                    flagsBuilder.build()
                );
            }

            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags = source.getTimeoutErrorFlags();
            if (!timeoutErrorFlags.isDefault() || includeDefaults)
            {
                final JsonArray.Builder flagsBuilder = JsonArray.Builder.newInstance();
                for (final SiprtPlainErrorFlag flag : timeoutErrorFlags.orDefault(
                    SipRoutesPlainOptions.getTimeoutErrorFlagsDefault()).getKnownFlags())
                {
                    flagsBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
                }
                result.putArray(
                    Stores.TIMEOUT_ERROR_FLAGS.toString(),
                    flagsBuilder.build()
                );
            }

            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags = source.getTransportErrorFlags();
            if (!transportErrorFlags.isDefault() || includeDefaults)
            {
                final JsonArray.Builder flagsBuilder = JsonArray.Builder.newInstance();
                for (final SiprtPlainErrorFlag flag : transportErrorFlags.orDefault(
                    SipRoutesPlainOptions.getTransportErrorFlagsDefault()).getKnownFlags())
                {
                    flagsBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
                }
                result.putArray(
                    Stores.TRANSPORT_ERROR_FLAGS.toString(),
                    flagsBuilder.build()
                );
            }

            final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags =
                source.getStatusCodeErrorFlags();
            if (!statusCodeErrorFlags.isDefault() || includeDefaults)
            {
                // The status code map is written as an array by its own converter, with the same
                // default handling as the flag sets.
                result.putArray(
                    Stores.STATUS_CODES_ERROR_FLAGS.toString(),
                    SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest.toJsonList(
                        statusCodeErrorFlags.orDefault(
                            SipRoutesPlainOptions.getStatusCodeErrorFlagsDefault())
                    )
                );
            }

            final PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy =
                source.getClientAuthenticationPolicy();
            if (authenticationPolicy.isPresent())
            {
                // The policy is nested as an object in which the user reference fields and the
                // credential fields sit side by side at its top level, next to
                // authenticationProfileId, as built by
                // SipDialogsClientAuthenticationPolicyRest.toJson.
                result.put(
                    Stores.AUTHENTICATION.toString(),
                    SipDialogsClientAuthenticationPolicyRest.toJson(
                        authenticationPolicy.get()
                    )
                );
            }
        }
        return result.build();
    }

    /**
     * Converts the JSON object {@code object} to SIP plain routes options.
     *
     * @param object the JSON object.
     *
     * @return an instance of the SIP plain routes options contained in the given JSON object.
     */
    public static SipRoutesPlainOptions fromJson(final JsonObject object)
    {
        // Starting from the default instance means any key absent from object yields the default
        // value, so JSON written by toJson without defaults reads back with the omitted fields at
        // their defaults.
        return copyWithJson(SipRoutesPlainOptions.getDefaultInstance(), object);
    }

    /**
     * Returns a copy of {@code source} with the values from JSON object {@code object} set.
     *
     * @param source the source configuration
     * @param object the JSON object
     *
     * @return a copy of the given {@code source} SIP plain routes options with values from
     * the given JSON object set
     */
    public static SipRoutesPlainOptions copyWithJson(
        final SipRoutesPlainOptions source, final JsonObject object)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        // Every field starts as it is in source, and each block below overwrites a field only when
        // its key is present, so a partial JSON object acts as a patch on source.
        final SipRoutesPlainOptions.Builder result = source.newBuilder();

        {
            final PbOptional<JsonObject> uriJson = object.getObject(Stores.URI.toString());
            if (uriJson.isPresent())
            {
                // A PbRestorationException is caught here, so a uri object that cannot be restored
                // leaves the address already in the builder from source and does not stop the
                // other fields from being read.
                try
                {
                    result.setAddress(SipbnAddressRest.fromJson(uriJson.get()));
                }
                catch (final PbRestorationException e)
                {
                    //Ignore it.
                }
            }

            final PbOptional<JsonObject> assertedUriJson = object.getObject(Stores.ASSERTED_URI.toString());
            if (assertedUriJson.isPresent())
            {
                try
                {
                    // Handled like uri: a restoration failure keeps the asserted address taken
                    // from source.
                    result.setAssertedAddress(SipbnAddressRest.fromJson(assertedUriJson.get()));
                }
                catch (final PbRestorationException e)
                {
                    //Ignore it.
                }
            }

            //SIP plain options have flags.
            final PbOptional<JsonArray> flagsArray = object.getArray(Stores.PROPERTIES.toString());
            // A present array replaces the flags outright instead of merging with those in source,
            // so an empty array sets an empty flag set.
            if (flagsArray.isPresent())
            {
                PbFlagSet<SiprtPlainFlag> flags = PbFlagSet.getEmptyInstance();

                for (int i = 0; i < flagsArray.get().size(); ++i)
                {
                    // Elements that are not strings give an empty optional and are skipped; e.g.
                    // an array of two flag strings and one number adds just the two strings.
                    final PbOptional<String> flagStr = flagsArray.get().getString(i);

                    if (flagStr.isPresent())
                    {
                        // The set is reassigned from the return value of addKnownFlags, so each
                        // parsed flag accumulates into the set that is finally stored.
                        flags = flags.addKnownFlags(SiprtPlainFlagUtils.fromJsonString(flagStr.get()));
                    }
                }

                result.setFlags(flags);
            }

            final PbOptional<JsonArray> initialRouteSetJson = object.tryGetArray(
                Stores.INITIAL_ROUTE_SET.toString());
            if (initialRouteSetJson.isPresent())
            {
                result.setInitialRouteSet(SipdiRouteSetRest.fromJson(initialRouteSetJson.get()));
            }

            final PbOptional<String> sipTransportString = object.getString(Values.SIP_TRANSPORT.toString());
            if (sipTransportString.isPresent())
            {
                result.setSipStackName(CsObjectRecordName.fromString(sipTransportString.get()));
            }
            {
                final PbOptional<JsonArray> optionsErrorFlagsArray =
                    object.getArray(Stores.OPTIONS_ERROR_FLAGS.toString());
                // Each error flag array is parsed like properties: it starts from an empty set,
                // string elements are added, and the result replaces the value from source.
                if (optionsErrorFlagsArray.isPresent())
                {
                    PbFlagSet<SiprtPlainErrorFlag> flags = PbFlagSet.getEmptyInstance();

                    for (int i = 0; i < optionsErrorFlagsArray.get().size(); ++i)
                    {
                        final PbOptional<String> flagStr = optionsErrorFlagsArray.get().getString(i);

                        if (flagStr.isPresent())
                        {
                            flags = flags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(flagStr.get()));
                        }
                    }

                    result.setOptionsErrorFlags(flags);
                }

                final PbOptional<JsonArray> timeoutErrorFlagsArray =
                    object.getArray(Stores.TIMEOUT_ERROR_FLAGS.toString());
                if (timeoutErrorFlagsArray.isPresent())
                {
                    PbFlagSet<SiprtPlainErrorFlag> flags = PbFlagSet.getEmptyInstance();

                    for (int i = 0; i < timeoutErrorFlagsArray.get().size(); ++i)
                    {
                        final PbOptional<String> flagStr = timeoutErrorFlagsArray.get().getString(i);

                        if (flagStr.isPresent())
                        {
                            flags = flags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(flagStr.get()));
                        }
                    }

                    result.setTimeoutErrorFlags(flags);
                }

                // Reads the transportErrorFlags key and sets the transport error flags.
                final PbOptional<JsonArray> statusCodeErrorFlagsArray =
                    object.getArray(Stores.TRANSPORT_ERROR_FLAGS.toString());
                if (statusCodeErrorFlagsArray.isPresent())
                {
                    PbFlagSet<SiprtPlainErrorFlag> flags = PbFlagSet.getEmptyInstance();

                    for (int i = 0; i < statusCodeErrorFlagsArray.get().size(); ++i)
                    {
                        final PbOptional<String> flagStr = statusCodeErrorFlagsArray.get().getString(i);

                        if (flagStr.isPresent())
                        {
                            flags = flags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(flagStr.get()));
                        }
                    }

                    result.setTransportErrorFlags(flags);
                }

                final PbOptional<JsonArray> statusCodeErrorFlagsJson =
                    object.tryGetArray(Stores.STATUS_CODES_ERROR_FLAGS.toString());
                if (statusCodeErrorFlagsJson.isPresent())
                {
                    // The status code map is restored by its own converter and, when present,
                    // replaces the map from source.
                    result.setStatusCodeErrorFlags(
                        SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest.fromJson(statusCodeErrorFlagsJson.get()));
                }

                final PbOptional<JsonObject> authenticationPolicyJson =
                    object.getObject(Stores.AUTHENTICATION.toString());
                if (authenticationPolicyJson.isPresent())
                {
                    // The nested object goes through
                    // SipDialogsClientAuthenticationPolicyRest.fromJson, which starts from the
                    // default policy, so a present authentication object replaces the policy in
                    // source instead of patching it.
                    result.setClientAuthenticationPolicy(
                        SipDialogsClientAuthenticationPolicyRest.fromJson(
                            authenticationPolicyJson.get()));
                }
            }
        }
        return result.build();
    }

    /**
     * Values and Stores hold the JSON key names; toString returns the key string, which is how
     * every call site reads it.
     */
    private enum Values
    {
        TYPE("type"),
        PROPERTIES("properties"),
        SIP_TRANSPORT("sipTransport");

        private final String name;

        Values(final String name)
        {
            // Rejects a null key name when the enum constant is created.
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Changing a key string here changes both what toJson writes and what copyWithJson reads, so
     * JSON stored under the old key would no longer be read back.
     */
    private enum Stores
    {
        URI("uri"),
        ASSERTED_URI("assertedUri"),
        PROPERTIES("properties"),
        INITIAL_ROUTE_SET("initialRouteSet"),
        STATUS_CODES_ERROR_FLAGS("statusCodesErrorFlags"),
        AUTHENTICATION("authentication"),
        OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
        TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
        TRANSPORT_ERROR_FLAGS("transportErrorFlags");
        private final String name;

        Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * The private constructor keeps the class to its static methods.
     */
    private SipRoutesPlainOptionsRest()
    {
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static SipRoutesPlainOptions fromIpcxStruct(final AnfeIpcxPlainTransportConnection source) {
        // The struct is stored with the serialization options and turned into a JSON object, so it
        // passes through the same key names and default filling as fromJson.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
