/*
 * Converts a route establish template between RouteEstablishTemplateV0 and its REST form. toJson
 * writes a JSON object, copyWithJson overlays a JSON object onto an existing template, and
 * fromJson overlays one onto the default instance. fromIpcxStruct builds a template from a PbStore
 * that uses the same key names, restoring nested rewrites and fork lists through their IPC types
 * before the sibling REST converters turn them into domain objects. The Values and Stores enums
 * supply the keys, and private helpers rename enum constants. Every reader sets a builder field
 * only when its key yields a value.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.rest.objects.routing_domains.TelrtRewriteRest;
import de.galberex.anfe.rest.objects.routing_domains.TelrtRouteEstablishForkListRest;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteParrallelCallList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewrite;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

/**
 *   This class serves the purpose to translate RouteEstablishTemplateV0 into its REST representation and
 *   vice versa.
 */
public final class RouteEstablishTemplateRestV0 {
    
    /** Prefix for all TelrtRouteEstablishType values. */
    private static final String TELRT_ROUTE_ESTABLISH_TYPE_PREFIX =
        "TELRT_ROUTE_ESTABLISH_TYPE_";
    
    /** Prefix for all TelStatusNoSuccess values. */
    private static final String TEL_STATUS_PREFIX = "TEL_STATUS_";

    // service access
    
