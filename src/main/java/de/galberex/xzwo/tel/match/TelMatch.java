package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagMatch;

/**
 * Immutable match rule: a type plus at most one type-specific payload, optional flags and an
 * optional tag match. Builder setters keep the payload in step with the type, so store(),
 * hashCode() and equals() read only the payload selected by type.
 */
public final class TelMatch {

    /**
     * Gets always {@link TelMatch} instance.
     * 
     * @return instance that always matches.
     */
    public static TelMatch getMatchAlwaysInstance() {
        return MATCH_ALWAYS_INSTANCE;
    }

    /**
     * Gets never {@link TelMatch} instance.
     * 
     * @return never.
     */
    public static TelMatch getMatchNeverInstance() {
        return MATCH_NEVER_INSTANCE;
    }

    /**
     * Built from a fresh Builder whose defaults are type ALWAYS, no flags, no tag match and no
     * payload.
     */
    private static final TelMatch MATCH_ALWAYS_INSTANCE = new TelMatch(Builder.newInstance());

    /**
     * Must be declared after nothing it depends on beyond Builder; setNever() clears every
     * payload, so the instance holds type NEVER alone.
     */
    private static final TelMatch MATCH_NEVER_INSTANCE = new TelMatch(Builder.newInstance().setNever());

    /**
     * Scalar entries of the stored form; the address strings are the persisted keys, so renaming
     * one breaks restoring earlier stores.
     */
    private static enum Values implements PbStoreField {
        FLAGS("flags"),
        TYPE("type");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Nested-store entries of the stored form; like Values, these address strings are persisted
     * keys and must stay stable.
     */
    private static enum Stores implements PbStoreField {
        TAG_MATCH("tagMatch"),
        LIST("list"),
        PLAIN("plain"),
        DIRECTORY("directory"),
        PATTERN("pattern"),
        CUCM_PATTERN("cucmPattern"),
        EXTENSION_RANGE("extensionRange"),;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Restores {@link TelMatch} from {@link PbStore}.
     * 
     * @param store
     *            to restore {@link TelMatch} from
     * @return restored {@link TelMatch}
     */
    public static TelMatch restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Restores {@link TelMatch} from {@link PbJsonObject}.
     * 
     * @param jsonObject
     *            to restore {@link TelMatch} from
     * @return restored {@link TelMatch}
     */
    public static TelMatch fromJson(JsonObject jsonObject) {
        // Goes through the store form, so JSON input follows the same defaults as
        // restore(PbStore): a missing type becomes ALWAYS.
        return Builder.restore(jsonObject.toStoreDeprecated()).build();
    }

    private final ImmutableSet<TelMatchFlag> flags;

    private final PbOptional<PbTagMatch> tagMatch;

    private final TelMatchType type;

    private final PbOptional<TelMatchExpression> list;

    private final PbOptional<TelMatchPlain> plain;

    private final PbOptional<TelMatchDirectory> directory;

    private final PbOptional<TelMatchPattern> pattern;

    private final PbOptional<TelMatchCucmPattern> cucmPattern;

    private final PbOptional<TelMatchExtensionRange> extensionRange;

    /**
     * Lazily cached hash; 0 means not yet computed. Fields are final, so the cached value never
     * goes stale. A real hash of 0 is just recomputed each call.
     */
    private int hash;

    private TelMatch(TelMatch.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        flags = builder.flags;
        tagMatch = builder.tagMatch;
        type = builder.type;
        list = builder.list;
        plain = builder.plain;
        directory = builder.directory;
        pattern = builder.pattern;
        cucmPattern = builder.cucmPattern;
        extensionRange = builder.extensionRange;
    }

    /**
     * Gets flags to combine matches with logical AND. If it is empty: do
     * nothing.
     * 
     * @return flags
     */
    public ImmutableSet<TelMatchFlag> getFlags() {
        return flags;
    }

    /**
     * Gets match type.
     * 
     * @return type
     */
    public TelMatchType getType() {
        return type;
    }

    /**
     * Gets optional tag-based match.
     * 
     * @return <code>NULL</code> or tag-based match, e.g to match on destination
     *         user
     */
    public PbOptional<PbTagMatch> getTagMatch() {
        return tagMatch;
    }

