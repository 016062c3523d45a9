/*
 * Converts load-balancer target template options to and from JSON. The options are four flag sets
 * and a map from status codes to error flags, and each is stored under a key from Stores. toJson
 * writes a field only when it differs from its default, unless full is set, and on that path it
 * falls back to the class default value. copyWithJson starts a builder from a given instance and
 * overwrites only the fields whose keys are present. Because fromJson starts from the default
 * instance, every omitted key comes back as its default, which fits how toJson leaves defaults
 * out.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerTargetTemplateOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Utility class to convert SrvLoadBalancerTargetTemplateOptions to/from JSON
 */
public class SrvLoadBalancerTargetTemplateOptionsRest {

    /**
     * Compact form: fields still at their defaults are left out of the result.
     */
    public static JsonObject toJson(final SrvLoadBalancerTargetTemplateOptions srvLoadBalancerTargetTemplateOptions) {
        return toJson(srvLoadBalancerTargetTemplateOptions, false);
    }

    /**
     * With full true every field is written, defaults included; with full false a field is written
     * only when isDefault reports false. For example, options that changed only the timeout error
     * flags give an object with just the timeoutErrorFlags key. A null source is rejected through
     * PbArguments.
     */
    public static JsonObject toJson(final SrvLoadBalancerTargetTemplateOptions source,
                                    final boolean full) {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder jsonObjectBuilder = JsonObject.Builder.newInstance();

        // flags
        final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flagsDefaultable = source.getFlags();
        // orDefault supplies the class default when nothing is set, which only matters on the full
        // path. Only the flags returned by getKnownFlags are listed, each turned into a string by
        // SiprtPlainFlagUtils.
        if (!flagsDefaultable.isDefault() || full) {
            final JsonArray.Builder flagArrayBuilder = JsonArray.Builder.newInstance();
            for (SiprtPlainFlag flag : flagsDefaultable.orDefault(SrvLoadBalancerTargetTemplateOptions.getFlagsDefault()).getKnownFlags()) {
                flagArrayBuilder.add(SiprtPlainFlagUtils.toJsonString(flag));
            }

            // The plain flags go under the properties key, which copyWithJson reads back from the
            // same Stores constant.
            jsonObjectBuilder.putArray(Stores.PROPERTIES.toString(), flagArrayBuilder.build());
        }

        // options error flags
        final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlagsDefaultable = source.getOptionsErrorFlags();
        // Same pattern as the plain flags, but for error flags converted with
        // SiprtPlainErrorFlagUtils; the timeout and transport sets below work the same way.
        if (!optionsErrorFlagsDefaultable.isDefault() || full) {
            final JsonArray.Builder flagArrayBuilder = JsonArray.Builder.newInstance();
            for (SiprtPlainErrorFlag flag : optionsErrorFlagsDefaultable.orDefault(SrvLoadBalancerTargetTemplateOptions.getOptionsErrorFlagsDefault()).getKnownFlags()) {
                flagArrayBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
            }

            jsonObjectBuilder.putArray(Stores.OPTIONS_ERROR_FLAGS.toString(), flagArrayBuilder.build());
        }

        // timeout error flags
        final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlagsDefaultable = source.getTimeoutErrorFlags();
        if (!timeoutErrorFlagsDefaultable.isDefault() || full) {
            final JsonArray.Builder flagArrayBuilder = JsonArray.Builder.newInstance();
            for (SiprtPlainErrorFlag flag : timeoutErrorFlagsDefaultable.orDefault(SrvLoadBalancerTargetTemplateOptions.getTimeoutErrorFlagsDefault()).getKnownFlags()) {
                flagArrayBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
            }

            jsonObjectBuilder.putArray(Stores.TIMEOUT_ERROR_FLAGS.toString(), flagArrayBuilder.build());
        }

        // transport error flags
        final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlagsDefaultable = source.getTransportErrorFlags();
        if (!transportErrorFlagsDefaultable.isDefault() || full) {
            final JsonArray.Builder flagArrayBuilder = JsonArray.Builder.newInstance();
            for (SiprtPlainErrorFlag flag : transportErrorFlagsDefaultable.orDefault(SrvLoadBalancerTargetTemplateOptions.getTransportErrorFlagsDefault()).getKnownFlags()) {
                flagArrayBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
            }

            jsonObjectBuilder.putArray(Stores.TRANSPORT_ERROR_FLAGS.toString(), flagArrayBuilder.build());
        }

        // status code error flags
        final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlagsDefaultable = source.getStatusCodeErrorFlags();
        // The map is not written with a flag loop; its own Rest helper turns it into a JSON array.
        if (!statusCodeErrorFlagsDefaultable.isDefault() || full) {
            jsonObjectBuilder.putArray(Stores.STATUS_CODES_ERROR_FLAGS.toString(), SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest.toJsonList(statusCodeErrorFlagsDefaultable.orDefault(SrvLoadBalancerTargetTemplateOptions.getStatusCodeErrorFlagsDefault())));
        }

        return jsonObjectBuilder.build();
    }

