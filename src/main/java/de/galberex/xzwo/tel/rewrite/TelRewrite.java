/*
 * Defines an immutable telephone-number rewrite rule with fourteen fields and a mutable Builder
 * that collects them. Instances are turned into a PbStore key tree by store(), read back by
 * restore(), and written as JSON by toJson(). The Values enum holds the keys for plain text
 * values, and the Stores enum holds the keys for nested sub-stores. Builder.restore fills a
 * Builder key by key, keeping defaults for absent keys, and build() copies the Builder's
 * references into a new TelRewrite. Equality covers all fourteen fields and uses a lazily cached
 * hash code.
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagRewrite;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;

/**
 * Immutable telephone-number rewrite rule. Every field is non-null, and optional parts use
 * PbOptional.empty() instead of null. The only way to create instances is through Builder, and
 * they round-trip through store()/restore().
 */
public final class TelRewrite {

    /**
     * Returns the same shared object on every call, so callers may compare it by reference as well
     * as by equals.
     */
    public static TelRewrite getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent keys keep the Builder defaults, so an empty store yields type MATCH, no flags,
     * address context ANY and a match-always match.
     */
    public static TelRewrite restore(final PbStore store) {
        // Delegates every key lookup to Builder.restore, so both entry points read a store in
        // exactly the same way.
        return Builder.restore(store).build();
    }

    /**
     * Every setter rejects null and returns this for chaining. The PbOptional overloads accept an
     * empty optional to clear a part, while the plain-typed overloads wrap their argument with
     * PbOptional.of. The Builder has no synchronization, so one instance should be filled from one
     * thread at a time.
     */
    public static final class Builder {

        /**
         * The new Builder holds the defaults set in the private no-argument constructor.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the copying constructor's checkNotNull, not here.
         */
        public static Builder copyOf(final TelRewrite source) {
            return new Builder(source);
        }

        /**
         * Every key is optional. A missing value or sub-store leaves the Builder default in place
         * instead of failing, so older stores that lack newer keys still load.
         */
        public static Builder restore(final PbStore store) {
            // A null store fails here, before any key is read.
            PbArguments.checkNotNull(store, "store");

            // Each block below overwrites at most one field, so keys that are not found leave
            // their defaults untouched.
            final Builder builder = newInstance();

            // The PbOptional returned by getValue is passed straight to the optional overload, so
            // no unwrapping is needed.
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment);
            }

            // restore() applies the stored type before the branch table; setBranchRewriteTable
            // then sets BRANCH, so the stored type, if any, is applied again after it.
            final PbOptional<TelRewriteType> type =
                    TelRewriteType.fromString(store.getValue(Values.TYPE.getAddress()));
            // The local type is kept in scope because the branch-table block below applies it a
            // second time.
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            // Flags are stored as text and parsed against every TelRewriteFlag constant. A present
            // key replaces the empty default entirely and does not merge with it.
            final PbOptional<String> flagsStr =
                    store.getValue(Values.FLAGS.getAddress());
            if (flagsStr.isPresent()) {
                builder.setFlags(PbFlagSet.parse(flagsStr.get(),
                        TelRewriteFlag.values(), TelRewriteFlag.class));
            }

            // A present key replaces the default set wholly, so a stored set that omits ANY drops
            // ANY from the result.
            final PbOptional<String> addressContextsStr =
                    store.getValue(Values.ADDRESS_CONTEXTS.getAddress());
            if (addressContextsStr.isPresent()) {
                builder.setAddressContexts(PbFlagSet.parse(addressContextsStr.get(),
                        TelRewriteAddressContexts.values(), TelRewriteAddressContexts.class));
            }

            // An absent match sub-store keeps the match-always default set by the Builder
            // constructor.
            final PbOptional<PbStore> matchStore =
                    store.getStore(Stores.MATCH.getAddress());
            if (matchStore.isPresent()) {
                builder.setMatch(TelMatch.restore(matchStore.get()));
            }

