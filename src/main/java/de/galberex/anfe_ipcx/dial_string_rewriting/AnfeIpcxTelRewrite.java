/*
 * Holds one dial-string rewrite rule as an immutable value made of thirty optional settings, each
 * a PbOptional that is empty when unset, and converts it to and from a PbStore tree. A rule is
 * assembled in the mutable Builder and frozen by build(), whose constructor call copies every
 * builder field into the final fields, while newBuilder() goes the other way so an existing rule
 * can be edited into a new one. store() writes only the present fields, twenty-one scalars under
 * Values addresses and nine nested objects as child stores under Stores addresses.
 * Builder.restore() reads those same addresses back, so the two must always change together.
 * Equality and the lazily cached hash both cover all thirty fields.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Silences every compiler warning for the class, which covers the unchecked casts from the
 * wildcard-typed PbOptional results in Builder.restore.
 */
@SuppressWarnings("all")
public class AnfeIpcxTelRewrite implements PbToStoreConvertible
{
	/**
	 * Built from an untouched Builder, so every field is an empty PbOptional and its store() sets
	 * no keys at all. Because equals compares field values, any rule built from an untouched
	 * builder equals this shared instance.
	 */
	private final static AnfeIpcxTelRewrite DEFAULT_INSTANCE = new AnfeIpcxTelRewrite(Builder.newInstance());
	
	/**
	 * Like every field here it is never null, only empty or present: builder fields start as
	 * PbOptional.empty() and every builder setter rejects a null optional. The value is persisted
	 * as a plain int via intValue() and read back through PbIntUnsigned.fromInt.
	 */
	private final PbOptional<PbIntUnsigned> index;
	
	/**
	 * Persisted as the string from toString() and parsed back with
	 * AnfeIpcxRewriteType.fromString(). The written text must therefore be one that fromString()
	 * accepts, or the value is dropped on restore.
	 */
	private final PbOptional<AnfeIpcxRewriteType> rewriteType;
	
	/**
	 * Persisted through toString() and read back through
	 * AnfeIpcxTelRewriteTelMatchType.fromString(), with the same round-trip rule as rewriteType.
	 */
	private final PbOptional<AnfeIpcxTelRewriteTelMatchType> matchType;
	
	/**
	 * Written and read as the raw string with no conversion, as are suffix, wildcardPattern,
	 * addPrefix, addSuffix, displayName and comment.
	 */
	private final PbOptional<String> prefix;
	
	private final PbOptional<String> suffix;
	
	private final PbOptional<String> wildcardPattern;
	
	/**
	 * First of the nine fields that store() writes as a child store under a Stores address rather
	 * than as a single value. It is restored with PbStringList.restore on that child store.
	 */
	private final PbOptional<PbStringList> matchDialStringList;
	
	/**
	 * Nested object persisted as its own child store and rebuilt by
	 * AnfeIpcxTelMatchExtensionRange.restore; a failure there aborts the whole restore.
	 */
	private final PbOptional<AnfeIpcxTelMatchExtensionRange> matchExtensionRange;
	
	/**
	 * Nested segment list persisted as a child store under the "structuralPattern" address.
	 */
	private final PbOptional<AnfeIpcxTelMatchPatternSegmentList> structuralPattern;
	
	/**
	 * Persisted as an int and read back through PbIntUnsigned.fromInt, the same path as
	 * deleteTrailingCharacters.
	 */
	private final PbOptional<PbIntUnsigned> deleteLeadingCharacters;
	
	private final PbOptional<PbIntUnsigned> deleteTrailingCharacters;
	
	private final PbOptional<String> addPrefix;
	
	private final PbOptional<String> addSuffix;
	
	/**
	 * Boolean fields go through setValueBool and getValueBool rather than the string accessors, so
	 * the store keeps them as booleans, not text.
	 */
	private final PbOptional<Boolean> clearDisplayName;
	
	private final PbOptional<String> displayName;
	
	private final PbOptional<AnfeIpcxRewriteDisplayNameOperation> displayNameOperation;
	
	/**
	 * Unlike the two delete counts, this one is typed PbIntPositive and is read back through
	 * PbIntPositive.fromInt, so a stored int is only accepted if that conversion yields a present
	 * value.
	 */
	private final PbOptional<PbIntPositive> addExtTrailingDigits;
	
	/**
	 * Nested list persisted as a child store under "rewriteSegments".
	 */
	private final PbOptional<AnfeIpcxTelRewriteSegmentList> rewriteSegments;
	
	/**
	 * This field and branchElseRewrites are the only nested values whose store call receives the
	 * caller's PbStoreOptions. The other nested values use the no-argument store().
	 */
	private final PbOptional<AnfeIpcxTelRewriteList> branchRewrites;
	
	private final PbOptional<AnfeIpcxTelRewriteList> branchElseRewrites;
	
	/**
	 * Nested tag matcher persisted as a child store; matchTags and tagRewrite are restored through
	 * their own restore methods.
	 */
	private final PbOptional<AnfeIpcxPbTagMatch> matchTags;
	
	private final PbOptional<AnfeIpcxPbTagRewrite> tagRewrite;
	
	/**
	 * Three separate optional flags follow, each persisted independently. The code enforces no
	 * relation between them and applyTo, so any combination of present and absent values is kept
	 * as is.
	 */
	private final PbOptional<Boolean> applyToAllDialStrings;
	
	private final PbOptional<Boolean> applyToDestinationDialString;
	
	private final PbOptional<Boolean> applyToSourceDialString;
	
	private final PbOptional<Boolean> skipFurtherRules;
	
	private final PbOptional<Boolean> skipRulesBelow;
	
	/**
	 * Persisted under the key "case", not under its field name. Stores produced anywhere else must
	 * therefore use "case" for this value to be read.
	 */
	private final PbOptional<AnfeIpcxRewriteCase> rewriteCase;
	
	/**
	 * Nested set persisted as a child store under "applyTo" and rebuilt by
	 * AnfeIpcxTelRewriteAddressContextSet.restore.
	 */
	private final PbOptional<AnfeIpcxTelRewriteAddressContextSet> applyTo;
	
	private final PbOptional<String> comment;
	
	/**
	 * Lazily filled hash cache where 0 means not computed yet. It is neither final nor volatile,
	 * so another thread may still read 0 and recompute it from the same final fields. A rule whose
	 * real hash is 0 is recomputed on every call.
	 */
	private int hash;
	
	/**
	 * Returns the one shared empty rule instead of building a new one on each call.
	 */
	public static AnfeIpcxTelRewrite getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Delegates the reading to Builder.restore and builds at once. A PbRestorationException from
	 * any nested restore propagates out of this method, so no partly restored rule is returned.
	 */
	public static AnfeIpcxTelRewrite restore(final PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}
	
