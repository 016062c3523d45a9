/*
 * Holds one telephone-number rewrite rule as an immutable value and converts it in three ways: to
 * and from a key/value PbStore, and to and from the TelRewrite model. Instances are created only
 * through the nested Builder, whose field initializers supply the defaults; restore,
 * fromTelRewrite and copyOf each seed a Builder and then call build(). store writes optional
 * fields only when they are present, and writes the manipulation type only when it was set or when
 * defaults are requested; restore reads whichever keys exist and keeps the builder defaults for
 * the rest. toTelRewrite maps the manipulation type onto one of three legacy rewrite types plus
 * address-context and flag sets, and the Builder constructor that takes a TelRewrite performs the
 * reverse mapping. equals and hashCode cover all fourteen value fields, and the hash is cached in
 * the instance.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Immutable apart from the lazily cached hash; every value field is final and assigned once from a
 * Builder.
 */
public final class TelRewriteManipulation {

    /**
     * Built from a fresh Builder, so both apply flags and processingDone are true,
     * clearDisplayName is false, the manipulation type is unset and every optional is empty. It is
     * created before MANIPULATION_TYPE_DEFAULT is assigned during class initialization, so the
     * constructor must keep not reading that constant, or it would see null here.
     */
    private static final TelRewriteManipulation DEFAULT_INSTANCE = new TelRewriteManipulation(Builder.newInstance());
    /**
     * The value an unset manipulationType stands for: store(true) writes it, and toTelRewrite
     * treats an unset type as this one.
     */
    private static final ManipulationType MANIPULATION_TYPE_DEFAULT = ManipulationType.CUT_EXTENSION_NUMBER;

    /**
     * A PbDefaultable rather than a PbOptional, so store can tell an explicitly chosen type from
     * an unset one and omit the unset one unless defaults are requested.
     */
    private final PbDefaultable<ManipulationType> manipulationType;
    private final PbOptional<String> prefix;
    private final PbOptional<String> suffix;
    private final PbOptional<PbIntUnsigned> deleteLeadingCharacters;
    private final PbOptional<PbIntUnsigned> deleteTrailingCharacters;
    private final PbOptional<String> addPrefix;
    private final PbOptional<String> addSuffix;
    private final PbOptional<String> wildcardPattern;
    private final boolean applyToDestinationDialString;
    private final boolean applyToSourceDialString;
    private final boolean clearDisplayName;
    private final PbOptional<String> displayName;
    /**
     * Maps to the DONE flag of a TelRewrite in both directions.
     */
    private final boolean processingDone;
    private final PbOptional<String> comment;

    //hash code is computed lazily and cached
    private int hash;

    /**
     * @return default manipulation type when no value is available
     */
    public static ManipulationType getManipulationTypeDefault() {
        return MANIPULATION_TYPE_DEFAULT;
    }

    /**
     * Returns the shared rewrite manipulation holding the builder's default values.
     *
     * @return the default instance
     */
    public static TelRewriteManipulation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.fromTelRewrite; the Builder constructor that takes a TelRewrite shows
     * how types, flags and address contexts are read back.
     */
    public static TelRewriteManipulation fromTelRewrite(final TelRewrite telRewrite) {
        return Builder.fromTelRewrite(telRewrite).build();
    }

    /**
     * Builds a rewrite manipulation instance from the given store.
     *
     * @param store the store representation of the tel rewrite manipulation
     * @return a tel rewrite manipulation instance
     */
    public static TelRewriteManipulation restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // private constructor
    private TelRewriteManipulation(Builder builder) {
        checkNotNull(builder, "builder");

        // Field references are taken over as the builder holds them; later setter calls on the
        // builder replace the builder's own references and cannot reach these final fields.
        this.manipulationType = builder.manipulationType;
        this.prefix = builder.prefix;
        this.suffix = builder.suffix;
        this.deleteLeadingCharacters = builder.deleteLeadingCharacters;
        this.deleteTrailingCharacters = builder.deleteTrailingCharacters;

        this.addPrefix = builder.addPrefix;
        this.addSuffix = builder.addSuffix;
        this.wildcardPattern = builder.wildcardPattern;

        this.applyToDestinationDialString = builder.applyToDestinationDialString;
        this.applyToSourceDialString = builder.applyToSourceDialString;
        this.clearDisplayName = builder.clearDisplayName;
        this.displayName = builder.displayName;
        this.processingDone = builder.processingDone;
        this.comment = builder.comment;
    }

