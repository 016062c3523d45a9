/*
 * Converts a telephony router route filter to and from two external forms: an IPCX struct
 * assembled through builders, and a JSON object or PbStore keyed by the strings held in the two
 * private enums. toRestStruct and toJson read the same getters of the source filter, but toJson
 * writes a sparse object that leaves out ALWAYS matches, empty stack-name sets, absent names and
 * an empty directories block. The two fromIpcxStruct overloads build a fresh filter from a struct
 * or a store. fromJson starts from the default instance through copyWithJson, which overlays only
 * the keys present in the JSON onto an existing filter. Nested dial-string matches and name sets
 * are handled by TelMatchRest and CsObjectRecordNameSetRest.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchRest;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteFilter;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteFilterLookupDirectories;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchType;

/**
 * REST facade for {@link RoutingDomainRouteFilter} configs.
 */
public final class RoutingDomainRouteFilterRest {

    /**
     * Copies every field straight across, with none of the filtering that toJson applies: ALWAYS
     * matches, empty stack-name sets and absent optional names are all handed to the builder as
     * the getters return them. The condition name and the six directory names stay in their
     * optional form, so an absent value reaches the struct as absent.
     */
    public static AnfeIpcxRoutingDomainRouteFilter toRestStruct(TelephonyRouterRouteFilter source) {
        // Rejects a null source before any getter is called.
        checkNotNull(source, "source");
        final AnfeIpcxRoutingDomainRouteFilter.Builder builder = AnfeIpcxRoutingDomainRouteFilter.Builder.newInstance();
        builder.setConditionId(source.getConditionName());
        builder.setSourceNodeIds(source.getSourceTelephonyStackNames());
        builder.setSourceDialString(TelMatchRest.toIpcxStruct(source.getSourceMatch()));
        builder.setDestinationDialString(TelMatchRest.toIpcxStruct(source.getDestinationMatch()));
        builder.setAssertedDialString(TelMatchRest.toIpcxStruct(source.getAssertedMatch()));
        builder.setFirstDiversionDialString(TelMatchRest.toIpcxStruct(source.getFirstRedirectMatch()));
        builder.setLastDiversionDialString(TelMatchRest.toIpcxStruct(source.getLastRedirectMatch()));
        builder.setTransferrerDialString(TelMatchRest.toIpcxStruct(source.getTransferrerMatch()));

        // The directory names go into a nested struct of their own, which is always built and
        // attached, even when all six names are absent.
        final AnfeIpcxRoutingDomainRouteFilterLookupDirectories.Builder lookupDirectoriesBuilder =
                AnfeIpcxRoutingDomainRouteFilterLookupDirectories.Builder.newInstance();
        lookupDirectoriesBuilder
                .setSourceDialStringDirectoryId(source.getSourceDirectoryName())
                .setDestinationDialStringDirectoryId(source.getDestinationDirectoryName())
                .setAssertedUriDirectoryId(source.getAssertedDirectoryName())
                .setFirstDiversionNumberDirectoryId(source.getFirstRedirectDirectoryName())
                .setLastDiversionNumberDirectoryId(source.getLastRedirectDirectoryName())
                .setTransferrerDialStringDirectoryId(source.getTransferrerDirectoryName());
        builder.setLookupDirectories(lookupDirectoriesBuilder.build());
        return builder.build();
    }