	/**
	 * Public, but it only accepts a Builder, so every rule passes through the builder's
	 * null-checked fields.
	 */
	public AnfeIpcxTelRewrite(final Builder builder)
	{
		// A null builder fails here, before any field is read.
		PbArguments.checkNotNull(builder, "builder");
		
		// Copies references only. Later builder setters assign new PbOptional objects to the
		// builder's own fields, so they do not change a rule that has already been built.
		this.index = builder.index;
		this.rewriteType = builder.rewriteType;
		this.matchType = builder.matchType;
		this.prefix = builder.prefix;
		this.suffix = builder.suffix;
		this.wildcardPattern = builder.wildcardPattern;
		this.matchDialStringList = builder.matchDialStringList;
		this.matchExtensionRange = builder.matchExtensionRange;
		this.structuralPattern = builder.structuralPattern;
		this.deleteLeadingCharacters = builder.deleteLeadingCharacters;
		this.deleteTrailingCharacters = builder.deleteTrailingCharacters;
		this.addPrefix = builder.addPrefix;
		this.addSuffix = builder.addSuffix;
		this.clearDisplayName = builder.clearDisplayName;
		this.displayName = builder.displayName;
		this.displayNameOperation = builder.displayNameOperation;
		this.addExtTrailingDigits = builder.addExtTrailingDigits;
		this.rewriteSegments = builder.rewriteSegments;
		this.branchRewrites = builder.branchRewrites;
		this.branchElseRewrites = builder.branchElseRewrites;
		this.matchTags = builder.matchTags;
		this.tagRewrite = builder.tagRewrite;
		this.applyToAllDialStrings = builder.applyToAllDialStrings;
		this.applyToDestinationDialString = builder.applyToDestinationDialString;
		this.applyToSourceDialString = builder.applyToSourceDialString;
		this.skipFurtherRules = builder.skipFurtherRules;
		this.skipRulesBelow = builder.skipRulesBelow;
		this.rewriteCase = builder.rewriteCase;
		this.applyTo = builder.applyTo;
		this.comment = builder.comment;
	}
	
	/**
	 * Getters return the stored PbOptional itself. An unset field comes back as an empty optional,
	 * never as null.
	 */
	public PbOptional<PbIntUnsigned> getIndex()
	{
		return this.index;
	}
	
	public PbOptional<AnfeIpcxRewriteType> getRewriteType()
	{
		return this.rewriteType;
	}
	
	public PbOptional<AnfeIpcxTelRewriteTelMatchType> getMatchType()
	{
		return this.matchType;
	}
	
	public PbOptional<String> getPrefix()
	{
		return this.prefix;
	}
	
	public PbOptional<String> getSuffix()
	{
		return this.suffix;
	}
	
	public PbOptional<String> getWildcardPattern()
	{
		return this.wildcardPattern;
	}
	
	public PbOptional<PbStringList> getMatchDialStringList()
	{
		return this.matchDialStringList;
	}
	
	public PbOptional<AnfeIpcxTelMatchExtensionRange> getMatchExtensionRange()
	{
		return this.matchExtensionRange;
	}
	
	public PbOptional<AnfeIpcxTelMatchPatternSegmentList> getStructuralPattern()
	{
		return this.structuralPattern;
	}
	
	public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters()
	{
		return this.deleteLeadingCharacters;
	}
	
	public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters()
	{
		return this.deleteTrailingCharacters;
	}
	
	public PbOptional<String> getAddPrefix()
	{
		return this.addPrefix;
	}
	
	public PbOptional<String> getAddSuffix()
	{
		return this.addSuffix;
	}
	
	public PbOptional<Boolean> getClearDisplayName()
	{
		return this.clearDisplayName;
	}
	
	public PbOptional<String> getDisplayName()
	{
		return this.displayName;
	}
	
	public PbOptional<AnfeIpcxRewriteDisplayNameOperation> getDisplayNameOperation()
	{
		return this.displayNameOperation;
	}
	
	public PbOptional<PbIntPositive> getAddExtTrailingDigits()
	{
		return this.addExtTrailingDigits;
	}
	
	public PbOptional<AnfeIpcxTelRewriteSegmentList> getRewriteSegments()
	{
		return this.rewriteSegments;
	}
	
	public PbOptional<AnfeIpcxTelRewriteList> getBranchRewrites()
	{
		return this.branchRewrites;
	}
	
	public PbOptional<AnfeIpcxTelRewriteList> getBranchElseRewrites()
	{
		return this.branchElseRewrites;
	}
	
	public PbOptional<AnfeIpcxPbTagMatch> getMatchTags()
	{
		return this.matchTags;
	}
	
	public PbOptional<AnfeIpcxPbTagRewrite> getTagRewrite()
	{
		return this.tagRewrite;
	}
	
	public PbOptional<Boolean> getApplyToAllDialStrings()
	{
		return this.applyToAllDialStrings;
	}
	
	public PbOptional<Boolean> getApplyToDestinationDialString()
	{
		return this.applyToDestinationDialString;
	}
	
	public PbOptional<Boolean> getApplyToSourceDialString()
	{
		return this.applyToSourceDialString;
	}
	
	public PbOptional<Boolean> getSkipFurtherRules()
	{
		return this.skipFurtherRules;
	}
	
	public PbOptional<Boolean> getSkipRulesBelow()
	{
		return this.skipRulesBelow;
	}
	
	public PbOptional<AnfeIpcxRewriteCase> getRewriteCase()
	{
		return this.rewriteCase;
	}
	
	public PbOptional<AnfeIpcxTelRewriteAddressContextSet> getApplyTo()
	{
		return this.applyTo;
	}
	
	public PbOptional<String> getComment()
	{
		return this.comment;
	}
	
	/**
	 * Serializes the rule into a newly built PbStore. The order of the writes does not affect the
	 * result, because each field has its own address.
	 */
	@Override
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Each field is written only when present, so an unset field leaves no key behind. This is
		// what lets restore tell an unset field apart from one set to a default-looking value.
		if (this.index.isPresent()) storeBuilder.setValueInt(Values.INDEX.getAddress(), this.index.get().intValue());
		
		// Enum-typed fields are saved as their toString() text; restore parses them back with the
		// matching fromString().
		if (this.rewriteType.isPresent()) storeBuilder.setValue(Values.REWRITE_TYPE.getAddress(), this.rewriteType.get().toString());
		
		if (this.matchType.isPresent()) storeBuilder.setValue(Values.MATCH_TYPE.getAddress(), this.matchType.get().toString());
		
		if (this.prefix.isPresent()) storeBuilder.setValue(Values.PREFIX.getAddress(), this.prefix.get());
		
		if (this.suffix.isPresent()) storeBuilder.setValue(Values.SUFFIX.getAddress(), this.suffix.get());
		
		if (this.wildcardPattern.isPresent()) storeBuilder.setValue(Values.WILDCARD_PATTERN.getAddress(), this.wildcardPattern.get());
		
		// Nested values are serialized by their own store() and attached as a child store, so
		// their internal layout is defined by their classes, not here.
		if (this.matchDialStringList.isPresent())
			storeBuilder.setStore(Stores.MATCH_DIAL_STRING_LIST.getAddress(), this.matchDialStringList.get().store());
		
		if (this.matchExtensionRange.isPresent())
			storeBuilder.setStore(Stores.MATCH_EXTENSION_RANGE.getAddress(), this.matchExtensionRange.get().store());
		
		if (this.structuralPattern.isPresent())
			storeBuilder.setStore(Stores.STRUCTURAL_PATTERN.getAddress(), this.structuralPattern.get().store());
		
		// Both delete counts are flattened to a plain int via intValue(); their unsigned typing is
		// reapplied only on restore.
		if (this.deleteLeadingCharacters.isPresent()) storeBuilder.setValueInt(Values.DELETE_LEADING_CHARACTERS.getAddress(), this.deleteLeadingCharacters.get().intValue());
		
