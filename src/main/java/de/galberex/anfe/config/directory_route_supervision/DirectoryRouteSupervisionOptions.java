/*
 * Holds the directory route supervision settings as one immutable value and converts it between
 * three forms: the object itself, a flat PbStore of addressed entries, and a UsrrtOptions value.
 * New values come only from Builder. restore and fromXzwo fill a Builder, and build() hands it to
 * the private constructor, which takes a snapshot of every field. store writes each field under an
 * address from the Values or Stores enum, and restore reads those addresses back. Entries restore
 * does not claim are kept in unknownOptions, which store merges in after the known fields. equals
 * and hashCode cover all 34 fields, and the cached hash is the only field of the outer class that
 * is not final.
 */
package de.galberex.anfe.config.directory_route_supervision;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrrt.UsrrtAttributeAdditionalSipHeaderList;
import de.galberex.xzwo.usrrt.UsrrtFailureRouteResult;
import de.galberex.xzwo.usrrt.UsrrtNoAddressProcessing;
import de.galberex.xzwo.usrrt.UsrrtNoUserRouteResult;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.UsrrtTelAddressMatchType;

/**
 * Immutable set of directory route supervision options, mostly mirroring UsrrtOptions plus a route
 * supervision name. Instances are built only through Builder. Each can be written to a Store and
 * restored from one, and converted to and from UsrrtOptions.
 */
public class DirectoryRouteSupervisionOptions {
	/**
	 * Returns the same object on every call. DEFAULT_INSTANCE is assigned during class
	 * initialisation, before any caller can run this method, so the result is never null even
	 * though the field is declared below. The instance is built from a builder on which no setter
	 * ran, so it equals any other options built that way. Its store(false) output contains no
	 * entry for any known field.
	 */
	public static DirectoryRouteSupervisionOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shared instance with every field in its empty or default state. Because the class is
	 * immutable, it can be returned to every caller.
	 */
	private static final DirectoryRouteSupervisionOptions DEFAULT_INSTANCE = new DirectoryRouteSupervisionOptions(
			Builder.newInstance()
	);

	/**
	 * These default getters delegate to UsrrtOptions, so the two classes always report the same
	 * defaults. store(true) writes these values for fields left in the default state.
	 */
	public static UsrrtNoUserRouteResult getNoUserRouteResultDefault() {
		// Asks UsrrtOptions on every call and keeps no copy, so a changed UsrrtOptions default
		// reaches this getter and store(true) without any edit here.
		return UsrrtOptions.getNoUserRouteResultDefault();
	}

	public static UsrrtFailureRouteResult getRewriteNodeFailedRouteResultDefault() {
		// The node failure result and the routing-forward failure result share the type
		// UsrrtFailureRouteResult but have separate default getters. store(true) uses this one
		// only for rewriteNodeFailedRouteResult.
		return UsrrtOptions.getRewriteNodeFailedRouteResultDefault();
	}

	public static UsrrtFailureRouteResult getRewriteRoutingForwardFailedRouteResultDefault() {
		// Default used by store(true) for rewriteRoutingForwardFailedRouteResult. It is kept apart
		// from the node default above even though the types match.
		return UsrrtOptions.getRewriteRoutingForwardFailedRouteResultDefault();
	}

	public static UsrrtNoAddressProcessing getNoAddressProcessingDefault() {
		// Used by store only when noAddressProcessing is in the default state and includeDefaults
		// is true.
		return UsrrtOptions.getNoAddressProcessingDefault();
	}

	public static UsrrtTelAddressMatchType getTelAddressMatchTypeDefault() {
		// Used by store only when telAddressMatchType is in the default state and includeDefaults
		// is true.
		return UsrrtOptions.getTelAddressMatchTypeDefault();
	}

	public static PbIntUnsigned getMaxDurationSecondsDefault() {
		// The default is a PbIntUnsigned. store(true) converts it with intValue() and writes it
		// through setValueInt, the same path as an explicit duration, so the stored form does not
		// show whether the value was explicit or filled in.
		return UsrrtOptions.getMaxDurationSecondsDefault();
	}

	public static String getKeywordRoutingActionRouteCallDefault() {
		// The five keyword defaults are plain strings. With includeDefaults true, store writes
		// either the explicit keyword or the default for each of the five, so such a store always
		// carries all five keyword addresses.
		return UsrrtOptions.getKeywordRoutingActionRouteCallDefault();
	}

	public static String getKeywordRoutingActionRejectCallDefault() {
		// Substituted by store(true) for keywordRoutingActionRejectCall when that field is in the
		// default state.
		return UsrrtOptions.getKeywordRoutingActionRejectCallDefault();
	}

	public static String getKeywordRoutingActionRedirectCallDefault() {
		// Substituted by store(true) for keywordRoutingActionRedirectCall when that field is in
		// the default state.
		return UsrrtOptions.getKeywordRoutingActionRedirectCallDefault();
	}

	public static String getKeywordRoutingActionIgnoreCallDefault() {
		// Substituted by store(true) for keywordRoutingActionIgnoreCall when that field is in the
		// default state.
		return UsrrtOptions.getKeywordRoutingActionIgnoreCallDefault();
	}

	public static String getKeywordRoutingActionParallelCallsDefault() {
		// Substituted by store(true) for keywordRoutingActionParallelCalls when that field is in
		// the default state.
		return UsrrtOptions.getKeywordRoutingActionParallelCallsDefault();
	}

	/**
	 * Equivalent to Builder.restore(store).build(). Store entries that this class does not
	 * recognise end up in getUnknownOptions().
	 */
	public static DirectoryRouteSupervisionOptions restore(PbStore store) {
		// The null check on store happens inside Builder.restore through PbArguments.checkNotNull,
		// before any entry is read. The builder is built at once, so the caller cannot adjust
		// fields in between. Use Builder.restore directly for that.
		return Builder.restore(store).build();
	}

	/**
	 * The route supervision name is passed separately because UsrrtOptions has no field for it. An
	 * empty Optional leaves the name absent.
	 */
	public static DirectoryRouteSupervisionOptions fromXzwo(UsrrtOptions xzwoOptions, PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
		// A null xzwoOptions is stopped by the check at the start of Builder.fromXzwo. A null name
		// reaches setXzwoTelrtRouteSvName, whose own checkNotNull rejects it. Calling toXzwo on
		// the result passes the fields read here into a new UsrrtOptions, while the name given
		// here stays only on this object.
		return Builder.fromXzwo(xzwoOptions, xzwoTelrtRouteSvName).build();
	}

	/**
	 * Copies the builder references directly. Immutability rests on the field types: Optional,
	 * Defaultable, StringSet and Store are stored without copying.
	 */
	private DirectoryRouteSupervisionOptions(Builder builder) {
		// Rejects a null builder. The two callers in this class, DEFAULT_INSTANCE initialisation
		// and Builder.build(), both pass a non-null builder. The hash field is left at 0, so the
		// first hashCode() call computes the hash.
		PbArguments.checkNotNull(builder, "builder");
		// Every value is read from the builder at this moment. The builder setters reject null and
		// the builder constructors never assign null, so no field here is null. hashCode, equals
		// and store depend on that when they call methods on every field without checks.
		this.xzwoTelrtRouteSvName = builder.xzwoTelrtRouteSvName;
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
		this.attributeRewriteRoutingAction = builder.attributeRewriteRoutingAction;
		this.keywordRoutingActionRouteCall = builder.keywordRoutingActionRouteCall;
		this.keywordRoutingActionRejectCall = builder.keywordRoutingActionRejectCall;
		this.keywordRoutingActionRedirectCall = builder.keywordRoutingActionRedirectCall;
		this.keywordRoutingActionIgnoreCall = builder.keywordRoutingActionIgnoreCall;
		this.keywordRoutingActionParallelCalls = builder.keywordRoutingActionParallelCalls;
		this.unknownOptions = builder.unknownOptions;
	}