            // Absent means the display name stays empty; an empty PbOptional is never passed to
            // the setter here.
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }

            // Example: a store with a branchRewriteTable sub-store but no type key ends with type
            // BRANCH, forced by the setter. With a stored type of MATCH, the second setType resets
            // it to MATCH, which matches what store() wrote.
            final PbOptional<PbStore> branchRewriteTableStore =
                    store.getStore(Stores.BRANCH_REWRITE_TABLE.getAddress());
            if (branchRewriteTableStore.isPresent()) {
                builder.setBranchRewriteTable(TelRewriteTable.restore(branchRewriteTableStore.get()));
                if (type.isPresent()) {
                    builder.setType(type.get());
                }
            }

            // Unlike the branch table, setting the else-table leaves the type as it is.
            final PbOptional<PbStore> branchElseRewriteTableStore =
                    store.getStore(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress());
            if (branchElseRewriteTableStore.isPresent()) {
                builder.setBranchElseRewriteTable(TelRewriteTable.restore(branchElseRewriteTableStore.get()));
            }

            // Each remaining sub-store is restored by its own type's restore method and stays
            // empty when its key is missing.
            final PbOptional<PbStore> addExtStore =
                    store.getStore(Stores.ADD_EXT.getAddress());
            if (addExtStore.isPresent()) {
                builder.setAddExt(TelRewriteAddExt.restore(addExtStore.get()));
            }

            // A missing legacy prefix/suffix sub-store leaves the field as an empty optional.
            final PbOptional<PbStore> legacyPrefixSuffixStore =
                    store.getStore(Stores.LEGACY_PREFIX_SUFFIX.getAddress());
            if (legacyPrefixSuffixStore.isPresent()) {
                builder.setLegacyPrefixSuffix(TelRewriteLegacyPrefixSuffix.restore(legacyPrefixSuffixStore.get()));
            }

            // A missing legacy wildcard sub-store leaves the field as an empty optional.
            final PbOptional<PbStore> legacyWildcardPatternStore =
                    store.getStore(Stores.LEGACY_WILDCARD_PATTERN.getAddress());
            if (legacyWildcardPatternStore.isPresent()) {
                builder.setLegacyWildcardPattern(
                        TelRewriteLegacyWildcardPattern.restore(legacyWildcardPatternStore.get()));
            }

            // As with type, fromString receives the whole optional value, and the field is set
            // only when the result is present.
            final PbOptional<TelRewriteDisplayNameOperation> displayNameOperation =
                    TelRewriteDisplayNameOperation.fromString(store.getValue(Values.DISPLAY_NAME_OPERATION.getAddress()));
            if (displayNameOperation.isPresent()) {
                builder.setDisplayNameOperation(displayNameOperation);
            }

            // A missing segments sub-store keeps the empty list, since segments is a plain value
            // and not an optional.
            final PbOptional<PbStore> segmentsStore =
                    store.getStore(Stores.SEGMENTS.getAddress());
            if (segmentsStore.isPresent()) {
                builder.setSegments(TelRewriteSegmentList.restore(segmentsStore.get()));
            }

            // A missing tag-rewrite sub-store leaves the field empty.
            final PbOptional<PbStore> tagRewriteStore =
                    store.getStore(Stores.TAG_REWRITE.getAddress());
            if (tagRewriteStore.isPresent()) {
                builder.setTagRewrite(PbTagRewrite.restore(tagRewriteStore.get()));
            }

            // The Builder is returned unbuilt so callers can adjust it before calling build().
            return builder;
        }

        /**
         * These fields mirror TelRewrite's fields one for one and are never null, because both
         * constructors assign every field and every setter checks for null. A new field must be
         * added to both constructors, to TelRewrite's constructor, to store, toJson and restore,
         * and to hashCode and equals.
         */
        private PbOptional<String> comment;
        private TelRewriteType type;
        private PbFlagSet<TelRewriteFlag> flags;
        private PbFlagSet<TelRewriteAddressContexts> addressContexts;
        private TelMatch match;
        private PbOptional<String> displayName;
        private TelRewriteSegmentList segments;
        /**
         * The setters for this field also force type to BRANCH.
         */
        private PbOptional<TelRewriteTable> branchRewriteTable;
        private PbOptional<TelRewriteTable> branchElseRewriteTable;
        private PbOptional<TelRewriteAddExt> addExt;
        private PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix;
        private PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern;
        private PbOptional<TelRewriteDisplayNameOperation> displayNameOperation;
        private PbOptional<PbTagRewrite> tagRewrite;

        /**
         * These defaults are what restore() falls back to for every absent key. Changing one
         * changes how stored rewrites lacking that key are read back.
         */
        private Builder() {
            comment = PbOptional.empty();
            type = TelRewriteType.MATCH;
            flags = PbFlagSet.getEmptyInstance();
            // Unlike flags, which start as an empty set, address contexts start as a one-element
            // set holding ANY.
            addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY);
            // The default match is the match-always instance, which is not the plain match used by
            // DEFAULT_INSTANCE.
            match = TelMatch.getMatchAlwaysInstance();
            displayName = PbOptional.empty();
            // Segments default to the shared empty list rather than to an optional.
            segments = TelRewriteSegmentList.getEmptyInstance();
            branchRewriteTable = PbOptional.empty();
            branchElseRewriteTable = PbOptional.empty();
            addExt = PbOptional.empty();
            legacyPrefixSuffix = PbOptional.empty();
            legacyWildcardPattern = PbOptional.empty();
            displayNameOperation = PbOptional.empty();
            tagRewrite = PbOptional.empty();
        }

        /**
         * Copies references only. Correctness relies on the fields of TelRewrite being immutable
         * value objects.
         */
        private Builder(final TelRewrite source) {
            // A null source fails here, before any field is read.
            PbArguments.checkNotNull(source, "source");

            // Fields are copied by reference, and the type is copied as it is, so a copied rewrite
            // keeps a non-BRANCH type even if it has a branch table.
            this.comment = source.comment;
            this.type = source.type;
            this.flags = source.flags;
            this.addressContexts = source.addressContexts;
            this.match = source.match;
            this.displayName = source.displayName;
            this.branchRewriteTable = source.branchRewriteTable;
            this.branchElseRewriteTable = source.branchElseRewriteTable;
            this.addExt = source.addExt;
            this.legacyPrefixSuffix = source.legacyPrefixSuffix;
            this.legacyWildcardPattern = source.legacyWildcardPattern;
            this.displayNameOperation = source.displayNameOperation;
            this.segments = source.segments;
            this.tagRewrite = source.tagRewrite;
        }

        public PbOptional<String> getComment() {
            return comment;
        }

        public Builder setComment(final PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        /**
         * A convenience overload that always makes the comment present.
         */
        public Builder setComment(final String comment) {
            return setComment(PbOptional.of(comment));
        }

        public TelRewriteType getType() {
            return type;
        }

        /**
         * The result depends on call order relative to setBranchRewriteTable, which overwrites
         * type.
         */
        public Builder setType(final TelRewriteType type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public PbFlagSet<TelRewriteFlag> getFlags() {
            return flags;
        }

        public Builder setFlags(final PbFlagSet<TelRewriteFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Converts any Iterable through PbFlagSet.of, so the set keeps no reference to the
         * caller's collection type.
         */
        public Builder setFlags(final Iterable<TelRewriteFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * The varargs form needs at least one flag. To clear the flags, pass
         * PbFlagSet.getEmptyInstance() to the PbFlagSet overload.
         */
        public Builder setFlags(final TelRewriteFlag flag0, final TelRewriteFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbFlagSet<TelRewriteAddressContexts> getAddressContexts() {
            return addressContexts;
        }

        public Builder setAddressContexts(final PbFlagSet<TelRewriteAddressContexts> addressContexts) {
            PbArguments.checkNotNull(addressContexts, "addressContexts");
            this.addressContexts = addressContexts;
            return this;
        }

        /**
         * Converts through PbFlagSet.of and then stores the value through the PbFlagSet overload.
         */
        public Builder setAddressContexts(final Iterable<TelRewriteAddressContexts> addressContexts) {
            PbArguments.checkNotNull(addressContexts, "addressContexts");
            return setAddressContexts(PbFlagSet.of(addressContexts));
        }

        /**
         * The first context is required, so this overload cannot produce an empty set.
         */
        public Builder setAddressContexts(final TelRewriteAddressContexts addressContext0,
                final TelRewriteAddressContexts... otherAddressContexts) {
            PbArguments.checkNotNull(addressContext0, "addressContext0");
            PbArguments.checkNotNull(otherAddressContexts, "otherAddressContexts");
            // This overload builds a Guava immutable enum set and passes it through the Iterable
            // overload, so the final value is still a PbFlagSet. Duplicate arguments collapse into
            // one entry.
            return setAddressContexts(Sets.immutableEnumSet(addressContext0, otherAddressContexts));
        }

        public TelMatch getMatch() {
            return match;
        }

        /**
         * The match is never optional. To match everything, pass
         * TelMatch.getMatchAlwaysInstance().
         */
        public Builder setMatch(final TelMatch match) {
            PbArguments.checkNotNull(match, "match");
            this.match = match;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * A convenience overload that always makes the display name present.
         */
        public Builder setDisplayName(final String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<TelRewriteTable> getBranchRewriteTable() {
            return branchRewriteTable;
        }

        public Builder setBranchRewriteTable(final PbOptional<TelRewriteTable> branchRewriteTable) {
            PbArguments.checkNotNull(branchRewriteTable, "branchRewriteTable");
            this.branchRewriteTable = branchRewriteTable;
            // Setting a branch table also forces the type to BRANCH, so call order matters: a
            // later setType overrides this, while setType before this call is lost. This applies
            // even when the argument is an empty optional.
            this.type = TelRewriteType.BRANCH;
            return this;
        }

        /**
         * The wrapped table also forces type to BRANCH through the optional overload.
         */
        public Builder setBranchRewriteTable(final TelRewriteTable branchRewriteTable) {
            return setBranchRewriteTable(PbOptional.of(branchRewriteTable));
        }

        public PbOptional<TelRewriteTable> getBranchElseRewriteTable() {
            return branchElseRewriteTable;
        }

        /**
         * This setter does not change type, so an else-table alone leaves type at its current
         * value.
         */
        public Builder setBranchElseRewriteTable(final PbOptional<TelRewriteTable> branchElseRewriteTable) {
            PbArguments.checkNotNull(branchElseRewriteTable, "branchElseRewriteTable");
            this.branchElseRewriteTable = branchElseRewriteTable;
            return this;
        }

        public Builder setBranchElseRewriteTable(final TelRewriteTable branchElseRewriteTable) {
            return setBranchElseRewriteTable(PbOptional.of(branchElseRewriteTable));
        }

        public PbOptional<TelRewriteAddExt> getAddExt() {
            return addExt;
        }

        /**
         * Passing an empty optional clears the add-extension part.
         */
        public Builder setAddExt(final PbOptional<TelRewriteAddExt> addExt) {
            PbArguments.checkNotNull(addExt, "addExt");
            this.addExt = addExt;
            return this;
        }

        public Builder setAddExt(final TelRewriteAddExt addExt) {
            return setAddExt(PbOptional.of(addExt));
        }

        public PbOptional<TelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
            return legacyPrefixSuffix;
        }

        public Builder setLegacyPrefixSuffix(final PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix) {
            PbArguments.checkNotNull(legacyPrefixSuffix, "legacyPrefixSuffix");
            this.legacyPrefixSuffix = legacyPrefixSuffix;
            return this;
        }

        public Builder setLegacyPrefixSuffix(final TelRewriteLegacyPrefixSuffix legacyPrefixSuffix) {
            return setLegacyPrefixSuffix(PbOptional.of(legacyPrefixSuffix));
        }

        public PbOptional<TelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
            return legacyWildcardPattern;
        }

        public Builder setLegacyWildcardPattern(final PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern) {
            PbArguments.checkNotNull(legacyWildcardPattern, "legacyWildcardPattern");
            this.legacyWildcardPattern = legacyWildcardPattern;
            return this;
        }

        public Builder setLegacyWildcardPattern(final TelRewriteLegacyWildcardPattern legacyWildcardPattern) {
            return setLegacyWildcardPattern(PbOptional.of(legacyWildcardPattern));
        }

        public PbOptional<TelRewriteDisplayNameOperation> getDisplayNameOperation() {
            return displayNameOperation;
        }

        /**
         * Passing an empty optional clears the display-name operation, which store() then omits.
         */
        public Builder setDisplayNameOperation(final PbOptional<TelRewriteDisplayNameOperation> displayNameOperation) {
            PbArguments.checkNotNull(displayNameOperation, "displayNameOperation");
            this.displayNameOperation = displayNameOperation;
            return this;
        }

        public Builder setDisplayNameOperation(final TelRewriteDisplayNameOperation displayNameOperation) {
            return setDisplayNameOperation(PbOptional.of(displayNameOperation));
        }

        public TelRewriteSegmentList getSegments() {
            return segments;
        }

        /**
         * A null list is rejected. To clear the segments, pass
         * TelRewriteSegmentList.getEmptyInstance().
         */
        public Builder setSegments(final TelRewriteSegmentList segments) {
            PbArguments.checkNotNull(segments, "segments");
            this.segments = segments;
            return this;
        }

        public PbOptional<PbTagRewrite> getTagRewrite() {
            return tagRewrite;
        }

        /**
         * Passing an empty optional clears the tag rewrite.
         */
        public Builder setTagRewrite(final PbOptional<PbTagRewrite> tagRewrite) {
            PbArguments.checkNotNull(tagRewrite, "tagRewrite");
            this.tagRewrite = tagRewrite;
            return this;
        }

        public Builder setTagRewrite(final PbTagRewrite tagRewrite) {
            return setTagRewrite(PbOptional.of(tagRewrite));
        }

        /**
         * Each call builds a new instance, which shares its field objects with the Builder.
         */
        public TelRewrite build() {
            return new TelRewrite(this);
        }

        public PbStore store() {
            // This builds a throwaway instance first, so the result is identical to
            // build().store().
            return build().store();
        }

        /**
         * hashCode, equals and toString all build a TelRewrite on every call, so a Builder
         * compares by the rewrite it would produce. Because the Builder is mutable, its hash
         * changes after any setter, so it should not be used as a key in a hash-based collection
         * while it is being modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // The reference check skips building two rewrites when a Builder is compared with
            // itself.
            if (this == obj) {
                return true;
            }
            // Only Builders compare here, so a Builder never equals a TelRewrite, even one with
            // the same fields.
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Both sides are built on every call, so equality reflects the current state of both
            // Builders.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * The shared default differs from a fresh Builder: its match is a plain match built from the
     * TelMatchPlain default, while newInstance() starts from the match-always instance. Code that
     * compares against getDefaultInstance() therefore sees a Builder.newInstance().build() result
     * as unequal.
     */
    private static final TelRewrite DEFAULT_INSTANCE = new TelRewrite(Builder.newInstance()
            .setMatch(TelMatch.Builder.newInstance().setPlain(TelMatchPlain.getDefaultInstance()).build()));

    /**
     * Keys for plain text values, read with getValue and written with setValue. The key strings
     * are the persisted format, so renaming one makes existing stores lose that field on restore.
     */
    private enum Values implements PbStoreField {
        COMMENT("comment"),
        TYPE("type"),
        FLAGS("flags"),
        ADDRESS_CONTEXTS("addressContexts"),
        DISPLAY_NAME_OPERATION("displayNameOperation"),
        DISPLAY_NAME("displayName");

        private final PbStoreAddress address;

        /**
         * Each address is created once, when the enum constant is initialised, and is reused for
         * every read and write.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for nested sub-stores, read with getStore and written with setStore. Like Values, the
     * key strings are the persisted format.
     */
    private enum Stores implements PbStoreField {
        MATCH("match"),
        SEGMENTS("segments"),
        BRANCH_REWRITE_TABLE("branchRewriteTable"),
        BRANCH_ELSE_REWRITE_TABLE("branchElseRewriteTable"),
        ADD_EXT("addExt"),
        LEGACY_PREFIX_SUFFIX("legacyPrefixSuffix"),
        LEGACY_WILDCARD_PATTERN("legacyWildcardPattern"),
        TAG_REWRITE("tagRewrite");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * All fields are final and non-null, because they are copied from a Builder whose setters
     * reject null.
     */
    private final PbOptional<String> comment;
    private final TelRewriteType type;
    private final PbFlagSet<TelRewriteFlag> flags;
    private final PbFlagSet<TelRewriteAddressContexts> addressContexts;
    private final TelMatch match;
    private final PbOptional<String> displayName;
    private final PbOptional<TelRewriteTable> branchRewriteTable;
    private final PbOptional<TelRewriteTable> branchElseRewriteTable;
    private final PbOptional<TelRewriteAddExt> addExt;
    private final PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix;
    private final PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern;
    private final PbOptional<TelRewriteDisplayNameOperation> displayNameOperation;
    private final TelRewriteSegmentList segments;
    private final PbOptional<PbTagRewrite> tagRewrite;
    /**
     * The lazily cached hash code. Zero means it has not been computed yet, so an instance whose
     * real hash is zero recomputes it on every call. Unsynchronized writes are harmless because
     * every thread computes the same value from final fields.
     */
    private int hash;

    /**
     * Copies references only. Builder setters reassign their fields and never change the objects
     * they point to, so later Builder changes do not reach a rewrite already built.
     */
    private TelRewrite(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.type = builder.type;
        this.flags = builder.flags;
        this.addressContexts = builder.addressContexts;
        this.match = builder.match;
        this.displayName = builder.displayName;
        this.branchRewriteTable = builder.branchRewriteTable;
        this.branchElseRewriteTable = builder.branchElseRewriteTable;
        this.addExt = builder.addExt;
        this.legacyPrefixSuffix = builder.legacyPrefixSuffix;
        this.legacyWildcardPattern = builder.legacyWildcardPattern;
        this.displayNameOperation = builder.displayNameOperation;
        this.segments = builder.segments;
        this.tagRewrite = builder.tagRewrite;
    }

    /**
     * Getters return the stored references directly, without copying.
     */
    public PbOptional<String> getComment() {
        return comment;
    }

    public TelRewriteType getType() {
        return type;
    }

    public PbFlagSet<TelRewriteFlag> getFlags() {
        return flags;
    }

    public PbFlagSet<TelRewriteAddressContexts> getAddressContexts() {
        return addressContexts;
    }

    public TelMatch getMatch() {
        return match;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public TelRewriteSegmentList getSegments() {
        return segments;
    }

    public PbOptional<TelRewriteTable> getBranchRewriteTable() {
        return branchRewriteTable;
    }

    public PbOptional<TelRewriteTable> getBranchElseRewriteTable() {
        return branchElseRewriteTable;
    }

    public PbOptional<TelRewriteAddExt> getAddExt() {
        return addExt;
    }

    public PbOptional<TelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
        return legacyPrefixSuffix;
    }

    public PbOptional<TelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
        return legacyWildcardPattern;
    }

    public PbOptional<TelRewriteDisplayNameOperation> getDisplayNameOperation() {
        return displayNameOperation;
    }

    public PbOptional<PbTagRewrite> getTagRewrite() {
        return tagRewrite;
    }

    /**
     * type, flags, addressContexts, match and segments are always written. Every other field is
     * written only when present, which mirrors the absent-key handling in restore().
     */
    public PbStore store() {
        // Keys are written in a fixed order; restore() looks each key up by address, so the write
        // order has no effect on reading.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }

        // The type enum is passed to setValue as an object, while toJson writes type.toString().
        // restore() parses it with TelRewriteType.fromString.
        storeBuilder.setValue(Values.TYPE.getAddress(), type);

        storeBuilder.setValue(Values.FLAGS.getAddress(), flags);

        storeBuilder.setValue(Values.ADDRESS_CONTEXTS.getAddress(), addressContexts);

        // The match is always written, even when it is the match-always default, so restore()
        // never falls back to that default for a stored rewrite.
        storeBuilder.setStore(Stores.MATCH.getAddress(), match.store());

        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        if (branchRewriteTable.isPresent()) {
            storeBuilder.setStore(Stores.BRANCH_REWRITE_TABLE.getAddress(), branchRewriteTable.get().store());
        }

        if (branchElseRewriteTable.isPresent()) {
            storeBuilder.setStore(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress(), branchElseRewriteTable.get().store());
        }

        if (addExt.isPresent()) {
            storeBuilder.setStore(Stores.ADD_EXT.getAddress(), addExt.get().store());
        }

        if (legacyPrefixSuffix.isPresent()) {
            storeBuilder.setStore(Stores.LEGACY_PREFIX_SUFFIX.getAddress(), legacyPrefixSuffix.get().store());
        }

        if (legacyWildcardPattern.isPresent()) {
            storeBuilder.setStore(Stores.LEGACY_WILDCARD_PATTERN.getAddress(), legacyWildcardPattern.get().store());
        }

        // Written as its toString() form because restore() reads it back through
        // TelRewriteDisplayNameOperation.fromString. Both sides must agree on the text.
        if (displayNameOperation.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME_OPERATION.getAddress(),
                    displayNameOperation.get().toString());
        }

        // Segments are always written, even when the list is empty.
        storeBuilder.setStore(Stores.SEGMENTS.getAddress(), segments.store());

        if (tagRewrite.isPresent()) {
            storeBuilder.setStore(Stores.TAG_REWRITE.getAddress(), tagRewrite.get().store());
        }

        // Empty optionals produce no key at all, so restoring this store gives back those same
        // empty optionals.
        return storeBuilder.build();
    }

    /**
     * Uses the same key names as store(). The legacy parts and match have no JSON form of their
     * own and are converted from their stores.
     */
    public JsonObject toJson() {
        // Each key string comes from getAddress().toString(), so a JSON key always equals the
        // matching store key.
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (comment.isPresent()) {
            builder.putString(Values.COMMENT.getAddress().toString(), comment.get());
        }

        // Enums and flag sets are written as their toString text, not as nested JSON.
        builder.putString(Values.TYPE.getAddress().toString(), type.toString());

        builder.putString(Values.FLAGS.getAddress().toString(), flags.toString());

        builder.putString(Values.ADDRESS_CONTEXTS.getAddress().toString(), addressContexts.toString());

        // Match has no toJson call here, so its store is converted, and the conversion asserts
        // that the store is convertible.
        builder.putObject(Stores.MATCH.getAddress().toString(), JsonObject.fromStoreAssertConvertible(match.store()));

        if (displayName.isPresent()) {
            builder.putString(Values.DISPLAY_NAME.getAddress().toString(), displayName.get());
        }

        if (branchRewriteTable.isPresent()) {
            // Branch tables, add-extension and tag rewrite provide toJson themselves and are
            // nested directly.
            builder.putObject(Stores.BRANCH_REWRITE_TABLE.getAddress().toString(), branchRewriteTable.get().toJson());
        }

        if (branchElseRewriteTable.isPresent()) {
            builder.putObject(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress().toString(),
                    branchElseRewriteTable.get().toJson());
        }

        if (addExt.isPresent()) {
            builder.putObject(Stores.ADD_EXT.getAddress().toString(), addExt.get().toJson());
        }

        if (legacyPrefixSuffix.isPresent()) {
            builder.putObject(Stores.LEGACY_PREFIX_SUFFIX.getAddress().toString(),
                    JsonObject.fromStoreAssertConvertible(legacyPrefixSuffix.get().store()));
        }

        if (legacyWildcardPattern.isPresent()) {
            builder.putObject(Stores.LEGACY_WILDCARD_PATTERN.getAddress().toString(),
                    JsonObject.fromStoreAssertConvertible(legacyWildcardPattern.get().store()));
        }

        if (displayNameOperation.isPresent()) {
            builder.putString(Values.DISPLAY_NAME_OPERATION.getAddress().toString(),
                    displayNameOperation.get().toString());
        }

        // Segments are always emitted, as an array, even when the list is empty.
        builder.putArray(Stores.SEGMENTS.getAddress().toString(), segments.toJson());

        if (tagRewrite.isPresent()) {
            builder.putObject(Stores.TAG_REWRITE.getAddress().toString(), tagRewrite.get().toJson());
        }

        // Like store(), absent optionals produce no key.
        return builder.build();
    }

    /**
     * Returns a Builder that starts from this rewrite's field values. Changing the Builder does
     * not affect this instance.
     */
    public Builder newBuilder() {
        // The copy shares this instance's field references, which is sound only because those
        // field objects are never changed.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Read the field once into a local so the check and the return see the same value even if
        // another thread writes the cache in between.
        int result = hash;
        if (result == 0) {
            // The standard 31-multiplier fold over all fourteen fields, in declaration-like order.
            // Example: starting from 1, after comment the result is 31 + comment.hashCode(), after
            // type it is 31 × (31 + c) + t, and so on. Int overflow wraps silently.
            final int prime = 31;
            result = 1;
            result = prime * result + comment.hashCode();
            result = prime * result + type.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + addressContexts.hashCode();
            result = prime * result + match.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + branchRewriteTable.hashCode();
            result = prime * result + branchElseRewriteTable.hashCode();
            result = prime * result + addExt.hashCode();
            result = prime * result + legacyPrefixSuffix.hashCode();
            result = prime * result + legacyWildcardPattern.hashCode();
            result = prime * result + displayNameOperation.hashCode();
            result = prime * result + segments.hashCode();
            result = prime * result + tagRewrite.hashCode();
            // The cache is written only after every field has been folded in, so a reader never
            // sees a partial value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // TelRewrite is final, so instanceof cannot admit a subclass with a different equals.
        if (!(obj instanceof TelRewrite)) {
            return false;
        }

        final TelRewrite other = (TelRewrite) obj;
        // Both hashes are compared only when both are already cached and non-zero. Equal objects
        // always have equal hashes, so a mismatch proves inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // The fields compared here must match the field list in hashCode exactly, or equal
        // rewrites could hash differently.
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!type.equals(other.type)) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!addressContexts.equals(other.addressContexts)) {
            return false;
        }
        if (!match.equals(other.match)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!branchRewriteTable.equals(other.branchRewriteTable)) {
            return false;
        }
        if (!branchElseRewriteTable.equals(other.branchElseRewriteTable)) {
            return false;
        }
        if (!addExt.equals(other.addExt)) {
            return false;
        }
        if (!legacyPrefixSuffix.equals(other.legacyPrefixSuffix)) {
            return false;
        }
        if (!legacyWildcardPattern.equals(other.legacyWildcardPattern)) {
            return false;
        }
        if (!displayNameOperation.equals(other.displayNameOperation)) {
            return false;
        }
        if (!segments.equals(other.segments)) {
            return false;
        }
        if (!tagRewrite.equals(other.tagRewrite)) {
            return false;
        }

        // Reached only when all fourteen fields compare equal.
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so two equal rewrites print the same way, provided the
        // store's own toString is deterministic.
        return store().toString();
    }

}