    /**
     * Gets optional {@link TelMatchExpression}.
     * 
     * @return <code>NULL</code> or list match expression
     */
    public PbOptional<TelMatchExpression> getList() {
        return list;
    }

    /**
     * Gets optional {@link TelMatchPlain}.
     * 
     * @return <code>NULL</code> or callerId match
     */
    public PbOptional<TelMatchPlain> getPlain() {
        return plain;
    }

    /**
     * Gets optional {@link TelMatchDirectory}.
     * 
     * @return <code>NULL</code> or directory match
     */
    public PbOptional<TelMatchDirectory> getDirectory() {
        return directory;
    }

    /**
     * Gets optional {@link TelMatchPattern}.
     * 
     * @return <code>NULL</code> or match pattern
     */
    public PbOptional<TelMatchPattern> getPattern() {
        return pattern;
    }

    /**
     * Gets optional {@link TelMatchCucmPattern}.
     * 
     * @return <code>NULL</code> or CUCM-pattern
     */
    public PbOptional<TelMatchCucmPattern> getCucmPattern() {
        return cucmPattern;
    }

    /**
     * Gets optional {@link TelMatchExtensionRange}.
     * 
     * @return <code>NULL</code> or range of local call correlation identifiers,
     *         e.g to match caller/destinationUser from connect or disconnect
     *         events
     */
    public PbOptional<TelMatchExtensionRange> getExtensionRange() {
        return extensionRange;
    }

    /**
     * Creates {@link PbStore} representation.
     * 
     * @return {@link PbStore}
     * @see #newBuilder()
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Flags are always written, even when empty, so restore sees the key whenever the store
        // came from this method.
        storeBuilder.setValue(Values.FLAGS.getAddress(), PbIdEnumSets.toString(flags));
        if (tagMatch.isPresent()) {
            storeBuilder.setStore(Stores.TAG_MATCH.getAddress(), tagMatch.get().store());
        }
        storeBuilder.setValue(Values.TYPE.getAddress(), type);
        // Only the payload of the current type is written; the other optionals are empty by the
        // Builder's setters. get() here relies on the payload matching the type, which setType and
        // the typed setters ensure, but Builder.restore can yield a typed match whose payload key
        // was absent.
        switch (type) {
            case ALWAYS:
            case NEVER:
                break;
            case CUCM_PATTERN:
                storeBuilder.setStore(Stores.CUCM_PATTERN.getAddress(), cucmPattern.get().store());
                break;
            case DIRECTORY:
                storeBuilder.setStore(Stores.DIRECTORY.getAddress(), directory.get().store());
                break;
            case LIST:
                storeBuilder.setStore(Stores.LIST.getAddress(), list.get().store());
                break;
            case PATTERN:
                storeBuilder.setStore(Stores.PATTERN.getAddress(), pattern.get().store());
                break;
            case PLAIN:
                storeBuilder.setStore(Stores.PLAIN.getAddress(), plain.get().store());
                break;
            case EXTENSION_RANGE:
                storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), extensionRange.get().store());
                break;
            // Reached only if TelMatchType gains a constant not handled here; every switch on type
            // in this file must be extended together.
            default:
                throw new UnimplementedEnumError(type);
        }
        return storeBuilder.build();
    }

    /**
     * Creates new {@link TelMatch.Builder} initialized with
     * <code>this</code>.
     * 
     * @return new {@link TelMatch.Builder}
     * @see Builder#copyOf(TelMatch)
     */
    public TelMatch.Builder newBuilder() {
        return TelMatch.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Racy but benign caching: two threads may both compute the same value and write it.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + flags.hashCode();
            result = prime * result + tagMatch.hashCode();
            result = prime * result + type.hashCode();
            // Hashes the same fields equals() compares, so the selected payload alone contributes;
            // the unused optionals are empty anyway.
            switch (type) {
                case ALWAYS:
                case NEVER:
                    break;
                case CUCM_PATTERN:
                    result = prime * result + cucmPattern.get().hashCode();
                    break;
                case DIRECTORY:
                    result = prime * result + directory.get().hashCode();
                    break;
                case LIST:
                    result = prime * result + list.get().hashCode();
                    break;
                case PATTERN:
                    result = prime * result + pattern.get().hashCode();
                    break;
                case PLAIN:
                    result = prime * result + plain.get().hashCode();
                    break;
                case EXTENSION_RANGE:
                    result = prime * result + extensionRange.get().hashCode();
                    break;
                default:
                    throw new UnimplementedEnumError(type);
            }
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelMatch))
            return false;
        final TelMatch other = (TelMatch) obj;
        // hash matches or not yet cached
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        // Type is checked before the switch so other's payload for this type is the one this
        // switch reads.
        if (!type.equals(other.type))
            return false;
        if (!tagMatch.equals(other.tagMatch))
            return false;
        if (!flags.equals(other.flags))
            return false;
        switch (type) {
            case ALWAYS:
            case NEVER:
                break;
            case CUCM_PATTERN:
                if (!cucmPattern.get().equals(other.cucmPattern.get()))
                    return false;
                break;
            case DIRECTORY:
                if (!directory.get().equals(other.directory.get()))
                    return false;
                break;
            case LIST:
                if (!list.get().equals(other.list.get()))
                    return false;
                break;
            case PATTERN:
                if (!pattern.get().equals(other.pattern.get()))
                    return false;
                break;
            case PLAIN:
                if (!plain.get().equals(other.plain.get()))
                    return false;
                break;
            case EXTENSION_RANGE:
                if (!extensionRange.get().equals(other.extensionRange.get()))
                    return false;
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the store form, so it costs a full store() build each call.
        return store().toString();
    }