    /**
     * Keys absent from object leave the default value in place, so an empty object yields the
     * default instance.
     */
    public static SrvLoadBalancerTargetTemplateOptions fromJson(final JsonObject object) {
        return copyWithJson(SrvLoadBalancerTargetTemplateOptions.getDefaultInstance(), object);
    }

    /**
     * A field is replaced only when its key holds an array; a missing key keeps the value from
     * source. A null source or object is rejected through PbArguments before anything is read.
     */
    public static SrvLoadBalancerTargetTemplateOptions copyWithJson(final SrvLoadBalancerTargetTemplateOptions source,
                                                                    final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final SrvLoadBalancerTargetTemplateOptions.Builder sbuilder = source.newBuilder();

        // flags
        final PbOptional<JsonArray> flagsOptional = object.getArray(Stores.PROPERTIES.toString());
        if (flagsOptional.isPresent()) {

            // A present array replaces the whole set rather than merging with source's flags.
            // Since building starts empty, an empty array gives an empty flag set, which is not
            // the same as a missing key.
            PbFlagSet<SiprtPlainFlag> flags = PbFlagSet.getEmptyInstance();

            for (int i = 0; i < flagsOptional.get().size(); i++) {
                final PbOptional<String> flagOptional = flagsOptional.get().getString(i);
                // Entries for which getString yields no value are skipped rather than failing the
                // whole read.
                if (flagOptional.isPresent()) {
                    // The result of addKnownFlags is assigned back, so each step builds on the set
                    // returned by the step before.
                    flags = flags.addKnownFlags(SiprtPlainFlagUtils.fromJsonString(flagOptional.get()));
                }
            }

            sbuilder.setFlags(flags);
        }

        // options error flags
        final PbOptional<JsonArray> optionsErrorFlagsOptional = object.getArray(Stores.OPTIONS_ERROR_FLAGS.toString());
        if (optionsErrorFlagsOptional.isPresent()) {

            // Options, timeout and transport error flags follow the same replace-not-merge rule as
            // the plain flags, using SiprtPlainErrorFlagUtils to parse each string.
            PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags = PbFlagSet.getEmptyInstance();

            for (int i = 0; i < optionsErrorFlagsOptional.get().size(); i++) {
                final PbOptional<String> optionsErrorFlagOptional = optionsErrorFlagsOptional.get().getString(i);
                if (optionsErrorFlagOptional.isPresent()) {
                    optionsErrorFlags = optionsErrorFlags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(optionsErrorFlagOptional.get()));
                }
            }

            sbuilder.setOptionsErrorFlags(optionsErrorFlags);
        }

        // timeout error flags
        final PbOptional<JsonArray> timeoutErrorFlagsOptional = object.getArray(Stores.TIMEOUT_ERROR_FLAGS.toString());
        if (timeoutErrorFlagsOptional.isPresent()) {

            PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags = PbFlagSet.getEmptyInstance();

            for (int i = 0; i < timeoutErrorFlagsOptional.get().size(); i++) {
                final PbOptional<String> timeoutErrorFlagOptional = timeoutErrorFlagsOptional.get().getString(i);
                if (timeoutErrorFlagOptional.isPresent()) {
                    timeoutErrorFlags = timeoutErrorFlags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(timeoutErrorFlagOptional.get()));
                }
            }

            sbuilder.setTimeoutErrorFlags(timeoutErrorFlags);
        }

        // transport error flags
        final PbOptional<JsonArray> statusCodeErrorFlagsOptional = object.getArray(Stores.TRANSPORT_ERROR_FLAGS.toString());
        if (statusCodeErrorFlagsOptional.isPresent()) {

            PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags = PbFlagSet.getEmptyInstance();

            for (int i = 0; i < statusCodeErrorFlagsOptional.get().size(); i++) {
                final PbOptional<String> transportErrorFlagOptional = statusCodeErrorFlagsOptional.get().getString(i);
                if (transportErrorFlagOptional.isPresent()) {
                    transportErrorFlags = transportErrorFlags.addKnownFlags(SiprtPlainErrorFlagUtils.fromJsonString(transportErrorFlagOptional.get()));
                }
            }

            sbuilder.setTransportErrorFlags(transportErrorFlags);
        }

        // status code error flags
        final PbOptional<JsonArray> statusCodeErrorFlagsJson = object.tryGetArray(Stores.STATUS_CODES_ERROR_FLAGS.toString());
        // The map is parsed as a whole by its Rest helper, and a present array replaces source's
        // map entirely.
        if (statusCodeErrorFlagsJson.isPresent()) {
            sbuilder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest.fromJson(statusCodeErrorFlagsJson.get()));
        }

        return sbuilder.build();
    }

    /**
     * Prevents instances; the class has only static methods.
     */
    private SrvLoadBalancerTargetTemplateOptionsRest() {
        // empty
    }

    private enum Values {
        TYPE("type"),
        PROPERTIES("properties");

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
     * Each constant's toString gives the JSON key used by both toJson and copyWithJson, so
     * changing a string changes the format in both directions.
     */
    private enum Stores {
        PROPERTIES("properties"),
        STATUS_CODES_ERROR_FLAGS("statusCodesErrorFlags"),
        OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
        TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
        TRANSPORT_ERROR_FLAGS("transportErrorFlags");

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
}