    /**
     * Produces sparse JSON in which each key appears only when it carries information. For
     * example, a filter with no names, an empty stack-name set, a non-ALWAYS destination match and
     * ALWAYS for every other match yields an object holding only "destinationDialString". The
     * reading methods treat a missing key as "leave the field as it is", which is why this
     * omission is tolerated.
     */
    public static JsonObject toJson(TelephonyRouterRouteFilter source) {
        checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final PbOptional<CsObjectRecordName> conditionName = source.getConditionName();
        if (conditionName.isPresent()) {
            // The name is written as its toString form under "conditionId". copyWithJson reads it
            // back through CsObjectRecordName.fromString, so the two forms must stay compatible.
            builder.putString(Values.CONDITION_NAME.toString(), conditionName.get().toString());
        }

        final CsObjectRecordNameSet sourceTelephonyStackNames = source.getSourceTelephonyStackNames();
        if (!sourceTelephonyStackNames.isEmpty()) {
            // Stack names are written as a JSON array, which is why copyWithJson reads this key
            // with tryGetArray rather than getObject.
            builder.put(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString(), CsObjectRecordNameSetRest.toJsonList(sourceTelephonyStackNames));
        }

        final TelMatch sourceMatch = source.getSourceMatch();
        // A match of type ALWAYS is left out, and the same check repeats for each of the six match
        // fields below. A reader that gets no key keeps the match its builder already holds.
        if (sourceMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.SOURCE_MATCH.toString(), TelMatchRest.toJson(sourceMatch));
        }