    public static JsonElement toJson(
            final RouteEstablishTemplateV0 source,
            final boolean includeDefaults) {

        // A null source is rejected up front; includeDefaults changes only the forwarder domain
        // mode below, while every other field follows its own write rule.
        PbArguments.checkNotNull(source, "source");

        // All fields are collected into this one builder and built together at the end, so the
        // order of the blocks below is also the order of the puts.
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        {
            // The type is always written; ACCEPT and FORK get the REST names ROUTE and
            // ESTABLISH_PARALLEL, and other types lose their common prefix (see
            // telrtRouteEstablishTypeToString).
            final TelrtRouteEstablishType type = source.getType();
            builder.putString(Values.TYPE.toString(), telrtRouteEstablishTypeToString(type));
        }
        
        // Optional names are written only when present, so an absent name produces no key at all
        // instead of an empty value, and a reader then keeps its own starting value for that
        // field.
        final PbOptional<CsObjectRecordName> acceptTelephonyStackName =
            source.getAcceptTelephonyStackName();
        if (acceptTelephonyStackName.isPresent()) {
            builder.putString(
                Values.ACCEPT_TELEPHONY_STACK_NAME.toString(),
                acceptTelephonyStackName.get().toString());
        }
        
        // A plain boolean has no absent state, so this flag is written on every call.
        final boolean acceptSkipRouteIfNotUp = source.getAcceptSkipRouteIfNotUp();
        builder.putBool(
            Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.toString(),
            acceptSkipRouteIfNotUp);
        
        {
        	// The selection is written through its own toString; the readers parse it back with
        	// RouteCallRoutingForwardProfileSelection.fromString, so both must agree for a round
        	// trip to restore it.
        	RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection =
        			source.getAcceptForwarderDomainSelection();
        	builder.putString(
        			Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString(),
        			acceptForwarderDomainSelection.toString());
        }
        
        {
        	// The display name comment is written unchanged, with no presence check unlike the
        	// optional names.
        	String acceptNewForwarderDomainComment =
        			source.getAcceptNewForwarderDomainComment();
        	builder.putString(
        			Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString(),
        			acceptNewForwarderDomainComment);
        }
        
        {
        	// Like the skip flag, this boolean is written on every call.
        	boolean adjustAcceptForwarderDomainSettings =
        			source.getAdjustAcceptForwarderDomainSettings();
        	builder.putBool(
        			Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.toString(),
        			adjustAcceptForwarderDomainSettings);
        }
        
        {
            // orDefault supplies the template default when the stored mode is marked as default,
            // so with includeDefaults set the key carries the real default mode; if that default
            // were MEDIA, the key would read TRANSCODING.
            final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode =
            		source.getAcceptNewForwarderDomainMode();
            // the default mode is only written when defaults are requested
            if (!acceptNewForwarderDomainMode.isDefault() || includeDefaults) {
        	builder.putString(
        			Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString(),
        			mnsForwarderModeToString(acceptNewForwarderDomainMode.orDefault(
        					RouteEstablishTemplateV0.getAcceptNewForwarderDomainModeDefault())));
            }
        }
        
        {
            // Same present-only rule as for the telephony stack name.
            final PbOptional<CsObjectRecordName> acceptForwarderDomainName =
            		source.getAcceptForwarderDomainName();
            if (acceptForwarderDomainName.isPresent()) {
                builder.putString(
                    Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString(),
                    acceptForwarderDomainName.get().toString());
            }
        }
        
        {
            final TelrtRewrite acceptSourceRewrite =
            		source.getAcceptSourceRewrite();
            // Rewrites are always written (the redirect rewrite for its type only), even when they
            // hold no rules, so a reader always receives a nested object for them.
            builder.put(
		        Stores.ACCEPT_SOURCE_REWRITE.toString(),
                TelrtRewriteRest.toJson(acceptSourceRewrite)
            );
        }
        
        {
            final TelrtRewrite acceptAssertedRewrite =
            		source.getAcceptAssertedRewrite();
            builder.put(
            	Stores.ACCEPT_ASSERTED_REWRITE.toString(),
                TelrtRewriteRest.toJson(acceptAssertedRewrite)
            );
        }
        
        {
            final TelrtRewrite acceptDestinationRewrite =
            		source.getAcceptDestinationRewrite();
            builder.put(
            	Stores.ACCEPT_DESTINATION_REWRITE.toString(),
                TelrtRewriteRest.toJson(acceptDestinationRewrite)
            );
        }
        
        {
            final TelrtRewrite acceptTransferrerRewrite =
                source.getAcceptTransferrerRewrite();
            builder.put(
                Stores.ACCEPT_TRANSFERRER_REWRITE.toString(),
                TelrtRewriteRest.toJson(acceptTransferrerRewrite)
            );
        }
        
        {
            final TelrtRewrite acceptElinRewrite =
            		source.getAcceptElinRewrite();
            builder.put(
            	Stores.ACCEPT_ELIN_REWRITE.toString(),
                TelrtRewriteRest.toJson(acceptElinRewrite)
            );
        }
        
        {
            // The reject status is optional and is sent without its TEL_STATUS_ prefix, so a
            // status whose string is TEL_STATUS_X is written as X.
            final PbOptional<TelStatusNoSuccess> rejectStatus =
            		source.getRejectStatus();
            if (rejectStatus.isPresent()) {
                builder.putString(
                    Values.REJECT_STATUS.toString(),
                    telStatusToString(rejectStatus.get()));
            }
        }
        
        {
            // Forks are always written, as a JSON array built by the fork list converter; the
            // PbStore form read by fromIpcxStruct carries them as a nested store instead.
            final TelrtRouteEstablishForkList forks =
            		source.getForks();
            builder.putArray(
            	Stores.FORKS.toString(),
                TelrtRouteEstablishForkListRest.toJsonList(forks));
        }
        
        {
            // Written only when a fork directory name is set, like the other optional names.
            final PbOptional<CsObjectRecordName> forkDirectoryName =
                source.getForkDirectoryName();
            if (forkDirectoryName.isPresent()) {
                builder.putString(
                    Values.FORK_DIRECTORY_NAME.toString(),
                    forkDirectoryName.get().toString());
            }
        }
        
        {
            final TelrtRewrite redirectRewrite =
            		source.getRedirectRewrite();
            // The redirect rewrite shares its key with the accept destination rewrite, so it is
            // written only for the redirect type, the one type that uses it.
            if (source.getType() == TelrtRouteEstablishType.REDIRECT) {
                builder.put(
                	Stores.REDIRECT_REWRITE.toString(),
                    TelrtRewriteRest.toJson(redirectRewrite)
                );
            }
        }
        
        return builder.build();
    }

    /**
     * Parses a JSON object into a new template by overlaying it on the default instance, so every
     * key that is missing or yields no value ends up with the template's default; the null check
     * on object happens in copyWithJson.
     */
    public static RouteEstablishTemplateV0 fromJson(final JsonObject object) {
        return RouteEstablishTemplateRestV0.copyWithJson(
            RouteEstablishTemplateV0.getDefaultInstance(),
            object);
    }

