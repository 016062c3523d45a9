/*
 * Holds one immutable set of user-routing options and converts it to and from a PbStore key/value
 * tree. Instances are assembled in the nested Builder and frozen with build(). A Builder can start
 * empty, start from an existing instance through newBuilder or copyOf, or start from a store
 * through restore. Each option is a PbOptional written only when present, a PbDefaultable whose
 * resolved value falls back to a static default constant, or a string set written only when
 * non-empty. The Values and Stores enums name every known store address. restore keeps every other
 * key in unknownOptions, and store merges those keys back into its output.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class UsrrtOptions {

    /**
     * This is initialized before every constant declared below it. While it is being built, the
     * non-constant defaults such as NO_USER_ROUTE_RESULT_DEFAULT are still null. The String
     * defaults are compile-time constants and are inlined. The constructor therefore must never
     * read the enum or PbIntUnsigned defaults, or the shared default instance would capture nulls.
     */
    private static final UsrrtOptions DEFAULT_INSTANCE = new UsrrtOptions(Builder.newInstance());
    /**
     * These defaults are never stored in a Builder or an instance. The PbDefaultable fields stay
     * in their unset state, and only store resolves them through orDefault with the matching
     * static getter. Changing a constant here changes what store(true) writes for every unset
     * field. It does not change equality between instances, because equals compares the wrappers
     * and not the resolved values.
     */
    private static final UsrrtNoUserRouteResult NO_USER_ROUTE_RESULT_DEFAULT = UsrrtNoUserRouteResult.CONTINUE;
    private static final UsrrtFailureRouteResult REWRITE_NODE_FAILED_ROUTE_RESULT_DEFAULT = UsrrtFailureRouteResult.ABORT;
    private static final UsrrtFailureRouteResult REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT_DEFAULT = UsrrtFailureRouteResult.ABORT;
    private static final UsrrtNoAddressProcessing NO_ADDRESS_PROCESSING_DEFAULT = UsrrtNoAddressProcessing.USE_EXISTING;
    private static final UsrrtTelAddressMatchType TEL_ADDRESS_MATCH_TYPE_DEFAULT = UsrrtTelAddressMatchType.DESTINATION;
    /**
     * The maximum duration defaults to 3 seconds. store writes it with setValueInt as a plain int
     * from intValue(). restore reads it back with getValueInt and PbIntUnsigned.fromInt, so the
     * option travels through the store as a number rather than as text.
     */
    private static final PbIntUnsigned MAX_DURATION_SECONDS_DEFAULT = PbIntUnsigned.valueOf(3);
    /**
     * These five keyword defaults are String literals, so they are compile-time constants. Unlike
     * the enum defaults above, they already hold their values while DEFAULT_INSTANCE is being
     * constructed. store(true) writes them for any keyword field that is still unset: "accept" for
     * route-call, "reject", "redirect", "ignore" and "parallel" for the other four.
     */
    private static final String KEYWORD_ROUTING_ACTION_ROUTE_CALL_DEFAULT = "accept";
    private static final String KEYWORD_ROUTING_ACTION_REJECT_CALL_DEFAULT = "reject";
    private static final String KEYWORD_ROUTING_ACTION_REDIRECT_CALL_DEFAULT = "redirect";
    private static final String KEYWORD_ROUTING_ACTION_IGNORE_CALL_DEFAULT = "ignore";
    private static final String KEYWORD_ROUTING_ACTION_PARALLEL_CALLS_DEFAULT = "parallel";

    /**
     * This has no default value. When it is empty, store omits the key altogether, even with
     * includeDefaults set. restore only sets it when CsObjectRecordName.fromString yields a
     * present value for the stored string.
     */
    private final PbOptional<CsObjectRecordName> directoryName;
    /**
     * Each PbDefaultable field either holds an explicit value set through the builder or stays in
     * the state given by PbDefaultable.getDefault(). store skips it unless isDefault() reports
     * false or the caller passes includeDefaults.
     */
    private final PbDefaultable<UsrrtNoUserRouteResult> noUserRouteResult;
    private final PbDefaultable<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult;
    private final PbDefaultable<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult;
    private final PbDefaultable<UsrrtNoAddressProcessing> noAddressProcessing;
    private final PbDefaultable<UsrrtTelAddressMatchType> telAddressMatchType;
    private final PbDefaultable<PbIntUnsigned> maxDurationSeconds;
    /**
     * The fifteen attributeRewrite source/destination/asserted/transferrer/elin fields are plain
     * PbOptional strings. Each is written to its own Values address only when present, and restore
     * copies the stored string back verbatim. No parsing or validation happens in this class.
     */
    private final PbOptional<String> attributeRewriteDestinationDialString;
    private final PbOptional<String> attributeRewriteDestinationDisplayName;
    private final PbOptional<String> attributeRewriteDestinationTagSet;
    private final PbOptional<String> attributeRewriteSourceDialString;
    private final PbOptional<String> attributeRewriteSourceDisplayName;
    private final PbOptional<String> attributeRewriteSourceTagSet;
    private final PbOptional<String> attributeRewriteAssertedDialString;
    private final PbOptional<String> attributeRewriteAssertedDisplayName;
    private final PbOptional<String> attributeRewriteAssertedTagSet;
    private final PbOptional<String> attributeRewriteTransferrerDialString;
    private final PbOptional<String> attributeRewriteTransferrerDisplayName;
    private final PbOptional<String> attributeRewriteTransferrerTagSet;
    private final PbOptional<String> attributeRewriteElinDialString;
    private final PbOptional<String> attributeRewriteElinDisplayName;
    private final PbOptional<String> attributeRewriteElinTagSet;
    private final PbOptional<String> attributeRewriteNode;
    private final PbOptional<String> attributeRewriteRoutingForward;
    /**
     * This is kept as a nested PbStore under the Stores address rather than as a flat value. store
     * serialises it with UsrrtAttributeAdditionalSipHeaderList.store(), and restore rebuilds it
     * with UsrrtAttributeAdditionalSipHeaderList.restore.
     */
    private final PbOptional<UsrrtAttributeAdditionalSipHeaderList> attributesAdditionalSipHeaders;
    /**
     * Unlike the other collections, this is not wrapped in PbOptional: the empty set plays the
     * role of "not configured". store writes the nested store only when isEmpty() is false, so an
     * empty set and an absent key restore to the same state.
     */
    private final PbStringSet attributesParallelCalls;
    private final PbOptional<String> attributeParallelCallsDirectory;
    private final PbOptional<String> attributeRewriteRoutingAction;
    /**
     * These fields hold the keywords that the routing-action attribute is matched against. Each
     * falls back to its KEYWORD_ROUTING_ACTION_*_DEFAULT constant only when resolved through
     * orDefault. The stored wrapper itself stays unset until a setter replaces it.
     */
    private final PbDefaultable<String> keywordRoutingActionRouteCall;
    private final PbDefaultable<String> keywordRoutingActionRejectCall;
    private final PbDefaultable<String> keywordRoutingActionRedirectCall;
    private final PbDefaultable<String> keywordRoutingActionIgnoreCall;
    private final PbDefaultable<String> keywordRoutingActionParallelCalls;
    /**
     * restore fills this with every key of the input store that is not named by Values or Stores.
     * store merges it back last, so foreign keys reappear in the written output. It is part of
     * equals and hashCode, so two instances whose known options agree but whose unknown keys
     * differ are unequal.
     */
    private final PbStore unknownOptions;
    /**
     * This is the cached hashCode. A value of 0 means "not computed yet". It is the only non-final
     * field, and it is written only by hashCode. If the real hash happens to be 0, it is
     * recomputed on every call, which is correct but uncached.
     */
    private int hash;

    /**
     * This returns the shared instance built from an empty Builder. Every optional is empty, every
     * defaultable is unset, the parallel-calls set and unknownOptions are empty. store(false) on
     * it therefore produces an empty store.
     */
    public static UsrrtOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The static default getters expose the fallback values that store substitutes through
     * orDefault. Callers reading a PbDefaultable field should resolve it the same way, for example
     * getNoUserRouteResult().orDefault(getNoUserRouteResultDefault()), to see the value that
     * store(true) would write.
     */
    public static UsrrtNoUserRouteResult getNoUserRouteResultDefault() {
        return NO_USER_ROUTE_RESULT_DEFAULT;
    }

    public static UsrrtFailureRouteResult getRewriteNodeFailedRouteResultDefault() {
        return REWRITE_NODE_FAILED_ROUTE_RESULT_DEFAULT;
    }

    public static UsrrtFailureRouteResult getRewriteRoutingForwardFailedRouteResultDefault() {
        return REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT_DEFAULT;
    }

    public static UsrrtNoAddressProcessing getNoAddressProcessingDefault() {
        return NO_ADDRESS_PROCESSING_DEFAULT;
    }

    public static UsrrtTelAddressMatchType getTelAddressMatchTypeDefault() {
        return TEL_ADDRESS_MATCH_TYPE_DEFAULT;
    }

    /**
     * This is the default handed to orDefault when maxDurationSeconds is unset. store(true) on the
     * default instance writes 3 through setValueInt.
     */
    public static PbIntUnsigned getMaxDurationSecondsDefault() {
        return MAX_DURATION_SECONDS_DEFAULT;
    }

    /**
     * The five keyword default getters mirror the String constants above. store resolves an unset
     * keyword field through these, so store(true) writes "accept" under
     * keywordRoutingActionRouteCall when nothing was configured.
     */
    public static String getKeywordRoutingActionRouteCallDefault() {
        return KEYWORD_ROUTING_ACTION_ROUTE_CALL_DEFAULT;
    }

    public static String getKeywordRoutingActionRejectCallDefault() {
        return KEYWORD_ROUTING_ACTION_REJECT_CALL_DEFAULT;
    }

    public static String getKeywordRoutingActionRedirectCallDefault() {
        return KEYWORD_ROUTING_ACTION_REDIRECT_CALL_DEFAULT;
    }

    public static String getKeywordRoutingActionIgnoreCallDefault() {
        return KEYWORD_ROUTING_ACTION_IGNORE_CALL_DEFAULT;
    }

    public static String getKeywordRoutingActionParallelCallsDefault() {
        return KEYWORD_ROUTING_ACTION_PARALLEL_CALLS_DEFAULT;
    }

    /**
     * This is shorthand for Builder.restore(store).build(). All parsing, including the collection
     * of unknown keys, happens in the Builder. Passing null fails the checkNotNull inside
     * Builder.restore.
     */
    public static UsrrtOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * This copies each Builder field reference into the matching final field. The Builder setters
     * reassign their fields rather than changing the referenced objects. A setter called on the
     * builder after build() therefore leaves this instance's fields untouched. hash keeps its Java
     * default of 0, so the first hashCode call computes it.
     */
    private UsrrtOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.directoryName = builder.directoryName;
        this.noUserRouteResult = builder.noUserRouteResult;
        this.rewriteNodeFailedRouteResult = builder.rewriteNodeFailedRouteResult;
        this.rewriteRoutingForwardFailedRouteResult = builder.rewriteRoutingForwardFailedRouteResult;
        this.noAddressProcessing = builder.noAddressProcessing;
        this.telAddressMatchType = builder.telAddressMatchType;
        this.maxDurationSeconds = builder.maxDurationSeconds;
        this.attributeRewriteDestinationDialString = builder.attributeRewriteDestinationDialString;
        this.attributeRewriteDestinationDisplayName = builder.attributeRewriteDestinationDisplayName;
        this.attributeRewriteDestinationTagSet = builder.attributeRewriteDestinationTagSet;
        this.attributeRewriteSourceDialString = builder.attributeRewriteSourceDialString;
        this.attributeRewriteSourceDisplayName = builder.attributeRewriteSourceDisplayName;
        this.attributeRewriteSourceTagSet = builder.attributeRewriteSourceTagSet;
        this.attributeRewriteAssertedDialString = builder.attributeRewriteAssertedDialString;
        this.attributeRewriteAssertedDisplayName = builder.attributeRewriteAssertedDisplayName;
        this.attributeRewriteAssertedTagSet = builder.attributeRewriteAssertedTagSet;
        this.attributeRewriteTransferrerDialString = builder.attributeRewriteTransferrerDialString;
        this.attributeRewriteTransferrerDisplayName = builder.attributeRewriteTransferrerDisplayName;
        this.attributeRewriteTransferrerTagSet = builder.attributeRewriteTransferrerTagSet;
        this.attributeRewriteElinDialString = builder.attributeRewriteElinDialString;
        this.attributeRewriteElinDisplayName = builder.attributeRewriteElinDisplayName;
        this.attributeRewriteElinTagSet = builder.attributeRewriteElinTagSet;
        this.attributeRewriteNode = builder.attributeRewriteNode;
        this.attributeRewriteRoutingForward = builder.attributeRewriteRoutingForward;
        this.attributesAdditionalSipHeaders = builder.attributesAdditionalSipHeaders;
        this.attributesParallelCalls = builder.attributesParallelCalls;
        this.attributeParallelCallsDirectory = builder.attributeParallelCallsDirectory;
        this.attributeRewriteRoutingAction = builder.attributeRewriteRoutingAction;
        this.keywordRoutingActionRouteCall = builder.keywordRoutingActionRouteCall;
        this.keywordRoutingActionRejectCall = builder.keywordRoutingActionRejectCall;
        this.keywordRoutingActionRedirectCall = builder.keywordRoutingActionRedirectCall;
        this.keywordRoutingActionIgnoreCall = builder.keywordRoutingActionIgnoreCall;
        this.keywordRoutingActionParallelCalls = builder.keywordRoutingActionParallelCalls;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * This returns the wrapper as stored. An empty result means no directory record name was
     * configured or restored, and store then omits the directoryName key.
     */
    public PbOptional<CsObjectRecordName> getDirectoryName() {
        return this.directoryName;
    }

    /**
     * This returns the raw PbDefaultable, not the resolved value. Use
     * orDefault(getNoUserRouteResultDefault()) to get what store(true) would write: CONTINUE when
     * unset.
     */
    public PbDefaultable<UsrrtNoUserRouteResult> getNoUserRouteResult() {
        return this.noUserRouteResult;
    }

    /**
     * This is resolved against getRewriteNodeFailedRouteResultDefault(), which is ABORT, when
     * unset.
     */
    public PbDefaultable<UsrrtFailureRouteResult> getRewriteNodeFailedRouteResult() {
        return this.rewriteNodeFailedRouteResult;
    }

    /**
     * This is resolved against getRewriteRoutingForwardFailedRouteResultDefault(), also ABORT,
     * when unset.
     */
    public PbDefaultable<UsrrtFailureRouteResult> getRewriteRoutingForwardFailedRouteResult() {
        return this.rewriteRoutingForwardFailedRouteResult;
    }

    /**
     * This is resolved against getNoAddressProcessingDefault(), USE_EXISTING, when unset.
     */
    public PbDefaultable<UsrrtNoAddressProcessing> getNoAddressProcessing() {
        return this.noAddressProcessing;
    }

    /**
     * This is resolved against getTelAddressMatchTypeDefault(), DESTINATION, when unset.
     */
    public PbDefaultable<UsrrtTelAddressMatchType> getTelAddressMatchType() {
        return this.telAddressMatchType;
    }

    /**
     * This is resolved against getMaxDurationSecondsDefault(), 3, when unset. store converts the
     * resolved value to an int before writing.
     */
    public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
        return this.maxDurationSeconds;
    }

    /**
     * Each attribute getter returns the raw PbOptional. An empty result means the attribute was
     * neither set on the builder nor found under its key in a restored store.
     */
    public PbOptional<String> getAttributeRewriteDestinationDialString() {
        return this.attributeRewriteDestinationDialString;
    }

    public PbOptional<String> getAttributeRewriteDestinationDisplayName() {
        return this.attributeRewriteDestinationDisplayName;
    }

    public PbOptional<String> getAttributeRewriteDestinationTagSet() {
        return this.attributeRewriteDestinationTagSet;
    }

    public PbOptional<String> getAttributeRewriteSourceDialString() {
        return this.attributeRewriteSourceDialString;
    }

    public PbOptional<String> getAttributeRewriteSourceDisplayName() {
        return this.attributeRewriteSourceDisplayName;
    }

    public PbOptional<String> getAttributeRewriteSourceTagSet() {
        return this.attributeRewriteSourceTagSet;
    }

    public PbOptional<String> getAttributeRewriteAssertedDialString() {
        return this.attributeRewriteAssertedDialString;
    }

    public PbOptional<String> getAttributeRewriteAssertedDisplayName() {
        return this.attributeRewriteAssertedDisplayName;
    }

    public PbOptional<String> getAttributeRewriteAssertedTagSet() {
        return this.attributeRewriteAssertedTagSet;
    }

    public PbOptional<String> getAttributeRewriteTransferrerDialString() {
        return this.attributeRewriteTransferrerDialString;
    }

    public PbOptional<String> getAttributeRewriteTransferrerDisplayName() {
        return this.attributeRewriteTransferrerDisplayName;
    }

    public PbOptional<String> getAttributeRewriteTransferrerTagSet() {
        return this.attributeRewriteTransferrerTagSet;
    }

    public PbOptional<String> getAttributeRewriteElinDialString() {
        return this.attributeRewriteElinDialString;
    }

    public PbOptional<String> getAttributeRewriteElinDisplayName() {
        return this.attributeRewriteElinDisplayName;
    }

    public PbOptional<String> getAttributeRewriteElinTagSet() {
        return this.attributeRewriteElinTagSet;
    }

    /**
     * Like the other attribute names, this is a free-form string that this class never interprets.
     * It is stored under its own Values address when present.
     */
    public PbOptional<String> getAttributeRewriteNode() {
        return this.attributeRewriteNode;
    }

    public PbOptional<String> getAttributeRewriteRoutingForward() {
        return this.attributeRewriteRoutingForward;
    }

    /**
     * This is empty unless a nested store was found under the attributesAdditionalSipHeaders
     * address on restore, or a list was set on the builder.
     */
    public PbOptional<UsrrtAttributeAdditionalSipHeaderList> getAttributesAdditionalSipHeaders() {
        return this.attributesAdditionalSipHeaders;
    }

    /**
     * This returns the set itself, never null. The Builder constructor starts it at
     * PbStringSet.getEmptyInstance() and its setter rejects null.
     */
    public PbStringSet getAttributesParallelCalls() {
        return this.attributesParallelCalls;
    }

    /**
     * This is stored as a plain value under Values.ATTRIBUTE_PARALLEL_CALLS_DIRECTORY, separate
     * from the parallel-calls set, which lives under a nested Stores address.
     */
    public PbOptional<String> getAttributeParallelCallsDirectory() {
        return this.attributeParallelCallsDirectory;
    }

    /**
     * This is an optional string. When it is empty, store writes nothing for it regardless of
     * includeDefaults, because PbOptional fields have no default to fall back on.
     */
    public PbOptional<String> getAttributeRewriteRoutingAction() {
        return this.attributeRewriteRoutingAction;
    }

    /**
     * This returns the raw wrapper. It resolves to "accept" through
     * orDefault(getKeywordRoutingActionRouteCallDefault()) when unset.
     */
    public PbDefaultable<String> getKeywordRoutingActionRouteCall() {
        return this.keywordRoutingActionRouteCall;
    }

    public PbDefaultable<String> getKeywordRoutingActionRejectCall() {
        return this.keywordRoutingActionRejectCall;
    }

    public PbDefaultable<String> getKeywordRoutingActionRedirectCall() {
        return this.keywordRoutingActionRedirectCall;
    }

    public PbDefaultable<String> getKeywordRoutingActionIgnoreCall() {
        return this.keywordRoutingActionIgnoreCall;
    }

    public PbDefaultable<String> getKeywordRoutingActionParallelCalls() {
        return this.keywordRoutingActionParallelCalls;
    }

    /**
     * This returns the leftover keys from the store this instance was restored from. It is the
     * empty store for instances built from scratch, unless setUnknownOptions was called.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }
    
    /**
     * This builds a fresh PbStore in three kinds of writes. First, optional values and the nested
     * stores, only when present or non-empty. Second, defaultable values, when explicitly set or
     * when includeDefaults is true; in that case an unset field is filled with its static default.
     * Third, unknownOptions merged in last. For example, on a builder where only
     * maxDurationSeconds is set to 10, store(false) writes just maxDurationSeconds=10, and
     * store(true) also writes the five enum and keyword defaults.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // directoryName is handed to setValue as the record name object. restore rebuilds it from
        // the stored string through CsObjectRecordName.fromString.
        if(this.directoryName.isPresent()) {
            storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), this.directoryName.get());
        }
        // This is the defaultable pattern repeated for each such field. Skip when isDefault()
        // reports true and includeDefaults is false. Otherwise write orDefault(default), which
        // yields the explicit value when set and the constant otherwise. With includeDefaults on
        // the default instance, this writes CONTINUE.
        if(!this.noUserRouteResult.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.NO_USER_ROUTE_RESULT.getAddress(), this.noUserRouteResult.orDefault(getNoUserRouteResultDefault()));
        }
        if(!this.rewriteNodeFailedRouteResult.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.REWRITE_NODE_FAILED_ROUTE_RESULT.getAddress(), this.rewriteNodeFailedRouteResult.orDefault(getRewriteNodeFailedRouteResultDefault()));
        }
        if(!this.rewriteRoutingForwardFailedRouteResult.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress(), this.rewriteRoutingForwardFailedRouteResult.orDefault(getRewriteRoutingForwardFailedRouteResultDefault()));
        }
        if(!this.noAddressProcessing.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.NO_ADDRESS_PROCESSING.getAddress(), this.noAddressProcessing.orDefault(getNoAddressProcessingDefault()));
        }
        if(!this.telAddressMatchType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TEL_ADDRESS_MATCH_TYPE.getAddress(), this.telAddressMatchType.orDefault(getTelAddressMatchTypeDefault()));
        }
        // The unsigned wrapper is unwrapped with intValue() and written through setValueInt. It is
        // the only option stored through the int path, matching getValueInt in Builder.restore.
        if(!this.maxDurationSeconds.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
        }
        // The attribute strings follow the optional pattern. Each is written only when present,
        // and includeDefaults has no effect on them, because there is no default to substitute.
        if(this.attributeRewriteDestinationDialString.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DIAL_STRING.getAddress(), this.attributeRewriteDestinationDialString.get());
        }
        if(this.attributeRewriteDestinationDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DISPLAY_NAME.getAddress(), this.attributeRewriteDestinationDisplayName.get());
        }
        if(this.attributeRewriteDestinationTagSet.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_TAG_SET.getAddress(), this.attributeRewriteDestinationTagSet.get());
        }
        if(this.attributeRewriteSourceDialString.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_DIAL_STRING.getAddress(), this.attributeRewriteSourceDialString.get());
        }
        if(this.attributeRewriteSourceDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_DISPLAY_NAME.getAddress(), this.attributeRewriteSourceDisplayName.get());
        }
        if(this.attributeRewriteSourceTagSet.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_TAG_SET.getAddress(), this.attributeRewriteSourceTagSet.get());
        }
        if(this.attributeRewriteAssertedDialString.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DIAL_STRING.getAddress(), this.attributeRewriteAssertedDialString.get());
        }
        if(this.attributeRewriteAssertedDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DISPLAY_NAME.getAddress(), this.attributeRewriteAssertedDisplayName.get());
        }
        if(this.attributeRewriteAssertedTagSet.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_TAG_SET.getAddress(), this.attributeRewriteAssertedTagSet.get());
        }
        if(this.attributeRewriteTransferrerDialString.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DIAL_STRING.getAddress(), this.attributeRewriteTransferrerDialString.get());
        }
        if(this.attributeRewriteTransferrerDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DISPLAY_NAME.getAddress(), this.attributeRewriteTransferrerDisplayName.get());
        }
        if(this.attributeRewriteTransferrerTagSet.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_TAG_SET.getAddress(), this.attributeRewriteTransferrerTagSet.get());
        }
        if(this.attributeRewriteElinDialString.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_DIAL_STRING.getAddress(), this.attributeRewriteElinDialString.get());
        }
        if(this.attributeRewriteElinDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_DISPLAY_NAME.getAddress(), this.attributeRewriteElinDisplayName.get());
        }
        if(this.attributeRewriteElinTagSet.isPresent()) {
            storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_TAG_SET.getAddress(), this.attributeRewriteElinTagSet.get());
        }
        if(this.attributeRewriteNode.isPresent()) {
            storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_NODE.getAddress(), this.attributeRewriteNode.get());
        }
        if(this.attributeRewriteRoutingForward.isPresent()) {
            storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_ROUTING_FORWARD.getAddress(), this.attributeRewriteRoutingForward.get());
        }
        // The header list is written as a whole nested store under a Stores address, built by the
        // list's own store(). Its internal keys therefore sit one level below this object's keys.
        if(this.attributesAdditionalSipHeaders.isPresent()) {
            storeBuilder.setStore(Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS.getAddress(), this.attributesAdditionalSipHeaders.get().store());
        }
        // An empty parallel-calls set writes no key at all. restore of the result then leaves the
        // builder's empty set in place, so the round trip is consistent.
        if(!this.attributesParallelCalls.isEmpty()) {
            storeBuilder.setStore(Stores.ATTRIBUTES_PARALLEL_CALLS.getAddress(), this.attributesParallelCalls.store());
        }
        if(this.attributeParallelCallsDirectory.isPresent()) {
            storeBuilder.setValue(Values.ATTRIBUTE_PARALLEL_CALLS_DIRECTORY.getAddress(), this.attributeParallelCallsDirectory.get());
        }
        if(this.attributeRewriteRoutingAction.isPresent()) {
            storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_ROUTING_ACTION.getAddress(), this.attributeRewriteRoutingAction.get());
        }
        // The keyword fields follow the same defaultable pattern as the enums above. store(true)
        // on an unset field writes the literal default, for example "reject" for the reject
        // keyword.
        if(!this.keywordRoutingActionRouteCall.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_ROUTE_CALL.getAddress(), this.keywordRoutingActionRouteCall.orDefault(getKeywordRoutingActionRouteCallDefault()));
        }
        if(!this.keywordRoutingActionRejectCall.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_REJECT_CALL.getAddress(), this.keywordRoutingActionRejectCall.orDefault(getKeywordRoutingActionRejectCallDefault()));
        }
        if(!this.keywordRoutingActionRedirectCall.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_REDIRECT_CALL.getAddress(), this.keywordRoutingActionRedirectCall.orDefault(getKeywordRoutingActionRedirectCallDefault()));
        }
        if(!this.keywordRoutingActionIgnoreCall.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_IGNORE_CALL.getAddress(), this.keywordRoutingActionIgnoreCall.orDefault(getKeywordRoutingActionIgnoreCallDefault()));
        }
        if(!this.keywordRoutingActionParallelCalls.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_PARALLEL_CALLS.getAddress(), this.keywordRoutingActionParallelCalls.orDefault(getKeywordRoutingActionParallelCallsDefault()));
        }
        // unknownOptions is merged after every known key has been written, so this is the last
        // step that shapes the output. Under restore, its keys never overlap the known addresses,
        // because Builder.restore deletes those addresses first.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }
    
    /**
     * This starts a Builder holding this instance's current field references. Changing the builder
     * and calling build() yields a new instance and never alters this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * This combines the field hashes with the usual multiply-by-31 scheme, in declaration order.
     * Every field that takes part in equals is included, so equal instances produce equal hashes.
     * Adding a field means adding it here, in equals, and in both Builder constructors.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        // Only a result of 0 triggers computation. The final value is written back to hash so
        // later calls skip the loop.
        if(result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.directoryName.hashCode();
            result = prime * result + this.noUserRouteResult.hashCode();
            result = prime * result + this.rewriteNodeFailedRouteResult.hashCode();
            result = prime * result + this.rewriteRoutingForwardFailedRouteResult.hashCode();
            result = prime * result + this.noAddressProcessing.hashCode();
            result = prime * result + this.telAddressMatchType.hashCode();
            result = prime * result + this.maxDurationSeconds.hashCode();
            result = prime * result + this.attributeRewriteDestinationDialString.hashCode();
            result = prime * result + this.attributeRewriteDestinationDisplayName.hashCode();
            result = prime * result + this.attributeRewriteDestinationTagSet.hashCode();
            result = prime * result + this.attributeRewriteSourceDialString.hashCode();
            result = prime * result + this.attributeRewriteSourceDisplayName.hashCode();
            result = prime * result + this.attributeRewriteSourceTagSet.hashCode();
            result = prime * result + this.attributeRewriteAssertedDialString.hashCode();
            result = prime * result + this.attributeRewriteAssertedDisplayName.hashCode();
            result = prime * result + this.attributeRewriteAssertedTagSet.hashCode();
            result = prime * result + this.attributeRewriteTransferrerDialString.hashCode();
            result = prime * result + this.attributeRewriteTransferrerDisplayName.hashCode();
            result = prime * result + this.attributeRewriteTransferrerTagSet.hashCode();
            result = prime * result + this.attributeRewriteElinDialString.hashCode();
            result = prime * result + this.attributeRewriteElinDisplayName.hashCode();
            result = prime * result + this.attributeRewriteElinTagSet.hashCode();
            result = prime * result + this.attributeRewriteNode.hashCode();
            result = prime * result + this.attributeRewriteRoutingForward.hashCode();
            result = prime * result + this.attributesAdditionalSipHeaders.hashCode();
            result = prime * result + this.attributesParallelCalls.hashCode();
            result = prime * result + this.attributeParallelCallsDirectory.hashCode();
            result = prime * result + this.attributeRewriteRoutingAction.hashCode();
            result = prime * result + this.keywordRoutingActionRouteCall.hashCode();
            result = prime * result + this.keywordRoutingActionRejectCall.hashCode();
            result = prime * result + this.keywordRoutingActionRedirectCall.hashCode();
            result = prime * result + this.keywordRoutingActionIgnoreCall.hashCode();
            result = prime * result + this.keywordRoutingActionParallelCalls.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Equality compares every field wrapper with equals, including unknownOptions. A defaultable
     * field set explicitly to a value is compared as a wrapper, not as its resolved value, so the
     * outcome against an unset field depends on PbDefaultable.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof UsrrtOptions)) {
            return false;
        }
        final UsrrtOptions other = (UsrrtOptions)obj;
        // This is a fast exit. When both hashes are already cached and differ, the objects cannot
        // be equal. If either hash is still 0, the full field comparison runs.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if(!this.directoryName.equals(other.directoryName)) {
            return false;
        }
        if(!this.noUserRouteResult.equals(other.noUserRouteResult)) {
            return false;
        }
        if(!this.rewriteNodeFailedRouteResult.equals(other.rewriteNodeFailedRouteResult)) {
            return false;
        }
        if(!this.rewriteRoutingForwardFailedRouteResult.equals(other.rewriteRoutingForwardFailedRouteResult)) {
            return false;
        }
        if(!this.noAddressProcessing.equals(other.noAddressProcessing)) {
            return false;
        }
        if(!this.telAddressMatchType.equals(other.telAddressMatchType)) {
            return false;
        }
        if(!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
            return false;
        }
        if(!this.attributeRewriteDestinationDialString.equals(other.attributeRewriteDestinationDialString)) {
            return false;
        }
        if(!this.attributeRewriteDestinationDisplayName.equals(other.attributeRewriteDestinationDisplayName)) {
            return false;
        }
        if(!this.attributeRewriteDestinationTagSet.equals(other.attributeRewriteDestinationTagSet)) {
            return false;
        }
        if(!this.attributeRewriteSourceDialString.equals(other.attributeRewriteSourceDialString)) {
            return false;
        }
        if(!this.attributeRewriteSourceDisplayName.equals(other.attributeRewriteSourceDisplayName)) {
            return false;
        }
        if(!this.attributeRewriteSourceTagSet.equals(other.attributeRewriteSourceTagSet)) {
            return false;
        }
        if(!this.attributeRewriteAssertedDialString.equals(other.attributeRewriteAssertedDialString)) {
            return false;
        }
        if(!this.attributeRewriteAssertedDisplayName.equals(other.attributeRewriteAssertedDisplayName)) {
            return false;
        }
        if(!this.attributeRewriteAssertedTagSet.equals(other.attributeRewriteAssertedTagSet)) {
            return false;
        }
        if(!this.attributeRewriteTransferrerDialString.equals(other.attributeRewriteTransferrerDialString)) {
            return false;
        }
        if(!this.attributeRewriteTransferrerDisplayName.equals(other.attributeRewriteTransferrerDisplayName)) {
            return false;
        }
        if(!this.attributeRewriteTransferrerTagSet.equals(other.attributeRewriteTransferrerTagSet)) {
            return false;
        }
        if(!this.attributeRewriteElinDialString.equals(other.attributeRewriteElinDialString)) {
            return false;
        }
        if(!this.attributeRewriteElinDisplayName.equals(other.attributeRewriteElinDisplayName)) {
            return false;
        }
        if(!this.attributeRewriteElinTagSet.equals(other.attributeRewriteElinTagSet)) {
            return false;
        }
        if(!this.attributeRewriteNode.equals(other.attributeRewriteNode)) {
            return false;
        }
        if(!this.attributeRewriteRoutingForward.equals(other.attributeRewriteRoutingForward)) {
            return false;
        }
        if(!this.attributesAdditionalSipHeaders.equals(other.attributesAdditionalSipHeaders)) {
            return false;
        }
        if(!this.attributesParallelCalls.equals(other.attributesParallelCalls)) {
            return false;
        }
        if(!this.attributeParallelCallsDirectory.equals(other.attributeParallelCallsDirectory)) {
            return false;
        }
        if(!this.attributeRewriteRoutingAction.equals(other.attributeRewriteRoutingAction)) {
            return false;
        }
        if(!this.keywordRoutingActionRouteCall.equals(other.keywordRoutingActionRouteCall)) {
            return false;
        }
        if(!this.keywordRoutingActionRejectCall.equals(other.keywordRoutingActionRejectCall)) {
            return false;
        }
        if(!this.keywordRoutingActionRedirectCall.equals(other.keywordRoutingActionRedirectCall)) {
            return false;
        }
        if(!this.keywordRoutingActionIgnoreCall.equals(other.keywordRoutingActionIgnoreCall)) {
            return false;
        }
        if(!this.keywordRoutingActionParallelCalls.equals(other.keywordRoutingActionParallelCalls)) {
            return false;
        }
        if(!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }
    
    /**
     * This uses store(false), so the text shows only explicitly set, present or non-empty options
     * plus unknownOptions, and omits unset defaults.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * This is the mutable assembly side of UsrrtOptions. Each setter replaces one field after a
     * null check and returns this for chaining. build() snapshots the current references into a
     * new immutable instance. A builder may be reused after build().
     */
    public static final class Builder {

        /**
         * This starts with every option unset, exactly as the private no-argument constructor lays
         * out.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * This is equivalent to source.newBuilder(). It copies references only, so the builder and
         * source start with identical state.
         */
        public static Builder copyOf(UsrrtOptions source) {
            return new Builder(source);
        }

        /**
         * This reads every known address out of store into a new Builder, and keeps everything
         * else as unknownOptions. A known key that is missing or whose value cannot be parsed
         * leaves that builder field at its initial unset or empty state. The input store itself is
         * read only: the deletions below act on store.newBuilder().
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // This copy starts as the whole input. The two loops below remove every known address,
            // and what survives becomes unknownOptions.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Every Values address is removed as a plain value, including one whose content later
            // fails to parse. A malformed known entry is therefore dropped, not preserved as
            // unknown.
            for(final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // The Stores addresses hold nested stores, so they are removed with delStore rather
            // than delValue.
            for(final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // The stored string goes through CsObjectRecordName.fromString, and the field is set
            // only when that yields a present name.
            final PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
            if(directoryName.isPresent()) {
                builder.setDirectoryName(directoryName);
            }
            // Enum options are parsed with each enum's fromString. A missing key or a text that
            // fromString rejects leaves the field unset, so it later resolves to its static
            // default.
            final PbOptional<UsrrtNoUserRouteResult> noUserRouteResult = UsrrtNoUserRouteResult.fromString(store.getValue(Values.NO_USER_ROUTE_RESULT.getAddress()));
            // When the parse succeeds, the value goes through the plain-value setter, which wraps
            // it with PbDefaultable.of. A stored value equal to the default constant still becomes
            // an explicitly set field, so store(false) writes it again.
            if(noUserRouteResult.isPresent()) {
                builder.setNoUserRouteResult(noUserRouteResult.get());
            }
            final PbOptional<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult = UsrrtFailureRouteResult.fromString(store.getValue(Values.REWRITE_NODE_FAILED_ROUTE_RESULT.getAddress()));
            if(rewriteNodeFailedRouteResult.isPresent()) {
                builder.setRewriteNodeFailedRouteResult(rewriteNodeFailedRouteResult.get());
            }
            final PbOptional<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult = UsrrtFailureRouteResult.fromString(store.getValue(Values.REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress()));
            if(rewriteRoutingForwardFailedRouteResult.isPresent()) {
                builder.setRewriteRoutingForwardFailedRouteResult(rewriteRoutingForwardFailedRouteResult.get());
            }
            final PbOptional<UsrrtNoAddressProcessing> noAddressProcessing = UsrrtNoAddressProcessing.fromString(store.getValue(Values.NO_ADDRESS_PROCESSING.getAddress()));
            if(noAddressProcessing.isPresent()) {
                builder.setNoAddressProcessing(noAddressProcessing.get());
            }
            final PbOptional<UsrrtTelAddressMatchType> telAddressMatchType = UsrrtTelAddressMatchType.fromString(store.getValue(Values.TEL_ADDRESS_MATCH_TYPE.getAddress()));
            if(telAddressMatchType.isPresent()) {
                builder.setTelAddressMatchType(telAddressMatchType.get());
            }
            // The duration is read as an int and wrapped by PbIntUnsigned.fromInt. When fromInt
            // yields nothing, the field stays unset and resolves to 3.
            final PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if(maxDurationSeconds.isPresent()) {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }
            // Attribute strings need no parsing. The PbOptional returned by getValue is passed
            // straight to the PbOptional overload of the setter.
            final PbOptional<String> attributeRewriteDestinationDialString = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DIAL_STRING.getAddress());
            // The present check keeps the builder's initial empty optional when the key is absent.
            // The same result would follow from passing the empty optional on.
            if(attributeRewriteDestinationDialString.isPresent()) {
                builder.setAttributeRewriteDestinationDialString(attributeRewriteDestinationDialString);
            }
            final PbOptional<String> attributeRewriteDestinationDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DISPLAY_NAME.getAddress());
            if(attributeRewriteDestinationDisplayName.isPresent()) {
                builder.setAttributeRewriteDestinationDisplayName(attributeRewriteDestinationDisplayName);
            }
            final PbOptional<String> attributeRewriteDestinationTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_TAG_SET.getAddress());
            if(attributeRewriteDestinationTagSet.isPresent()) {
                builder.setAttributeRewriteDestinationTagSet(attributeRewriteDestinationTagSet);
            }
            final PbOptional<String> attributeRewriteSourceDialString = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_DIAL_STRING.getAddress());
            if(attributeRewriteSourceDialString.isPresent()) {
                builder.setAttributeRewriteSourceDialString(attributeRewriteSourceDialString);
            }
            final PbOptional<String> attributeRewriteSourceDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_DISPLAY_NAME.getAddress());
            if(attributeRewriteSourceDisplayName.isPresent()) {
                builder.setAttributeRewriteSourceDisplayName(attributeRewriteSourceDisplayName);
            }
            final PbOptional<String> attributeRewriteSourceTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_TAG_SET.getAddress());
            if(attributeRewriteSourceTagSet.isPresent()) {
                builder.setAttributeRewriteSourceTagSet(attributeRewriteSourceTagSet);
            }
            final PbOptional<String> attributeRewriteAssertedDialString = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DIAL_STRING.getAddress());
            if(attributeRewriteAssertedDialString.isPresent()) {
                builder.setAttributeRewriteAssertedDialString(attributeRewriteAssertedDialString);
            }
            final PbOptional<String> attributeRewriteAssertedDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DISPLAY_NAME.getAddress());
            if(attributeRewriteAssertedDisplayName.isPresent()) {
                builder.setAttributeRewriteAssertedDisplayName(attributeRewriteAssertedDisplayName);
            }
            final PbOptional<String> attributeRewriteAssertedTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_TAG_SET.getAddress());
            if(attributeRewriteAssertedTagSet.isPresent()) {
                builder.setAttributeRewriteAssertedTagSet(attributeRewriteAssertedTagSet);
            }
            final PbOptional<String> attributeRewriteTransferrerDialString = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DIAL_STRING.getAddress());
            if(attributeRewriteTransferrerDialString.isPresent()) {
                builder.setAttributeRewriteTransferrerDialString(attributeRewriteTransferrerDialString);
            }
            final PbOptional<String> attributeRewriteTransferrerDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DISPLAY_NAME.getAddress());
            if(attributeRewriteTransferrerDisplayName.isPresent()) {
                builder.setAttributeRewriteTransferrerDisplayName(attributeRewriteTransferrerDisplayName);
            }
            final PbOptional<String> attributeRewriteTransferrerTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_TAG_SET.getAddress());
            if(attributeRewriteTransferrerTagSet.isPresent()) {
                builder.setAttributeRewriteTransferrerTagSet(attributeRewriteTransferrerTagSet);
            }
            final PbOptional<String> attributeRewriteElinDialString = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_DIAL_STRING.getAddress());
            if(attributeRewriteElinDialString.isPresent()) {
                builder.setAttributeRewriteElinDialString(attributeRewriteElinDialString);
            }
            final PbOptional<String> attributeRewriteElinDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_DISPLAY_NAME.getAddress());
            if(attributeRewriteElinDisplayName.isPresent()) {
                builder.setAttributeRewriteElinDisplayName(attributeRewriteElinDisplayName);
            }
            final PbOptional<String> attributeRewriteElinTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_TAG_SET.getAddress());
            if(attributeRewriteElinTagSet.isPresent()) {
                builder.setAttributeRewriteElinTagSet(attributeRewriteElinTagSet);
            }
            final PbOptional<String> attributeRewriteNode = store.getValue(Values.ATTRIBUTE_REWRITE_NODE.getAddress());
            if(attributeRewriteNode.isPresent()) {
                builder.setAttributeRewriteNode(attributeRewriteNode);
            }
            final PbOptional<String> attributeRewriteRoutingForward = store.getValue(Values.ATTRIBUTE_REWRITE_ROUTING_FORWARD.getAddress());
            if(attributeRewriteRoutingForward.isPresent()) {
                builder.setAttributeRewriteRoutingForward(attributeRewriteRoutingForward);
            }
            // The header list is restored from its nested store by
            // UsrrtAttributeAdditionalSipHeaderList.restore. A plain value at this address,
            // instead of a nested store, is not read here.
            final PbOptional<PbStore> attributesAdditionalSipHeaders = store.getStore(Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS.getAddress());
            if(attributesAdditionalSipHeaders.isPresent()) {
                builder.setAttributesAdditionalSipHeaders(UsrrtAttributeAdditionalSipHeaderList.restore(attributesAdditionalSipHeaders.get()));
            }
            // The parallel-calls set is rebuilt with PbStringSet.restore from the nested store.
            // Without that store, the builder keeps PbStringSet.getEmptyInstance().
            final PbOptional<PbStore> attributesParallelCalls = store.getStore(Stores.ATTRIBUTES_PARALLEL_CALLS.getAddress());
            if(attributesParallelCalls.isPresent()) {
                builder.setAttributesParallelCalls(PbStringSet.restore(attributesParallelCalls.get()));
            }
            final PbOptional<String> attributeParallelCallsDirectory = store.getValue(Values.ATTRIBUTE_PARALLEL_CALLS_DIRECTORY.getAddress());
            if(attributeParallelCallsDirectory.isPresent()) {
                builder.setAttributeParallelCallsDirectory(attributeParallelCallsDirectory);
            }
            final PbOptional<String> attributeRewriteRoutingAction = store.getValue(Values.ATTRIBUTE_REWRITE_ROUTING_ACTION.getAddress());
            if(attributeRewriteRoutingAction.isPresent()) {
                builder.setAttributeRewriteRoutingAction(attributeRewriteRoutingAction);
            }
            // Keyword strings are taken verbatim and set through the plain-value setter, so any
            // stored text, even one matching its default, becomes an explicit value.
            final PbOptional<String> keywordRoutingActionRouteCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_ROUTE_CALL.getAddress());
            if(keywordRoutingActionRouteCall.isPresent()) {
                builder.setKeywordRoutingActionRouteCall(keywordRoutingActionRouteCall.get());
            }
            final PbOptional<String> keywordRoutingActionRejectCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_REJECT_CALL.getAddress());
            if(keywordRoutingActionRejectCall.isPresent()) {
                builder.setKeywordRoutingActionRejectCall(keywordRoutingActionRejectCall.get());
            }
            final PbOptional<String> keywordRoutingActionRedirectCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_REDIRECT_CALL.getAddress());
            if(keywordRoutingActionRedirectCall.isPresent()) {
                builder.setKeywordRoutingActionRedirectCall(keywordRoutingActionRedirectCall.get());
            }
            final PbOptional<String> keywordRoutingActionIgnoreCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_IGNORE_CALL.getAddress());
            if(keywordRoutingActionIgnoreCall.isPresent()) {
                builder.setKeywordRoutingActionIgnoreCall(keywordRoutingActionIgnoreCall.get());
            }
            final PbOptional<String> keywordRoutingActionParallelCalls = store.getValue(Values.KEYWORD_ROUTING_ACTION_PARALLEL_CALLS.getAddress());
            if(keywordRoutingActionParallelCalls.isPresent()) {
                builder.setKeywordRoutingActionParallelCalls(keywordRoutingActionParallelCalls.get());
            }
            // This is set last, after both deletion loops have run, so it holds only the keys that
            // no Values or Stores address names.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * The builder fields mirror the final fields of UsrrtOptions one to one, with the same
         * types. The private constructor of UsrrtOptions reads them directly, so a renamed or
         * added field must be changed on both sides.
         */
        private PbOptional<CsObjectRecordName> directoryName;
        private PbDefaultable<UsrrtNoUserRouteResult> noUserRouteResult;
        private PbDefaultable<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult;
        private PbDefaultable<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult;
        private PbDefaultable<UsrrtNoAddressProcessing> noAddressProcessing;
        private PbDefaultable<UsrrtTelAddressMatchType> telAddressMatchType;
        private PbDefaultable<PbIntUnsigned> maxDurationSeconds;
        private PbOptional<String> attributeRewriteDestinationDialString;
        private PbOptional<String> attributeRewriteDestinationDisplayName;
        private PbOptional<String> attributeRewriteDestinationTagSet;
        private PbOptional<String> attributeRewriteSourceDialString;
        private PbOptional<String> attributeRewriteSourceDisplayName;
        private PbOptional<String> attributeRewriteSourceTagSet;
        private PbOptional<String> attributeRewriteAssertedDialString;
        private PbOptional<String> attributeRewriteAssertedDisplayName;
        private PbOptional<String> attributeRewriteAssertedTagSet;
        private PbOptional<String> attributeRewriteTransferrerDialString;
        private PbOptional<String> attributeRewriteTransferrerDisplayName;
        private PbOptional<String> attributeRewriteTransferrerTagSet;
        private PbOptional<String> attributeRewriteElinDialString;
        private PbOptional<String> attributeRewriteElinDisplayName;
        private PbOptional<String> attributeRewriteElinTagSet;
        private PbOptional<String> attributeRewriteNode;
        private PbOptional<String> attributeRewriteRoutingForward;
        private PbOptional<UsrrtAttributeAdditionalSipHeaderList> attributesAdditionalSipHeaders;
        private PbStringSet attributesParallelCalls;
        private PbOptional<String> attributeParallelCallsDirectory;
        private PbOptional<String> attributeRewriteRoutingAction;
        private PbDefaultable<String> keywordRoutingActionRouteCall;
        private PbDefaultable<String> keywordRoutingActionRejectCall;
        private PbDefaultable<String> keywordRoutingActionRedirectCall;
        private PbDefaultable<String> keywordRoutingActionIgnoreCall;
        private PbDefaultable<String> keywordRoutingActionParallelCalls;
        private PbStore unknownOptions;
        
        /**
         * The no-argument constructor defines the unset state for every option. Optional fields
         * start as PbOptional.empty(), defaultable fields as PbDefaultable.getDefault(), the
         * parallel-calls set as PbStringSet.getEmptyInstance(), and unknownOptions as
         * PbStore.getEmptyInstance(). These are the same states that store treats as absent or
         * default.
         */
        private Builder() {
            this.directoryName = PbOptional.empty();
            this.noUserRouteResult = PbDefaultable.getDefault();
            this.rewriteNodeFailedRouteResult = PbDefaultable.getDefault();
            this.rewriteRoutingForwardFailedRouteResult = PbDefaultable.getDefault();
            this.noAddressProcessing = PbDefaultable.getDefault();
            this.telAddressMatchType = PbDefaultable.getDefault();
            this.maxDurationSeconds = PbDefaultable.getDefault();
            this.attributeRewriteDestinationDialString = PbOptional.empty();
            this.attributeRewriteDestinationDisplayName = PbOptional.empty();
            this.attributeRewriteDestinationTagSet = PbOptional.empty();
            this.attributeRewriteSourceDialString = PbOptional.empty();
            this.attributeRewriteSourceDisplayName = PbOptional.empty();
            this.attributeRewriteSourceTagSet = PbOptional.empty();
            this.attributeRewriteAssertedDialString = PbOptional.empty();
            this.attributeRewriteAssertedDisplayName = PbOptional.empty();
            this.attributeRewriteAssertedTagSet = PbOptional.empty();
            this.attributeRewriteTransferrerDialString = PbOptional.empty();
            this.attributeRewriteTransferrerDisplayName = PbOptional.empty();
            this.attributeRewriteTransferrerTagSet = PbOptional.empty();
            this.attributeRewriteElinDialString = PbOptional.empty();
            this.attributeRewriteElinDisplayName = PbOptional.empty();
            this.attributeRewriteElinTagSet = PbOptional.empty();
            this.attributeRewriteNode = PbOptional.empty();
            this.attributeRewriteRoutingForward = PbOptional.empty();
            this.attributesAdditionalSipHeaders = PbOptional.empty();
            this.attributesParallelCalls = PbStringSet.getEmptyInstance();
            this.attributeParallelCallsDirectory = PbOptional.empty();
            this.attributeRewriteRoutingAction = PbOptional.empty();
            this.keywordRoutingActionRouteCall = PbDefaultable.getDefault();
            this.keywordRoutingActionRejectCall = PbDefaultable.getDefault();
            this.keywordRoutingActionRedirectCall = PbDefaultable.getDefault();
            this.keywordRoutingActionIgnoreCall = PbDefaultable.getDefault();
            this.keywordRoutingActionParallelCalls = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * This copies every field reference from an existing instance. The hash field is not
         * copied; a built result recomputes its own.
         */
        private Builder(UsrrtOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.directoryName = source.directoryName;
            this.noUserRouteResult = source.noUserRouteResult;
            this.rewriteNodeFailedRouteResult = source.rewriteNodeFailedRouteResult;
            this.rewriteRoutingForwardFailedRouteResult = source.rewriteRoutingForwardFailedRouteResult;
            this.noAddressProcessing = source.noAddressProcessing;
            this.telAddressMatchType = source.telAddressMatchType;
            this.maxDurationSeconds = source.maxDurationSeconds;
            this.attributeRewriteDestinationDialString = source.attributeRewriteDestinationDialString;
            this.attributeRewriteDestinationDisplayName = source.attributeRewriteDestinationDisplayName;
            this.attributeRewriteDestinationTagSet = source.attributeRewriteDestinationTagSet;
            this.attributeRewriteSourceDialString = source.attributeRewriteSourceDialString;
            this.attributeRewriteSourceDisplayName = source.attributeRewriteSourceDisplayName;
            this.attributeRewriteSourceTagSet = source.attributeRewriteSourceTagSet;
            this.attributeRewriteAssertedDialString = source.attributeRewriteAssertedDialString;
            this.attributeRewriteAssertedDisplayName = source.attributeRewriteAssertedDisplayName;
            this.attributeRewriteAssertedTagSet = source.attributeRewriteAssertedTagSet;
            this.attributeRewriteTransferrerDialString = source.attributeRewriteTransferrerDialString;
            this.attributeRewriteTransferrerDisplayName = source.attributeRewriteTransferrerDisplayName;
            this.attributeRewriteTransferrerTagSet = source.attributeRewriteTransferrerTagSet;
            this.attributeRewriteElinDialString = source.attributeRewriteElinDialString;
            this.attributeRewriteElinDisplayName = source.attributeRewriteElinDisplayName;
            this.attributeRewriteElinTagSet = source.attributeRewriteElinTagSet;
            this.attributeRewriteNode = source.attributeRewriteNode;
            this.attributeRewriteRoutingForward = source.attributeRewriteRoutingForward;
            this.attributesAdditionalSipHeaders = source.attributesAdditionalSipHeaders;
            this.attributesParallelCalls = source.attributesParallelCalls;
            this.attributeParallelCallsDirectory = source.attributeParallelCallsDirectory;
            this.attributeRewriteRoutingAction = source.attributeRewriteRoutingAction;
            this.keywordRoutingActionRouteCall = source.keywordRoutingActionRouteCall;
            this.keywordRoutingActionRejectCall = source.keywordRoutingActionRejectCall;
            this.keywordRoutingActionRedirectCall = source.keywordRoutingActionRedirectCall;
            this.keywordRoutingActionIgnoreCall = source.keywordRoutingActionIgnoreCall;
            this.keywordRoutingActionParallelCalls = source.keywordRoutingActionParallelCalls;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * The builder getters return the current wrapper, so callers can inspect partial state
         * before build().
         */
        public PbOptional<CsObjectRecordName> getDirectoryName() {
            return this.directoryName;
        }

        /**
         * Passing PbOptional.empty() clears the directory name. Null is rejected by checkNotNull
         * rather than treated as empty.
         */
        public Builder setDirectoryName(PbOptional<CsObjectRecordName> directoryName) {
            PbArguments.checkNotNull(directoryName, "directoryName");
            this.directoryName = directoryName;
            return this;
        }

        /**
         * This wraps the name with PbOptional.of and passes it to the PbOptional overload. There
         * is no separate null check here, so null handling is whatever PbOptional.of does.
         */
        public Builder setDirectoryName(CsObjectRecordName directoryName) {
            return setDirectoryName(PbOptional.of(directoryName));
        }

        public PbDefaultable<UsrrtNoUserRouteResult> getNoUserRouteResult() {
            return this.noUserRouteResult;
        }

        /**
         * This overload accepts the wrapper itself, so passing PbDefaultable.getDefault() returns
         * the field to its unset state. Null is rejected by checkNotNull.
         */
        public Builder setNoUserRouteResult(PbDefaultable<UsrrtNoUserRouteResult> noUserRouteResult) {
            PbArguments.checkNotNull(noUserRouteResult, "noUserRouteResult");
            this.noUserRouteResult = noUserRouteResult;
            return this;
        }

        /**
         * The plain-value overload always marks the field as explicitly set through
         * PbDefaultable.of, even for CONTINUE, which equals the default constant.
         */
        public Builder setNoUserRouteResult(UsrrtNoUserRouteResult noUserRouteResult) {
            return setNoUserRouteResult(PbDefaultable.of(noUserRouteResult));
        }

        public PbDefaultable<UsrrtFailureRouteResult> getRewriteNodeFailedRouteResult() {
            return this.rewriteNodeFailedRouteResult;
        }

        /**
         * Passing PbDefaultable.getDefault() makes the field resolve to ABORT again and drop out
         * of store(false).
         */
        public Builder setRewriteNodeFailedRouteResult(PbDefaultable<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult) {
            PbArguments.checkNotNull(rewriteNodeFailedRouteResult, "rewriteNodeFailedRouteResult");
            this.rewriteNodeFailedRouteResult = rewriteNodeFailedRouteResult;
            return this;
        }

        public Builder setRewriteNodeFailedRouteResult(UsrrtFailureRouteResult rewriteNodeFailedRouteResult) {
            return setRewriteNodeFailedRouteResult(PbDefaultable.of(rewriteNodeFailedRouteResult));
        }

        public PbDefaultable<UsrrtFailureRouteResult> getRewriteRoutingForwardFailedRouteResult() {
            return this.rewriteRoutingForwardFailedRouteResult;
        }

        /**
         * This behaves like the rewrite-node setter, with its own ABORT default and its own store
         * key.
         */
        public Builder setRewriteRoutingForwardFailedRouteResult(PbDefaultable<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult) {
            PbArguments.checkNotNull(rewriteRoutingForwardFailedRouteResult, "rewriteRoutingForwardFailedRouteResult");
            this.rewriteRoutingForwardFailedRouteResult = rewriteRoutingForwardFailedRouteResult;
            return this;
        }

        public Builder setRewriteRoutingForwardFailedRouteResult(UsrrtFailureRouteResult rewriteRoutingForwardFailedRouteResult) {
            return setRewriteRoutingForwardFailedRouteResult(PbDefaultable.of(rewriteRoutingForwardFailedRouteResult));
        }

        public PbDefaultable<UsrrtNoAddressProcessing> getNoAddressProcessing() {
            return this.noAddressProcessing;
        }

        /**
         * Passing PbDefaultable.getDefault() makes the field resolve to USE_EXISTING again.
         */
        public Builder setNoAddressProcessing(PbDefaultable<UsrrtNoAddressProcessing> noAddressProcessing) {
            PbArguments.checkNotNull(noAddressProcessing, "noAddressProcessing");
            this.noAddressProcessing = noAddressProcessing;
            return this;
        }

        public Builder setNoAddressProcessing(UsrrtNoAddressProcessing noAddressProcessing) {
            return setNoAddressProcessing(PbDefaultable.of(noAddressProcessing));
        }

        public PbDefaultable<UsrrtTelAddressMatchType> getTelAddressMatchType() {
            return this.telAddressMatchType;
        }

        /**
         * Passing PbDefaultable.getDefault() makes the field resolve to DESTINATION again.
         */
        public Builder setTelAddressMatchType(PbDefaultable<UsrrtTelAddressMatchType> telAddressMatchType) {
            PbArguments.checkNotNull(telAddressMatchType, "telAddressMatchType");
            this.telAddressMatchType = telAddressMatchType;
            return this;
        }

        public Builder setTelAddressMatchType(UsrrtTelAddressMatchType telAddressMatchType) {
            return setTelAddressMatchType(PbDefaultable.of(telAddressMatchType));
        }

        public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
            return this.maxDurationSeconds;
        }

        /**
         * Passing PbDefaultable.getDefault() makes the field resolve to 3 again and omits it from
         * store(false).
         */
        public Builder setMaxDurationSeconds(PbDefaultable<PbIntUnsigned> maxDurationSeconds) {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        /**
         * The unsigned wrapper is stored as given. store later unwraps it with intValue().
         */
        public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
            return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
        }

        public PbOptional<String> getAttributeRewriteDestinationDialString() {
            return this.attributeRewriteDestinationDialString;
        }

        /**
         * The PbOptional overloads of the attribute setters are the way to clear an attribute:
         * pass PbOptional.empty(). restore also uses them, to hand over the optional read from the
         * store.
         */
        public Builder setAttributeRewriteDestinationDialString(PbOptional<String> attributeRewriteDestinationDialString) {
            PbArguments.checkNotNull(attributeRewriteDestinationDialString, "attributeRewriteDestinationDialString");
            this.attributeRewriteDestinationDialString = attributeRewriteDestinationDialString;
            return this;
        }

        /**
         * The plain-string overloads of the attribute setters wrap the value with PbOptional.of.
         * No check on the string content is made here or in store.
         */
        public Builder setAttributeRewriteDestinationDialString(String attributeRewriteDestinationDialString) {
            return setAttributeRewriteDestinationDialString(PbOptional.of(attributeRewriteDestinationDialString));
        }

        public PbOptional<String> getAttributeRewriteDestinationDisplayName() {
            return this.attributeRewriteDestinationDisplayName;
        }

        public Builder setAttributeRewriteDestinationDisplayName(PbOptional<String> attributeRewriteDestinationDisplayName) {
            PbArguments.checkNotNull(attributeRewriteDestinationDisplayName, "attributeRewriteDestinationDisplayName");
            this.attributeRewriteDestinationDisplayName = attributeRewriteDestinationDisplayName;
            return this;
        }

        public Builder setAttributeRewriteDestinationDisplayName(String attributeRewriteDestinationDisplayName) {
            return setAttributeRewriteDestinationDisplayName(PbOptional.of(attributeRewriteDestinationDisplayName));
        }

        public PbOptional<String> getAttributeRewriteDestinationTagSet() {
            return this.attributeRewriteDestinationTagSet;
        }

        public Builder setAttributeRewriteDestinationTagSet(PbOptional<String> attributeRewriteDestinationTagSet) {
            PbArguments.checkNotNull(attributeRewriteDestinationTagSet, "attributeRewriteDestinationTagSet");
            this.attributeRewriteDestinationTagSet = attributeRewriteDestinationTagSet;
            return this;
        }

        public Builder setAttributeRewriteDestinationTagSet(String attributeRewriteDestinationTagSet) {
            return setAttributeRewriteDestinationTagSet(PbOptional.of(attributeRewriteDestinationTagSet));
        }

        public PbOptional<String> getAttributeRewriteSourceDialString() {
            return this.attributeRewriteSourceDialString;
        }

        public Builder setAttributeRewriteSourceDialString(PbOptional<String> attributeRewriteSourceDialString) {
            PbArguments.checkNotNull(attributeRewriteSourceDialString, "attributeRewriteSourceDialString");
            this.attributeRewriteSourceDialString = attributeRewriteSourceDialString;
            return this;
        }

        public Builder setAttributeRewriteSourceDialString(String attributeRewriteSourceDialString) {
            return setAttributeRewriteSourceDialString(PbOptional.of(attributeRewriteSourceDialString));
        }

        public PbOptional<String> getAttributeRewriteSourceDisplayName() {
            return this.attributeRewriteSourceDisplayName;
        }

        public Builder setAttributeRewriteSourceDisplayName(PbOptional<String> attributeRewriteSourceDisplayName) {
            PbArguments.checkNotNull(attributeRewriteSourceDisplayName, "attributeRewriteSourceDisplayName");
            this.attributeRewriteSourceDisplayName = attributeRewriteSourceDisplayName;
            return this;
        }

        public Builder setAttributeRewriteSourceDisplayName(String attributeRewriteSourceDisplayName) {
            return setAttributeRewriteSourceDisplayName(PbOptional.of(attributeRewriteSourceDisplayName));
        }

        public PbOptional<String> getAttributeRewriteSourceTagSet() {
            return this.attributeRewriteSourceTagSet;
        }

        public Builder setAttributeRewriteSourceTagSet(PbOptional<String> attributeRewriteSourceTagSet) {
            PbArguments.checkNotNull(attributeRewriteSourceTagSet, "attributeRewriteSourceTagSet");
            this.attributeRewriteSourceTagSet = attributeRewriteSourceTagSet;
            return this;
        }

        public Builder setAttributeRewriteSourceTagSet(String attributeRewriteSourceTagSet) {
            return setAttributeRewriteSourceTagSet(PbOptional.of(attributeRewriteSourceTagSet));
        }

        public PbOptional<String> getAttributeRewriteAssertedDialString() {
            return this.attributeRewriteAssertedDialString;
        }

        public Builder setAttributeRewriteAssertedDialString(PbOptional<String> attributeRewriteAssertedDialString) {
            PbArguments.checkNotNull(attributeRewriteAssertedDialString, "attributeRewriteAssertedDialString");
            this.attributeRewriteAssertedDialString = attributeRewriteAssertedDialString;
            return this;
        }

        public Builder setAttributeRewriteAssertedDialString(String attributeRewriteAssertedDialString) {
            return setAttributeRewriteAssertedDialString(PbOptional.of(attributeRewriteAssertedDialString));
        }

        public PbOptional<String> getAttributeRewriteAssertedDisplayName() {
            return this.attributeRewriteAssertedDisplayName;
        }

        public Builder setAttributeRewriteAssertedDisplayName(PbOptional<String> attributeRewriteAssertedDisplayName) {
            PbArguments.checkNotNull(attributeRewriteAssertedDisplayName, "attributeRewriteAssertedDisplayName");
            this.attributeRewriteAssertedDisplayName = attributeRewriteAssertedDisplayName;
            return this;
        }

        public Builder setAttributeRewriteAssertedDisplayName(String attributeRewriteAssertedDisplayName) {
            return setAttributeRewriteAssertedDisplayName(PbOptional.of(attributeRewriteAssertedDisplayName));
        }

        public PbOptional<String> getAttributeRewriteAssertedTagSet() {
            return this.attributeRewriteAssertedTagSet;
        }

        public Builder setAttributeRewriteAssertedTagSet(PbOptional<String> attributeRewriteAssertedTagSet) {
            PbArguments.checkNotNull(attributeRewriteAssertedTagSet, "attributeRewriteAssertedTagSet");
            this.attributeRewriteAssertedTagSet = attributeRewriteAssertedTagSet;
            return this;
        }

        public Builder setAttributeRewriteAssertedTagSet(String attributeRewriteAssertedTagSet) {
            return setAttributeRewriteAssertedTagSet(PbOptional.of(attributeRewriteAssertedTagSet));
        }

        public PbOptional<String> getAttributeRewriteTransferrerDialString() {
            return this.attributeRewriteTransferrerDialString;
        }

        public Builder setAttributeRewriteTransferrerDialString(PbOptional<String> attributeRewriteTransferrerDialString) {
            PbArguments.checkNotNull(attributeRewriteTransferrerDialString, "attributeRewriteTransferrerDialString");
            this.attributeRewriteTransferrerDialString = attributeRewriteTransferrerDialString;
            return this;
        }

        public Builder setAttributeRewriteTransferrerDialString(String attributeRewriteTransferrerDialString) {
            return setAttributeRewriteTransferrerDialString(PbOptional.of(attributeRewriteTransferrerDialString));
        }

        public PbOptional<String> getAttributeRewriteTransferrerDisplayName() {
            return this.attributeRewriteTransferrerDisplayName;
        }

        public Builder setAttributeRewriteTransferrerDisplayName(PbOptional<String> attributeRewriteTransferrerDisplayName) {
            PbArguments.checkNotNull(attributeRewriteTransferrerDisplayName, "attributeRewriteTransferrerDisplayName");
            this.attributeRewriteTransferrerDisplayName = attributeRewriteTransferrerDisplayName;
            return this;
        }

        public Builder setAttributeRewriteTransferrerDisplayName(String attributeRewriteTransferrerDisplayName) {
            return setAttributeRewriteTransferrerDisplayName(PbOptional.of(attributeRewriteTransferrerDisplayName));
        }

        public PbOptional<String> getAttributeRewriteTransferrerTagSet() {
            return this.attributeRewriteTransferrerTagSet;
        }

        public Builder setAttributeRewriteTransferrerTagSet(PbOptional<String> attributeRewriteTransferrerTagSet) {
            PbArguments.checkNotNull(attributeRewriteTransferrerTagSet, "attributeRewriteTransferrerTagSet");
            this.attributeRewriteTransferrerTagSet = attributeRewriteTransferrerTagSet;
            return this;
        }

        public Builder setAttributeRewriteTransferrerTagSet(String attributeRewriteTransferrerTagSet) {
            return setAttributeRewriteTransferrerTagSet(PbOptional.of(attributeRewriteTransferrerTagSet));
        }

        public PbOptional<String> getAttributeRewriteElinDialString() {
            return this.attributeRewriteElinDialString;
        }

        public Builder setAttributeRewriteElinDialString(PbOptional<String> attributeRewriteElinDialString) {
            PbArguments.checkNotNull(attributeRewriteElinDialString, "attributeRewriteElinDialString");
            this.attributeRewriteElinDialString = attributeRewriteElinDialString;
            return this;
        }

        public Builder setAttributeRewriteElinDialString(String attributeRewriteElinDialString) {
            return setAttributeRewriteElinDialString(PbOptional.of(attributeRewriteElinDialString));
        }

        public PbOptional<String> getAttributeRewriteElinDisplayName() {
            return this.attributeRewriteElinDisplayName;
        }

        public Builder setAttributeRewriteElinDisplayName(PbOptional<String> attributeRewriteElinDisplayName) {
            PbArguments.checkNotNull(attributeRewriteElinDisplayName, "attributeRewriteElinDisplayName");
            this.attributeRewriteElinDisplayName = attributeRewriteElinDisplayName;
            return this;
        }

        public Builder setAttributeRewriteElinDisplayName(String attributeRewriteElinDisplayName) {
            return setAttributeRewriteElinDisplayName(PbOptional.of(attributeRewriteElinDisplayName));
        }

        public PbOptional<String> getAttributeRewriteElinTagSet() {
            return this.attributeRewriteElinTagSet;
        }

        public Builder setAttributeRewriteElinTagSet(PbOptional<String> attributeRewriteElinTagSet) {
            PbArguments.checkNotNull(attributeRewriteElinTagSet, "attributeRewriteElinTagSet");
            this.attributeRewriteElinTagSet = attributeRewriteElinTagSet;
            return this;
        }

        public Builder setAttributeRewriteElinTagSet(String attributeRewriteElinTagSet) {
            return setAttributeRewriteElinTagSet(PbOptional.of(attributeRewriteElinTagSet));
        }

        public PbOptional<String> getAttributeRewriteNode() {
            return this.attributeRewriteNode;
        }

        /**
         * This is the same optional-string contract as the other attribute setters. An empty
         * optional means store omits attributeRewriteNode.
         */
        public Builder setAttributeRewriteNode(PbOptional<String> attributeRewriteNode) {
            PbArguments.checkNotNull(attributeRewriteNode, "attributeRewriteNode");
            this.attributeRewriteNode = attributeRewriteNode;
            return this;
        }

        public Builder setAttributeRewriteNode(String attributeRewriteNode) {
            return setAttributeRewriteNode(PbOptional.of(attributeRewriteNode));
        }

        public PbOptional<String> getAttributeRewriteRoutingForward() {
            return this.attributeRewriteRoutingForward;
        }

        public Builder setAttributeRewriteRoutingForward(PbOptional<String> attributeRewriteRoutingForward) {
            PbArguments.checkNotNull(attributeRewriteRoutingForward, "attributeRewriteRoutingForward");
            this.attributeRewriteRoutingForward = attributeRewriteRoutingForward;
            return this;
        }

        public Builder setAttributeRewriteRoutingForward(String attributeRewriteRoutingForward) {
            return setAttributeRewriteRoutingForward(PbOptional.of(attributeRewriteRoutingForward));
        }

        public PbOptional<UsrrtAttributeAdditionalSipHeaderList> getAttributesAdditionalSipHeaders() {
            return this.attributesAdditionalSipHeaders;
        }

        /**
         * An empty optional removes the nested header store from the output of store.
         */
        public Builder setAttributesAdditionalSipHeaders(PbOptional<UsrrtAttributeAdditionalSipHeaderList> attributesAdditionalSipHeaders) {
            PbArguments.checkNotNull(attributesAdditionalSipHeaders, "attributesAdditionalSipHeaders");
            this.attributesAdditionalSipHeaders = attributesAdditionalSipHeaders;
            return this;
        }

        /**
         * This wraps the list with PbOptional.of. The list is held by reference, and its own
         * store() is called only when store runs.
         */
        public Builder setAttributesAdditionalSipHeaders(UsrrtAttributeAdditionalSipHeaderList attributesAdditionalSipHeaders) {
            return setAttributesAdditionalSipHeaders(PbOptional.of(attributesAdditionalSipHeaders));
        }

        public PbStringSet getAttributesParallelCalls() {
            return this.attributesParallelCalls;
        }

        /**
         * There is a single setter for the set, and it has no optional overload. To clear it, pass
         * an empty PbStringSet, such as PbStringSet.getEmptyInstance(); store then omits the
         * address.
         */
        public Builder setAttributesParallelCalls(PbStringSet attributesParallelCalls) {
            PbArguments.checkNotNull(attributesParallelCalls, "attributesParallelCalls");
            this.attributesParallelCalls = attributesParallelCalls;
            return this;
        }

        public PbOptional<String> getAttributeParallelCallsDirectory() {
            return this.attributeParallelCallsDirectory;
        }

        /**
         * The directory for parallel calls is independent of the parallel-calls set. Either can be
         * present without the other.
         */
        public Builder setAttributeParallelCallsDirectory(PbOptional<String> attributeParallelCallsDirectory) {
            PbArguments.checkNotNull(attributeParallelCallsDirectory, "attributeParallelCallsDirectory");
            this.attributeParallelCallsDirectory = attributeParallelCallsDirectory;
            return this;
        }

        public Builder setAttributeParallelCallsDirectory(String attributeParallelCallsDirectory) {
            return setAttributeParallelCallsDirectory(PbOptional.of(attributeParallelCallsDirectory));
        }

        public PbOptional<String> getAttributeRewriteRoutingAction() {
            return this.attributeRewriteRoutingAction;
        }

        /**
         * The routing-action attribute and the five keyword fields are separate options. This
         * class stores them independently and never checks one against the others.
         */
        public Builder setAttributeRewriteRoutingAction(PbOptional<String> attributeRewriteRoutingAction) {
            PbArguments.checkNotNull(attributeRewriteRoutingAction, "attributeRewriteRoutingAction");
            this.attributeRewriteRoutingAction = attributeRewriteRoutingAction;
            return this;
        }

        public Builder setAttributeRewriteRoutingAction(String attributeRewriteRoutingAction) {
            return setAttributeRewriteRoutingAction(PbOptional.of(attributeRewriteRoutingAction));
        }

        public PbDefaultable<String> getKeywordRoutingActionRouteCall() {
            return this.keywordRoutingActionRouteCall;
        }

        /**
         * Passing PbDefaultable.getDefault() restores the "accept" fallback. The plain overload
         * below always makes the keyword explicit.
         */
        public Builder setKeywordRoutingActionRouteCall(PbDefaultable<String> keywordRoutingActionRouteCall) {
            PbArguments.checkNotNull(keywordRoutingActionRouteCall, "keywordRoutingActionRouteCall");
            this.keywordRoutingActionRouteCall = keywordRoutingActionRouteCall;
            return this;
        }

        public Builder setKeywordRoutingActionRouteCall(String keywordRoutingActionRouteCall) {
            return setKeywordRoutingActionRouteCall(PbDefaultable.of(keywordRoutingActionRouteCall));
        }

        public PbDefaultable<String> getKeywordRoutingActionRejectCall() {
            return this.keywordRoutingActionRejectCall;
        }

        public Builder setKeywordRoutingActionRejectCall(PbDefaultable<String> keywordRoutingActionRejectCall) {
            PbArguments.checkNotNull(keywordRoutingActionRejectCall, "keywordRoutingActionRejectCall");
            this.keywordRoutingActionRejectCall = keywordRoutingActionRejectCall;
            return this;
        }

        public Builder setKeywordRoutingActionRejectCall(String keywordRoutingActionRejectCall) {
            return setKeywordRoutingActionRejectCall(PbDefaultable.of(keywordRoutingActionRejectCall));
        }

        public PbDefaultable<String> getKeywordRoutingActionRedirectCall() {
            return this.keywordRoutingActionRedirectCall;
        }

        public Builder setKeywordRoutingActionRedirectCall(PbDefaultable<String> keywordRoutingActionRedirectCall) {
            PbArguments.checkNotNull(keywordRoutingActionRedirectCall, "keywordRoutingActionRedirectCall");
            this.keywordRoutingActionRedirectCall = keywordRoutingActionRedirectCall;
            return this;
        }

        public Builder setKeywordRoutingActionRedirectCall(String keywordRoutingActionRedirectCall) {
            return setKeywordRoutingActionRedirectCall(PbDefaultable.of(keywordRoutingActionRedirectCall));
        }

        public PbDefaultable<String> getKeywordRoutingActionIgnoreCall() {
            return this.keywordRoutingActionIgnoreCall;
        }

        public Builder setKeywordRoutingActionIgnoreCall(PbDefaultable<String> keywordRoutingActionIgnoreCall) {
            PbArguments.checkNotNull(keywordRoutingActionIgnoreCall, "keywordRoutingActionIgnoreCall");
            this.keywordRoutingActionIgnoreCall = keywordRoutingActionIgnoreCall;
            return this;
        }

        public Builder setKeywordRoutingActionIgnoreCall(String keywordRoutingActionIgnoreCall) {
            return setKeywordRoutingActionIgnoreCall(PbDefaultable.of(keywordRoutingActionIgnoreCall));
        }

        public PbDefaultable<String> getKeywordRoutingActionParallelCalls() {
            return this.keywordRoutingActionParallelCalls;
        }

        public Builder setKeywordRoutingActionParallelCalls(PbDefaultable<String> keywordRoutingActionParallelCalls) {
            PbArguments.checkNotNull(keywordRoutingActionParallelCalls, "keywordRoutingActionParallelCalls");
            this.keywordRoutingActionParallelCalls = keywordRoutingActionParallelCalls;
            return this;
        }

        public Builder setKeywordRoutingActionParallelCalls(String keywordRoutingActionParallelCalls) {
            return setKeywordRoutingActionParallelCalls(PbDefaultable.of(keywordRoutingActionParallelCalls));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * This replaces the leftover keys wholesale rather than merging. A store passed here may
         * also contain known addresses, because only restore strips them. In that case store
         * merges them after the known options are written.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current field references. The builder stays
         * usable, and later setter calls do not affect instances already built.
         */
        public UsrrtOptions build() {
            return new UsrrtOptions(this);
        }
        
        /**
         * This builds a throwaway instance and serialises it, with the same includeDefaults rules
         * as UsrrtOptions.store.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
        
        /**
         * This builds a new instance on every call, so nothing is cached. Because the builder is
         * mutable, its hash changes whenever a setter changes a field, which breaks lookups if a
         * builder sits in a hash-based collection while being changed.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        /**
         * Two builders are equal when the instances they currently build are equal, so the
         * comparison is by content and not by identity. A builder never equals a built
         * UsrrtOptions, because of the instanceof check.
         */
        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }
        
        /**
         * This is the same text as build().toString(), that is store(false) of the current state.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Lists the addresses of every option stored as a plain value. Builder.restore deletes all of
     * them from the leftover copy, so any key added to store must also be added here, or it will
     * be kept twice on restore: once parsed and once as an unknown option.
     */
    private enum Values implements PbStoreField {

        DIRECTORY_NAME("directoryName"),
        NO_USER_ROUTE_RESULT("noUserRouteResult"),
        REWRITE_NODE_FAILED_ROUTE_RESULT("rewriteNodeFailedRouteResult"),
        REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT("rewriteRoutingForwardFailedRouteResult"),
        NO_ADDRESS_PROCESSING("noAddressProcessing"),
        TEL_ADDRESS_MATCH_TYPE("telAddressMatchType"),
        MAX_DURATION_SECONDS("maxDurationSeconds"),
        ATTRUBUTE_REWRITE_DESTINATION_DIAL_STRING("attributeRewriteDestinationDialString"),
        ATTRUBUTE_REWRITE_DESTINATION_DISPLAY_NAME("attributeRewriteDestinationDisplayName"),
        ATTRUBUTE_REWRITE_DESTINATION_TAG_SET("attributeRewriteDestinationTagSet"),
        ATTRUBUTE_REWRITE_SOURCE_DIAL_STRING("attributeRewriteSourceDialString"),
        ATTRUBUTE_REWRITE_SOURCE_DISPLAY_NAME("attributeRewriteSourceDisplayName"),
        ATTRUBUTE_REWRITE_SOURCE_TAG_SET("attributeRewriteSourceTagSet"),
        ATTRUBUTE_REWRITE_ASSERTED_DIAL_STRING("attributeRewriteAssertedDialString"),
        ATTRUBUTE_REWRITE_ASSERTED_DISPLAY_NAME("attributeRewriteAssertedDisplayName"),
        ATTRUBUTE_REWRITE_ASSERTED_TAG_SET("attributeRewriteAssertedTagSet"),
        ATTRUBUTE_REWRITE_TRANSFERRER_DIAL_STRING("attributeRewriteTransferrerDialString"),
        ATTRUBUTE_REWRITE_TRANSFERRER_DISPLAY_NAME("attributeRewriteTransferrerDisplayName"),
        ATTRUBUTE_REWRITE_TRANSFERRER_TAG_SET("attributeRewriteTransferrerTagSet"),
        ATTRUBUTE_REWRITE_ELIN_DIAL_STRING("attributeRewriteElinDialString"),
        ATTRUBUTE_REWRITE_ELIN_DISPLAY_NAME("attributeRewriteElinDisplayName"),
        ATTRUBUTE_REWRITE_ELIN_TAG_SET("attributeRewriteElinTagSet"),
        ATTRIBUTE_REWRITE_NODE("attributeRewriteNode"),
        ATTRIBUTE_REWRITE_ROUTING_FORWARD("attributeRewriteRoutingForward"),
        ATTRIBUTE_PARALLEL_CALLS_DIRECTORY("attributeParallelCallsDirectory"),
        ATTRIBUTE_REWRITE_ROUTING_ACTION("attributeRewriteRoutingAction"),
        KEYWORD_ROUTING_ACTION_ROUTE_CALL("keywordRoutingActionRouteCall"),
        KEYWORD_ROUTING_ACTION_REJECT_CALL("keywordRoutingActionRejectCall"),
        KEYWORD_ROUTING_ACTION_REDIRECT_CALL("keywordRoutingActionRedirectCall"),
        KEYWORD_ROUTING_ACTION_IGNORE_CALL("keywordRoutingActionIgnoreCall"),
        KEYWORD_ROUTING_ACTION_PARALLEL_CALLS("keywordRoutingActionParallelCalls");
        
        private final PbStoreAddress address;
        
        /**
         * Each constant turns its address string into a PbStoreAddress once, when the enum class
         * is initialized, and getAddress returns that same object on every call.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Lists the addresses that hold nested stores rather than plain values. Builder.restore
     * removes these with delStore, and store writes them with setStore.
     */
    private enum Stores implements PbStoreField {

        ATTRIBUTES_ADDITIONAL_SIP_HEADERS("attributesAdditionalSipHeaders"),
        ATTRIBUTES_PARALLEL_CALLS("attributesParallelCalls");

        private final PbStoreAddress address;
        
        /**
         * This builds the address once per constant, the same way as in Values.
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