	/**
	 * Held only by this class. UsrrtOptions has no matching field, so toXzwoBuilder leaves it out
	 * and fromXzwo takes it as a separate argument. restore parses it with
	 * CsObjectRecordName.fromString.
	 */
	private final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName;
	/**
	 * The first of the fields shared with UsrrtOptions. restore parses it with
	 * CsObjectRecordName.fromString, so a stored text that does not parse leaves it empty instead
	 * of failing the restore.
	 */
	private final PbOptional<CsObjectRecordName> directoryName;
	/**
	 * The PbDefaultable fields keep two states apart: the default state, where no value was
	 * chosen, and an explicit value. store(false) writes only explicit values. The UsrrtOptions
	 * default is written only when store is called with includeDefaults true.
	 */
	private final PbDefaultable<UsrrtNoUserRouteResult> noUserRouteResult;
	/**
	 * Read and written with UsrrtFailureRouteResult, like rewriteRoutingForwardFailedRouteResult,
	 * but under its own address, so the two restore independently.
	 */
	private final PbDefaultable<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult;
	private final PbDefaultable<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult;
	private final PbDefaultable<UsrrtNoAddressProcessing> noAddressProcessing;
	private final PbDefaultable<UsrrtTelAddressMatchType> telAddressMatchType;
	/**
	 * Unsigned number of seconds. It is the only field written and read as an int, through
	 * setValueInt and getValueInt. Every other scalar goes through setValue and getValue.
	 */
	private final PbDefaultable<PbIntUnsigned> maxDurationSeconds;
	/**
	 * The fields from here to attributeRewriteRoutingForward are optional strings. restore copies
	 * them from the store without parsing, and store writes each one back only when it is present.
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
	 * Kept as a list object but stored as a nested sub-store under
	 * Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS. It is rebuilt through
	 * UsrrtAttributeAdditionalSipHeaderList.restore.
	 */
	private final PbOptional<UsrrtAttributeAdditionalSipHeaderList> attributesAdditionalSipHeaders;
	/**
	 * An empty set stands for "not configured". Unlike the Optional attributes, this field has no
	 * separate absent state.
	 */
	private final PbStringSet attributesParallelCalls;
	/**
	 * Optional string written under Values.ATTRIBUTE_REWRITE_ROUTING_ACTION. It comes after the
	 * parallel-calls set in every member list, and store, restore, hashCode, equals and both
	 * builder constructors all keep that order.
	 */
	private final PbOptional<String> attributeRewriteRoutingAction;
	/**
	 * Keyword strings stay defaultable, unlike the attribute strings. restore makes each one
	 * explicit when its entry exists, and store(true) writes the UsrrtOptions keyword default for
	 * any keyword still in the default state.
	 */
	private final PbDefaultable<String> keywordRoutingActionRouteCall;
	private final PbDefaultable<String> keywordRoutingActionRejectCall;
	private final PbDefaultable<String> keywordRoutingActionRedirectCall;
	private final PbDefaultable<String> keywordRoutingActionIgnoreCall;
	private final PbDefaultable<String> keywordRoutingActionParallelCalls;
	/**
	 * Holds the store entries that restore did not recognise. They are written back by store() and
	 * passed through to UsrrtOptions, so that data this class does not model is not lost.
	 */
	private final PbStore unknownOptions;

	/**
	 * Cache for hashCode(). A value of 0 means the hash has not been computed yet.
	 */
	private int hash;

