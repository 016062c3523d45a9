/*
 * Maps a route filter to a flat JSON object and back. toJson writes the condition, the source node
 * set and the six dial-string matches at the top level, and nests up to six directory names under
 * lookupDirectories. fromJson parses onto the default filter through copyWithJson, which checks
 * each key on its own and calls the matching setter only when the key is there. Match and node-set
 * bodies are converted by TelMatchRest and CsObjectRecordNameSetRest.
 * TelephonyRouterRouteFilterListRest calls this class once for each element of a filter array.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchType;

/**
 * Converts a route filter to and from JSON. Default-valued parts are left out of the output, so a
 * default filter turns into an empty object.
 */
public final class TelephonyRouterRouteFilterRest {
    /**
     * Keys inside the nested lookupDirectories object, plus the top-level condition key.
     */
    private enum Values {
        /**
         * These six directory keys are only written into, and read from, the nested
         * lookupDirectories object, never the top level of the filter.
         */
        SOURCE_DIRECTORY_NAME("sourceDialStringDirectoryId"),
        DESTINATION_DIRECTORY_NAME("destinationDialStringDirectoryId"),
        ASSERTED_DIRECTORY_NAME("assertedUriDirectoryId"),
        FIRST_REDIRECT_DIRECTORY_NAME("firstDiversionNumberDirectoryId"),
        LAST_REDIRECT_DIRECTORY_NAME("lastDiversionNumberDirectoryId"),
        TRANSFERRER_DIRECTORY_NAME("transferrerDialStringDirectoryId"),
        /**
         * The only Values key that sits at the top level of the filter object, next to the Stores
         * keys.
         */
        CONDITION_NAME("conditionId");

        private final String name;

        /**
         * The null check runs once per constant when the enum is first loaded, so a missing key
         * string fails at class load and not during a conversion.
         */
        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        /**
         * Every read and write in this class uses toString as the JSON key. The string passed to
         * the constructor is the only place each wire name is spelled out.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Top-level keys for nested values: the source node set, the six dial-string matches and the
     * lookup directory group.
     */
    private enum Stores {
        /**
         * Holds a JSON array. It is written from CsObjectRecordNameSetRest.toJsonList and read
         * back with tryGetArray.
         */
        SOURCE_TELEPHONY_STACK_NAMES("sourceNodeIds"),

        /**
         * Each match key pairs with one TelMatch getter and setter on the filter. The body of the
         * nested object is built and parsed by TelMatchRest.
         */
        SOURCE_MATCH("sourceDialString"),
        DESTINATION_MATCH("destinationDialString"),
        ASSERTED_MATCH("assertedDialString"),
        FIRST_REDIRECT_MATCH("firstDiversionDialString"),
        LAST_REDIRECT_MATCH("lastDiversionDialString"),
        TRANSFERRER_MATCH("transferrerDialString"),