		if (this.deleteTrailingCharacters.isPresent()) storeBuilder.setValueInt(Values.DELETE_TRAILING_CHARACTERS.getAddress(), this.deleteTrailingCharacters.get().intValue());
		
		if (this.addPrefix.isPresent()) storeBuilder.setValue(Values.ADD_PREFIX.getAddress(), this.addPrefix.get());
		
		if (this.addSuffix.isPresent()) storeBuilder.setValue(Values.ADD_SUFFIX.getAddress(), this.addSuffix.get());
		
		// Booleans are unboxed with booleanValue(). A present optional with a null Boolean would
		// fail here with a NullPointerException.
		if (this.clearDisplayName.isPresent()) storeBuilder.setValueBool(Values.CLEAR_DISPLAY_NAME.getAddress(), this.clearDisplayName.get().booleanValue());
		
		if (this.displayName.isPresent()) storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		
		if (this.displayNameOperation.isPresent())
			storeBuilder.setValue(Values.DISPLAY_NAME_OPERATION.getAddress(), this.displayNameOperation.get().toString());
		
		if (this.addExtTrailingDigits.isPresent()) storeBuilder.setValueInt(Values.ADD_EXT_TRAILING_DIGITS.getAddress(), this.addExtTrailingDigits.get().intValue());
		
		if (this.rewriteSegments.isPresent()) storeBuilder.setStore(Stores.REWRITE_SEGMENTS.getAddress(), this.rewriteSegments.get().store());
		
		// Passes options on to the nested list, unlike the other nested store() calls.
		if (this.branchRewrites.isPresent()) storeBuilder.setStore(Stores.BRANCH_REWRITES.getAddress(), this.branchRewrites.get().store(options));
		
		if (this.branchElseRewrites.isPresent()) storeBuilder.setStore(Stores.BRANCH_ELSE_REWRITES.getAddress(), this.branchElseRewrites.get().store(options));
		
		if (this.matchTags.isPresent()) storeBuilder.setStore(Stores.MATCH_TAGS.getAddress(), this.matchTags.get().store());
		
		if (this.tagRewrite.isPresent()) storeBuilder.setStore(Stores.TAG_REWRITE.getAddress(), this.tagRewrite.get().store());
		
		if (this.applyToAllDialStrings.isPresent()) storeBuilder.setValueBool(Values.APPLY_TO_ALL_DIAL_STRINGS.getAddress(), this.applyToAllDialStrings.get().booleanValue());
		