    /**
     * Builder to create the immutable {@link TelMatch}:
     * <ul>
     * <li>immutable {@link TelMatch} -&gt; mutable {@link Builder} -&gt;
     * immutable {@link TelMatch}</li>
     * </ul>
     * 
     * @see #newInstance()
     * @see #copyOf(TelMatch)
     * @see #build()
     */
    public static final class Builder {

        /**
         * Creates new {@link Builder}.
         * 
         * @return new {@link Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates new {@link Builder} initialized with immutable
         * {@link TelMatch}.
         * 
         * @param source
         *            immutable {@link TelMatch}
         * @return new {@link Builder}
         */
        public static Builder copyOf(TelMatch source) {
            return new Builder(source);
        }

        /**
         * Restores {@link Builder} from the {@link PbStore}, which was
         * generated from {@link TelMatch#store()}.
         * 
         * @param store
         *            generated {@link TelMatch#store()}
         * @return created and initialized {@link Builder}
         */
        public static Builder restore(PbStore store) {
            // Null store is rejected; an empty store yields the defaults: no flags, no tag match,
            // type ALWAYS.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<String> flagsStr = store.getValue(Values.FLAGS.getAddress());
            if (flagsStr.isPresent()) {
                builder.setFlags(PbIdEnumSets.<TelMatchFlag> parseEnums(flagsStr.get(), TelMatchFlag.values(),
                        TelMatchFlag.class));
            }
            final PbOptional<PbStore> tagMatchStore = store.getStore(Stores.TAG_MATCH.getAddress());
            if (tagMatchStore.isPresent()) {
                builder.setTagMatch(PbTagMatch.restore(tagMatchStore.get()));
            }
            // A missing or unparsed type falls back to ALWAYS rather than failing.
            final TelMatchType type = TelMatchType.fromString(store.getValue(Values.TYPE.getAddress())).orElse(
                    TelMatchType.ALWAYS);
            switch (type) {
                case ALWAYS:
                    builder.setAlways();
                    break;
                // When the payload store is absent the builder keeps type ALWAYS, since the
                // builder's type is set only by the typed setters; a typed entry without payload
                // thus restores as ALWAYS, not as a typed match with an empty payload.
                case CUCM_PATTERN:
                    final PbOptional<PbStore> cucmPatternStore = store.getStore(Stores.CUCM_PATTERN.getAddress());
                    if (cucmPatternStore.isPresent()) {
                        builder.setCucmPattern(TelMatchCucmPattern.restore(cucmPatternStore.get()));
                    }
                    break;
                case DIRECTORY:
                    final PbOptional<PbStore> directoryStore = store.getStore(Stores.DIRECTORY.getAddress());
                    if (directoryStore.isPresent()) {
                        builder.setDirectory(TelMatchDirectory.restore(directoryStore.get()));
                    }
                    break;
                case LIST:
                    final PbOptional<PbStore> listStore = store.getStore(Stores.LIST.getAddress());
                    if (listStore.isPresent()) {
                        builder.setList(TelMatchExpression.restore(listStore.get()));
                    }
                    break;
                case NEVER:
                    builder.setNever();
                    break;
                case PATTERN:
                    final PbOptional<PbStore> patternStore = store.getStore(Stores.PATTERN.getAddress());
                    if (patternStore.isPresent()) {
                        builder.setPattern(TelMatchPattern.restore(patternStore.get()));
                    }
                    break;
                case PLAIN:
                    final PbOptional<PbStore> plainStore = store.getStore(Stores.PLAIN.getAddress());
                    if (plainStore.isPresent()) {
                        builder.setPlain(TelMatchPlain.restore(plainStore.get()));
                    }
                    break;
                case EXTENSION_RANGE:
                    final PbOptional<PbStore> extensionRangeStore = store.getStore(Stores.EXTENSION_RANGE.getAddress());
                    if (extensionRangeStore.isPresent()) {
                        builder.setExtensionRange(TelMatchExtensionRange.restore(extensionRangeStore.get()));
                    }
                    break;
                default:
                    throw new UnimplementedEnumError(type);
            }
            return builder;
        }