        /**
         * Holds a nested object whose keys are the six directory keys from Values.
         */
        LOOKUP_DIRECTORIES("lookupDirectories");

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
     * A part gets a key only when it carries information: a present optional, a non-empty node
     * set, a match whose type is not ALWAYS, or at least one directory name. Example: a filter
     * with condition "c1", an empty node set, all matches ALWAYS and only the transferrer
     * directory "d1" gives
     * {"conditionId":"c1","lookupDirectories":{"transferrerDialStringDirectoryId":"d1"}}.
     */
    public static JsonObject toJson(
            final TelephonyRouterRouteFilter source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The condition is written as its toString text, and copyWithJson turns that text back
        // into a record name with CsObjectRecordName.fromString.
        final PbOptional<CsObjectRecordName> conditionName = source
                .getConditionName();
        if (conditionName.isPresent()) {
            builder.putString(Values.CONDITION_NAME.toString(),
                    conditionName.get().toString());
        }

        final CsObjectRecordNameSet sourceTelephonyStackNames = source
                .getSourceTelephonyStackNames();
        // An empty set is left out rather than written as an empty array. copyWithJson then keeps
        // whatever set source already had.
        if (!sourceTelephonyStackNames.isEmpty()) {
            builder.put(
                    Stores.SOURCE_TELEPHONY_STACK_NAMES.toString(),
                    CsObjectRecordNameSetRest
                            .toJsonList(sourceTelephonyStackNames));
        }

        TelMatch sourceMatch = source.getSourceMatch();
        // A match of type ALWAYS is treated as "no restriction" and left out. When read back, a
        // missing key keeps source's match, which is ALWAYS when parsing onto the default
        // instance.
        if (sourceMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.SOURCE_MATCH.toString(),
                    TelMatchRest.toJson(sourceMatch));
        }
        // The same ALWAYS rule applies to each of the remaining five matches. Only the key and
        // getter differ.
        TelMatch destinationMatch = source.getDestinationMatch();
        if (destinationMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.DESTINATION_MATCH.toString(),
                    TelMatchRest.toJson(destinationMatch));
        }
        TelMatch assertedMatch = source.getAssertedMatch();
        if (assertedMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.ASSERTED_MATCH.toString(),
                    TelMatchRest.toJson(assertedMatch));
        }
        TelMatch firstRedirectMatch = source.getFirstRedirectMatch();
        if (firstRedirectMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.FIRST_REDIRECT_MATCH.toString(),
                    TelMatchRest.toJson(firstRedirectMatch));
        }
        TelMatch lastRedirectMatch = source.getLastRedirectMatch();
        if (lastRedirectMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.LAST_REDIRECT_MATCH.toString(),
                    TelMatchRest.toJson(lastRedirectMatch));
        }
        TelMatch transferrerMatch = source.getTransferrerMatch();
        if (transferrerMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.TRANSFERRER_MATCH.toString(),
                    TelMatchRest.toJson(transferrerMatch));
        }

        // The six directory names are gathered in a separate builder so they can be nested under
        // one key.
        JsonObject.Builder lookupDirectoriesBuilder = JsonObject.Builder
                .newInstance();
        // Each directory name is optional on its own, so the nested object can hold anywhere from
        // none to all six of its keys.
        final PbOptional<CsObjectRecordName> sourceDirectoryName = source
                .getSourceDirectoryName();
        if (sourceDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.SOURCE_DIRECTORY_NAME.toString(),
                    sourceDirectoryName.get().toString());
        }
        final PbOptional<CsObjectRecordName> destinationDirectoryName = source
                .getDestinationDirectoryName();
        if (destinationDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.DESTINATION_DIRECTORY_NAME.toString(),
                    destinationDirectoryName.get().toString());
        }
        final PbOptional<CsObjectRecordName> assertedDirectoryName = source
                .getAssertedDirectoryName();
        if (assertedDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.ASSERTED_DIRECTORY_NAME.toString(),
                    assertedDirectoryName.get().toString());
        }
        final PbOptional<CsObjectRecordName> firstRedirectDirectoryName = source
                .getFirstRedirectDirectoryName();
        if (firstRedirectDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.FIRST_REDIRECT_DIRECTORY_NAME.toString(),
                    firstRedirectDirectoryName.get().toString());
        }
        final PbOptional<CsObjectRecordName> lastRedirectDirectoryName = source
                .getLastRedirectDirectoryName();
        if (lastRedirectDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.LAST_REDIRECT_DIRECTORY_NAME.toString(),
                    lastRedirectDirectoryName.get().toString());
        }
        final PbOptional<CsObjectRecordName> transferrerDirectoryName = source
                .getTransferrerDirectoryName();
        if (transferrerDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(
                    Values.TRANSFERRER_DIRECTORY_NAME.toString(),
                    transferrerDirectoryName.get().toString());
        }

        // The lookupDirectories object is added only if at least one name was set, so no empty
        // object is ever written.
        if (!lookupDirectoriesBuilder.build().keySet().isEmpty()) {
            // The group builder is built a second time to get the value stored under
            // lookupDirectories. The first build served only the emptiness check above.
            builder.putObject(Stores.LOOKUP_DIRECTORIES.toString(),
                    lookupDirectoriesBuilder.build());
        }

        return builder.build();
    }

    /**
     * Because parsing starts from the default instance, an empty JSON object gives back the
     * default filter. That is the same empty object toJson writes for a default filter.
     */
    public static TelephonyRouterRouteFilter fromJson(
            final JsonObject object) {
        return copyWithJson(
                TelephonyRouterRouteFilter.getDefaultInstance(),
                object);
    }

    /**
     * Overlays JSON onto source. Missing keys keep source's values, and no key clears them back to
     * empty.
     */
    public static TelephonyRouterRouteFilter copyWithJson(
            final TelephonyRouterRouteFilter source,
            final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The builder starts as a copy of source, so each setter below overwrites only the one
        // field whose key was found.
        TelephonyRouterRouteFilter.Builder builder = source.newBuilder();

        // fromString takes the Optional from getString directly. It is empty when conditionId is
        // missing, and the condition then stays as it was in source.
        final PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName
                .fromString(
                        object.getString(Values.CONDITION_NAME.toString()));
        if (conditionName.isPresent()) {
            // The setter takes the Optional itself, unlike the establish converter, which unwraps
            // it.
            builder.setConditionName(conditionName);
        }

        // tryGetArray is used because this value is an array, not an object. When the key is
        // there, the parsed set replaces source's whole node set. Names are not merged.
        final PbOptional<JsonArray> sourceTelephonyStackNamesStore = object
                .tryGetArray(Stores.SOURCE_TELEPHONY_STACK_NAMES
                        .toString());
        if (sourceTelephonyStackNamesStore.isPresent()) {
            builder.setSourceTelephonyStackNames(
                    CsObjectRecordNameSetRest
                            .fromJson(sourceTelephonyStackNamesStore.get()));
        }

        // A present match key replaces that whole match with the parsed one, and nothing is merged
        // with source's match. The five blocks that follow repeat this pattern for the other
        // matches.
        final PbOptional<JsonObject> sourceMatchStore = object
                .getObject(Stores.SOURCE_MATCH.toString());
        if (sourceMatchStore.isPresent()) {
            builder.setSourceMatch(
                    TelMatchRest.fromJson(sourceMatchStore.get()));
        }
        final PbOptional<JsonObject> destinationMatchStore = object
                .getObject(Stores.DESTINATION_MATCH.toString());
        if (destinationMatchStore.isPresent()) {
            builder.setDestinationMatch(
                    TelMatchRest.fromJson(destinationMatchStore.get()));
        }
        final PbOptional<JsonObject> assertedMatchStore = object
                .getObject(Stores.ASSERTED_MATCH.toString());
        if (assertedMatchStore.isPresent()) {
            builder.setAssertedMatch(
                    TelMatchRest.fromJson(assertedMatchStore.get()));
        }
        final PbOptional<JsonObject> firstRedirectMatchStore = object
                .getObject(Stores.FIRST_REDIRECT_MATCH.toString());
        if (firstRedirectMatchStore.isPresent()) {
            builder.setFirstRedirectMatch(
                    TelMatchRest.fromJson(firstRedirectMatchStore.get()));
        }
        final PbOptional<JsonObject> lastRedirectMatchStore = object
                .getObject(Stores.LAST_REDIRECT_MATCH.toString());
        if (lastRedirectMatchStore.isPresent()) {
            builder.setLastRedirectMatch(
                    TelMatchRest.fromJson(lastRedirectMatchStore.get()));
        }
        final PbOptional<JsonObject> transferrerMatchStore = object
                .getObject(Stores.TRANSFERRER_MATCH.toString());
        if (transferrerMatchStore.isPresent()) {
            builder.setTransferrerMatch(
                    TelMatchRest.fromJson(transferrerMatchStore.get()));
        }

        // If the group object is missing, all six directory names stay as in source. Inside it,
        // each key is also optional.
        final PbOptional<JsonObject> lookupDirectories = object
                .getObject(Stores.LOOKUP_DIRECTORIES.toString());
        // As with the condition, each directory setter gets the Optional itself. An absent key
        // inside the group leaves that one directory as it was in source, while keys present next
        // to it are still applied.
        if (lookupDirectories.isPresent()) {
            final PbOptional<CsObjectRecordName> sourceDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.SOURCE_DIRECTORY_NAME.toString()));
            if (sourceDirectoryName.isPresent()) {
                builder.setSourceDirectoryName(sourceDirectoryName);
            }
            final PbOptional<CsObjectRecordName> destinationDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.DESTINATION_DIRECTORY_NAME
                                    .toString()));
            if (destinationDirectoryName.isPresent()) {
                builder.setDestinationDirectoryName(
                        destinationDirectoryName);
            }
            final PbOptional<CsObjectRecordName> assertedDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.ASSERTED_DIRECTORY_NAME.toString()));
            if (assertedDirectoryName.isPresent()) {
                builder.setAssertedDirectoryName(
                        assertedDirectoryName);
            }
            final PbOptional<CsObjectRecordName> firstRedirectDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.FIRST_REDIRECT_DIRECTORY_NAME
                                    .toString()));
            if (firstRedirectDirectoryName.isPresent()) {
                builder.setFirstRedirectDirectoryName(
                        firstRedirectDirectoryName);
            }
            final PbOptional<CsObjectRecordName> lastRedirectDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.LAST_REDIRECT_DIRECTORY_NAME
                                    .toString()));
            if (lastRedirectDirectoryName.isPresent()) {
                builder.setLastRedirectDirectoryName(
                        lastRedirectDirectoryName);
            }
            final PbOptional<CsObjectRecordName> transferrerDirectoryName = CsObjectRecordName
                    .fromString(lookupDirectories.get().getString(
                            Values.TRANSFERRER_DIRECTORY_NAME
                                    .toString()));
            if (transferrerDirectoryName.isPresent()) {
                builder.setTransferrerDirectoryName(
                        transferrerDirectoryName);
            }
        }
        // The result combines source's untouched fields with every field whose key was present in
        // the JSON.
        return builder.build();
    }

    private TelephonyRouterRouteFilterRest() {
    }
}