    /**
     * Builds a template from a PbStore using the same keys as the JSON form: scalars come from
     * getValue and getValueBool, nested rewrites and the fork list from getStore. Fields whose
     * keys give no value keep whatever a new builder starts with.
     */
    public static RouteEstablishTemplateV0 fromIpcxStruct(final PbStore object) {
    	
        PbArguments.checkNotNull(object, "object");
        
        final RouteEstablishTemplateV0.Builder
        	builder = RouteEstablishTemplateV0.Builder.newInstance();
        
        {        	
            // The type string goes through the same renaming as JSON: ROUTE sets ACCEPT,
            // ESTABLISH_PARALLEL sets FORK, and any other string gets the prefix added and is
            // looked up by TelrtRouteEstablishType.fromString.
            PbOptional<TelrtRouteEstablishType> type =
        		telrtRouteEstablishTypeFromString(
            			object.getValue(Values.TYPE.toString()));
        	if (type.isPresent()) {
        		builder.setType(type.get());
        	}        	
        }
        
        {
            PbOptional<CsObjectRecordName> acceptTelephonyStackName =
            	CsObjectRecordName.fromString(
            		object.getValue(Values.ACCEPT_TELEPHONY_STACK_NAME.toString()));
            if (acceptTelephonyStackName.isPresent()) {
                builder.setAcceptTelephonyStackName(
                	acceptTelephonyStackName.get());
            }
        }
        
        {
            // getValueBool returns an optional, and only a present value changes the flag on the
            // builder.
            final PbOptional<Boolean> acceptSkipRouteIfNotUp =
                object.getValueBool(
                    Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.toString());
            if (acceptSkipRouteIfNotUp.isPresent()) {
                builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
            }
        }
                
        {
        	PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection =
                RouteCallRoutingForwardProfileSelection.fromString(object.getValue(
                    Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString()));
            if (acceptForwarderDomainSelection.isPresent()) {
                builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
            }
        }
        
        {
            final PbOptional<String> acceptNewForwarderDomainComment =
                object.getValue(
                    Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
            if (acceptNewForwarderDomainComment.isPresent()) {
                builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
            }
        }

        {
            final PbOptional<Boolean> adjustAcceptForwarderDomainSettings =
                object.getValueBool(
                    Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.toString());
            if (adjustAcceptForwarderDomainSettings.isPresent()) {
                builder.setAdjustAcceptForwarderDomainSettings(adjustAcceptForwarderDomainSettings.get());
            }
        }
        
        {
            // Mode names are translated back by mnsForwarderModeFromString; an unknown name,
            // including the empty string that toJson writes for unlisted modes, gives no value and
            // leaves the builder's mode unchanged.
            final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode =
                mnsForwarderModeFromString(object.getValue(
                    Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString()));
            if (acceptNewForwarderDomainMode.isPresent()) {
                builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
            }
        }

        {
            final PbOptional<CsObjectRecordName> acceptForwarderDomainName =
            	CsObjectRecordName.fromString(
                    object.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString()));
            if (acceptForwarderDomainName.isPresent()) {
                builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
            }
        }
        
        {
            // Each nested rewrite is first restored from its store as an AnfeIpcxTelrtRewrite and
            // then converted to a TelrtRewrite by TelrtRewriteRest.fromIpcxStruct; a missing store
            // keeps the builder's rewrite.
            final PbOptional<PbStore> acceptSourceRewrite =
                object.getStore(
                    Stores.ACCEPT_SOURCE_REWRITE.toString());
            if (acceptSourceRewrite.isPresent()) {
                builder.setAcceptSourceRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    	AnfeIpcxTelrtRewrite.restore(acceptSourceRewrite.get())));
            }
        }
        
        {
            final PbOptional<PbStore> acceptAssertedRewrite =
                object.getStore(
                    Stores.ACCEPT_ASSERTED_REWRITE.toString());
            if (acceptAssertedRewrite.isPresent()) {
                builder.setAcceptAssertedRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    		AnfeIpcxTelrtRewrite.restore(acceptAssertedRewrite.get())));
            }
        }
        
        {
            // This key is the same one the redirect rewrite reads further down, so one present
            // store sets both the destination rewrite and the redirect rewrite from the same data.
            final PbOptional<PbStore> acceptDestinationRewrite =
                object.getStore(
                    Stores.ACCEPT_DESTINATION_REWRITE.toString());
            if (acceptDestinationRewrite.isPresent()) {
                builder.setAcceptDestinationRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    		AnfeIpcxTelrtRewrite.restore(acceptDestinationRewrite.get())));
            }
        }
        
        {
            final PbOptional<PbStore> acceptTransferrerRewrite =
                object.getStore(
                    Stores.ACCEPT_TRANSFERRER_REWRITE.toString());
            if (acceptTransferrerRewrite.isPresent()) {
                builder.setAcceptTransferrerRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    		AnfeIpcxTelrtRewrite.restore(acceptTransferrerRewrite.get())));
            }
        }
        
        {
            final PbOptional<PbStore> acceptElinRewrite =
                object.getStore(
                    Stores.ACCEPT_ELIN_REWRITE.toString());
            if (acceptElinRewrite.isPresent()) {
                builder.setAcceptElinRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    		AnfeIpcxTelrtRewrite.restore(acceptElinRewrite.get())));
            }
        }
        
        {
            // The status arrives without its prefix; telStatusFromString puts TEL_STATUS_ back
            // before the lookup.
            final PbOptional<TelStatusNoSuccess> rejectStatus =
                telStatusFromString(object.getValue(
                    Values.REJECT_STATUS.toString()));
            if (rejectStatus.isPresent()) {
                builder.setRejectStatus(rejectStatus.get());
            }
        }
        
        {
            final PbOptional<PbStore> forks =
                object.getStore(
                    Stores.FORKS.toString());
            // Forks come as a nested store restored as an AnfeIpcxRouteParrallelCallList, not as
            // an array as in the JSON form.
            if (forks.isPresent()) {
                builder.setForks(
                    TelrtRouteEstablishForkListRest.fromIpcxStruct(
                    	AnfeIpcxRouteParrallelCallList.restore(forks.get())));
            }
        }
        
        {
            final PbOptional<CsObjectRecordName> forkDirectoryName =
            	CsObjectRecordName.fromString(object.getValue(
                    Values.FORK_DIRECTORY_NAME.toString()));
            if (forkDirectoryName.isPresent()) {
                builder.setForkDirectoryName(forkDirectoryName.get());
            }
        }
        
        {
            // Reads the destination rewrite key a second time, because both Stores constants carry
            // the same key name.
            final PbOptional<PbStore> redirectRewrite =
                object.getStore(
                    Stores.REDIRECT_REWRITE.toString());
            if (redirectRewrite.isPresent()) {
                builder.setRedirectRewrite(
                    TelrtRewriteRest.fromIpcxStruct(
                    		AnfeIpcxTelrtRewrite.restore(redirectRewrite.get())));
            }
        }
        
        return builder.build();
    }
    
    /**
     * Returns a template equal to source except for the fields whose keys in object yield a value;
     * both arguments must be non-null.
     */
    public static RouteEstablishTemplateV0 copyWithJson(
            final RouteEstablishTemplateV0 source,
            final JsonObject object) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from the source's builder instead of a new one is what keeps every missing key
        // at the source's value, which gives this method its patch behaviour.
        final RouteEstablishTemplateV0.Builder
        	builder = source.newBuilder();
        
        {        	
            // When getString gives no value, the helper returns an empty optional and the type
            // stays as in source.
            PbOptional<TelrtRouteEstablishType> type =
        		telrtRouteEstablishTypeFromString(
            			object.getString(Values.TYPE.toString()));
        	if (type.isPresent()) {
        		builder.setType(type.get());
        	}        	
        }
        
        {
            PbOptional<CsObjectRecordName> acceptTelephonyStackName =
            	CsObjectRecordName.fromString(
            		object.getString(Values.ACCEPT_TELEPHONY_STACK_NAME.toString()));
            if (acceptTelephonyStackName.isPresent()) {
                builder.setAcceptTelephonyStackName(
                	acceptTelephonyStackName.get());
            }
        }
        
        {
            final PbOptional<Boolean> acceptSkipRouteIfNotUp =
                object.getBool(
                    Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.toString());
            if (acceptSkipRouteIfNotUp.isPresent()) {
                builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
            }
        }
                
        {
        	PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection =
                RouteCallRoutingForwardProfileSelection.fromString(object.getString(
                    Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString()));
            if (acceptForwarderDomainSelection.isPresent()) {
                builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
            }
        }
        
        {
            final PbOptional<String> acceptNewForwarderDomainComment =
                object.getString(
                    Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
            if (acceptNewForwarderDomainComment.isPresent()) {
                builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
            }
        }

        {
            final PbOptional<Boolean> adjustAcceptForwarderDomainSettings =
                object.getBool(
                    Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.toString());
            if (adjustAcceptForwarderDomainSettings.isPresent()) {
                builder.setAdjustAcceptForwarderDomainSettings(adjustAcceptForwarderDomainSettings.get());
            }
        }
        
        {
            // Uses the same reverse mapping as fromIpcxStruct: BYPASS sets PASSTHROUGH and
            // PASSTHROUGH sets TERMINATE, so the REST and Java names are shifted against each
            // other.
            final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode =
                mnsForwarderModeFromString(object.getString(
                    Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString()));
            if (acceptNewForwarderDomainMode.isPresent()) {
                builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
            }
        }

        {
            final PbOptional<CsObjectRecordName> acceptForwarderDomainName =
            	CsObjectRecordName.fromString(
                    object.getString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString()));
            if (acceptForwarderDomainName.isPresent()) {
                builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
            }
        }
        
        {
            // In the JSON form nested rewrites are parsed straight from their objects by
            // TelrtRewriteRest.fromJson, with no IPC restore step.
            final PbOptional<JsonObject> acceptSourceRewrite =
                object.getObject(
                    Stores.ACCEPT_SOURCE_REWRITE.toString());
            if (acceptSourceRewrite.isPresent()) {
                builder.setAcceptSourceRewrite(
                    TelrtRewriteRest.fromJson(acceptSourceRewrite.get()));
            }
        }
        
        {
            final PbOptional<JsonObject> acceptAssertedRewrite =
                object.getObject(
                    Stores.ACCEPT_ASSERTED_REWRITE.toString());
            if (acceptAssertedRewrite.isPresent()) {
                builder.setAcceptAssertedRewrite(
                    TelrtRewriteRest.fromJson(acceptAssertedRewrite.get()));
            }
        }
        
        {
            // Shares its key with the redirect rewrite read last, so one JSON object under
            // destinationDialStringRewriting updates both rewrites.
            final PbOptional<JsonObject> acceptDestinationRewrite =
                object.getObject(
                    Stores.ACCEPT_DESTINATION_REWRITE.toString());
            if (acceptDestinationRewrite.isPresent()) {
                builder.setAcceptDestinationRewrite(
                    TelrtRewriteRest.fromJson(acceptDestinationRewrite.get()));
            }
        }
        
        {
            final PbOptional<JsonObject> acceptTransferrerRewrite =
                object.getObject(
                    Stores.ACCEPT_TRANSFERRER_REWRITE.toString());
            if (acceptTransferrerRewrite.isPresent()) {
                builder.setAcceptTransferrerRewrite(
                    TelrtRewriteRest.fromJson(acceptTransferrerRewrite.get()));
            }
        }
        
        {
            final PbOptional<JsonObject> acceptElinRewrite =
                object.getObject(
                    Stores.ACCEPT_ELIN_REWRITE.toString());
            if (acceptElinRewrite.isPresent()) {
                builder.setAcceptElinRewrite(
                    TelrtRewriteRest.fromJson(acceptElinRewrite.get()));
            }
        }
        
        {
            final PbOptional<TelStatusNoSuccess> rejectStatus =
                telStatusFromString(object.getString(
                    Values.REJECT_STATUS.toString()));
            if (rejectStatus.isPresent()) {
                builder.setRejectStatus(rejectStatus.get());
            }
        }
        
        {
            // tryGetArray matches the putArray call in toJson, since forks are a JSON array rather
            // than a nested object.
            final PbOptional<JsonArray> forks =
                object.tryGetArray(
                    Stores.FORKS.toString());
            if (forks.isPresent()) {
                builder.setForks(
                    TelrtRouteEstablishForkListRest.fromJson(forks.get()));
            }
        }
        
        {
            final PbOptional<CsObjectRecordName> forkDirectoryName =
            	CsObjectRecordName.fromString(object.getString(
                    Values.FORK_DIRECTORY_NAME.toString()));
            if (forkDirectoryName.isPresent()) {
                builder.setForkDirectoryName(forkDirectoryName.get());
            }
        }
        
        {
            // Reads the same key as the destination rewrite above, so a request that carries it
            // sets the redirect rewrite as well.
            final PbOptional<JsonObject> redirectRewrite =
                object.getObject(
                    Stores.REDIRECT_REWRITE.toString());
            if (redirectRewrite.isPresent()) {
                builder.setRedirectRewrite(
                    TelrtRewriteRest.fromJson(redirectRewrite.get()));
            }
        }
        
        return builder.build();
    }

    // conversions
    
    private static String telrtRouteEstablishTypeToString(
            final TelrtRouteEstablishType type) {

        // ACCEPT and FORK have fixed REST names; any other constant is sent as its string minus
        // the TELRT_ROUTE_ESTABLISH_TYPE_ prefix, so a string TELRT_ROUTE_ESTABLISH_TYPE_REDIRECT
        // would become REDIRECT. The default branch expects that prefix, and a shorter string
        // makes substring throw.
        PbArguments.checkNotNull(type, "type");

        switch (type) {
        case ACCEPT:
        	return "ROUTE";
        	
        case FORK:
        	return "ESTABLISH_PARALLEL";
        	
        default: 
        	final String result = type.toString();
        	return result.substring(TELRT_ROUTE_ESTABLISH_TYPE_PREFIX.length());
        }
    }

    private static PbOptional<TelrtRouteEstablishType> telrtRouteEstablishTypeFromString(
            final PbOptional<String> type) {

        // Inverse of the mapping above: the two fixed names map back to ACCEPT and FORK, any other
        // string gets the prefix put back, and the result of TelrtRouteEstablishType.fromString is
        // returned as is; an absent input gives empty.
        PbArguments.checkNotNull(type, "type");

        if (!type.isPresent()) {
            return PbOptional.empty();
        }

        switch (type.get()) {
        case "ROUTE":
        	return PbOptional.of(TelrtRouteEstablishType.ACCEPT);
        	
        case "ESTABLISH_PARALLEL":
        	return PbOptional.of(TelrtRouteEstablishType.FORK);
        	
        default: 
        	return TelrtRouteEstablishType.fromString(TELRT_ROUTE_ESTABLISH_TYPE_PREFIX + type.get());
        }
    }
    
    private static String mnsForwarderModeToString(
            final MnsForwarderMode mode) {

        // The names are crossed: PASSTHROUGH is sent as BYPASS and TERMINATE as PASSTHROUGH, so
        // Java and REST spellings must not be compared directly. Modes not listed give an empty
        // string, which mnsForwarderModeFromString turns into no value.
        PbArguments.checkNotNull(mode, "mode");

        switch (mode) {
        
        case MEDIA:
        	return "TRANSCODING";
        	
        case PASSTHROUGH:
        	return "BYPASS";
        	
        case TERMINATE: 
        	return "PASSTHROUGH";
        	
        case TERMINATE_PASSTHROUGH: 
        	return "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS";
        	
        default:
        	return "";
        }
    }

    private static PbOptional<MnsForwarderMode> mnsForwarderModeFromString(
            final PbOptional<String> mode) {

        // Exact inverse of mnsForwarderModeToString for its four names; any other string, and an
        // absent one, gives empty so the caller keeps its current mode.
        PbArguments.checkNotNull(mode, "mode");

        if (!mode.isPresent()) {
            return PbOptional.empty();
        }
        
        switch (mode.get()) {
            
	        case "TRANSCODING":
	        	return PbOptional.of(MnsForwarderMode.MEDIA);
	        	
	        case "BYPASS":
	        	return PbOptional.of(MnsForwarderMode.PASSTHROUGH);
	        	
	        case "PASSTHROUGH": 
	        	return PbOptional.of(MnsForwarderMode.TERMINATE);
	        	
	        case "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS": 
	        	return PbOptional.of(MnsForwarderMode.TERMINATE_PASSTHROUGH);
	        	
	        default:
	        	return PbOptional.empty();
        }       	
    }
    
    private static String telStatusToString(final TelStatusNoSuccess status) {

        // Strips the TEL_STATUS_ prefix from the status string, so every status string must be at
        // least as long as the prefix or substring throws.
        PbArguments.checkNotNull(status, "status");

        final String result = status.toString();
        return result.substring(TEL_STATUS_PREFIX.length());
    }
    
    private static PbOptional<TelStatusNoSuccess> telStatusFromString(
            final PbOptional<String> status) {

        // An absent status gives empty; otherwise the prefix is put back and
        // TelStatusNoSuccess.fromString decides the result.
        PbArguments.checkNotNull(status, "status");

        if (!status.isPresent()) {
            return PbOptional.empty();
        }

        return TelStatusNoSuccess.fromString(TEL_STATUS_PREFIX + status.get());
    }
    
    
    // construction / destruction
    
    /** NoOp hidden constructor. */
    private RouteEstablishTemplateRestV0() { }


    // internals

    /** All values. */
    private enum Values {

        // constants

        TYPE("type"),
        /**
         * The Java-side names differ from the REST keys; the telephony stack name, for example, is
         * sent as destinationNodeId.
         */
        ACCEPT_TELEPHONY_STACK_NAME("destinationNodeId"),
        ACCEPT_SKIP_ROUTE_IF_NOT_UP("skipIfNodeNotOperational"),
        /**
         * Selection, display name comment, adjust flag, mode and name of the forwarder domain all
         * use routingForwardProfile keys in REST.
         */
        ACCEPT_FORWARDER_DOMAIN_SELECTION("routingForwardProfileSelection"),
        ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("routingForwardProfileDisplayName"),
        ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS("adjustRoutingForwardProfileSettings"),
        ACCEPT_NEW_FORWARDER_DOMAIN_MODE("routingForwardProfileMode"),
        ACCEPT_FORWARDER_DOMAIN_NAME("routingForwardProfileId"),
        REJECT_STATUS("rejectStatus"),
        /**
         * The fork directory name is sent as parallelCallDialStringDirectoryId.
         */
        FORK_DIRECTORY_NAME("parallelCallDialStringDirectoryId");
        
        // members

        private final String name;

        // construction / destruction

        private Values(final String name) {

            // Every key must be non-null; toString returns it so each constant can be passed
            // straight in as the key.
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        // service access

        @Override
        public String toString() { return this.name; }
    }
    
    /**
     * Keys for nested values: rewrites are nested objects in JSON and nested stores in a PbStore,
     * and forks are an array in JSON but a store in a PbStore.
     */
    private enum Stores {

        // constants
        ACCEPT_SOURCE_REWRITE("sourceDialStringRewriting"),
        ACCEPT_ASSERTED_REWRITE("assertedDialStringRewriting"),
        ACCEPT_DESTINATION_REWRITE("destinationDialStringRewriting"),
        ACCEPT_TRANSFERRER_REWRITE("transferrerDialStringRewriting"),
        ACCEPT_ELIN_REWRITE("elinDialStringRewriting"),
        FORKS("parallelCalls"),
        /**
         * Same key as ACCEPT_DESTINATION_REWRITE, which is why toJson writes this rewrite only for
         * the redirect type and why readers fill both rewrites from one entry.
         */
        REDIRECT_REWRITE("destinationDialStringRewriting");
        
        // members

        private final String name;

        // construction / destruction

        private Stores(final String name) {

            // Same null rule for key names as in Values.
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        // service access

        @Override
        public String toString() { return this.name; }
    }
}