        /**
         * Defaults here define what newInstance() and an empty store produce: match always, no
         * flags, no tag match.
         */
        private ImmutableSet<TelMatchFlag> flags = ImmutableSet.<TelMatchFlag> of();

        private PbOptional<PbTagMatch> tagMatch = PbOptional.empty();

        private TelMatchType type = TelMatchType.ALWAYS;

        private PbOptional<TelMatchExpression> list = PbOptional.empty();

        private PbOptional<TelMatchPlain> plain = PbOptional.empty();

        private PbOptional<TelMatchDirectory> directory = PbOptional.empty();

        private PbOptional<TelMatchPattern> pattern = PbOptional.empty();

        private PbOptional<TelMatchCucmPattern> cucmPattern = PbOptional.empty();

        private PbOptional<TelMatchExtensionRange> extensionRange = PbOptional.empty();

        private Builder() {}

        /**
         * Copies references only; all copied values are immutable sets or optionals, so sharing
         * them with the source is fine.
         */
        private Builder(TelMatch source) {
            PbArguments.checkNotNull(source, "source");
            flags = source.flags;
            tagMatch = source.tagMatch;
            type = source.type;
            list = source.list;
            plain = source.plain;
            directory = source.directory;
            pattern = source.pattern;
            cucmPattern = source.cucmPattern;
            extensionRange = source.extensionRange;
        }

        /**
         * Gets flags to combine matches with logical AND. If it is empty: do
         * nothing.
         * 
         * @return flags
         */
        public ImmutableSet<TelMatchFlag> getFlags() {
            return flags;
        }