    public PbDefaultable<ManipulationType> getManipulationType() {
        return manipulationType;
    }

    public PbOptional<String> getPrefix() {
        return prefix;
    }

    public PbOptional<String> getSuffix() {
        return suffix;
    }

    public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters() {
        return deleteLeadingCharacters;
    }

    public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters() {
        return deleteTrailingCharacters;
    }

    public PbOptional<String> getAddPrefix() {
        return addPrefix;
    }

    public PbOptional<String> getAddSuffix() {
        return addSuffix;
    }

    public PbOptional<String> getWildcardPattern() {
        return wildcardPattern;
    }

    public boolean isApplyToDestinationDialString() {
        return applyToDestinationDialString;
    }

    public boolean isApplyToSourceDialString() {
        return applyToSourceDialString;
    }

    public boolean isClearDisplayName() {
        return clearDisplayName;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public boolean isProcessingDone() {
        return processingDone;
    }

    public PbOptional<String> getComment() {
        return comment;
    }

    /**
     * @return the rewrite manipulation as a store
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An unset type is written only when includeDefaults is true, and then as
        // MANIPULATION_TYPE_DEFAULT; an explicitly set type is always written, even when it equals
        // the default. Example: for the default instance, store(false) has no manipulationType
        // key, while store(true) holds CUT_EXTENSION_NUMBER.
        if (!manipulationType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MANIPULATION_TYPE.getAddress(), manipulationType.orDefault(getManipulationTypeDefault()));
        }
        if (prefix.isPresent()) {
            storeBuilder.setValue(Values.PREFIX.getAddress(), prefix.get());
        }
        if (suffix.isPresent()) {
            storeBuilder.setValue(Values.SUFFIX.getAddress(), suffix.get());
        }
        if (deleteLeadingCharacters.isPresent()) {
            // Written as a plain int via intValue; restore turns it back with
            // PbIntUnsigned.fromInt and applies only a present result.
            storeBuilder.setValueInt(Values.DELETE_LEADING_CHARACTERS.getAddress(), deleteLeadingCharacters.get().intValue());
        }
        if (deleteTrailingCharacters.isPresent()) {
            storeBuilder.setValueInt(Values.DELETE_TRAILING_CHARACTERS.getAddress(), deleteTrailingCharacters.get().intValue());
        }
        if (addPrefix.isPresent()) {
            storeBuilder.setValue(Values.ADD_PREFIX.getAddress(), addPrefix.get());
        }
        if (addSuffix.isPresent()) {
            storeBuilder.setValue(Values.ADD_SUFFIX.getAddress(), addSuffix.get());
        }
        if (wildcardPattern.isPresent()) {
            storeBuilder.setValue(Values.WILDCARD_PATTERN.getAddress(), wildcardPattern.get());
        }

        // The four booleans are written unconditionally, so every store carries them whatever
        // includeDefaults is, while an absent optional leaves no key at all.
        storeBuilder.setValueBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.getAddress(), applyToDestinationDialString);
        storeBuilder.setValueBool(Values.APPLY_TO_SOURCE_DIAL_STRING.getAddress(), applyToSourceDialString);
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        storeBuilder.setValueBool(Values.CLEAR_DISPLAY_NAME.getAddress(), clearDisplayName);
        storeBuilder.setValueBool(Values.PROCESSING_DONE.getAddress(), processingDone);

        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a fresh builder seeded with this instance's values; changing it leaves this instance
     * untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public TelRewrite toTelRewrite() throws PbRestorationException {
        final TelRewrite.Builder builder = TelRewrite.Builder.newInstance();

        // The comment optional is passed on as it is, whether empty or present.
        builder.setComment(getComment());

        // Each addKnownFlags result is assigned back to flagsBuilder, and that reassignment is how
        // the flags accumulate before setFlags.
        PbFlagSet<TelRewriteFlag> flagsBuilder = PbFlagSet.getEmptyInstance();
        PbFlagSet<TelRewriteAddressContexts> addressContexts;
        // Maps the two apply flags onto one context set: both true gives ANY, only destination
        // gives ANY_CALLEE, only source gives ANY_CALLER, and neither gives the empty set. The
        // TelRewrite constructor of Builder reverses this, so each of the four combinations
        // survives a round trip.
        if (isApplyToDestinationDialString() && isApplyToSourceDialString()) {
            addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY);
        } else if (isApplyToDestinationDialString()) {
            addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY_CALLEE);
        } else if (isApplyToSourceDialString()) {
            addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY_CALLER);
        } else {
            addressContexts = PbFlagSet.getEmptyInstance();
        }
        builder.setAddressContexts(addressContexts);
        // Display-name handling applies only when the effective type is not CUT_EXTENSION_NUMBER,
        // and an unset type counts as that default; for a cut-extension rewrite, clearDisplayName
        // and displayName stay out of the TelRewrite even when set.
        if (getManipulationType().orDefault(getManipulationTypeDefault()) != ManipulationType.CUT_EXTENSION_NUMBER) {
            if (isClearDisplayName()) {
                flagsBuilder = flagsBuilder.addKnownFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME);
            }
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
        }

        // DONE is added for any manipulation type, unlike the display-name settings above.
        if (isProcessingDone()) {
            flagsBuilder = flagsBuilder.addKnownFlags(TelRewriteFlag.DONE);
        }

        builder.setFlags(flagsBuilder);

        // An unset type and CUT_EXTENSION_NUMBER both become LEGACY_REMOVE_EXT, which carries none
        // of the prefix, suffix, delete or pattern values. Because isDefault is tested first,
        // get() is reached only when a type was set.
        if (getManipulationType().isDefault() || getManipulationType().get() == ManipulationType.CUT_EXTENSION_NUMBER) {
            // All three branches set the always-matching TelMatch instance.
            builder.setMatch(TelMatch.getMatchAlwaysInstance());
            builder.setType(TelRewriteType.LEGACY_REMOVE_EXT);
        } else {
            // PREFIX_AND_SUFFIX carries prefix, suffix, both add values and both delete counts;
            // the wildcard pattern is not used in this branch.
            if (getManipulationType().get() == ManipulationType.PREFIX_AND_SUFFIX) {
                final TelRewriteLegacyPrefixSuffix prefixSuffix = TelRewriteLegacyPrefixSuffix.Builder.newInstance()
                    .setPrefix(getPrefix())
                    .setAddPrefix(getAddPrefix())
                    .setSuffix(getSuffix())
                    .setAddSuffix(getAddSuffix())
                    .setDelLeading(getDeleteLeadingCharacters())
                    .setDelTrailing(getDeleteTrailingCharacters())
                    .build();
                builder.setMatch(TelMatch.getMatchAlwaysInstance());
                builder.setLegacyPrefixSuffix(prefixSuffix);
                builder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

            } else if (getManipulationType().get() == ManipulationType.WILDCARD_PATTERN) {
                // WILDCARD_PATTERN carries the pattern, both delete counts and both add values,
                // but not prefix or suffix, so those two fields are empty after a round trip
                // through TelRewrite for this type.
                final TelRewriteLegacyWildcardPattern legacyWildcardPattern = TelRewriteLegacyWildcardPattern.Builder.newInstance()
                    .setPattern(getWildcardPattern())
                    .setDelLeading(getDeleteLeadingCharacters())
                    .setDelTrailing(getDeleteTrailingCharacters())
                    .setAddSuffix(getAddSuffix())
                    .setAddPrefix(getAddPrefix())
                    .build();
                builder.setMatch(TelMatch.getMatchAlwaysInstance());
                builder.setLegacyWildcardPattern(legacyWildcardPattern);
                builder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);
            }
        }

        return builder.build();
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; if the computed value is itself 0, the sum is
        // redone on each call, which only costs time. All inputs are final, so concurrent callers
        // compute and store the same value without synchronization.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + manipulationType.hashCode();
            result = prime * result + prefix.hashCode();
            result = prime * result + suffix.hashCode();
            result = prime * result + deleteLeadingCharacters.hashCode();
            result = prime * result + deleteTrailingCharacters.hashCode();
            result = prime * result + addPrefix.hashCode();
            result = prime * result + addSuffix.hashCode();
            result = prime * result + wildcardPattern.hashCode();
            // Each boolean contributes 1231 or 1237, the same constants Boolean.hashCode uses.
            result = prime * result + (applyToDestinationDialString ? 1231 : 1237);
            result = prime * result + (applyToSourceDialString ? 1231 : 1237);
            // displayName comes before clearDisplayName here, but this covers the same fourteen
            // fields that equals compares, which keeps hashCode consistent with equals.
            result = prime * result + displayName.hashCode();
            result = prime * result + (clearDisplayName ? 1231 : 1237);
            result = prime * result + (processingDone ? 1231 : 1237);
            result = prime * result + comment.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelRewriteManipulation)) {
            return false;
        }
        final TelRewriteManipulation other = (TelRewriteManipulation) obj;
        // Cached hashes are compared only when both sides already have one; unequal hashes prove
        // inequality because equal instances always hash alike. A zero hash means not yet
        // computed, so the shortcut is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!manipulationType.equals(other.manipulationType)) {
            return false;
        }
        if (!prefix.equals(other.prefix)) {
            return false;
        }
        if (!suffix.equals(other.suffix)) {
            return false;
        }
        if (!deleteLeadingCharacters.equals(other.deleteLeadingCharacters)) {
            return false;
        }
        if (!deleteTrailingCharacters.equals(other.deleteTrailingCharacters)) {
            return false;
        }
        if (!addPrefix.equals(other.addPrefix)) {
            return false;
        }
        if (!addSuffix.equals(other.addSuffix)) {
            return false;
        }
        if (!wildcardPattern.equals(other.wildcardPattern)) {
            return false;
        }
        if (applyToDestinationDialString != other.applyToDestinationDialString) {
            return false;
        }
        if (applyToSourceDialString != other.applyToSourceDialString) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (clearDisplayName != other.clearDisplayName) {
            return false;
        }
        if (processingDone != other.processingDone) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so an unset manipulation type is left out of the text, while the four
        // booleans always appear.
        return store(false).toString();
    }

    /**
     * A builder for tel rewrite manipulations.
     */
    public static final class Builder {

        /**
         * @return a builder for a tel rewrite manipulation with default values
         */
        public static Builder newInstance() {
            // Starts from the field initializer defaults declared further down in this class.
            return new Builder();
        }

        /**
         * Takes over each field of source as it is, so calling build() right after returns an
         * instance equal to source.
         */
        public static Builder copyOf(final TelRewriteManipulation source) {
            return new Builder(source);
        }

        /**
         * Fields that the TelRewrite constructor does not set keep their initializer defaults.
         */
        public static Builder fromTelRewrite(final TelRewrite telRewrite) {
            return new Builder(telRewrite);
        }

        /**
         * Restores a builder with the values found in the given store.
         * Unknown values will be ignored, missing values will not be set.
         *
         * @param store the store representation of the restoration
         * @return a builder
         */
        public static Builder restore(final PbStore store)  {
            checkNotNull(store, "store");

            final Builder builder = newInstance();

            // ManipulationType.fromString interprets the raw value, and only a present result is
            // set. A missing key therefore leaves the type unset rather than set to the default
            // value, so a later store(false) omits it again.
            PbOptional<ManipulationType> l_manipulationType = ManipulationType.fromString(store.getValue(Values.MANIPULATION_TYPE.getAddress()));
            if (l_manipulationType.isPresent()) {
                builder.setManipulationType(l_manipulationType.get());
            }

            PbOptional<String> l_prefix = store.getValue(Values.PREFIX.getAddress());
            if (l_prefix.isPresent()) {
                builder.setPrefix(l_prefix.get());
            }

            PbOptional<String> l_suffix = store.getValue(Values.SUFFIX.getAddress());
            if (l_suffix.isPresent()) {
                builder.setSuffix(l_suffix.get());
            }

            // Only a present result from PbIntUnsigned.fromInt is applied; otherwise the count
            // stays unset.
            PbOptional<PbIntUnsigned> l_deleteLeadingCharacters = PbIntUnsigned.fromInt(store.getValueInt(Values.DELETE_LEADING_CHARACTERS.getAddress()));
            if (l_deleteLeadingCharacters.isPresent()) {
                builder.setDeleteLeadingCharacters(l_deleteLeadingCharacters.get());
            }

            PbOptional<PbIntUnsigned> l_deleteTrailingCharacters = PbIntUnsigned.fromInt(store.getValueInt(Values.DELETE_TRAILING_CHARACTERS.getAddress()));
            if (l_deleteTrailingCharacters.isPresent()) {
                builder.setDeleteTrailingCharacters(l_deleteTrailingCharacters.get());
            }

            PbOptional<String> l_addPrefix = store.getValue(Values.ADD_PREFIX.getAddress());
            if (l_addPrefix.isPresent()) {
                builder.setAddPrefix(l_addPrefix.get());
            }

            PbOptional<String> l_addSuffix = store.getValue(Values.ADD_SUFFIX.getAddress());
            if (l_addSuffix.isPresent()) {
                builder.setAddSuffix(l_addSuffix.get());
            }

            PbOptional<String> l_wildcardPattern = store.getValue(Values.WILDCARD_PATTERN.getAddress());
            if (l_wildcardPattern.isPresent()) {
                builder.setWildcardPattern(l_wildcardPattern.get());
            }

            // A missing boolean key keeps the builder default, which is true for both apply flags
            // and processingDone and false for clearDisplayName; store always writes these keys,
            // so the defaults matter only for stores that lack them.
            PbOptional<Boolean> l_applyToDestinationDialString = store.getValueBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.getAddress());
            if (l_applyToDestinationDialString.isPresent()) {
                builder.setApplyToDestinationDialString(l_applyToDestinationDialString.get());
            }

            PbOptional<Boolean> l_applyToSourceDialString = store.getValueBool(Values.APPLY_TO_SOURCE_DIAL_STRING.getAddress());
            if (l_applyToSourceDialString.isPresent()) {
                builder.setApplyToSourceDialString(l_applyToSourceDialString.get());
            }

            PbOptional<Boolean> l_clearDisplayName = store.getValueBool(Values.CLEAR_DISPLAY_NAME.getAddress());
            if (l_clearDisplayName.isPresent()) {
                builder.setClearDisplayName(l_clearDisplayName.get());
            }

            PbOptional<String> l_displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (l_displayName.isPresent()) {
                builder.setDisplayName(l_displayName);
            }

            PbOptional<Boolean> l_processingDone = store.getValueBool(Values.PROCESSING_DONE.getAddress());
            if (l_processingDone.isPresent()) {
                builder.setProcessingDone(l_processingDone.get());
            }

            PbOptional<String> l_comment = store.getValue(Values.COMMENT.getAddress());
            if (l_comment.isPresent()) {
                builder.setComment(l_comment.get());
            }

            return builder;
        }

        // properties
        private PbDefaultable<ManipulationType> manipulationType = PbDefaultable.getDefault();
        private PbOptional<String> prefix = PbOptional.empty();
        private PbOptional<String> suffix = PbOptional.empty();
        private PbOptional<PbIntUnsigned> deleteLeadingCharacters = PbOptional.empty();
        private PbOptional<PbIntUnsigned> deleteTrailingCharacters = PbOptional.empty();
        private PbOptional<String> addPrefix = PbOptional.empty();
        private PbOptional<String> addSuffix = PbOptional.empty();
        private PbOptional<String> wildcardPattern = PbOptional.empty();
        /**
         * Both dial-string directions and processingDone default to true and clearDisplayName to
         * false; restore keeps these values for any boolean key its store lacks.
         */
        private boolean applyToDestinationDialString = true;
        private boolean applyToSourceDialString = true;
        private boolean clearDisplayName = false;
        private PbOptional<String> displayName = PbOptional.empty();
        private boolean processingDone = true;
        private PbOptional<String> comment = PbOptional.empty();

        // construction
        private Builder() {
        }

        /**
         * Reverse of toTelRewrite: the comment, both apply flags, clearDisplayName and
         * processingDone are always read, and displayName only when present. Unlike toTelRewrite,
         * this reads the display-name settings for every rewrite type.
         */
        private Builder(final TelRewrite r) {
            checkNotNull(r, "telRewrite");
            setComment(r.getComment());
            PbFlagSet<TelRewriteFlag> flags = r.getFlags();
            PbFlagSet<TelRewriteAddressContexts> addrContexts = r.getAddressContexts();
            // ANY counts for both directions and ANY_CALLEE for destination only; for example, a
            // set holding only ANY_CALLER gives destination false and source true.
            setApplyToDestinationDialString(addrContexts.getKnownFlags().contains(TelRewriteAddressContexts.ANY) || addrContexts.getKnownFlags()
                .contains(TelRewriteAddressContexts.ANY_CALLEE));
            setApplyToSourceDialString(addrContexts.getKnownFlags().contains(TelRewriteAddressContexts.ANY) || addrContexts.getKnownFlags()
                .contains(TelRewriteAddressContexts.ANY_CALLER));
            setClearDisplayName(flags.getKnownFlags().contains(TelRewriteFlag.CLEAR_DISPLAY_NAME));
            setProcessingDone(flags.getKnownFlags().contains(TelRewriteFlag.DONE));
            if (r.getDisplayName().isPresent()) {
                setDisplayName(r.getDisplayName());
            }
            // LEGACY_REMOVE_EXT sets the type and returns at once, so prefix, suffix, pattern and
            // both counts keep the builder defaults.
            if (r.getType() == TelRewriteType.LEGACY_REMOVE_EXT) {
                setManipulationType(ManipulationType.CUT_EXTENSION_NUMBER);
                return;
            }
            // For a rewrite type other than the three legacy ones, none of these branches applies
            // and the manipulation type stays unset.
            if (r.getType() == TelRewriteType.LEGACY_PREFIX_SUFFIX) {
                setManipulationType(ManipulationType.PREFIX_AND_SUFFIX);
                PbOptional<TelRewriteLegacyPrefixSuffix> lps = r.getLegacyPrefixSuffix();
                // A missing payload is replaced by the payload class's default instance, so the
                // six fields below take that instance's values instead of staying at the builder
                // defaults.
                if (!lps.isPresent()) {
                    lps = PbOptional.of(TelRewriteLegacyPrefixSuffix.getDefaultInstance());
                }
                setPrefix(lps.get().getPrefix());
                setSuffix(lps.get().getSuffix());
                setDeleteLeadingCharacters(lps.get().getDelLeading());
                setDeleteTrailingCharacters(lps.get().getDelTrailing());
                setAddPrefix(lps.get().getAddPrefix());
                setAddSuffix(lps.get().getAddSuffix());
            } else if (r.getType() == TelRewriteType.LEGACY_WILDCARD_PATTERN) {
                setManipulationType(ManipulationType.WILDCARD_PATTERN);
                // Handled the same way as the prefix/suffix case, except that prefix and suffix
                // are left as they are.
                PbOptional<TelRewriteLegacyWildcardPattern> lwp = r.getLegacyWildcardPattern();
                if (!lwp.isPresent()) {
                    lwp = PbOptional.of(TelRewriteLegacyWildcardPattern.getDefaultInstance());
                }
                setWildcardPattern(lwp.get().getPattern());
                setDeleteLeadingCharacters(lwp.get().getDelLeading());
                setDeleteTrailingCharacters(lwp.get().getDelTrailing());
                setAddPrefix(lwp.get().getAddPrefix());
                setAddSuffix(lwp.get().getAddSuffix());
            }
            if (r.getSegments().isEmpty()) {
                return;
            }
        }

        // copy constructor
        private Builder(final TelRewriteManipulation source) {
            checkNotNull(source, "source");
            // Takes over the source's field references; the source's fields are final, so later
            // setter calls here replace only this builder's references and never alter source.
            manipulationType = source.manipulationType;
            prefix = source.prefix;
            suffix = source.suffix;
            deleteLeadingCharacters = source.deleteLeadingCharacters;
            deleteTrailingCharacters = source.deleteTrailingCharacters;
            addPrefix = source.addPrefix;
            addSuffix = source.addSuffix;
            wildcardPattern = source.wildcardPattern;
            applyToDestinationDialString = source.applyToDestinationDialString;
            applyToSourceDialString = source.applyToSourceDialString;
            clearDisplayName = source.clearDisplayName;
            displayName = source.displayName;
            processingDone = source.processingDone;
            comment = source.comment;
        }

        public PbDefaultable<ManipulationType> getManipulationType() {
            return manipulationType;
        }

        /**
         * The only setter that accepts an unset value, for example PbDefaultable.getDefault(), and
         * so the only way to put the type back to unset.
         */
        public Builder setManipulationType(PbDefaultable<ManipulationType> manipulationType) {
            checkNotNull(manipulationType, "manipulationType");
            this.manipulationType = manipulationType;
            return this;
        }

        public Builder setManipulationType(ManipulationType manipulationType) {
            return this.setManipulationType(PbDefaultable.of(manipulationType));
        }

        public Builder setManipulationType(String manipulationType) {
            // Parses with ManipulationType.valueOf, whereas restore uses fromString and sets only
            // a present result.
            return setManipulationType(ManipulationType.valueOf(manipulationType));
        }

        public PbOptional<String> getPrefix() {
            return prefix;
        }

        /**
         * Pass PbOptional.empty() to clear the prefix.
         */
        public Builder setPrefix(PbOptional<String> prefix) {
            checkNotNull(prefix, "prefix");
            this.prefix = prefix;
            return this;
        }

         public Builder setPrefix(String prefix) {
            return this.setPrefix(PbOptional.of(prefix));
        }

        public PbOptional<String> getSuffix() {
            return suffix;
        }

        public Builder setSuffix(PbOptional<String> suffix) {
            checkNotNull(suffix, "suffix");
            this.suffix = suffix;
            return this;
        }

        public Builder setSuffix(String suffix) {
            return this.setSuffix(PbOptional.of(suffix));
        }

        public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters() {
            return deleteLeadingCharacters;
        }

        public Builder setDeleteLeadingCharacters(PbOptional<PbIntUnsigned> deleteLeadingCharacters) {
            checkNotNull(deleteLeadingCharacters, "deleteLeadingCharacters");
            this.deleteLeadingCharacters = deleteLeadingCharacters;
            return this;
        }

        public Builder setDeleteLeadingCharacters(PbIntUnsigned deleteLeadingCharacters) {
            return this.setDeleteLeadingCharacters(PbOptional.of(deleteLeadingCharacters));
        }

        public Builder setDeleteLeadingCharacters(Integer deleteLeadingCharacters) {
            // Unboxing with intValue() throws NullPointerException for a null Integer before
            // PbIntUnsigned.valueOf is reached.
            return this.setDeleteLeadingCharacters(PbIntUnsigned.valueOf(deleteLeadingCharacters.intValue()));
        }

        public Builder setDeleteLeadingCharacters(int deleteLeadingCharacters) {
            // Handling of negative values is left entirely to PbIntUnsigned.valueOf.
            return this.setDeleteLeadingCharacters(PbIntUnsigned.valueOf(deleteLeadingCharacters));
        }

        public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters() {
            return deleteTrailingCharacters;
        }

        public Builder setDeleteTrailingCharacters(PbOptional<PbIntUnsigned> deleteTrailingCharacters) {
            checkNotNull(deleteTrailingCharacters, "deleteTrailingCharacters");
            this.deleteTrailingCharacters = deleteTrailingCharacters;
            return this;
        }

        public Builder setDeleteTrailingCharacters(PbIntUnsigned deleteTrailingCharacters) {
            return this.setDeleteTrailingCharacters(PbOptional.of(deleteTrailingCharacters));
        }

        public Builder setDeleteTrailingCharacters(Integer deleteTrailingCharacters) {
            // Like the leading-count overload, this throws NullPointerException for a null Integer
            // at intValue().
            return this.setDeleteTrailingCharacters(PbIntUnsigned.valueOf(deleteTrailingCharacters.intValue()));
        }

        public Builder setDeleteTrailingCharacters(int deleteTrailingCharacters) {
            return this.setDeleteTrailingCharacters(PbIntUnsigned.valueOf(deleteTrailingCharacters));
        }

        public PbOptional<String> getAddPrefix() {
            return addPrefix;
        }

        public Builder setAddPrefix(PbOptional<String> addPrefix) {
            checkNotNull(addPrefix, "addPrefix");
            this.addPrefix = addPrefix;
            return this;
        }

        public Builder setAddPrefix(String addPrefix) {
            return this.setAddPrefix(PbOptional.of(addPrefix));
        }

        public PbOptional<String> getAddSuffix() {
            return addSuffix;
        }

        public Builder setAddSuffix(PbOptional<String> addSuffix) {
            checkNotNull(addSuffix, "addSuffix");
            this.addSuffix = addSuffix;
            return this;
        }

        public Builder setAddSuffix(String addSuffix) {
            return this.setAddSuffix(PbOptional.of(addSuffix));
        }

        public PbOptional<String> getWildcardPattern() {
            return wildcardPattern;
        }

        public Builder setWildcardPattern(PbOptional<String> wildcardPattern) {
            checkNotNull(wildcardPattern, "wildcardPattern");
            this.wildcardPattern = wildcardPattern;
            return this;
        }

        public Builder setWildcardPattern(String wildcardPattern) {
            return this.setWildcardPattern(PbOptional.of(wildcardPattern));
        }

        public boolean isApplyToDestinationDialString() {
            return applyToDestinationDialString;
        }

        public Builder setApplyToDestinationDialString(Boolean applyToDestinationDialString) {
            // A null Boolean goes to checkNotNull before the auto-unboxing assignment below.
            checkNotNull(applyToDestinationDialString, "applyToDestinationDialString");
            this.applyToDestinationDialString = applyToDestinationDialString;
            return this;
        }

        public boolean isApplyToSourceDialString() {
            return applyToSourceDialString;
        }

        public Builder setApplyToSourceDialString(Boolean applyToSourceDialString) {
            checkNotNull(applyToSourceDialString, "applyToSourceDialString");
            this.applyToSourceDialString = applyToSourceDialString;
            return this;
        }

        public boolean isClearDisplayName() {
            return clearDisplayName;
        }

        public Builder setClearDisplayName(Boolean clearDisplayName) {
            checkNotNull(clearDisplayName, "clearDisplayName");
            this.clearDisplayName = clearDisplayName;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * The optional is kept as it is; toTelRewrite forwards it only when the effective type is
         * not CUT_EXTENSION_NUMBER.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        public boolean isProcessingDone() {
            return processingDone;
        }

        /**
         * Becomes the DONE flag in toTelRewrite for every manipulation type.
         */
        public Builder setProcessingDone(Boolean processingDone) {
            checkNotNull(processingDone, "processingDone");
            this.processingDone = processingDone;
            return this;
        }

        public PbOptional<String> getComment() {
            return comment;
        }

        public Builder setComment(PbOptional<String> comment) {
            checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public Builder setComment(String comment) {
            return this.setComment(PbOptional.of(comment));
        }

        /**
         * @return return a new tel rewrite manipulation instance using the
         *         properties set to this builder
         */
        public TelRewriteManipulation build() {
            // Each call creates a new instance; the builder stays usable, and later changes to it
            // do not affect instances already built.
            return new TelRewriteManipulation(this);
        }

        /**
         * @return the rewrite manipulation as a store
         */
        public PbStore store(final boolean includeDefaults) {
            // Builds a throwaway instance only to serialize it.
            return build().store(includeDefaults);
        }

        /**
         * A new instance is built on each call, so no cached hash is reused. The builder is
         * mutable, so its hash changes with its fields, and a builder used as a map key must not
         * be changed.
         */
        @Override
        public int hashCode() {
            // deferring to the plain value's hash code in order to be consistent
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Only another Builder can be equal; a Builder never equals a built
            // TelRewriteManipulation, even when both hold the same values.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final TelRewriteManipulation.Builder other = (TelRewriteManipulation.Builder) obj;
            // deferring to the plain value's equals method in order to be consistent
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the built instance, so an unset type is left out.
            return build().toString();
        }
    }

    /**
     * Store keys, one per field. store and restore must use the same constant for a field, so
     * changing a key string changes the stored format, and stores written with the old key no
     * longer restore that field.
     */
    private enum Values implements PbStoreField {
        MANIPULATION_TYPE(  "manipulationType"                  ),
        PREFIX(             "prefix"                            ),
        SUFFIX(             "suffix"                            ),
        DELETE_LEADING_CHARACTERS("deleteLeadingCharacters"     ),
        DELETE_TRAILING_CHARACTERS("deleteTrailingCharacters"   ),
        ADD_PREFIX(         "addPrefix"                         ),
        ADD_SUFFIX(         "addSuffix"                         ),
        WILDCARD_PATTERN(   "wildcardPattern"                   ),
        APPLY_TO_DESTINATION_DIAL_STRING("applyToDestinationDialString"),
        APPLY_TO_SOURCE_DIAL_STRING("applyToSourceDialString"   ),
        CLEAR_DISPLAY_NAME( "clearDisplayName"                  ),
        DISPLAY_NAME( "displayName"                             ),
        PROCESSING_DONE(    "processingDone"                    ),
        COMMENT(            "comment"                           )
        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            checkNotNull(address, "address");
            // Each address is created once during enum initialization and shared by every store
            // and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

}