        final TelMatch destinationMatch = source.getDestinationMatch();
        if (destinationMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.DESTINATION_MATCH.toString(), TelMatchRest.toJson(destinationMatch));
        }

        final TelMatch assertedMatch = source.getAssertedMatch();
        if (assertedMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.ASSERTED_MATCH.toString(), TelMatchRest.toJson(assertedMatch));
        }

        final TelMatch firstRedirectMatch = source.getFirstRedirectMatch();
        if (firstRedirectMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.FIRST_REDIRECT_MATCH.toString(), TelMatchRest.toJson(firstRedirectMatch));
        }

        final TelMatch lastRedirectMatch = source.getLastRedirectMatch();
        if (lastRedirectMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.LAST_REDIRECT_MATCH.toString(), TelMatchRest.toJson(lastRedirectMatch));
        }

        final TelMatch transferrerMatch = source.getTransferrerMatch();
        if (transferrerMatch.getType() != TelMatchType.ALWAYS) {
            builder.put(Stores.TRANSFERRER_MATCH.toString(), TelMatchRest.toJson(transferrerMatch));
        }

        // Directory names are gathered in a separate builder so that they can be nested under one
        // "lookupDirectories" key rather than sitting at the top level.
        final JsonObject.Builder lookupDirectoriesBuilder = JsonObject.Builder.newInstance();

        final PbOptional<CsObjectRecordName> sourceDirectoryName = source.getSourceDirectoryName();
        if (sourceDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.SOURCE_DIRECTORY_NAME.toString(), sourceDirectoryName.get().toString());
        }

        final PbOptional<CsObjectRecordName> destinationDirectoryName = source.getDestinationDirectoryName();
        if (destinationDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.DESTINATION_DIRECTORY_NAME.toString(), destinationDirectoryName.get().toString());
        }

        final PbOptional<CsObjectRecordName> assertedDirectoryName = source.getAssertedDirectoryName();
        if (assertedDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.ASSERTED_DIRECTORY_NAME.toString(), assertedDirectoryName.get().toString());
        }

        final PbOptional<CsObjectRecordName> firstRedirectDirectoryName = source.getFirstRedirectDirectoryName();
        if (firstRedirectDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.FIRST_REDIRECT_DIRECTORY_NAME.toString(), firstRedirectDirectoryName.get().toString());
        }

        final PbOptional<CsObjectRecordName> lastRedirectDirectoryName = source.getLastRedirectDirectoryName();
        if (lastRedirectDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.LAST_REDIRECT_DIRECTORY_NAME.toString(), lastRedirectDirectoryName.get().toString());
        }

        final PbOptional<CsObjectRecordName> transferrerDirectoryName = source.getTransferrerDirectoryName();
        if (transferrerDirectoryName.isPresent()) {
            lookupDirectoriesBuilder.putString(Values.TRANSFERRER_DIRECTORY_NAME.toString(), transferrerDirectoryName.get().toString());
        }

        // The nested object is built once to test whether it is empty and again to insert it. A
        // filter with no directory names therefore produces no "lookupDirectories" key at all, not
        // an empty object.
        if (!lookupDirectoriesBuilder.build().keySet().isEmpty()) {
            builder.putObject(Stores.LOOKUP_DIRECTORIES.toString(), lookupDirectoriesBuilder.build());
        }

        return builder.build();
    }

    /**
     * Builds a new filter from an IPCX struct. Node ids and each dial string are unwrapped and set
     * only when present; otherwise the builder keeps its initial value. toRestStruct always
     * attaches the lookup directories struct, so a struct produced by it always takes the branch
     * at the end.
     */
    public static TelephonyRouterRouteFilter fromIpcxStruct(AnfeIpcxRoutingDomainRouteFilter source) {
        checkNotNull(source, "source");
        final TelephonyRouterRouteFilter.Builder builder = TelephonyRouterRouteFilter.Builder.newInstance();
        // The condition id is passed through in its optional form, with no presence check, unlike
        // the fields that follow.
        builder.setConditionName(source.getConditionId());
        if (source.getSourceNodeIds().isPresent()) {
            builder.setSourceTelephonyStackNames(source.getSourceNodeIds().get());
        }
        if (source.getSourceDialString().isPresent()) {
            // Each dial string is converted to a TelMatch by TelMatchRest. An absent dial string
            // leaves the builder's match unchanged rather than setting any match.
            builder.setSourceMatch(TelMatchRest.fromIpcxStruct(source.getSourceDialString().get()));
        }
        if (source.getDestinationDialString().isPresent()) {
            builder.setDestinationMatch(TelMatchRest.fromIpcxStruct(source.getDestinationDialString().get()));
        }
        if (source.getAssertedDialString().isPresent()) {
            builder.setAssertedMatch(TelMatchRest.fromIpcxStruct(source.getAssertedDialString().get()));
        }
        if (source.getFirstDiversionDialString().isPresent()) {
            builder.setFirstRedirectMatch(TelMatchRest.fromIpcxStruct(source.getFirstDiversionDialString().get()));
        }
        if (source.getLastDiversionDialString().isPresent()) {
            builder.setLastRedirectMatch(TelMatchRest.fromIpcxStruct(source.getLastDiversionDialString().get()));
        }
        if (source.getTransferrerDialString().isPresent()) {
            builder.setTransferrerMatch(TelMatchRest.fromIpcxStruct(source.getTransferrerDialString().get()));
        }
        if (source.getLookupDirectories().isPresent()) {
            // Inside the directories struct, each id is handed to its setter as an optional, so an
            // absent id is passed on as absent rather than skipped.
            final AnfeIpcxRoutingDomainRouteFilterLookupDirectories lookupDirectories = source.getLookupDirectories().get();
            builder.setSourceDirectoryName(lookupDirectories.getSourceDialStringDirectoryId());
            builder.setDestinationDirectoryName(lookupDirectories.getDestinationDialStringDirectoryId());
            builder.setAssertedDirectoryName(lookupDirectories.getAssertedUriDirectoryId());
            builder.setFirstRedirectDirectoryName(lookupDirectories.getFirstDiversionNumberDirectoryId());
            builder.setLastRedirectDirectoryName(lookupDirectories.getLastDiversionNumberDirectoryId());
            builder.setTransferrerDirectoryName(lookupDirectories.getTransferrerDialStringDirectoryId());
        }
        return builder.build();
    }

    /**
     * Reads a PbStore that uses the same key strings as the JSON form. Scalar names come from
     * getValue and are parsed by CsObjectRecordName.fromString. Nested entries come from getStore:
     * the stack-name set is rebuilt by CsObjectRecordNameSet.restore and each match by the PbStore
     * overload of TelMatchRest.fromIpcxStruct. The method starts from a new builder rather than
     * from the default instance.
     */
    public static TelephonyRouterRouteFilter fromIpcxStruct(PbStore object) {
        checkNotNull(object, "object");
        final TelephonyRouterRouteFilter.Builder builder = TelephonyRouterRouteFilter.Builder.newInstance();

        // Only a present parse result is applied. If the key is missing or fromString yields
        // nothing, the builder's condition name is left unchanged.
        final PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(object.getValue(Values.CONDITION_NAME.toString()));
        if (conditionName.isPresent()) {
            builder.setConditionName(conditionName);
        }

        final PbOptional<PbStore> sourceTelephonyStackNamesStore = object.getStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString());
        if (sourceTelephonyStackNamesStore.isPresent()) {
            // The stack names are kept as a nested store here, whereas the JSON form holds them as
            // an array.
            builder.setSourceTelephonyStackNames(CsObjectRecordNameSet.restore(sourceTelephonyStackNamesStore.get()));
        }

        final PbOptional<PbStore> sourceMatchStore = object.getStore(Stores.SOURCE_MATCH.toString());
        if (sourceMatchStore.isPresent()) {
            builder.setSourceMatch(TelMatchRest.fromIpcxStruct(sourceMatchStore.get()));
        }

        final PbOptional<PbStore> destinationMatchStore = object.getStore(Stores.DESTINATION_MATCH.toString());
        if (destinationMatchStore.isPresent()) {
            builder.setDestinationMatch(TelMatchRest.fromIpcxStruct(destinationMatchStore.get()));
        }

        final PbOptional<PbStore> assertedMatchStore = object.getStore(Stores.ASSERTED_MATCH.toString());
        if (assertedMatchStore.isPresent()) {
            builder.setAssertedMatch(TelMatchRest.fromIpcxStruct(assertedMatchStore.get()));
        }

        final PbOptional<PbStore> firstRedirectMatchStore = object.getStore(Stores.FIRST_REDIRECT_MATCH.toString());
        if (firstRedirectMatchStore.isPresent()) {
            builder.setFirstRedirectMatch(TelMatchRest.fromIpcxStruct(firstRedirectMatchStore.get()));
        }

        final PbOptional<PbStore> lastRedirectMatchStore = object.getStore(Stores.LAST_REDIRECT_MATCH.toString());
        if (lastRedirectMatchStore.isPresent()) {
            builder.setLastRedirectMatch(TelMatchRest.fromIpcxStruct(lastRedirectMatchStore.get()));
        }

        final PbOptional<PbStore> transferrerMatchStore = object.getStore(Stores.TRANSFERRER_MATCH.toString());
        if (transferrerMatchStore.isPresent()) {
            builder.setTransferrerMatch(TelMatchRest.fromIpcxStruct(transferrerMatchStore.get()));
        }

        // The six directory names are read from the nested store, and each is applied on its own.
        // A store holding only "assertedUriDirectoryId" sets just the asserted directory name.
        final PbOptional<PbStore> lookupDirectories = object.getStore(Stores.LOOKUP_DIRECTORIES.toString());
        if (lookupDirectories.isPresent()) {
            final PbOptional<CsObjectRecordName> sourceDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.SOURCE_DIRECTORY_NAME.toString()));
            if (sourceDirectoryName.isPresent()) {
                builder.setSourceDirectoryName(sourceDirectoryName);
            }

            final PbOptional<CsObjectRecordName> destinationDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.DESTINATION_DIRECTORY_NAME.toString()));
            if (destinationDirectoryName.isPresent()) {
                builder.setDestinationDirectoryName(destinationDirectoryName);
            }

            final PbOptional<CsObjectRecordName> assertedDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.ASSERTED_DIRECTORY_NAME.toString()));
            if (assertedDirectoryName.isPresent()) {
                builder.setAssertedDirectoryName(assertedDirectoryName);
            }

            final PbOptional<CsObjectRecordName> firstRedirectDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.FIRST_REDIRECT_DIRECTORY_NAME.toString()));
            if (firstRedirectDirectoryName.isPresent()) {
                builder.setFirstRedirectDirectoryName(firstRedirectDirectoryName);
            }

            final PbOptional<CsObjectRecordName> lastRedirectDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.LAST_REDIRECT_DIRECTORY_NAME.toString()));
            if (lastRedirectDirectoryName.isPresent()) {
                builder.setLastRedirectDirectoryName(lastRedirectDirectoryName);
            }

            final PbOptional<CsObjectRecordName> transferrerDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getValue(Values.TRANSFERRER_DIRECTORY_NAME.toString()));
            if (transferrerDirectoryName.isPresent()) {
                builder.setTransferrerDirectoryName(transferrerDirectoryName);
            }
        }
        return builder.build();
    }

    /**
     * Delegates to copyWithJson with the default instance as the base, so every key missing from
     * the JSON keeps its default value.
     */
    public static TelephonyRouterRouteFilter fromJson(JsonObject object) {
        return copyWithJson(TelephonyRouterRouteFilter.getDefaultInstance(), object);
    }

    /**
     * Overlays JSON onto an existing filter. The builder starts as a copy of the source's values,
     * and each key present in the JSON overwrites the matching field. For example, JSON that holds
     * only a "sourceDialString" object replaces the source match and keeps the condition name, the
     * stack names, the other matches and all directory names. Setters are called only with present
     * values, so this JSON cannot clear an existing condition or directory name: leaving out the
     * key, or giving a string that fromString turns into an empty optional, keeps the old name.
     */
    public static TelephonyRouterRouteFilter copyWithJson(TelephonyRouterRouteFilter source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");
        final TelephonyRouterRouteFilter.Builder builder = source.newBuilder();

        // getString reads the raw string, and fromString decides whether it becomes a present
        // name. Only a present result replaces the source's condition name.
        final PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(object.getString(Values.CONDITION_NAME.toString()));
        if (conditionName.isPresent()) {
            builder.setConditionName(conditionName);
        }

        // tryGetArray reads the same array shape that toJson writes through
        // CsObjectRecordNameSetRest.toJsonList. A present array replaces the whole set rather than
        // merging with it.
        final PbOptional<JsonArray> sourceTelephonyStackNamesStore =
                object.tryGetArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString());
        if (sourceTelephonyStackNamesStore.isPresent()) {
            builder.setSourceTelephonyStackNames(CsObjectRecordNameSetRest.fromJson(sourceTelephonyStackNamesStore.get()));
        }

        // Each match key is read as a JSON object and converted by TelMatchRest.fromJson. A
        // missing key keeps the source's match.
        final PbOptional<JsonObject> sourceMatchStore = object.getObject(Stores.SOURCE_MATCH.toString());
        if (sourceMatchStore.isPresent()) {
            builder.setSourceMatch(TelMatchRest.fromJson(sourceMatchStore.get()));
        }

        final PbOptional<JsonObject> destinationMatchStore = object.getObject(Stores.DESTINATION_MATCH.toString());
        if (destinationMatchStore.isPresent()) {
            builder.setDestinationMatch(TelMatchRest.fromJson(destinationMatchStore.get()));
        }

        final PbOptional<JsonObject> assertedMatchStore = object.getObject(Stores.ASSERTED_MATCH.toString());
        if (assertedMatchStore.isPresent()) {
            builder.setAssertedMatch(TelMatchRest.fromJson(assertedMatchStore.get()));
        }

        final PbOptional<JsonObject> firstRedirectMatchStore = object.getObject(Stores.FIRST_REDIRECT_MATCH.toString());
        if (firstRedirectMatchStore.isPresent()) {
            builder.setFirstRedirectMatch(TelMatchRest.fromJson(firstRedirectMatchStore.get()));
        }

        final PbOptional<JsonObject> lastRedirectMatchStore = object.getObject(Stores.LAST_REDIRECT_MATCH.toString());
        if (lastRedirectMatchStore.isPresent()) {
            builder.setLastRedirectMatch(TelMatchRest.fromJson(lastRedirectMatchStore.get()));
        }

        final PbOptional<JsonObject> transferrerMatchStore = object.getObject(Stores.TRANSFERRER_MATCH.toString());
        if (transferrerMatchStore.isPresent()) {
            builder.setTransferrerMatch(TelMatchRest.fromJson(transferrerMatchStore.get()));
        }

        // A present "lookupDirectories" object does not reset the directories it leaves out. Each
        // of the six names is applied only when present, so JSON holding just
        // "transferrerDialStringDirectoryId" changes only the transferrer directory name.
        final PbOptional<JsonObject> lookupDirectories = object.getObject(Stores.LOOKUP_DIRECTORIES.toString());
        if (lookupDirectories.isPresent()) {
            final PbOptional<CsObjectRecordName> sourceDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.SOURCE_DIRECTORY_NAME.toString()));
            if (sourceDirectoryName.isPresent()) {
                builder.setSourceDirectoryName(sourceDirectoryName);
            }

            final PbOptional<CsObjectRecordName> destinationDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.DESTINATION_DIRECTORY_NAME.toString()));
            if (destinationDirectoryName.isPresent()) {
                builder.setDestinationDirectoryName(destinationDirectoryName);
            }

            final PbOptional<CsObjectRecordName> assertedDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.ASSERTED_DIRECTORY_NAME.toString()));
            if (assertedDirectoryName.isPresent()) {
                builder.setAssertedDirectoryName(assertedDirectoryName);
            }

            final PbOptional<CsObjectRecordName> firstRedirectDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.FIRST_REDIRECT_DIRECTORY_NAME.toString()));
            if (firstRedirectDirectoryName.isPresent()) {
                builder.setFirstRedirectDirectoryName(firstRedirectDirectoryName);
            }

            final PbOptional<CsObjectRecordName> lastRedirectDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.LAST_REDIRECT_DIRECTORY_NAME.toString()));
            if (lastRedirectDirectoryName.isPresent()) {
                builder.setLastRedirectDirectoryName(lastRedirectDirectoryName);
            }

            final PbOptional<CsObjectRecordName> transferrerDirectoryName =
                    CsObjectRecordName.fromString(lookupDirectories.get().getString(Values.TRANSFERRER_DIRECTORY_NAME.toString()));
            if (transferrerDirectoryName.isPresent()) {
                builder.setTransferrerDirectoryName(transferrerDirectoryName);
            }
        }
        return builder.build();
    }

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private RoutingDomainRouteFilterRest() {
    }

    /**
     * Keys for plain string entries: the condition name and the six directory names. toString
     * returns the key string itself, and both the writer and the JSON and PbStore readers use it.
     * Renaming a string here would make data written before the change unreadable, because the
     * readers would no longer find their keys.
     */
    private enum Values {
        SOURCE_DIRECTORY_NAME("sourceDialStringDirectoryId"),
        DESTINATION_DIRECTORY_NAME("destinationDialStringDirectoryId"),
        ASSERTED_DIRECTORY_NAME("assertedUriDirectoryId"),
        FIRST_REDIRECT_DIRECTORY_NAME("firstDiversionNumberDirectoryId"),
        LAST_REDIRECT_DIRECTORY_NAME("lastDiversionNumberDirectoryId"),
        TRANSFERRER_DIRECTORY_NAME("transferrerDialStringDirectoryId"),
        CONDITION_NAME("conditionId");

        /**
         * The key string that toString returns.
         */
        private final String name;

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys for nested entries: the stack-name collection, the six match objects and the
     * directories block. As with Values, toString yields the key string used both to write and to
     * read.
     */
    private enum Stores {
        SOURCE_TELEPHONY_STACK_NAMES("sourceNodeIds"),
        SOURCE_MATCH("sourceDialString"),
        DESTINATION_MATCH("destinationDialString"),
        ASSERTED_MATCH("assertedDialString"),
        FIRST_REDIRECT_MATCH("firstDiversionDialString"),
        LAST_REDIRECT_MATCH("lastDiversionDialString"),
        TRANSFERRER_MATCH("transferrerDialString"),
        LOOKUP_DIRECTORIES("lookupDirectories");

        /**
         * The key string that toString returns for this nested entry.
         */
        private final String name;

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