	/**
	 * The getters return the field reference without copying. toXzwoBuilder passes the same
	 * references on to UsrrtOptions.Builder.
	 */
	public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
		return this.xzwoTelrtRouteSvName;
	}

	public PbOptional<CsObjectRecordName> getDirectoryName() {
		return this.directoryName;
	}

	/**
	 * Returns the PbDefaultable wrapper, not a resolved value. To get a concrete result, call
	 * orDefault(getNoUserRouteResultDefault()), as store does.
	 */
	public PbDefaultable<UsrrtNoUserRouteResult> getNoUserRouteResult() {
		return this.noUserRouteResult;
	}

	/**
	 * Unwrap with orDefault(getRewriteNodeFailedRouteResultDefault()) to get the effective result.
	 * isDefault() tells whether the value was ever set.
	 */
	public PbDefaultable<UsrrtFailureRouteResult> getRewriteNodeFailedRouteResult() {
		return this.rewriteNodeFailedRouteResult;
	}

	/**
	 * Unwrap with orDefault(getRewriteRoutingForwardFailedRouteResultDefault()). Do not use the
	 * node default getter here, even though the type is the same.
	 */
	public PbDefaultable<UsrrtFailureRouteResult> getRewriteRoutingForwardFailedRouteResult() {
		return this.rewriteRoutingForwardFailedRouteResult;
	}

	public PbDefaultable<UsrrtNoAddressProcessing> getNoAddressProcessing() {
		return this.noAddressProcessing;
	}

	public PbDefaultable<UsrrtTelAddressMatchType> getTelAddressMatchType() {
		return this.telAddressMatchType;
	}

	/**
	 * To get a number of seconds, unwrap with orDefault(getMaxDurationSecondsDefault()) and then
	 * call intValue(), the same two steps store takes.
	 */
	public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
		return this.maxDurationSeconds;
	}

	/**
	 * Presence comes from a setter, fromXzwo, or a restore that found the address. An empty
	 * Optional means nothing is written to the store for this attribute.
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

	public PbOptional<String> getAttributeRewriteNode() {
		return this.attributeRewriteNode;
	}

	public PbOptional<String> getAttributeRewriteRoutingForward() {
		return this.attributeRewriteRoutingForward;
	}

	/**
	 * The list stays wrapped. An empty Optional means no sub-store is written. A present list is
	 * written with its own store() method.
	 */
	public PbOptional<UsrrtAttributeAdditionalSipHeaderList> getAttributesAdditionalSipHeaders() {
		return this.attributesAdditionalSipHeaders;
	}

	/**
	 * Never null. When nothing was set or restored it is the empty set from
	 * PbStringSet.getEmptyInstance(), so test it with isEmpty() rather than for presence.
	 */
	public PbStringSet getAttributesParallelCalls() {
		return this.attributesParallelCalls;
	}

	public PbOptional<String> getAttributeRewriteRoutingAction() {
		return this.attributeRewriteRoutingAction;
	}

	/**
	 * Returns the wrapper. The effective keyword is
	 * orDefault(getKeywordRoutingActionRouteCallDefault()).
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
	 * Holds the entries restore did not claim, or whatever was passed to setUnknownOptions or
	 * copied by fromXzwo. For options built without restore or a setter, it is
	 * PbStore.getEmptyInstance().
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Serialises the options into a flat store that restore() can read back. Optional fields and
	 * the parallel-calls set are written only when present or non-empty. Defaultable fields are
	 * written when they hold an explicit value, or always when includeDefaults is true. In the
	 * second case, the value written for a default field is the current UsrrtOptions default.
	 */
	public PbStore store(boolean includeDefaults) {
		// Each call starts from a new, empty store builder. The result depends only on this object
		// and includeDefaults, and a store returned earlier is never changed by a later call.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Optional values are read with get() only inside the isPresent() test. An empty Optional
		// adds no address at all, not an empty value. Example: with only directoryName set,
		// store(false) holds the directory name entry plus whatever the merge of unknownOptions
		// adds.
		if (this.xzwoTelrtRouteSvName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress(), this.xzwoTelrtRouteSvName.get());
		}
		if (this.directoryName.isPresent()) {
			storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), this.directoryName.get());
		}
		// With includeDefaults false, a default field leaves no entry, so a later restore also
		// yields the default state. With true, the concrete default is written, and restoring that
		// store gives an explicit value that equals the default without being in the default
		// state. The two results are therefore not equal under equals().
		if (!this.noUserRouteResult.isDefault() || includeDefaults) {
			// orDefault returns the explicit value when there is one. Otherwise, which can only
			// happen here when includeDefaults is true, it returns the UsrrtOptions default.
			// Example: a noUserRouteResult in the default state is skipped when the flag is false,
			// and written as getNoUserRouteResultDefault() when it is true.
			storeBuilder.setValue(Values.NO_USER_ROUTE_RESULT.getAddress(), this.noUserRouteResult.orDefault(getNoUserRouteResultDefault()));
		}
		if (!this.rewriteNodeFailedRouteResult.isDefault() || includeDefaults) {
			// The same rule as for noUserRouteResult, with the default taken from
			// getRewriteNodeFailedRouteResultDefault().
			storeBuilder.setValue(Values.REWRITE_NODE_FAILED_ROUTE_RESULT.getAddress(), this.rewriteNodeFailedRouteResult.orDefault(getRewriteNodeFailedRouteResultDefault()));
		}
		if (!this.rewriteRoutingForwardFailedRouteResult.isDefault() || includeDefaults) {
			// The same rule, with the routing-forward default. Mixing up the two failure defaults
			// would write the wrong value only under includeDefaults true, so that case needs its
			// own test.
			storeBuilder.setValue(Values.REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress(), this.rewriteRoutingForwardFailedRouteResult.orDefault(getRewriteRoutingForwardFailedRouteResultDefault()));
		}
		if (!this.noAddressProcessing.isDefault() || includeDefaults) {
			// The same rule for noAddressProcessing.
			storeBuilder.setValue(Values.NO_ADDRESS_PROCESSING.getAddress(), this.noAddressProcessing.orDefault(getNoAddressProcessingDefault()));
		}
		if (!this.telAddressMatchType.isDefault() || includeDefaults) {
			// The same rule for telAddressMatchType.
			storeBuilder.setValue(Values.TEL_ADDRESS_MATCH_TYPE.getAddress(), this.telAddressMatchType.orDefault(getTelAddressMatchTypeDefault()));
		}
		if (!this.maxDurationSeconds.isDefault() || includeDefaults) {
			// The duration is stored through setValueInt as an int, which matches the getValueInt
			// read in restore.
			storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
		}
		if (this.attributeRewriteDestinationDialString.isPresent()) {
			// From here to attributeRewriteRoutingForward, each present optional string is written
			// under its Values address. restore reads the same constants back, so an address must
			// be changed in the enum, not here.
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DIAL_STRING.getAddress(), this.attributeRewriteDestinationDialString.get());
		}
		if (this.attributeRewriteDestinationDisplayName.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DISPLAY_NAME.getAddress(), this.attributeRewriteDestinationDisplayName.get());
		}
		if (this.attributeRewriteDestinationTagSet.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_DESTINATION_TAG_SET.getAddress(), this.attributeRewriteDestinationTagSet.get());
		}
		if (this.attributeRewriteSourceDialString.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_DIAL_STRING.getAddress(), this.attributeRewriteSourceDialString.get());
		}
		if (this.attributeRewriteSourceDisplayName.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_DISPLAY_NAME.getAddress(), this.attributeRewriteSourceDisplayName.get());
		}
		if (this.attributeRewriteSourceTagSet.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_SOURCE_TAG_SET.getAddress(), this.attributeRewriteSourceTagSet.get());
		}
		if (this.attributeRewriteAssertedDialString.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DIAL_STRING.getAddress(), this.attributeRewriteAssertedDialString.get());
		}
		if (this.attributeRewriteAssertedDisplayName.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DISPLAY_NAME.getAddress(), this.attributeRewriteAssertedDisplayName.get());
		}
		if (this.attributeRewriteAssertedTagSet.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ASSERTED_TAG_SET.getAddress(), this.attributeRewriteAssertedTagSet.get());
		}
		if (this.attributeRewriteTransferrerDialString.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DIAL_STRING.getAddress(), this.attributeRewriteTransferrerDialString.get());
		}
		if (this.attributeRewriteTransferrerDisplayName.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DISPLAY_NAME.getAddress(), this.attributeRewriteTransferrerDisplayName.get());
		}
		if (this.attributeRewriteTransferrerTagSet.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_TAG_SET.getAddress(), this.attributeRewriteTransferrerTagSet.get());
		}
		if (this.attributeRewriteElinDialString.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_DIAL_STRING.getAddress(), this.attributeRewriteElinDialString.get());
		}
		if (this.attributeRewriteElinDisplayName.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_DISPLAY_NAME.getAddress(), this.attributeRewriteElinDisplayName.get());
		}
		if (this.attributeRewriteElinTagSet.isPresent()) {
			storeBuilder.setValue(Values.ATTRUBUTE_REWRITE_ELIN_TAG_SET.getAddress(), this.attributeRewriteElinTagSet.get());
		}
		if (this.attributeRewriteNode.isPresent()) {
			// Node and routing-forward use constants with the ATTRIBUTE_ prefix. They follow the
			// same present-only rule as the attribute strings above.
			storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_NODE.getAddress(), this.attributeRewriteNode.get());
		}
		if (this.attributeRewriteRoutingForward.isPresent()) {
			storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_ROUTING_FORWARD.getAddress(), this.attributeRewriteRoutingForward.get());
		}
		if (this.attributesAdditionalSipHeaders.isPresent()) {
			// The header list is written as a nested sub-store at the Stores address, not as a
			// scalar, so restore must read it with getStore.
			storeBuilder.setStore(Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS.getAddress(), this.attributesAdditionalSipHeaders.get().store());
		}
		// An empty set writes nothing, which keeps the round trip stable. Restore without the
		// sub-store gives back the empty instance, so equality holds.
		if (!this.attributesParallelCalls.isEmpty()) {
			// The set writes its own nested store. restore hands that sub-store to
			// PbStringSet.restore, and the builder keeps the empty set when the sub-store is
			// absent.
			storeBuilder.setStore(Stores.ATTRIBUTES_PARALLEL_CALLS.getAddress(), this.attributesParallelCalls.store());
		}
		if (this.attributeRewriteRoutingAction.isPresent()) {
			// Written only when present, like the other optional strings, even though it sits
			// among the keyword fields.
			storeBuilder.setValue(Values.ATTRIBUTE_REWRITE_ROUTING_ACTION.getAddress(), this.attributeRewriteRoutingAction.get());
		}
		if (!this.keywordRoutingActionRouteCall.isDefault() || includeDefaults) {
			// The keyword fields follow the defaultable rule: written when explicit, or with the
			// UsrrtOptions keyword default when includeDefaults is true. Example: store(true) on
			// the default instance writes all five keyword addresses with their default strings.
			storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_ROUTE_CALL.getAddress(), this.keywordRoutingActionRouteCall.orDefault(getKeywordRoutingActionRouteCallDefault()));
		}
		if (!this.keywordRoutingActionRejectCall.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_REJECT_CALL.getAddress(), this.keywordRoutingActionRejectCall.orDefault(getKeywordRoutingActionRejectCallDefault()));
		}
		if (!this.keywordRoutingActionRedirectCall.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_REDIRECT_CALL.getAddress(), this.keywordRoutingActionRedirectCall.orDefault(getKeywordRoutingActionRedirectCallDefault()));
		}
		if (!this.keywordRoutingActionIgnoreCall.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_IGNORE_CALL.getAddress(), this.keywordRoutingActionIgnoreCall.orDefault(getKeywordRoutingActionIgnoreCallDefault()));
		}
		if (!this.keywordRoutingActionParallelCalls.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.KEYWORD_ROUTING_ACTION_PARALLEL_CALLS.getAddress(), this.keywordRoutingActionParallelCalls.orDefault(getKeywordRoutingActionParallelCallsDefault()));
		}
		// Unknown options are merged last, after every known field has been written. The merge
		// flag passed as true decides how any address clash with a known field is resolved.
		// Restore strips known addresses from the unknown options, so a clash does not normally
		// arise.
		storeBuilder.merge(this.unknownOptions, true);
		// build() fixes the collected entries. The store builder is local to this call, so nothing
		// else can add entries to the returned store.
		return storeBuilder.build();
	}

	/**
	 * Converts to UsrrtOptions. The route supervision name is not part of the result, so it cannot
	 * be recovered from it.
	 */
	public UsrrtOptions toXzwo() {
		// Builds directly from toXzwoBuilder, so the two methods always agree. To adjust the
		// UsrrtOptions before building it, use toXzwoBuilder.
		return toXzwoBuilder().build();
	}

	/**
	 * Copies every field except xzwoTelrtRouteSvName into a fresh UsrrtOptions builder, including
	 * the unknown options. That name exists only on this class, and fromXzwo takes it as a
	 * separate argument.
	 */
	public UsrrtOptions.Builder toXzwoBuilder() {
		// Each call fills a new builder, so no value from an earlier conversion carries over.
		UsrrtOptions.Builder builder = UsrrtOptions.Builder.newInstance();
		// Every setter here receives the wrapper as held by this object, so a PbDefaultable keeps
		// its explicit or default state and a PbOptional keeps its presence when handed to
		// UsrrtOptions.Builder.
		builder.setDirectoryName(this.directoryName)
				.setNoUserRouteResult(this.noUserRouteResult)
				.setRewriteNodeFailedRouteResult(this.rewriteNodeFailedRouteResult)
				.setRewriteRoutingForwardFailedRouteResult(this.rewriteRoutingForwardFailedRouteResult)
				.setNoAddressProcessing(this.noAddressProcessing)
				.setTelAddressMatchType(this.telAddressMatchType)
				.setMaxDurationSeconds(this.maxDurationSeconds)
				.setAttributeRewriteDestinationDialString(this.attributeRewriteDestinationDialString)
				.setAttributeRewriteDestinationDisplayName(this.attributeRewriteDestinationDisplayName)
				.setAttributeRewriteDestinationTagSet(this.attributeRewriteDestinationTagSet)
				.setAttributeRewriteSourceDialString(this.attributeRewriteSourceDialString)
				.setAttributeRewriteSourceDisplayName(this.attributeRewriteSourceDisplayName)
				.setAttributeRewriteSourceTagSet(this.attributeRewriteSourceTagSet)
				.setAttributeRewriteAssertedDialString(this.attributeRewriteAssertedDialString)
				.setAttributeRewriteAssertedDisplayName(this.attributeRewriteAssertedDisplayName)
				.setAttributeRewriteAssertedTagSet(this.attributeRewriteAssertedTagSet)
				.setAttributeRewriteTransferrerDialString(this.attributeRewriteTransferrerDialString)
				.setAttributeRewriteTransferrerDisplayName(this.attributeRewriteTransferrerDisplayName)
				.setAttributeRewriteTransferrerTagSet(this.attributeRewriteTransferrerTagSet)
				.setAttributeRewriteElinDialString(this.attributeRewriteElinDialString)
				.setAttributeRewriteElinDisplayName(this.attributeRewriteElinDisplayName)
				.setAttributeRewriteElinTagSet(this.attributeRewriteElinTagSet)
				.setAttributeRewriteNode(this.attributeRewriteNode)
				.setAttributeRewriteRoutingForward(this.attributeRewriteRoutingForward)
				.setAttributesAdditionalSipHeaders(this.attributesAdditionalSipHeaders)
				.setAttributesParallelCalls(this.attributesParallelCalls)
				.setAttributeRewriteRoutingAction(this.attributeRewriteRoutingAction)
				.setKeywordRoutingActionRouteCall(this.keywordRoutingActionRouteCall)
				.setKeywordRoutingActionRejectCall(this.keywordRoutingActionRejectCall)
				.setKeywordRoutingActionRedirectCall(this.keywordRoutingActionRedirectCall)
				.setKeywordRoutingActionIgnoreCall(this.keywordRoutingActionIgnoreCall)
				.setKeywordRoutingActionParallelCalls(this.keywordRoutingActionParallelCalls)
				.setUnknownOptions(this.unknownOptions);
		// Returned unbuilt, so the caller can still change fields. Changes there cannot reach this
		// object, whose fields are final.
		return builder;
	}

	/**
	 * Starts a builder holding this object's field values. Changing the builder does not affect
	 * this instance.
	 */
	public Builder newBuilder() {
		// The private copy constructor takes all 34 field references but not the hash. An object
		// built from the copy starts with hash 0 and computes its own hash on first use.
		return Builder.copyOf(this);
	}

	/**
	 * Lazily computed and cached. A stored 0 means "not yet computed", so an object whose real
	 * hash is 0 recomputes it on every call, which costs time but gives the same result. The
	 * fields are final and immutable, so the cached value never goes stale. Worked number: with
	 * all 34 fields hashing to 0, the result is 31 to the 34th power, in int overflow arithmetic.
	 */
	@Override
	public int hashCode() {
		// The cache is read once into a local, so the test and the return use the same value.
		// Other threads can only see either 0 or the full result, because int writes are atomic.
		int result = this.hash;
		if (result == 0) {
			// Example of the first steps: after the first field, result is 31 * 1 + h1. After the
			// second, it is 31 * (31 + h1) + h2 = 961 + 31 * h1 + h2. Every step wraps around on
			// int overflow.
			final int prime = 31;
			result = 1;
			// The order of the terms matters only for the value, not for correctness. It must
			// still cover every field that equals() compares, or equal objects could hash
			// differently.
			result = prime * result + this.xzwoTelrtRouteSvName.hashCode();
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
			result = prime * result + this.attributeRewriteRoutingAction.hashCode();
			result = prime * result + this.keywordRoutingActionRouteCall.hashCode();
			result = prime * result + this.keywordRoutingActionRejectCall.hashCode();
			result = prime * result + this.keywordRoutingActionRedirectCall.hashCode();
			result = prime * result + this.keywordRoutingActionIgnoreCall.hashCode();
			result = prime * result + this.keywordRoutingActionParallelCalls.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			// Written only after all 34 terms are summed, so the cache never holds a partial hash.
			// When the sum is 0, the write leaves the cache at 0 and the next call computes it
			// again.
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The identity check comes first, so comparing an object with itself, such as the shared
		// default instance, returns true without reading any field.
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false before any field is read.
		if (!(obj instanceof DirectoryRouteSupervisionOptions)) {
			return false;
		}
		// The cast cannot fail, because the instanceof test above has already passed.
		DirectoryRouteSupervisionOptions other = (DirectoryRouteSupervisionOptions) obj;
		// This is a shortcut: when both hashes are already cached and differ, the objects cannot
		// be equal. A cached value of 0 means "unknown", so in that case the full comparison below
		// runs.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Field-by-field comparison covering the same 34 fields as hashCode(). A Defaultable in
		// its default state differs from one holding the same value explicitly.
		if (!this.xzwoTelrtRouteSvName.equals(other.xzwoTelrtRouteSvName)) {
			return false;
		}
		if (!this.directoryName.equals(other.directoryName)) {
			return false;
		}
		if (!this.noUserRouteResult.equals(other.noUserRouteResult)) {
			return false;
		}
		if (!this.rewriteNodeFailedRouteResult.equals(other.rewriteNodeFailedRouteResult)) {
			return false;
		}
		if (!this.rewriteRoutingForwardFailedRouteResult.equals(other.rewriteRoutingForwardFailedRouteResult)) {
			return false;
		}
		if (!this.noAddressProcessing.equals(other.noAddressProcessing)) {
			return false;
		}
		if (!this.telAddressMatchType.equals(other.telAddressMatchType)) {
			return false;
		}
		if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
			return false;
		}
		if (!this.attributeRewriteDestinationDialString.equals(other.attributeRewriteDestinationDialString)) {
			return false;
		}
		if (!this.attributeRewriteDestinationDisplayName.equals(other.attributeRewriteDestinationDisplayName)) {
			return false;
		}
		if (!this.attributeRewriteDestinationTagSet.equals(other.attributeRewriteDestinationTagSet)) {
			return false;
		}
		if (!this.attributeRewriteSourceDialString.equals(other.attributeRewriteSourceDialString)) {
			return false;
		}
		if (!this.attributeRewriteSourceDisplayName.equals(other.attributeRewriteSourceDisplayName)) {
			return false;
		}
		if (!this.attributeRewriteSourceTagSet.equals(other.attributeRewriteSourceTagSet)) {
			return false;
		}
		if (!this.attributeRewriteAssertedDialString.equals(other.attributeRewriteAssertedDialString)) {
			return false;
		}
		if (!this.attributeRewriteAssertedDisplayName.equals(other.attributeRewriteAssertedDisplayName)) {
			return false;
		}
		if (!this.attributeRewriteAssertedTagSet.equals(other.attributeRewriteAssertedTagSet)) {
			return false;
		}
		if (!this.attributeRewriteTransferrerDialString.equals(other.attributeRewriteTransferrerDialString)) {
			return false;
		}
		if (!this.attributeRewriteTransferrerDisplayName.equals(other.attributeRewriteTransferrerDisplayName)) {
			return false;
		}
		if (!this.attributeRewriteTransferrerTagSet.equals(other.attributeRewriteTransferrerTagSet)) {
			return false;
		}
		if (!this.attributeRewriteElinDialString.equals(other.attributeRewriteElinDialString)) {
			return false;
		}
		if (!this.attributeRewriteElinDisplayName.equals(other.attributeRewriteElinDisplayName)) {
			return false;
		}
		if (!this.attributeRewriteElinTagSet.equals(other.attributeRewriteElinTagSet)) {
			return false;
		}
		if (!this.attributeRewriteNode.equals(other.attributeRewriteNode)) {
			return false;
		}
		if (!this.attributeRewriteRoutingForward.equals(other.attributeRewriteRoutingForward)) {
			return false;
		}
		if (!this.attributesAdditionalSipHeaders.equals(other.attributesAdditionalSipHeaders)) {
			return false;
		}
		if (!this.attributesParallelCalls.equals(other.attributesParallelCalls)) {
			return false;
		}
		if (!this.attributeRewriteRoutingAction.equals(other.attributeRewriteRoutingAction)) {
			return false;
		}
		if (!this.keywordRoutingActionRouteCall.equals(other.keywordRoutingActionRouteCall)) {
			return false;
		}
		if (!this.keywordRoutingActionRejectCall.equals(other.keywordRoutingActionRejectCall)) {
			return false;
		}
		if (!this.keywordRoutingActionRedirectCall.equals(other.keywordRoutingActionRedirectCall)) {
			return false;
		}
		if (!this.keywordRoutingActionIgnoreCall.equals(other.keywordRoutingActionIgnoreCall)) {
			return false;
		}
		if (!this.keywordRoutingActionParallelCalls.equals(other.keywordRoutingActionParallelCalls)) {
			return false;
		}
		// The unknown options count too. Two objects with the same known fields but different
		// leftover entries are not equal, and store() writes each set of leftovers back.
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		// Reached only when all 34 comparisons pass, which matches the 34 terms hashed in
		// hashCode.
		return true;
	}

	/**
	 * The string form is the store without defaults, so two options that are equal produce the
	 * same text. Explicit values that happen to equal the defaults still appear in it.
	 */
	@Override
	public String toString() {
		// Computed from a new store on each call and not cached the way the hash is, so calling
		// toString often costs a full store(false) each time.
		return store(false).toString();
	}

	/**
	 * Mutable builder for the options. Every Optional, Defaultable, StringSet and Store setter
	 * rejects null. Use Optional.empty() or Defaultable.getDefault() to clear a field. The
	 * convenience overloads wrap a plain value as present or explicit.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			// Each call returns a separate builder in the empty state set by the private
			// no-argument constructor. Builders are never shared between callers.
			return new Builder();
		}

		public static Builder copyOf(DirectoryRouteSupervisionOptions source) {
			// A null source is rejected inside the copy constructor, after the implicit Object
			// construction.
			return new Builder(source);
		}

		/**
		 * Rebuilds a builder from a store. Any entry whose address matches a known value or
		 * sub-store is taken out of the unknown options, so it is never carried twice. Every other
		 * entry is kept in the unknown options unchanged. A missing entry leaves the builder
		 * default in place: Optional.empty(), the default state of a Defaultable, or an empty set.
		 */
		public static Builder restore(PbStore store) {
			// Null is rejected before any entry is read or copied.
			PbArguments.checkNotNull(store, "store");
			// The builder starts empty, so each field below is set only when the store has a
			// usable entry for it. Any other field keeps its empty or default value.
			Builder builder = newInstance();
			// The unknown options start as a full copy of the input store. The two loops below
			// then delete every address this class owns, so only the entries that no field claims
			// remain.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Deletion goes by address over every Values constant, not only the ones parsed below.
			// A constant that gets a new field must also be parsed further down, or its stored
			// value is dropped from both the known fields and the unknown options.
			for (PbStoreField field : Values.values()) {
				// Example: a store with the entries directoryName and someOtherKey keeps only
				// someOtherKey after this loop. The directoryName entry is then read into its own
				// field below.
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			// Sub-stores are removed with delStore rather than delValue because the headers list
			// and the parallel-calls set are nested stores, not scalar values.
			for (PbStoreField field : Stores.values()) {
				// After this loop, neither the header list sub-store nor the parallel-calls
				// sub-store remains among the unknown options, so store() never writes them twice.
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// The value and the parse are both optional. A missing entry and an entry that
			// fromString cannot parse both leave the name empty, and neither case throws here.
			PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress()));
			// The parsed Optional is passed to the setter unchanged. A parse that gives nothing
			// leaves the field at PbOptional.empty().
			if (xzwoTelrtRouteSvName.isPresent()) {
				builder.setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName);
			}
			// The same two steps as for the route supervision name: read the raw optional string,
			// then parse it with CsObjectRecordName.fromString.
			PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
			if (directoryName.isPresent()) {
				builder.setDirectoryName(directoryName);
			}
			// For Defaultable fields, the setter is called only when parsing succeeds. Otherwise
			// the field stays in its default state, and store(false) will not write it back out.
			PbOptional<UsrrtNoUserRouteResult> noUserRouteResult = UsrrtNoUserRouteResult.fromString(store.getValue(Values.NO_USER_ROUTE_RESULT.getAddress()));
			if (noUserRouteResult.isPresent()) {
				// The unwrapped value goes to the plain overload, which wraps it with
				// PbDefaultable.of, so a restored value is always explicit. Example: a store
				// holding exactly the default result restores to an explicit value, which is not
				// equal under equals() to the default state.
				builder.setNoUserRouteResult(noUserRouteResult.get());
			}
			// Both failure results are parsed with UsrrtFailureRouteResult.fromString but read
			// from different addresses. An unparsable node entry does not affect the
			// routing-forward entry.
			PbOptional<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult = UsrrtFailureRouteResult.fromString(store.getValue(Values.REWRITE_NODE_FAILED_ROUTE_RESULT.getAddress()));
			if (rewriteNodeFailedRouteResult.isPresent()) {
				builder.setRewriteNodeFailedRouteResult(rewriteNodeFailedRouteResult.get());
			}
			PbOptional<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult = UsrrtFailureRouteResult.fromString(store.getValue(Values.REWRITE_ROUTING_FORWARD_FAILED_ROUTE_RESULT.getAddress()));
			if (rewriteRoutingForwardFailedRouteResult.isPresent()) {
				builder.setRewriteRoutingForwardFailedRouteResult(rewriteRoutingForwardFailedRouteResult.get());
			}
			PbOptional<UsrrtNoAddressProcessing> noAddressProcessing = UsrrtNoAddressProcessing.fromString(store.getValue(Values.NO_ADDRESS_PROCESSING.getAddress()));
			// An entry that UsrrtNoAddressProcessing.fromString rejects leaves the field in the
			// default state. Nothing reports the rejected text, and it is not kept among the
			// unknown options, because its address was already deleted above.
			if (noAddressProcessing.isPresent()) {
				builder.setNoAddressProcessing(noAddressProcessing.get());
			}
			PbOptional<UsrrtTelAddressMatchType> telAddressMatchType = UsrrtTelAddressMatchType.fromString(store.getValue(Values.TEL_ADDRESS_MATCH_TYPE.getAddress()));
			// The same rule for the match type: a rejected entry is dropped, not kept as unknown.
			if (telAddressMatchType.isPresent()) {
				builder.setTelAddressMatchType(telAddressMatchType.get());
			}
			// The int read is passed through Count.fromInt. When that yields no Count, the
			// duration stays at its default.
			PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
			// Example: an int entry of 30 restores as an explicit duration of 30 when
			// PbIntUnsigned.fromInt accepts it. If fromInt yields nothing, the duration stays in
			// the default state and store(false) leaves it out.
			if (maxDurationSeconds.isPresent()) {
				builder.setMaxDurationSeconds(maxDurationSeconds.get());
			}
			// Plain string attributes are copied as read, with no parsing, so an empty string in
			// the store becomes a present, empty Optional rather than an absent one.
			PbOptional<String> attributeRewriteDestinationDialString = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DIAL_STRING.getAddress());
			// The whole PbOptional from getValue goes to the optional setter. The field becomes
			// present with exactly the stored string.
			if (attributeRewriteDestinationDialString.isPresent()) {
				builder.setAttributeRewriteDestinationDialString(attributeRewriteDestinationDialString);
			}
			PbOptional<String> attributeRewriteDestinationDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_DISPLAY_NAME.getAddress());
			if (attributeRewriteDestinationDisplayName.isPresent()) {
				builder.setAttributeRewriteDestinationDisplayName(attributeRewriteDestinationDisplayName);
			}
			PbOptional<String> attributeRewriteDestinationTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_DESTINATION_TAG_SET.getAddress());
			if (attributeRewriteDestinationTagSet.isPresent()) {
				builder.setAttributeRewriteDestinationTagSet(attributeRewriteDestinationTagSet);
			}
			PbOptional<String> attributeRewriteSourceDialString = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_DIAL_STRING.getAddress());
			if (attributeRewriteSourceDialString.isPresent()) {
				builder.setAttributeRewriteSourceDialString(attributeRewriteSourceDialString);
			}
			PbOptional<String> attributeRewriteSourceDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_DISPLAY_NAME.getAddress());
			if (attributeRewriteSourceDisplayName.isPresent()) {
				builder.setAttributeRewriteSourceDisplayName(attributeRewriteSourceDisplayName);
			}
			PbOptional<String> attributeRewriteSourceTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_SOURCE_TAG_SET.getAddress());
			if (attributeRewriteSourceTagSet.isPresent()) {
				builder.setAttributeRewriteSourceTagSet(attributeRewriteSourceTagSet);
			}
			PbOptional<String> attributeRewriteAssertedDialString = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DIAL_STRING.getAddress());
			if (attributeRewriteAssertedDialString.isPresent()) {
				builder.setAttributeRewriteAssertedDialString(attributeRewriteAssertedDialString);
			}
			PbOptional<String> attributeRewriteAssertedDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_DISPLAY_NAME.getAddress());
			if (attributeRewriteAssertedDisplayName.isPresent()) {
				builder.setAttributeRewriteAssertedDisplayName(attributeRewriteAssertedDisplayName);
			}
			PbOptional<String> attributeRewriteAssertedTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_ASSERTED_TAG_SET.getAddress());
			if (attributeRewriteAssertedTagSet.isPresent()) {
				builder.setAttributeRewriteAssertedTagSet(attributeRewriteAssertedTagSet);
			}
			PbOptional<String> attributeRewriteTransferrerDialString = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DIAL_STRING.getAddress());
			if (attributeRewriteTransferrerDialString.isPresent()) {
				builder.setAttributeRewriteTransferrerDialString(attributeRewriteTransferrerDialString);
			}
			PbOptional<String> attributeRewriteTransferrerDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_DISPLAY_NAME.getAddress());
			if (attributeRewriteTransferrerDisplayName.isPresent()) {
				builder.setAttributeRewriteTransferrerDisplayName(attributeRewriteTransferrerDisplayName);
			}
			PbOptional<String> attributeRewriteTransferrerTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_TRANSFERRER_TAG_SET.getAddress());
			if (attributeRewriteTransferrerTagSet.isPresent()) {
				builder.setAttributeRewriteTransferrerTagSet(attributeRewriteTransferrerTagSet);
			}
			PbOptional<String> attributeRewriteElinDialString = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_DIAL_STRING.getAddress());
			if (attributeRewriteElinDialString.isPresent()) {
				builder.setAttributeRewriteElinDialString(attributeRewriteElinDialString);
			}
			PbOptional<String> attributeRewriteElinDisplayName = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_DISPLAY_NAME.getAddress());
			if (attributeRewriteElinDisplayName.isPresent()) {
				builder.setAttributeRewriteElinDisplayName(attributeRewriteElinDisplayName);
			}
			PbOptional<String> attributeRewriteElinTagSet = store.getValue(Values.ATTRUBUTE_REWRITE_ELIN_TAG_SET.getAddress());
			if (attributeRewriteElinTagSet.isPresent()) {
				builder.setAttributeRewriteElinTagSet(attributeRewriteElinTagSet);
			}
			PbOptional<String> attributeRewriteNode = store.getValue(Values.ATTRIBUTE_REWRITE_NODE.getAddress());
			// The node and routing-forward attributes use the same copy-as-read step as the other
			// attribute strings.
			if (attributeRewriteNode.isPresent()) {
				builder.setAttributeRewriteNode(attributeRewriteNode);
			}
			PbOptional<String> attributeRewriteRoutingForward = store.getValue(Values.ATTRIBUTE_REWRITE_ROUTING_FORWARD.getAddress());
			if (attributeRewriteRoutingForward.isPresent()) {
				builder.setAttributeRewriteRoutingForward(attributeRewriteRoutingForward);
			}
			// The nested store is handed to the list's own restore. How entries inside that
			// sub-store are validated depends on that method, not on this class.
			PbOptional<PbStore> attributesAdditionalSipHeadersStore = store.getStore(Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS.getAddress());
			// Once the sub-store is found, the result of
			// UsrrtAttributeAdditionalSipHeaderList.restore is wrapped as present. The field is
			// empty only when the sub-store is missing.
			if (attributesAdditionalSipHeadersStore.isPresent()) {
				builder.setAttributesAdditionalSipHeaders(UsrrtAttributeAdditionalSipHeaderList.restore(attributesAdditionalSipHeadersStore.get()));
			}
			// The parallel-calls set is set only when its sub-store exists. Otherwise the builder
			// keeps StringSet.getEmptyInstance(), which store() then omits again.
			PbOptional<PbStore> attributesParallelCallsStore = store.getStore(Stores.ATTRIBUTES_PARALLEL_CALLS.getAddress());
			if (attributesParallelCallsStore.isPresent()) {
				// PbStringSet.restore rebuilds the set from the nested store that store() wrote
				// with attributesParallelCalls.store().
				builder.setAttributesParallelCalls(PbStringSet.restore(attributesParallelCallsStore.get()));
			}
			PbOptional<String> attributeRewriteRoutingAction = store.getValue(Values.ATTRIBUTE_REWRITE_ROUTING_ACTION.getAddress());
			// The routing action is read as a plain optional string, like the attribute fields,
			// and the whole wrapper is passed to the setter.
			if (attributeRewriteRoutingAction.isPresent()) {
				builder.setAttributeRewriteRoutingAction(attributeRewriteRoutingAction);
			}
			PbOptional<String> keywordRoutingActionRouteCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_ROUTE_CALL.getAddress());
			// Unlike the attribute strings, keyword entries are unwrapped with get() and set
			// through the String overload. They become explicit PbDefaultable values, so a keyword
			// that only equals its default is still written back by store(false).
			if (keywordRoutingActionRouteCall.isPresent()) {
				builder.setKeywordRoutingActionRouteCall(keywordRoutingActionRouteCall.get());
			}
			PbOptional<String> keywordRoutingActionRejectCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_REJECT_CALL.getAddress());
			if (keywordRoutingActionRejectCall.isPresent()) {
				builder.setKeywordRoutingActionRejectCall(keywordRoutingActionRejectCall.get());
			}
			PbOptional<String> keywordRoutingActionRedirectCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_REDIRECT_CALL.getAddress());
			if (keywordRoutingActionRedirectCall.isPresent()) {
				builder.setKeywordRoutingActionRedirectCall(keywordRoutingActionRedirectCall.get());
			}
			PbOptional<String> keywordRoutingActionIgnoreCall = store.getValue(Values.KEYWORD_ROUTING_ACTION_IGNORE_CALL.getAddress());
			if (keywordRoutingActionIgnoreCall.isPresent()) {
				builder.setKeywordRoutingActionIgnoreCall(keywordRoutingActionIgnoreCall.get());
			}
			PbOptional<String> keywordRoutingActionParallelCalls = store.getValue(Values.KEYWORD_ROUTING_ACTION_PARALLEL_CALLS.getAddress());
			if (keywordRoutingActionParallelCalls.isPresent()) {
				builder.setKeywordRoutingActionParallelCalls(keywordRoutingActionParallelCalls.get());
			}
			// This is set last, after both deletion loops have run, so the unknown options hold
			// only the addresses this class does not recognise.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			// Returned unbuilt, so the caller may change fields before build(). The outer
			// restore(PbStore) builds it at once instead.
			return builder;
		}

		/**
		 * Wraps UsrrtOptions together with the route supervision name, which the UsrrtOptions
		 * object does not carry. Each setter used here checks its argument for null, so a getter
		 * on xzwoOptions that returns null throws at that setter.
		 */
		public static Builder fromXzwo(UsrrtOptions xzwoOptions, PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
			// Only xzwoOptions is checked here. The name argument is checked by
			// setXzwoTelrtRouteSvName at the start of the chain.
			PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");
			Builder builder = newInstance();
			// Each value passes through the matching setter of this builder, so the same null
			// checks apply as for any caller. Unknown options are taken from UsrrtOptions and are
			// not filtered against the Values or Stores addresses.
			builder.setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName)
					.setDirectoryName(xzwoOptions.getDirectoryName())
					.setNoUserRouteResult(xzwoOptions.getNoUserRouteResult())
					.setRewriteNodeFailedRouteResult(xzwoOptions.getRewriteNodeFailedRouteResult())
					.setRewriteRoutingForwardFailedRouteResult(xzwoOptions.getRewriteRoutingForwardFailedRouteResult())
					.setNoAddressProcessing(xzwoOptions.getNoAddressProcessing())
					.setTelAddressMatchType(xzwoOptions.getTelAddressMatchType())
					.setMaxDurationSeconds(xzwoOptions.getMaxDurationSeconds())
					.setAttributeRewriteDestinationDialString(xzwoOptions.getAttributeRewriteDestinationDialString())
					.setAttributeRewriteDestinationDisplayName(xzwoOptions.getAttributeRewriteDestinationDisplayName())
					.setAttributeRewriteDestinationTagSet(xzwoOptions.getAttributeRewriteDestinationTagSet())
					.setAttributeRewriteSourceDialString(xzwoOptions.getAttributeRewriteSourceDialString())
					.setAttributeRewriteSourceDisplayName(xzwoOptions.getAttributeRewriteSourceDisplayName())
					.setAttributeRewriteSourceTagSet(xzwoOptions.getAttributeRewriteSourceTagSet())
					.setAttributeRewriteAssertedDialString(xzwoOptions.getAttributeRewriteAssertedDialString())
					.setAttributeRewriteAssertedDisplayName(xzwoOptions.getAttributeRewriteAssertedDisplayName())
					.setAttributeRewriteAssertedTagSet(xzwoOptions.getAttributeRewriteAssertedTagSet())
					.setAttributeRewriteTransferrerDialString(xzwoOptions.getAttributeRewriteTransferrerDialString())
					.setAttributeRewriteTransferrerDisplayName(xzwoOptions.getAttributeRewriteTransferrerDisplayName())
					.setAttributeRewriteTransferrerTagSet(xzwoOptions.getAttributeRewriteTransferrerTagSet())
					.setAttributeRewriteElinDialString(xzwoOptions.getAttributeRewriteElinDialString())
					.setAttributeRewriteElinDisplayName(xzwoOptions.getAttributeRewriteElinDisplayName())
					.setAttributeRewriteElinTagSet(xzwoOptions.getAttributeRewriteElinTagSet())
					.setAttributeRewriteNode(xzwoOptions.getAttributeRewriteNode())
					.setAttributeRewriteRoutingForward(xzwoOptions.getAttributeRewriteRoutingForward())
					.setAttributesAdditionalSipHeaders(xzwoOptions.getAttributesAdditionalSipHeaders())
					.setAttributesParallelCalls(xzwoOptions.getAttributesParallelCalls())
					.setAttributeRewriteRoutingAction(xzwoOptions.getAttributeRewriteRoutingAction())
					.setKeywordRoutingActionRouteCall(xzwoOptions.getKeywordRoutingActionRouteCall())
					.setKeywordRoutingActionRejectCall(xzwoOptions.getKeywordRoutingActionRejectCall())
					.setKeywordRoutingActionRedirectCall(xzwoOptions.getKeywordRoutingActionRedirectCall())
					.setKeywordRoutingActionIgnoreCall(xzwoOptions.getKeywordRoutingActionIgnoreCall())
					.setKeywordRoutingActionParallelCalls(xzwoOptions.getKeywordRoutingActionParallelCalls())
					.setUnknownOptions(xzwoOptions.getUnknownOptions());
			// Returned unbuilt. DirectoryRouteSupervisionOptions.fromXzwo builds it at once.
			return builder;
		}

		/**
		 * The builder fields match the 34 final fields of the outer class one to one. A field
		 * added here must also be added to the outer fields, both builder constructors, the outer
		 * constructor, store, restore, hashCode, equals and both conversion methods.
		 */
		private PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName;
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
		/**
		 * A plain set rather than an optional, like the outer field. The no-argument constructor
		 * starts it as the empty set.
		 */
		private PbStringSet attributesParallelCalls;
		private PbOptional<String> attributeRewriteRoutingAction;
		private PbDefaultable<String> keywordRoutingActionRouteCall;
		private PbDefaultable<String> keywordRoutingActionRejectCall;
		private PbDefaultable<String> keywordRoutingActionRedirectCall;
		private PbDefaultable<String> keywordRoutingActionIgnoreCall;
		private PbDefaultable<String> keywordRoutingActionParallelCalls;
		/**
		 * Replaced whole by setUnknownOptions, restore and fromXzwo. No method in this class
		 * merges entries into it.
		 */
		private PbStore unknownOptions;

		/**
		 * Every field starts empty or default, never null, so build() and store() can call methods
		 * on every field without null checks.
		 */
		private Builder() {
			this.xzwoTelrtRouteSvName = PbOptional.empty();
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
			// The only field that starts as an empty collection instead of an empty Optional or a
			// default PbDefaultable.
			this.attributesParallelCalls = PbStringSet.getEmptyInstance();
			this.attributeRewriteRoutingAction = PbOptional.empty();
			this.keywordRoutingActionRouteCall = PbDefaultable.getDefault();
			this.keywordRoutingActionRejectCall = PbDefaultable.getDefault();
			this.keywordRoutingActionRedirectCall = PbDefaultable.getDefault();
			this.keywordRoutingActionIgnoreCall = PbDefaultable.getDefault();
			this.keywordRoutingActionParallelCalls = PbDefaultable.getDefault();
			// An empty store here means store() merges no extra entries unless unknown options are
			// later set.
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies references from an immutable source, so sharing them with the new builder is
		 * harmless.
		 */
		private Builder(DirectoryRouteSupervisionOptions source) {
			// super() calls the Object constructor. The null check runs right after it, so a null
			// source fails before any field is read.
			super();
			PbArguments.checkNotNull(source, "source");
			// All 34 references are copied. The source's hash cache is not copied, because the
			// builder has no such field.
			this.xzwoTelrtRouteSvName = source.xzwoTelrtRouteSvName;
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
			this.attributeRewriteRoutingAction = source.attributeRewriteRoutingAction;
			this.keywordRoutingActionRouteCall = source.keywordRoutingActionRouteCall;
			this.keywordRoutingActionRejectCall = source.keywordRoutingActionRejectCall;
			this.keywordRoutingActionRedirectCall = source.keywordRoutingActionRedirectCall;
			this.keywordRoutingActionIgnoreCall = source.keywordRoutingActionIgnoreCall;
			this.keywordRoutingActionParallelCalls = source.keywordRoutingActionParallelCalls;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
			return this.xzwoTelrtRouteSvName;
		}

		public Builder setXzwoTelrtRouteSvName(PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
			// Rejects null through PbArguments.checkNotNull, so the field can only become empty
			// through PbOptional.empty(), never null. Every wrapper setter below follows this
			// pattern.
			PbArguments.checkNotNull(xzwoTelrtRouteSvName, "xzwoTelrtRouteSvName");
			this.xzwoTelrtRouteSvName = xzwoTelrtRouteSvName;
			// Returning this lets calls be chained, as fromXzwo does for every field.
			return this;
		}

		/**
		 * The overload wraps the name with Optional.of, so it is always present. Pass
		 * Optional.empty() to the other overload to clear it.
		 */
		public Builder setXzwoTelrtRouteSvName(CsObjectRecordName xzwoTelrtRouteSvName) {
			// Delegates to the optional overload, so the field still passes through that
			// overload's null check.
			return setXzwoTelrtRouteSvName(PbOptional.of(xzwoTelrtRouteSvName));
		}

		public PbOptional<CsObjectRecordName> getDirectoryName() {
			return this.directoryName;
		}

		public Builder setDirectoryName(PbOptional<CsObjectRecordName> directoryName) {
			PbArguments.checkNotNull(directoryName, "directoryName");
			this.directoryName = directoryName;
			return this;
		}

		public Builder setDirectoryName(CsObjectRecordName directoryName) {
			// Wraps with PbOptional.of like the name overload above, so the directory name becomes
			// present.
			return setDirectoryName(PbOptional.of(directoryName));
		}

		public PbDefaultable<UsrrtNoUserRouteResult> getNoUserRouteResult() {
			return this.noUserRouteResult;
		}

		public Builder setNoUserRouteResult(PbDefaultable<UsrrtNoUserRouteResult> noUserRouteResult) {
			// The wrapper may be in either state. PbDefaultable.getDefault() returns the field to
			// the default state, and store(false) then omits it.
			PbArguments.checkNotNull(noUserRouteResult, "noUserRouteResult");
			this.noUserRouteResult = noUserRouteResult;
			return this;
		}

		/**
		 * Makes the value explicit with Defaultable.of. store(false) then writes it even when it
		 * equals the default. Pass Defaultable.getDefault() to the other overload to return to the
		 * default state.
		 */
		public Builder setNoUserRouteResult(UsrrtNoUserRouteResult noUserRouteResult) {
			return setNoUserRouteResult(PbDefaultable.of(noUserRouteResult));
		}

		public PbDefaultable<UsrrtFailureRouteResult> getRewriteNodeFailedRouteResult() {
			return this.rewriteNodeFailedRouteResult;
		}

		public Builder setRewriteNodeFailedRouteResult(PbDefaultable<UsrrtFailureRouteResult> rewriteNodeFailedRouteResult) {
			PbArguments.checkNotNull(rewriteNodeFailedRouteResult, "rewriteNodeFailedRouteResult");
			this.rewriteNodeFailedRouteResult = rewriteNodeFailedRouteResult;
			return this;
		}

		public Builder setRewriteNodeFailedRouteResult(UsrrtFailureRouteResult rewriteNodeFailedRouteResult) {
			// Wraps with PbDefaultable.of like the other plain overloads, so the node failure
			// result becomes explicit.
			return setRewriteNodeFailedRouteResult(PbDefaultable.of(rewriteNodeFailedRouteResult));
		}

		public PbDefaultable<UsrrtFailureRouteResult> getRewriteRoutingForwardFailedRouteResult() {
			return this.rewriteRoutingForwardFailedRouteResult;
		}

		public Builder setRewriteRoutingForwardFailedRouteResult(PbDefaultable<UsrrtFailureRouteResult> rewriteRoutingForwardFailedRouteResult) {
			PbArguments.checkNotNull(rewriteRoutingForwardFailedRouteResult, "rewriteRoutingForwardFailedRouteResult");
			this.rewriteRoutingForwardFailedRouteResult = rewriteRoutingForwardFailedRouteResult;
			return this;
		}

		public Builder setRewriteRoutingForwardFailedRouteResult(UsrrtFailureRouteResult rewriteRoutingForwardFailedRouteResult) {
			// Makes the routing-forward failure result explicit. store(false) then writes it under
			// its own address.
			return setRewriteRoutingForwardFailedRouteResult(PbDefaultable.of(rewriteRoutingForwardFailedRouteResult));
		}

		public PbDefaultable<UsrrtNoAddressProcessing> getNoAddressProcessing() {
			return this.noAddressProcessing;
		}

		public Builder setNoAddressProcessing(PbDefaultable<UsrrtNoAddressProcessing> noAddressProcessing) {
			PbArguments.checkNotNull(noAddressProcessing, "noAddressProcessing");
			this.noAddressProcessing = noAddressProcessing;
			return this;
		}

		public Builder setNoAddressProcessing(UsrrtNoAddressProcessing noAddressProcessing) {
			// Makes noAddressProcessing explicit. restore also goes through this overload after a
			// successful parse.
			return setNoAddressProcessing(PbDefaultable.of(noAddressProcessing));
		}

		public PbDefaultable<UsrrtTelAddressMatchType> getTelAddressMatchType() {
			return this.telAddressMatchType;
		}

		public Builder setTelAddressMatchType(PbDefaultable<UsrrtTelAddressMatchType> telAddressMatchType) {
			PbArguments.checkNotNull(telAddressMatchType, "telAddressMatchType");
			this.telAddressMatchType = telAddressMatchType;
			return this;
		}

		public Builder setTelAddressMatchType(UsrrtTelAddressMatchType telAddressMatchType) {
			// Makes the match type explicit. restore reaches this overload after
			// UsrrtTelAddressMatchType.fromString succeeds.
			return setTelAddressMatchType(PbDefaultable.of(telAddressMatchType));
		}

		public PbDefaultable<PbIntUnsigned> getMaxDurationSeconds() {
			return this.maxDurationSeconds;
		}

		public Builder setMaxDurationSeconds(PbDefaultable<PbIntUnsigned> maxDurationSeconds) {
			// The wrapper may be in either state. PbDefaultable.getDefault() returns the duration
			// to the default state, and store(false) then omits it.
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}

		/**
		 * The value becomes explicit. store() writes it as an int through intValue().
		 */
		public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
			return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
		}

		public PbOptional<String> getAttributeRewriteDestinationDialString() {
			return this.attributeRewriteDestinationDialString;
		}

		public Builder setAttributeRewriteDestinationDialString(PbOptional<String> attributeRewriteDestinationDialString) {
			PbArguments.checkNotNull(attributeRewriteDestinationDialString, "attributeRewriteDestinationDialString");
			this.attributeRewriteDestinationDialString = attributeRewriteDestinationDialString;
			return this;
		}

		public Builder setAttributeRewriteDestinationDialString(String attributeRewriteDestinationDialString) {
			// The String overloads of the attribute setters wrap with PbOptional.of, so the
			// attribute becomes present. restore uses the optional overload instead and passes on
			// the wrapper it read.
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

		public Builder setAttributesAdditionalSipHeaders(PbOptional<UsrrtAttributeAdditionalSipHeaderList> attributesAdditionalSipHeaders) {
			PbArguments.checkNotNull(attributesAdditionalSipHeaders, "attributesAdditionalSipHeaders");
			this.attributesAdditionalSipHeaders = attributesAdditionalSipHeaders;
			return this;
		}

		public Builder setAttributesAdditionalSipHeaders(UsrrtAttributeAdditionalSipHeaderList attributesAdditionalSipHeaders) {
			// Wraps the list as present. store() then writes it as a nested sub-store at
			// Stores.ATTRIBUTES_ADDITIONAL_SIP_HEADERS.
			return setAttributesAdditionalSipHeaders(PbOptional.of(attributesAdditionalSipHeaders));
		}

		public PbStringSet getAttributesParallelCalls() {
			return this.attributesParallelCalls;
		}

		/**
		 * There is no Optional overload here. Pass StringSet.getEmptyInstance() to clear the set,
		 * because null is rejected.
		 */
		public Builder setAttributesParallelCalls(PbStringSet attributesParallelCalls) {
			PbArguments.checkNotNull(attributesParallelCalls, "attributesParallelCalls");
			this.attributesParallelCalls = attributesParallelCalls;
			return this;
		}

		public PbOptional<String> getAttributeRewriteRoutingAction() {
			return this.attributeRewriteRoutingAction;
		}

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

		public Builder setKeywordRoutingActionRouteCall(PbDefaultable<String> keywordRoutingActionRouteCall) {
			// Keyword setters take a PbDefaultable, like the route results. The String overload
			// below makes the keyword explicit.
			PbArguments.checkNotNull(keywordRoutingActionRouteCall, "keywordRoutingActionRouteCall");
			this.keywordRoutingActionRouteCall = keywordRoutingActionRouteCall;
			return this;
		}

		public Builder setKeywordRoutingActionRouteCall(String keywordRoutingActionRouteCall) {
			// restore calls this overload for every route-call keyword it finds, so restored
			// keywords are always explicit.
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
			// Makes the reject keyword explicit. store(false) then writes it even when it equals
			// getKeywordRoutingActionRejectCallDefault().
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
			// Makes the redirect keyword explicit, with the same effect on store(false).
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
			// Makes the ignore keyword explicit, with the same effect on store(false).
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
			// Makes the parallel-calls keyword explicit. This string keyword is separate from the
			// attributesParallelCalls set.
			return setKeywordRoutingActionParallelCalls(PbDefaultable.of(keywordRoutingActionParallelCalls));
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * Replaces the unknown options entirely rather than merging into them. Known addresses
		 * placed here are still written after the known fields in store().
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			// The store is kept by reference. store() merges it after all known fields, and equals
			// compares it as one of the 34 fields.
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Builds an immutable snapshot of the current builder state. The builder stays usable
		 * afterwards, and later setter calls do not affect options that were already built.
		 */
		public DirectoryRouteSupervisionOptions build() {
			return new DirectoryRouteSupervisionOptions(this);
		}

		/**
		 * Each call builds a fresh immutable instance first, so store, hashCode, equals and
		 * toString on the builder reflect the builder state at the moment of the call.
		 */
		public PbStore store(boolean includeDefaults) {
			// Example: builder.store(false) gives the same store as builder.build().store(false),
			// because it is computed exactly that way. The temporary object is discarded
			// afterwards.
			return build().store(includeDefaults);
		}

		/**
		 * The hash is taken from a freshly built snapshot. A builder used as a hash key changes
		 * its hash whenever a setter runs.
		 */
		@Override
		public int hashCode() {
			// Each call builds a new object whose hash cache starts at 0, so the hash is computed
			// again every time and the cache never helps here.
			return build().hashCode();
		}

		/**
		 * Builders compare equal when the options they would build are equal. A builder never
		 * equals a built options object.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// instanceof is false for null, so equals(null) returns false before anything is
			// built.
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			// Two objects are built per call. The cost is building both and then comparing up to
			// 34 fields, so avoid comparing builders in tight loops.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Gives the same text as build().toString(), which is store(false).toString() on the
			// snapshot.
			return build().toString();
		}
	}

	/**
	 * Store addresses of the scalar fields. The string given to each constant is the key written
	 * to and read from the store, so renaming a string breaks reading stores written earlier.
	 * restore deletes every address listed here from the unknown options.
	 */
	public enum Values implements PbStoreField {
		/**
		 * The address string matches the field name in every constant, so stored keys can be
		 * traced to fields by name.
		 */
		XZWO_TELRT_ROUTE_SV_NAME("xzwoTelrtRouteSvName"),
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
		ATTRIBUTE_REWRITE_ROUTING_ACTION("attributeRewriteRoutingAction"),
		KEYWORD_ROUTING_ACTION_ROUTE_CALL("keywordRoutingActionRouteCall"),
		KEYWORD_ROUTING_ACTION_REJECT_CALL("keywordRoutingActionRejectCall"),
		KEYWORD_ROUTING_ACTION_REDIRECT_CALL("keywordRoutingActionRedirectCall"),
		KEYWORD_ROUTING_ACTION_IGNORE_CALL("keywordRoutingActionIgnoreCall"),
		/**
		 * 31 constants in all. restore deletes each of them from the unknown options and also
		 * reads each one. Together with the two Stores constants and unknownOptions, they account
		 * for all 34 fields.
		 */
		KEYWORD_ROUTING_ACTION_PARALLEL_CALLS("keywordRoutingActionParallelCalls");

		/**
		 * The address is created once per constant when the enum initialises, and the same
		 * instance is reused for every read and write.
		 */
		private Values(String address) {
			// A null address string fails here, during enum initialisation, before
			// PbStoreAddress.newInstance runs.
			PbArguments.checkNotNull(address, "address");
			// The address is built from the string. The Stores enum builds its two addresses the
			// same way.
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			// Returns the same instance every time. restore passes it to getValue, getValueInt and
			// delValue, and store passes it to setValue and setValueInt.
			return this.address;
		}
	}

	/**
	 * Addresses of the fields stored as nested sub-stores. Each one is written with setStore and
	 * read back with getStore. restore deletes each one from the unknown options with delStore.
	 */
	private enum Stores implements PbStoreField {
		/**
		 * Private, unlike Values, so code outside this class can use the scalar addresses but not
		 * these two sub-store addresses.
		 */
		ATTRIBUTES_ADDITIONAL_SIP_HEADERS("attributesAdditionalSipHeaders"),
		/**
		 * Two constants. restore deletes both with delStore and reads both with getStore.
		 */
		ATTRIBUTES_PARALLEL_CALLS("attributesParallelCalls");

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address is created once here and reused by restore and store.
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			// Returns the address built in the constructor. store passes it to setStore, and
			// restore passes it to getStore and delStore.
			return this.address;
		}
	}
}