		if (this.applyToDestinationDialString.isPresent()) storeBuilder.setValueBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.getAddress(), this.applyToDestinationDialString.get().booleanValue());
		
		if (this.applyToSourceDialString.isPresent()) storeBuilder.setValueBool(Values.APPLY_TO_SOURCE_DIAL_STRING.getAddress(), this.applyToSourceDialString.get().booleanValue());
		
		if (this.skipFurtherRules.isPresent()) storeBuilder.setValueBool(Values.SKIP_FURTHER_RULES.getAddress(), this.skipFurtherRules.get().booleanValue());
		
		if (this.skipRulesBelow.isPresent()) storeBuilder.setValueBool(Values.SKIP_RULES_BELOW.getAddress(), this.skipRulesBelow.get().booleanValue());
		
		// Written under the "case" address from Values.REWRITE_CASE.
		if (this.rewriteCase.isPresent()) storeBuilder.setValue(Values.REWRITE_CASE.getAddress(), this.rewriteCase.get().toString());
		
		if (this.applyTo.isPresent()) storeBuilder.setStore(Stores.APPLY_TO.getAddress(), this.applyTo.get().store());
		
		if (this.comment.isPresent()) storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment.get());
		
		// The resulting store holds only the keys of present fields. For the default instance it
		// is empty.
		return storeBuilder.build();
	}
	
	/**
	 * The only way to get a modified copy, since the rule has no setters. The returned builder
	 * starts with this rule's exact field references.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		// Reads the cache once into a local variable, so the test and the return use the same
		// value.
		int result = this.hash;
		
		// 0 serves as the "not yet computed" marker, so the fold below runs on the first call and
		// after any computation that really produced 0.
		if (result == 0)
		{
			// Classic multiply-by-31 fold over the thirty fields in declaration order, with silent
			// int overflow. Traced: the result starts at 1, becomes 31 + index.hashCode() after
			// the first field, then 31 * (31 + index.hashCode()) + rewriteType.hashCode(), and so
			// on. Reordering these lines changes the hash values but not equality.
			final int prime = 31;
			result = 1;
			result = prime * result + this.index.hashCode();
			result = prime * result + this.rewriteType.hashCode();
			result = prime * result + this.matchType.hashCode();
			result = prime * result + this.prefix.hashCode();
			result = prime * result + this.suffix.hashCode();
			result = prime * result + this.wildcardPattern.hashCode();
			result = prime * result + this.matchDialStringList.hashCode();
			result = prime * result + this.matchExtensionRange.hashCode();
			result = prime * result + this.structuralPattern.hashCode();
			result = prime * result + this.deleteLeadingCharacters.hashCode();
			result = prime * result + this.deleteTrailingCharacters.hashCode();
			result = prime * result + this.addPrefix.hashCode();
			result = prime * result + this.addSuffix.hashCode();
			result = prime * result + this.clearDisplayName.hashCode();
			result = prime * result + this.displayName.hashCode();
			result = prime * result + this.displayNameOperation.hashCode();
			result = prime * result + this.addExtTrailingDigits.hashCode();
			result = prime * result + this.rewriteSegments.hashCode();
			result = prime * result + this.branchRewrites.hashCode();
			result = prime * result + this.branchElseRewrites.hashCode();
			result = prime * result + this.matchTags.hashCode();
			result = prime * result + this.tagRewrite.hashCode();
			result = prime * result + this.applyToAllDialStrings.hashCode();
			result = prime * result + this.applyToDestinationDialString.hashCode();
			result = prime * result + this.applyToSourceDialString.hashCode();
			result = prime * result + this.skipFurtherRules.hashCode();
			result = prime * result + this.skipRulesBelow.hashCode();
			result = prime * result + this.rewriteCase.hashCode();
			result = prime * result + this.applyTo.hashCode();
			result = prime * result + this.comment.hashCode();
			// Caches the result. Since every input field is final, the cached value stays correct
			// for the object's life.
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		// Identity shortcut that skips the field comparison.
		if (this == obj) return true;
		
		// A null argument fails the instanceof test and returns false.
		if (!(obj instanceof AnfeIpcxTelRewrite)) return false;
		
		final AnfeIpcxTelRewrite other = (AnfeIpcxTelRewrite) obj;
		
		// Fast rejection that applies only when both sides have already cached a hash. Equal rules
		// always hash alike, so two different cached values prove the rules differ. When either
		// side is 0, the full field comparison decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		
		// Fields are compared one by one in the same order as hashCode. A new field has to be
		// added here, in hashCode, in store, in Builder.restore, in both constructors and in the
		// copy constructor, or round trips and equality silently ignore it.
		if (!this.index.equals(other.index)) return false;
		
		if (!this.rewriteType.equals(other.rewriteType)) return false;
		
		if (!this.matchType.equals(other.matchType)) return false;
		
		if (!this.prefix.equals(other.prefix)) return false;
		
		if (!this.suffix.equals(other.suffix)) return false;
		
		if (!this.wildcardPattern.equals(other.wildcardPattern)) return false;
		
		if (!this.matchDialStringList.equals(other.matchDialStringList)) return false;
		
		if (!this.matchExtensionRange.equals(other.matchExtensionRange)) return false;
		
		if (!this.structuralPattern.equals(other.structuralPattern)) return false;
		
		if (!this.deleteLeadingCharacters.equals(other.deleteLeadingCharacters)) return false;
		
		if (!this.deleteTrailingCharacters.equals(other.deleteTrailingCharacters)) return false;
		
		if (!this.addPrefix.equals(other.addPrefix)) return false;
		
		if (!this.addSuffix.equals(other.addSuffix)) return false;
		
		if (!this.clearDisplayName.equals(other.clearDisplayName)) return false;
		
		if (!this.displayName.equals(other.displayName)) return false;
		
		if (!this.displayNameOperation.equals(other.displayNameOperation)) return false;
		
		if (!this.addExtTrailingDigits.equals(other.addExtTrailingDigits)) return false;
		
		if (!this.rewriteSegments.equals(other.rewriteSegments)) return false;
		
		if (!this.branchRewrites.equals(other.branchRewrites)) return false;
		
		if (!this.branchElseRewrites.equals(other.branchElseRewrites)) return false;
		
		if (!this.matchTags.equals(other.matchTags)) return false;
		
		if (!this.tagRewrite.equals(other.tagRewrite)) return false;
		
		if (!this.applyToAllDialStrings.equals(other.applyToAllDialStrings)) return false;
		
		if (!this.applyToDestinationDialString.equals(other.applyToDestinationDialString)) return false;
		
		if (!this.applyToSourceDialString.equals(other.applyToSourceDialString)) return false;
		
		if (!this.skipFurtherRules.equals(other.skipFurtherRules)) return false;
		
		if (!this.skipRulesBelow.equals(other.skipRulesBelow)) return false;
		
		if (!this.rewriteCase.equals(other.rewriteCase)) return false;
		
		if (!this.applyTo.equals(other.applyTo)) return false;
		
		if (!this.comment.equals(other.comment)) return false;
		
		// Reached only when all thirty optionals are equal, whether present or empty.
		return true;
	}
	
	@Override
	public String toString()
	{
		// Builds the text from a store made with the to-string options, so it lists only present
		// fields. Those options are also passed on to the two branch lists.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/**
	 * Addresses for the nine fields kept as child stores. store() and restore use setStore and
	 * getStore with them, never the scalar accessors.
	 */
	private enum Stores implements PbStoreField
	{
		MATCH_DIAL_STRING_LIST("matchDialStringList"),
		MATCH_EXTENSION_RANGE("matchExtensionRange"),
		STRUCTURAL_PATTERN("structuralPattern"),
		REWRITE_SEGMENTS("rewriteSegments"),
		BRANCH_REWRITES("branchRewrites"),
		BRANCH_ELSE_REWRITES("branchElseRewrites"),
		MATCH_TAGS("matchTags"),
		TAG_REWRITE("tagRewrite"),
		APPLY_TO("applyTo");
		
		private final PbStoreAddress address;
		
		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address object is created once per constant, at class initialization, and then
			// reused by every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	/**
	 * Addresses for the twenty-one scalar fields, which are accessed through setValue, setValueInt
	 * and setValueBool and their matching getters.
	 */
	private enum Values implements PbStoreField
	{
		INDEX("index"),
		REWRITE_TYPE("rewriteType"),
		MATCH_TYPE("matchType"),
		PREFIX("prefix"),
		SUFFIX("suffix"),
		WILDCARD_PATTERN("wildcardPattern"),
		DELETE_LEADING_CHARACTERS("deleteLeadingCharacters"),
		DELETE_TRAILING_CHARACTERS("deleteTrailingCharacters"),
		ADD_PREFIX("addPrefix"),
		ADD_SUFFIX("addSuffix"),
		CLEAR_DISPLAY_NAME("clearDisplayName"),
		DISPLAY_NAME("displayName"),
		DISPLAY_NAME_OPERATION("displayNameOperation"),
		ADD_EXT_TRAILING_DIGITS("addExtTrailingDigits"),
		APPLY_TO_ALL_DIAL_STRINGS("applyToAllDialStrings"),
		APPLY_TO_DESTINATION_DIAL_STRING("applyToDestinationDialString"),
		APPLY_TO_SOURCE_DIAL_STRING("applyToSourceDialString"),
		SKIP_FURTHER_RULES("skipFurtherRules"),
		SKIP_RULES_BELOW("skipRulesBelow"),
		/**
		 * The only constant whose key differs from its field name. Changing this string stops
		 * existing stores written with "case" from being read.
		 */
		REWRITE_CASE("case"),
		COMMENT("comment");
		
		private final PbStoreAddress address;
		
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	/**
	 * Mutable accumulator for the same thirty optional fields, with no synchronization. Each field
	 * has two setters: one takes a PbOptional, where an empty one clears the field; the other
	 * takes a bare value and wraps it with PbOptional.of. Every setter returns the builder so
	 * calls can be chained.
	 */
	public final static class Builder
	{
		/**
		 * Gives a builder with every field empty. Building it at once yields a rule equal to
		 * getDefaultInstance().
		 */
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		/**
		 * Gives a builder preloaded with the source rule's fields. A null source is rejected by
		 * the private constructor.
		 */
		public static Builder copyOf(final AnfeIpcxTelRewrite source)
		{
			return new Builder(source);
		}
		
		/**
		 * Fills a fresh builder field by field from the store. Each result is applied only when
		 * present, so a missing or unconvertible entry leaves that field at its empty default.
		 * Nested restores may throw PbRestorationException, which ends the method with no builder
		 * returned.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			// A null store is rejected before any address is read.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// The wildcard type lets one variable hold every scalar result; the casts below give
			// each value its element type again.
			PbOptional<?> tempValue;
			PbOptional<PbStore> tempStore;
			
			// The raw int goes through PbIntUnsigned.fromInt before the presence check, so a value
			// that this conversion does not turn into a present result is dropped without an
			// error.
			tempValue = PbIntUnsigned.fromInt(store.getValueInt(Values.INDEX.getAddress()));
			if (tempValue.isPresent()) builder.setIndex((PbOptional<PbIntUnsigned>) tempValue);
			
			// The stored text is parsed by the enum's own fromString. Only a present result sets
			// the field, so text it does not accept leaves rewriteType empty.
			tempValue = AnfeIpcxRewriteType.fromString(store.getValue(Values.REWRITE_TYPE.getAddress()));
			if (tempValue.isPresent()) builder.setRewriteType((AnfeIpcxRewriteType) tempValue.get());
			
			tempValue = AnfeIpcxTelRewriteTelMatchType.fromString(store.getValue(Values.MATCH_TYPE.getAddress()));
			if (tempValue.isPresent()) builder.setMatchType((AnfeIpcxTelRewriteTelMatchType) tempValue.get());
			
			// Plain string fields are taken exactly as stored, with no conversion step.
			tempValue = store.getValue(Values.PREFIX.getAddress());
			if (tempValue.isPresent()) builder.setPrefix((String) tempValue.get());
			
			tempValue = store.getValue(Values.SUFFIX.getAddress());
			if (tempValue.isPresent()) builder.setSuffix((String) tempValue.get());
			
			tempValue = store.getValue(Values.WILDCARD_PATTERN.getAddress());
			if (tempValue.isPresent()) builder.setWildcardPattern((String) tempValue.get());
			
			// Nested fields are rebuilt from their own child store. This happens only when that
			// child store exists under the matching Stores address.
			tempStore = store.getStore(Stores.MATCH_DIAL_STRING_LIST.getAddress());
			if (tempStore.isPresent()) builder.setMatchDialStringList(PbStringList.restore(tempStore.get()));
			
			tempStore = store.getStore(Stores.MATCH_EXTENSION_RANGE.getAddress());
			if (tempStore.isPresent()) builder.setMatchExtensionRange(AnfeIpcxTelMatchExtensionRange.restore(tempStore.get()));
			
			tempStore = store.getStore(Stores.STRUCTURAL_PATTERN.getAddress());
			if (tempStore.isPresent()) builder.setStructuralPattern(AnfeIpcxTelMatchPatternSegmentList.restore(tempStore.get()));
			
			// Both delete counts take the same PbIntUnsigned conversion path as index.
			tempValue = PbIntUnsigned.fromInt(store.getValueInt(Values.DELETE_LEADING_CHARACTERS.getAddress()));
			if (tempValue.isPresent()) builder.setDeleteLeadingCharacters((PbIntUnsigned) tempValue.get());
			
			tempValue = PbIntUnsigned.fromInt(store.getValueInt(Values.DELETE_TRAILING_CHARACTERS.getAddress()));
			if (tempValue.isPresent()) builder.setDeleteTrailingCharacters((PbIntUnsigned) tempValue.get());
			
			tempValue = store.getValue(Values.ADD_PREFIX.getAddress());
			if (tempValue.isPresent()) builder.setAddPrefix((String) tempValue.get());
			
			tempValue = store.getValue(Values.ADD_SUFFIX.getAddress());
			if (tempValue.isPresent()) builder.setAddSuffix((String) tempValue.get());
			
			// Boolean fields are read with getValueBool, which matches the setValueBool used in
			// store.
			tempValue = store.getValueBool(Values.CLEAR_DISPLAY_NAME.getAddress());
			if (tempValue.isPresent()) builder.setClearDisplayName((Boolean) tempValue.get());
			
			tempValue = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (tempValue.isPresent()) builder.setDisplayName((String) tempValue.get());
			
			// Reads the key "displayNameOperation" and parses it through the enum's fromString, as
			// for the other enum fields.
			tempValue = AnfeIpcxRewriteDisplayNameOperation.fromString(store.getValue(Values.DISPLAY_NAME_OPERATION.getAddress()));
			if (tempValue.isPresent()) builder.setDisplayNameOperation((PbOptional<AnfeIpcxRewriteDisplayNameOperation>) tempValue);
			
			// Unlike the delete counts, this conversion goes through PbIntPositive.fromInt.
			tempValue = PbIntPositive.fromInt(store.getValueInt(Values.ADD_EXT_TRAILING_DIGITS.getAddress()));
			if (tempValue.isPresent()) builder.setAddExtTrailingDigits((PbIntPositive) tempValue.get());
			
			tempStore = store.getStore(Stores.REWRITE_SEGMENTS.getAddress());
			if (tempStore.isPresent()) builder.setRewriteSegments(AnfeIpcxTelRewriteSegmentList.restore(tempStore.get()));
			
			// The branch lists restore through AnfeIpcxTelRewriteList.restore. This is the
			// counterpart of store(options) writing them.
			tempStore = store.getStore(Stores.BRANCH_REWRITES.getAddress());
			if (tempStore.isPresent()) builder.setBranchRewrites(AnfeIpcxTelRewriteList.restore(tempStore.get()));
			
			tempStore = store.getStore(Stores.BRANCH_ELSE_REWRITES.getAddress());
			if (tempStore.isPresent()) builder.setBranchElseRewrites(AnfeIpcxTelRewriteList.restore(tempStore.get()));
			
			tempStore = store.getStore(Stores.MATCH_TAGS.getAddress());
			if (tempStore.isPresent()) builder.setMatchTags(AnfeIpcxPbTagMatch.restore(tempStore.get()));
			
			tempStore = store.getStore(Stores.TAG_REWRITE.getAddress());
			if (tempStore.isPresent()) builder.setTagRewrite(AnfeIpcxPbTagRewrite.restore(tempStore.get()));
			
			// The three apply flags are read independently. An absent key leaves only that one
			// flag empty.
			tempValue = store.getValueBool(Values.APPLY_TO_ALL_DIAL_STRINGS.getAddress());
			if (tempValue.isPresent()) builder.setApplyToAllDialStrings((Boolean) tempValue.get());
			
			tempValue = store.getValueBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.getAddress());
			if (tempValue.isPresent()) builder.setApplyToDestinationDialString((Boolean) tempValue.get());
			
			tempValue = store.getValueBool(Values.APPLY_TO_SOURCE_DIAL_STRING.getAddress());
			if (tempValue.isPresent()) builder.setApplyToSourceDialString((PbOptional<Boolean>) tempValue);
			
			tempValue = store.getValueBool(Values.SKIP_FURTHER_RULES.getAddress());
			if (tempValue.isPresent()) builder.setSkipFurtherRules((Boolean) tempValue.get());
			
			tempValue = store.getValueBool(Values.SKIP_RULES_BELOW.getAddress());
			if (tempValue.isPresent()) builder.setSkipRulesBelow((Boolean) tempValue.get());
			
			// Reads the "case" key, which is the key store writes for this field.
			tempValue = AnfeIpcxRewriteCase.fromString(store.getValue(Values.REWRITE_CASE.getAddress()));
			if (tempValue.isPresent()) builder.setRewriteCase((AnfeIpcxRewriteCase) tempValue.get());
			
			// The last nested field is rebuilt from the child store under "applyTo".
			tempStore = store.getStore(Stores.APPLY_TO.getAddress());
			if (tempStore.isPresent()) builder.setApplyTo(AnfeIpcxTelRewriteAddressContextSet.restore(tempStore.get()));
			
			tempValue = store.getValue(Values.COMMENT.getAddress());
			if (tempValue.isPresent()) builder.setComment((String) tempValue.get());
			
			// Returned unbuilt, so the caller can still adjust fields before build().
			return builder;
		}
		
		/**
		 * Each builder field starts empty, so anything not set explicitly, or not found during
		 * restore, stays absent in the built rule.
		 */
		private PbOptional<PbIntUnsigned> index = PbOptional.empty();
		
		private PbOptional<AnfeIpcxRewriteType> rewriteType = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelRewriteTelMatchType> matchType = PbOptional.empty();
		
		private PbOptional<String> prefix = PbOptional.empty();
		
		private PbOptional<String> suffix = PbOptional.empty();
		
		private PbOptional<String> wildcardPattern = PbOptional.empty();
		
		private PbOptional<PbStringList> matchDialStringList = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelMatchExtensionRange> matchExtensionRange = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelMatchPatternSegmentList> structuralPattern = PbOptional.empty();
		
		private PbOptional<PbIntUnsigned> deleteLeadingCharacters = PbOptional.empty();
		
		private PbOptional<PbIntUnsigned> deleteTrailingCharacters = PbOptional.empty();
		
		private PbOptional<String> addPrefix = PbOptional.empty();
		
		private PbOptional<String> addSuffix = PbOptional.empty();
		
		private PbOptional<Boolean> clearDisplayName = PbOptional.empty();
		
		private PbOptional<String> displayName = PbOptional.empty();
		
		private PbOptional<AnfeIpcxRewriteDisplayNameOperation> displayNameOperation = PbOptional.empty();
		
		private PbOptional<PbIntPositive> addExtTrailingDigits = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelRewriteSegmentList> rewriteSegments = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelRewriteList> branchRewrites = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelRewriteList> branchElseRewrites = PbOptional.empty();
		
		private PbOptional<AnfeIpcxPbTagMatch> matchTags = PbOptional.empty();
		
		private PbOptional<AnfeIpcxPbTagRewrite> tagRewrite = PbOptional.empty();
		
		private PbOptional<Boolean> applyToAllDialStrings = PbOptional.empty();
		
		private PbOptional<Boolean> applyToDestinationDialString = PbOptional.empty();
		
		private PbOptional<Boolean> applyToSourceDialString = PbOptional.empty();
		
		private PbOptional<Boolean> skipFurtherRules = PbOptional.empty();
		
		private PbOptional<Boolean> skipRulesBelow = PbOptional.empty();
		
		private PbOptional<AnfeIpcxRewriteCase> rewriteCase = PbOptional.empty();
		
		private PbOptional<AnfeIpcxTelRewriteAddressContextSet> applyTo = PbOptional.empty();
		
		private PbOptional<String> comment = PbOptional.empty();
		
		/**
		 * Private, so builders come only from newInstance, copyOf or restore.
		 */
		private Builder()
		{
			super();
		}
		
		/**
		 * Takes over the source's PbOptional references directly. Setters reassign builder fields
		 * rather than change the shared optionals, so editing this builder leaves the source rule
		 * as it was.
		 */
		private Builder(final AnfeIpcxTelRewrite source)
		{
			// Rejects a null source before any field is copied.
			PbArguments.checkNotNull(source, "source");
			this.index = source.index;
			this.rewriteType = source.rewriteType;
			this.matchType = source.matchType;
			this.prefix = source.prefix;
			this.suffix = source.suffix;
			this.wildcardPattern = source.wildcardPattern;
			this.matchDialStringList = source.matchDialStringList;
			this.matchExtensionRange = source.matchExtensionRange;
			this.structuralPattern = source.structuralPattern;
			this.deleteLeadingCharacters = source.deleteLeadingCharacters;
			this.deleteTrailingCharacters = source.deleteTrailingCharacters;
			this.addPrefix = source.addPrefix;
			this.addSuffix = source.addSuffix;
			this.clearDisplayName = source.clearDisplayName;
			this.displayName = source.displayName;
			this.displayNameOperation = source.displayNameOperation;
			this.addExtTrailingDigits = source.addExtTrailingDigits;
			this.rewriteSegments = source.rewriteSegments;
			this.branchRewrites = source.branchRewrites;
			this.branchElseRewrites = source.branchElseRewrites;
			this.matchTags = source.matchTags;
			this.tagRewrite = source.tagRewrite;
			this.applyToAllDialStrings = source.applyToAllDialStrings;
			this.applyToDestinationDialString = source.applyToDestinationDialString;
			this.applyToSourceDialString = source.applyToSourceDialString;
			this.skipFurtherRules = source.skipFurtherRules;
			this.skipRulesBelow = source.skipRulesBelow;
			this.rewriteCase = source.rewriteCase;
			this.applyTo = source.applyTo;
			this.comment = source.comment;
		}
		
		/**
		 * Builder getters let callers read the current state without building, for example to
		 * check a field before overwriting it.
		 */
		public PbOptional<PbIntUnsigned> getIndex()
		{
			return this.index;
		}
		
		/**
		 * Passing PbOptional.empty() clears the field. A null optional is rejected by
		 * checkNotNull, which keeps the never-null rule for every builder field.
		 */
		public Builder setIndex(final PbOptional<PbIntUnsigned> index)
		{
			PbArguments.checkNotNull(index, "index");
			this.index = index;
			return this;
		}
		
		/**
		 * Wraps the value and delegates, so the null check on the optional lives in a single place
		 * for each field. The same pattern repeats for every field below.
		 */
		public Builder setIndex(final PbIntUnsigned index)
		{
			return setIndex(PbOptional.of(index));
		}
		
		public PbOptional<AnfeIpcxRewriteType> getRewriteType()
		{
			return this.rewriteType;
		}
		
		public Builder setRewriteType(final PbOptional<AnfeIpcxRewriteType> rewriteType)
		{
			PbArguments.checkNotNull(rewriteType, "rewriteType");
			this.rewriteType = rewriteType;
			return this;
		}
		
		public Builder setRewriteType(final AnfeIpcxRewriteType rewriteType)
		{
			return setRewriteType(PbOptional.of(rewriteType));
		}
		
		public PbOptional<AnfeIpcxTelRewriteTelMatchType> getMatchType()
		{
			return this.matchType;
		}
		
		public Builder setMatchType(final PbOptional<AnfeIpcxTelRewriteTelMatchType> matchType)
		{
			PbArguments.checkNotNull(matchType, "matchType");
			this.matchType = matchType;
			return this;
		}
		
		public Builder setMatchType(final AnfeIpcxTelRewriteTelMatchType matchType)
		{
			return setMatchType(PbOptional.of(matchType));
		}
		
		public PbOptional<String> getPrefix()
		{
			return this.prefix;
		}
		
		public Builder setPrefix(final PbOptional<String> prefix)
		{
			PbArguments.checkNotNull(prefix, "prefix");
			this.prefix = prefix;
			return this;
		}
		
		public Builder setPrefix(final String prefix)
		{
			return setPrefix(PbOptional.of(prefix));
		}
		
		public PbOptional<String> getSuffix()
		{
			return this.suffix;
		}
		
		public Builder setSuffix(final PbOptional<String> suffix)
		{
			PbArguments.checkNotNull(suffix, "suffix");
			this.suffix = suffix;
			return this;
		}
		
		public Builder setSuffix(final String suffix)
		{
			return setSuffix(PbOptional.of(suffix));
		}
		
		public PbOptional<String> getWildcardPattern()
		{
			return this.wildcardPattern;
		}
		
		public Builder setWildcardPattern(final PbOptional<String> wildcardPattern)
		{
			PbArguments.checkNotNull(wildcardPattern, "wildcardPattern");
			this.wildcardPattern = wildcardPattern;
			return this;
		}
		
		public Builder setWildcardPattern(final String wildcardPattern)
		{
			return setWildcardPattern(PbOptional.of(wildcardPattern));
		}
		
		public PbOptional<PbStringList> getMatchDialStringList()
		{
			return this.matchDialStringList;
		}
		
		public Builder setMatchDialStringList(final PbOptional<PbStringList> matchDialStringList)
		{
			PbArguments.checkNotNull(matchDialStringList, "matchDialStringList");
			this.matchDialStringList = matchDialStringList;
			return this;
		}
		
		public Builder setMatchDialStringList(final PbStringList matchDialStringList)
		{
			return setMatchDialStringList(PbOptional.of(matchDialStringList));
		}
		
		public PbOptional<AnfeIpcxTelMatchExtensionRange> getMatchExtensionRange()
		{
			return this.matchExtensionRange;
		}
		
		public Builder setMatchExtensionRange(final PbOptional<AnfeIpcxTelMatchExtensionRange> matchExtensionRange)
		{
			PbArguments.checkNotNull(matchExtensionRange, "matchExtensionRange");
			this.matchExtensionRange = matchExtensionRange;
			return this;
		}
		
		public Builder setMatchExtensionRange(final AnfeIpcxTelMatchExtensionRange matchExtensionRange)
		{
			return setMatchExtensionRange(PbOptional.of(matchExtensionRange));
		}
		
		public PbOptional<AnfeIpcxTelMatchPatternSegmentList> getStructuralPattern()
		{
			return this.structuralPattern;
		}
		
		public Builder setStructuralPattern(final PbOptional<AnfeIpcxTelMatchPatternSegmentList> structuralPattern)
		{
			PbArguments.checkNotNull(structuralPattern, "structuralPattern");
			this.structuralPattern = structuralPattern;
			return this;
		}
		
		public Builder setStructuralPattern(final AnfeIpcxTelMatchPatternSegmentList structuralPattern)
		{
			return setStructuralPattern(PbOptional.of(structuralPattern));
		}
		
		public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters()
		{
			return this.deleteLeadingCharacters;
		}
		
		/**
		 * Accepts only PbIntUnsigned. Values of other integer types must be converted by the
		 * caller first.
		 */
		public Builder setDeleteLeadingCharacters(final PbOptional<PbIntUnsigned> deleteLeadingCharacters)
		{
			PbArguments.checkNotNull(deleteLeadingCharacters, "deleteLeadingCharacters");
			this.deleteLeadingCharacters = deleteLeadingCharacters;
			return this;
		}
		
		public Builder setDeleteLeadingCharacters(final PbIntUnsigned deleteLeadingCharacters)
		{
			return setDeleteLeadingCharacters(PbOptional.of(deleteLeadingCharacters));
		}
		
		public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters()
		{
			return this.deleteTrailingCharacters;
		}
		
		public Builder setDeleteTrailingCharacters(final PbOptional<PbIntUnsigned> deleteTrailingCharacters)
		{
			PbArguments.checkNotNull(deleteTrailingCharacters, "deleteTrailingCharacters");
			this.deleteTrailingCharacters = deleteTrailingCharacters;
			return this;
		}
		
		public Builder setDeleteTrailingCharacters(final PbIntUnsigned deleteTrailingCharacters)
		{
			return setDeleteTrailingCharacters(PbOptional.of(deleteTrailingCharacters));
		}
		
		public PbOptional<String> getAddPrefix()
		{
			return this.addPrefix;
		}
		
		public Builder setAddPrefix(final PbOptional<String> addPrefix)
		{
			PbArguments.checkNotNull(addPrefix, "addPrefix");
			this.addPrefix = addPrefix;
			return this;
		}
		
		public Builder setAddPrefix(final String addPrefix)
		{
			return setAddPrefix(PbOptional.of(addPrefix));
		}
		
		public PbOptional<String> getAddSuffix()
		{
			return this.addSuffix;
		}
		
		public Builder setAddSuffix(final PbOptional<String> addSuffix)
		{
			PbArguments.checkNotNull(addSuffix, "addSuffix");
			this.addSuffix = addSuffix;
			return this;
		}
		
		public Builder setAddSuffix(final String addSuffix)
		{
			return setAddSuffix(PbOptional.of(addSuffix));
		}
		
		public PbOptional<Boolean> getClearDisplayName()
		{
			return this.clearDisplayName;
		}
		
		public Builder setClearDisplayName(final PbOptional<Boolean> clearDisplayName)
		{
			PbArguments.checkNotNull(clearDisplayName, "clearDisplayName");
			this.clearDisplayName = clearDisplayName;
			return this;
		}
		
		public Builder setClearDisplayName(final Boolean clearDisplayName)
		{
			return setClearDisplayName(PbOptional.of(clearDisplayName));
		}
		
		public PbOptional<String> getDisplayName()
		{
			return this.displayName;
		}
		
		public Builder setDisplayName(final PbOptional<String> displayName)
		{
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}
		
		public Builder setDisplayName(final String displayName)
		{
			return setDisplayName(PbOptional.of(displayName));
		}
		
		public PbOptional<AnfeIpcxRewriteDisplayNameOperation> getDisplayNameOperation()
		{
			return this.displayNameOperation;
		}
		
		public Builder setDisplayNameOperation(final PbOptional<AnfeIpcxRewriteDisplayNameOperation> displayNameOperation)
		{
			PbArguments.checkNotNull(displayNameOperation, "displayNameOperation");
			this.displayNameOperation = displayNameOperation;
			return this;
		}
		
		public Builder setDisplayNameOperation(final AnfeIpcxRewriteDisplayNameOperation displayNameOperation)
		{
			return setDisplayNameOperation(PbOptional.of(displayNameOperation));
		}
		
		public PbOptional<PbIntPositive> getAddExtTrailingDigits()
		{
			return this.addExtTrailingDigits;
		}
		
		/**
		 * The only numeric setter typed PbIntPositive; the other three numeric fields use
		 * PbIntUnsigned.
		 */
		public Builder setAddExtTrailingDigits(final PbOptional<PbIntPositive> addExtTrailingDigits)
		{
			PbArguments.checkNotNull(addExtTrailingDigits, "addExtTrailingDigits");
			this.addExtTrailingDigits = addExtTrailingDigits;
			return this;
		}
		
		public Builder setAddExtTrailingDigits(final PbIntPositive addExtTrailingDigits)
		{
			return setAddExtTrailingDigits(PbOptional.of(addExtTrailingDigits));
		}
		
		public PbOptional<AnfeIpcxTelRewriteSegmentList> getRewriteSegments()
		{
			return this.rewriteSegments;
		}
		
		public Builder setRewriteSegments(final PbOptional<AnfeIpcxTelRewriteSegmentList> rewriteSegments)
		{
			PbArguments.checkNotNull(rewriteSegments, "rewriteSegments");
			this.rewriteSegments = rewriteSegments;
			return this;
		}
		
		public Builder setRewriteSegments(final AnfeIpcxTelRewriteSegmentList rewriteSegments)
		{
			return setRewriteSegments(PbOptional.of(rewriteSegments));
		}
		
		public PbOptional<AnfeIpcxTelRewriteList> getBranchRewrites()
		{
			return this.branchRewrites;
		}
		
		/**
		 * Replaces the whole branch list at once. There is no method to add single entries to the
		 * list held here.
		 */
		public Builder setBranchRewrites(final PbOptional<AnfeIpcxTelRewriteList> branchRewrites)
		{
			PbArguments.checkNotNull(branchRewrites, "branchRewrites");
			this.branchRewrites = branchRewrites;
			return this;
		}
		
		public Builder setBranchRewrites(final AnfeIpcxTelRewriteList branchRewrites)
		{
			return setBranchRewrites(PbOptional.of(branchRewrites));
		}
		
		public PbOptional<AnfeIpcxTelRewriteList> getBranchElseRewrites()
		{
			return this.branchElseRewrites;
		}
		
		public Builder setBranchElseRewrites(final PbOptional<AnfeIpcxTelRewriteList> branchElseRewrites)
		{
			PbArguments.checkNotNull(branchElseRewrites, "branchElseRewrites");
			this.branchElseRewrites = branchElseRewrites;
			return this;
		}
		
		public Builder setBranchElseRewrites(final AnfeIpcxTelRewriteList branchElseRewrites)
		{
			return setBranchElseRewrites(PbOptional.of(branchElseRewrites));
		}
		
		public PbOptional<AnfeIpcxPbTagMatch> getMatchTags()
		{
			return this.matchTags;
		}
		
		public Builder setMatchTags(final PbOptional<AnfeIpcxPbTagMatch> matchTags)
		{
			PbArguments.checkNotNull(matchTags, "matchTags");
			this.matchTags = matchTags;
			return this;
		}
		
		public Builder setMatchTags(final AnfeIpcxPbTagMatch matchTags)
		{
			return setMatchTags(PbOptional.of(matchTags));
		}
		
		public PbOptional<AnfeIpcxPbTagRewrite> getTagRewrite()
		{
			return this.tagRewrite;
		}
		
		public Builder setTagRewrite(final PbOptional<AnfeIpcxPbTagRewrite> tagRewrite)
		{
			PbArguments.checkNotNull(tagRewrite, "tagRewrite");
			this.tagRewrite = tagRewrite;
			return this;
		}
		
		public Builder setTagRewrite(final AnfeIpcxPbTagRewrite tagRewrite)
		{
			return setTagRewrite(PbOptional.of(tagRewrite));
		}
		
		public PbOptional<Boolean> getApplyToAllDialStrings()
		{
			return this.applyToAllDialStrings;
		}
		
		public Builder setApplyToAllDialStrings(final PbOptional<Boolean> applyToAllDialStrings)
		{
			PbArguments.checkNotNull(applyToAllDialStrings, "applyToAllDialStrings");
			this.applyToAllDialStrings = applyToAllDialStrings;
			return this;
		}
		
		public Builder setApplyToAllDialStrings(final Boolean applyToAllDialStrings)
		{
			return setApplyToAllDialStrings(PbOptional.of(applyToAllDialStrings));
		}
		
		public PbOptional<Boolean> getApplyToDestinationDialString()
		{
			return this.applyToDestinationDialString;
		}
		
		public Builder setApplyToDestinationDialString(final PbOptional<Boolean> applyToDestinationDialString)
		{
			PbArguments.checkNotNull(applyToDestinationDialString, "applyToDestinationDialString");
			this.applyToDestinationDialString = applyToDestinationDialString;
			return this;
		}
		
		public Builder setApplyToDestinationDialString(final Boolean applyToDestinationDialString)
		{
			return setApplyToDestinationDialString(PbOptional.of(applyToDestinationDialString));
		}
		
		public PbOptional<Boolean> getApplyToSourceDialString()
		{
			return this.applyToSourceDialString;
		}
		
		public Builder setApplyToSourceDialString(final PbOptional<Boolean> applyToSourceDialString)
		{
			PbArguments.checkNotNull(applyToSourceDialString, "applyToSourceDialString");
			this.applyToSourceDialString = applyToSourceDialString;
			return this;
		}
		
		public Builder setApplyToSourceDialString(final Boolean applyToSourceDialString)
		{
			return setApplyToSourceDialString(PbOptional.of(applyToSourceDialString));
		}
		
		public PbOptional<Boolean> getSkipFurtherRules()
		{
			return this.skipFurtherRules;
		}
		
		public Builder setSkipFurtherRules(final PbOptional<Boolean> skipFurtherRules)
		{
			PbArguments.checkNotNull(skipFurtherRules, "skipFurtherRules");
			this.skipFurtherRules = skipFurtherRules;
			return this;
		}
		
		public Builder setSkipFurtherRules(final Boolean skipFurtherRules)
		{
			return setSkipFurtherRules(PbOptional.of(skipFurtherRules));
		}
		
		public PbOptional<Boolean> getSkipRulesBelow()
		{
			return this.skipRulesBelow;
		}
		
		public Builder setSkipRulesBelow(final PbOptional<Boolean> skipRulesBelow)
		{
			PbArguments.checkNotNull(skipRulesBelow, "skipRulesBelow");
			this.skipRulesBelow = skipRulesBelow;
			return this;
		}
		
		public Builder setSkipRulesBelow(final Boolean skipRulesBelow)
		{
			return setSkipRulesBelow(PbOptional.of(skipRulesBelow));
		}
		
		public PbOptional<AnfeIpcxRewriteCase> getRewriteCase()
		{
			return this.rewriteCase;
		}
		
		/**
		 * The value set here is saved under the "case" key by store.
		 */
		public Builder setRewriteCase(final PbOptional<AnfeIpcxRewriteCase> rewriteCase)
		{
			PbArguments.checkNotNull(rewriteCase, "rewriteCase");
			this.rewriteCase = rewriteCase;
			return this;
		}
		
		public Builder setRewriteCase(final AnfeIpcxRewriteCase rewriteCase)
		{
			return setRewriteCase(PbOptional.of(rewriteCase));
		}
		
		public PbOptional<AnfeIpcxTelRewriteAddressContextSet> getApplyTo()
		{
			return this.applyTo;
		}
		
		public Builder setApplyTo(final PbOptional<AnfeIpcxTelRewriteAddressContextSet> applyTo)
		{
			PbArguments.checkNotNull(applyTo, "applyTo");
			this.applyTo = applyTo;
			return this;
		}
		
		public Builder setApplyTo(final AnfeIpcxTelRewriteAddressContextSet applyTo)
		{
			return setApplyTo(PbOptional.of(applyTo));
		}
		
		public PbOptional<String> getComment()
		{
			return this.comment;
		}
		
		public Builder setComment(final PbOptional<String> comment)
		{
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}
		
		public Builder setComment(final String comment)
		{
			return setComment(PbOptional.of(comment));
		}
		
		/**
		 * Each call creates a new rule from the builder's current fields. The builder stays
		 * usable, and later changes do not affect rules already built.
		 */
		public AnfeIpcxTelRewrite build()
		{
			return new AnfeIpcxTelRewrite(this);
		}
		
		/**
		 * Builds a temporary rule and stores that, so the output matches what
		 * build().store(options) would give at this moment.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return build().store(options);
		}
		
		@Override
		public int hashCode()
		{
			// Recomputed from a freshly built rule on every call, never cached. It changes
			// whenever a setter runs, so a builder used as a map key or set element while being
			// modified is filed under an outdated hash.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			// Identity shortcut that avoids building two rules.
			if (this == obj) return true;
			
			// Only another Builder can be equal; a Builder never equals an AnfeIpcxTelRewrite,
			// even with the same fields.
			if (!(obj instanceof Builder)) return false;
			
			final Builder other = (Builder) obj;
			// Two builders are equal when the rules they would build are equal. Each comparison
			// builds two rules, which costs one allocation per side.
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			// Shows the text of the rule the builder would currently build, listing only the
			// fields that are present.
			return build().toString();
		}
	}
}