        /**
         * Sets flags to match with logical AND.
         * 
         * @param flags
         *            to set
         * @return <code>this</code> object
         */
        public Builder setFlags(ImmutableSet<TelMatchFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Sets flags to match with logical AND.
         * 
         * @param flags
         *            to set
         * @return <code>this</code> object
         */
        public Builder setFlags(Iterable<TelMatchFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");
            // Goes through an enum set, so duplicates collapse and iteration order follows the
            // enum's declaration order.
            return setFlags(Sets.immutableEnumSet(flags));
        }

        /**
         * Sets flags to match with logical AND.
         * 
         * @param flag0
         *            to set
         * @param otherFlags
         *            to set in addition to flag0
         * @return <code>this</code> object
         */
        public Builder setFlags(TelMatchFlag flag0, TelMatchFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");
            // Requires at least one flag; an empty set must use one of the other overloads.
            return setFlags(Sets.immutableEnumSet(flag0, otherFlags));
        }

        /**
         * Gets optional tag-based match.
         * 
         * @return <code>NULL</code> or tag-based match
         */
        public PbOptional<PbTagMatch> getTagMatch() {
            return tagMatch;
        }

        /**
         * Sets optional tag-based match.
         * 
         * @param tagMatch
         *            to set
         * @return <code>this</code> object
         */
        public Builder setTagMatch(PbOptional<PbTagMatch> tagMatch) {
            PbArguments.checkNotNull(tagMatch, "tagMatch");
            this.tagMatch = tagMatch;
            return this;
        }

        /**
         * Sets optional tag-based match.
         * 
         * @param tagMatch
         *            to set
         * @return <code>this</code> object
         */
        public Builder setTagMatch(PbTagMatch tagMatch) {
            // Wraps the argument with PbOptional.of; to clear the tag match pass
            // PbOptional.empty() to the other overload.
            return setTagMatch(PbOptional.of(tagMatch));
        }

        /**
         * Gets match type.
         * 
         * @return type
         */
        public TelMatchType getType() {
            return type;
        }

        /**
         * Sets match type, overwrites already set type Settings.
         * 
         * @param type
         *            to set
         * @return <code>this</code> object
         */
        public Builder setType(TelMatchType type) {
            // Each branch installs a default payload for the type, so a typed match built this way
            // always has the payload store(), hashCode() and equals() read.
            PbArguments.checkNotNull(type, "type");
            // Overwritten by the branch below, which sets type itself.
            this.type = type;
            switch (type) {
                case ALWAYS:
                    return setAlways();
                case CUCM_PATTERN:
                    // An empty string is the only default CUCM pattern available here; its builder
                    // rejects null but accepts "".
                    return setCucmPattern(TelMatchCucmPattern.Builder.newInstance("").build());
                case DIRECTORY:
                    return setDirectory(TelMatchDirectory.getEmptyInstance());
                case LIST:
                    return setList(TelMatchExpression.getDefaultInstance());
                case NEVER:
                    return setNever();
                case PATTERN:
                    return setPattern(TelMatchPattern.getDefaultInstance());
                case PLAIN:
                    return setPlain(TelMatchPlain.getDefaultInstance());
                case EXTENSION_RANGE:
                    return setExtensionRange(TelMatchExtensionRange.getDefaultInstance());
                default:
                    throw new UnimplementedEnumError(type);
            }
        }

        /**
         * Sets type to {@link TelMatchType#ALWAYS}, overwrites all other type
         * Settings.
         * 
         * @return <code>this</code> object
         */
        public Builder setAlways() {
            // select type ALWAYS and remove other type settings
            this.type = TelMatchType.ALWAYS;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Sets type to {@link TelMatchType#NEVER}, overwrites all other type
         * Settings.
         * 
         * @return <code>this</code> object
         */
        public Builder setNever() {
            // select type NEVER and remove other type settings
            this.type = TelMatchType.NEVER;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchExpression}.
         * 
         * @return <code>NULL</code> or list match expression
         */
        public PbOptional<TelMatchExpression> getList() {
            return list;
        }

        /**
         * Sets {@link #getList()} of {@link TelMatchExpression} to match on.
         * Sets type to {@link TelMatchType#LIST} and removes other type
         * specific settings.
         * 
         * @param list
         *            to set
         * @return <code>this</code> object
         */
        public Builder setList(TelMatchExpression list) {
            PbArguments.checkNotNull(list, "list");
            // remove other type settings and select type LIST
            this.type = TelMatchType.LIST;
            this.list = PbOptional.of(list);
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchPlain} to match.
         * 
         * @return <code>NULL</code> or optional callerId match inputs
         */
        public PbOptional<TelMatchPlain> getPlain() {
            return plain;
        }

        /**
         * Sets {@link #getPlain()} callerId to match on. Sets type to
         * {@link TelMatchType#PLAIN} and removes other type specific settings.
         * 
         * @param plain
         *            to set
         * @return <code>this</code> object
         */
        public Builder setPlain(TelMatchPlain plain) {
            PbArguments.checkNotNull(plain, "plain");
            // remove other type settings and select type PLAIN
            this.setNever();
            this.type = TelMatchType.PLAIN;
            this.list = PbOptional.empty();
            this.plain = PbOptional.of(plain);
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchDirectory} to match.
         * 
         * @return <code>NULL</code> or optional directory match inputs
         */
        public PbOptional<TelMatchDirectory> getDirectory() {
            return directory;
        }

        /**
         * Sets {@link #getDirectory()} to match on. Sets type to
         * {@link TelMatchType#DIRECTORY} and removes other type specific
         * settings.
         * 
         * @param directory
         *            to set
         * @return <code>this</code> object
         */
        public Builder setDirectory(TelMatchDirectory directory) {
            PbArguments.checkNotNull(directory, "directory");
            // remove other type settings and select type DIRECTORY
            this.type = TelMatchType.DIRECTORY;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.of(directory);
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchPattern} to match.
         * 
         * @return <code>NULL</code> or telephone {@link TelMatchType#PATTERN}
         *         match inputs
         */
        public PbOptional<TelMatchPattern> getPattern() {
            return pattern;
        }

        /**
         * Sets {@link #getPattern()} to match on. Sets type to
         * {@link TelMatchType#PATTERN} and removes other type specific
         * settings.
         * 
         * @param pattern
         *            to set
         * @return <code>this</code> object
         */
        public Builder setPattern(TelMatchPattern pattern) {
            PbArguments.checkNotNull(pattern, "pattern");
            // remove other type settings and select type PATTERN
            this.type = TelMatchType.PATTERN;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.of(pattern);
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchCucmPattern} to match.
         * 
         * @return <code>NULL</code> or pattern for CUCM
         */
        public PbOptional<TelMatchCucmPattern> getCucmPattern() {
            return cucmPattern;
        }

        /**
         * Sets cucmPattern to match on. Sets type to
         * {@link TelMatchType#CUCM_PATTERN} and removes other type specific
         * settings.
         * 
         * @param cucmPattern
         *            to set
         * @return <code>this</code> object
         */
        public Builder setCucmPattern(TelMatchCucmPattern cucmPattern) {
            PbArguments.checkNotNull(cucmPattern, "cucmPattern");
            // remove other type settings and select type CUCM_PATTERN
            this.type = TelMatchType.CUCM_PATTERN;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.of(cucmPattern);
            this.extensionRange = PbOptional.empty();
            return this;
        }

        /**
         * Gets optional {@link TelMatchExtensionRange} to match.
         * 
         * @return <code>NULL</code> or range of local call correlation to match
         *         e.g to match caller/destinationUser from connect or
         *         disconnect events
         */
        public PbOptional<TelMatchExtensionRange> getExtensionRange() {
            return extensionRange;
        }

        /**
         * Sets {@link #getExtensionRange()} to match on. Sets type to
         * {@link TelMatchType#EXTENSION_RANGE} and removes other type specific
         * settings.
         * 
         * @param extensionRange
         *            to set
         * @return <code>this</code> object
         */
        public Builder setExtensionRange(TelMatchExtensionRange extensionRange) {
            PbArguments.checkNotNull(extensionRange, "extensionRange");
            // remove other type settings and select type EXTENSION_RANGE
            this.type = TelMatchType.EXTENSION_RANGE;
            this.list = PbOptional.empty();
            this.plain = PbOptional.empty();
            this.directory = PbOptional.empty();
            this.pattern = PbOptional.empty();
            this.cucmPattern = PbOptional.empty();
            this.extensionRange = PbOptional.of(extensionRange);
            return this;
        }

        /**
         * Builds {@link #Builder() mutable} {@link Builder} to
         * {@link TelMatch immutable} {@link TelMatch}.
         * 
         * @return immutable {@link TelMatch}
         */
        public TelMatch build() {
            // No validation here; the type/payload agreement comes from the setters alone.
            return new TelMatch(this);
        }

        /**
         * Creates {@link PbStore} representation.
         * 
         * @return {@link PbStore}
         * @see #copyOf(TelMatch)
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new TelMatch per call, so the hash is not cached and reflects the current
            // builder state.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof TelMatch.Builder))
                return false;
            final TelMatch.Builder other = (TelMatch.Builder) obj;
            // Equal when the built matches are equal; a Builder never equals a TelMatch.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
