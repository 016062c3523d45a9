/*
 * Holds one immutable match rule made of a match type, the payload object that type needs, an enum
 * flag set and an optional tag match, and converts it to and from a PbStore tree. A rule is put
 * together through the nested Builder, whose type setters each clear every other payload, so a
 * built instance carries at most the payload named by its type. The private constructor only
 * copies the builder's fields. restore and fromJson read a store back through the builder and
 * store writes it out, while hashCode, equals and toString all branch on the type and look only at
 * the matching payload. The Values and Stores enums supply the keys used for both reading and
 * writing.
 */
package de.galberex.xzwo.usrdb.tel.match;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.match.TelMatchCucmPattern;
import de.galberex.xzwo.tel.match.TelMatchDirectory;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.xzwo.tel.match.TelMatchFlag;
import de.galberex.xzwo.tel.match.TelMatchPattern;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.match.TelMatchType;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.pb.tag.UsrdbPbTagMatch;

/**
 * Immutable match rule: a type plus the one type-specific payload, with optional flags and tag
 * match alongside.
 */
public final class UsrdbTelMatch {

    /**
     * Shared instance built from a fresh builder: type ALWAYS, empty flags, no tag match, no
     * payload; any rule built with those same settings equals it.
     */
    public static UsrdbTelMatch getMatchAlwaysInstance() {
        return MATCH_ALWAYS_INSTANCE;
    }

    /**
     * Shared NEVER instance; it has empty flags and no tag match because setNever leaves those
     * builder defaults untouched.
     */
    public static UsrdbTelMatch getMatchNeverInstance() {
        return MATCH_NEVER_INSTANCE;
    }

    /**
     * A missing type value restores as ALWAYS; a type whose payload store is absent keeps that
     * type without its payload, and store(), hashCode and equals then fail on the empty get().
     */
    public static UsrdbTelMatch restore(PbStore store, UsrdbMarker usrdbMarker) {
        // Delegates to Builder.restore and builds at once; call Builder.restore directly when the
        // rule must be adjusted before building.
        return Builder.restore(store, usrdbMarker).build();
    }

    public static UsrdbTelMatch fromJson(JsonObject json, UsrdbMarker usrdbMarker) {
        // The JSON object is first turned into a store, so JSON input goes through the same keys
        // and fallbacks as restore.
        return Builder.restore(json.toStoreDeprecated(), usrdbMarker).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The copy starts from every field of source, payload included; changing the copy never
         * alters source because the builder only reassigns its fields.
         */
        public static Builder copyOf(UsrdbTelMatch source) {
            return new Builder(source);
        }

        /**
         * Flags and tag match are read first because the type setters below do not touch them.
         */
        public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
            // Only the store is checked for null; usrdbMarker is merely passed on to the tag match
            // and LIST restores.
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            // flags:
            final PbOptional<String> oFlags = store.getValue(Values.FLAGS.getAddress());
            if (oFlags.isPresent()) {
                // The flags are one string value that PbIdEnumSets.parseEnums turns back into
                // TelMatchFlag constants; store writes that string with PbIdEnumSets.toString.
                // Absent flags leave the builder's empty set in place.
                builder.setFlags(PbIdEnumSets.parseEnums(oFlags.get(), TelMatchFlag.values(), TelMatchFlag.class));
            }
            // usrdbTagMatch:
            final PbOptional<PbStore> oTagMatch = store.getStore(Stores.TAG_MATCH.getAddress());
            if (oTagMatch.isPresent()) {
                // Without a stored tag match the builder keeps its empty optional.
                builder.setTagMatch(UsrdbPbTagMatch.restore(oTagMatch.get(), usrdbMarker));
            }
            // type:
            final TelMatchType type = TelMatchType.fromString(store.getValue(Values.TYPE.getAddress()))
                    .orElse(TelMatchType.ALWAYS);
            // Each case sets the type only through its setter, so payloads of other types never
            // survive a restore.
            switch (type) {
            // When fromString yields no type, as for a store without a type key, the rule restores
            // as ALWAYS with no payload.
            case ALWAYS:
                builder.setAlways();
                break;
            case CUCM_PATTERN: {
                // If the payload store is absent, no setter runs and the builder keeps its default
                // ALWAYS type. The same holds for every payload case below, so such a store comes
                // back as an ALWAYS rule.
                final PbOptional<PbStore> o = store.getStore(Stores.CUCM_PATTERN.getAddress());
                if (o.isPresent()) {
                    builder.setCucmPattern(TelMatchCucmPattern.restore(o.get()));
                }
                break;
            }
            case DIRECTORY: {
                final PbOptional<PbStore> o = store.getStore(Stores.DIRECTORY.getAddress());
                if (o.isPresent()) {
                    builder.setDirectory(TelMatchDirectory.restore(o.get()));
                }
                break;
            }
            case LIST: {
                final PbOptional<PbStore> o = store.getStore(Stores.LIST.getAddress());
                if (o.isPresent()) {
                    // LIST payloads, like the tag match, receive usrdbMarker; the other payload
                    // restores take the store only.
                    builder.setList(UsrdbTelMatchExpression.restore(o.get(), usrdbMarker));
                }
                break;
            }
            case NEVER:
                builder.setNever();
                break;
            case PATTERN: {
                final PbOptional<PbStore> o = store.getStore(Stores.PATTERN.getAddress());
                if (o.isPresent()) {
                    builder.setPattern(TelMatchPattern.restore(o.get()));
                }
                break;
            }
            case PLAIN: {
                final PbOptional<PbStore> o = store.getStore(Stores.PLAIN.getAddress());
                if (o.isPresent()) {
                    builder.setPlain(TelMatchPlain.restore(o.get()));
                }
                break;
            }
            case EXTENSION_RANGE: {
                final PbOptional<PbStore> o = store.getStore(Stores.EXTENSION_RANGE.getAddress());
                if (o.isPresent()) {
                    builder.setExtensionRange(TelMatchExtensionRange.restore(o.get()));
                }
                break;
            }
            default:
                // Reached only for a TelMatchType constant with no case here; a new type needs a
                // case in this switch and in setType, store, hashCode and equals.
                throw new UnimplementedEnumError(type);
            }
            // The returned builder can still be changed before build is called.
            return builder;
        }

        /**
         * Empty by default, so a rule without flags still stores an empty flag value.
         */
        private ImmutableSet<TelMatchFlag> flags = ImmutableSet.of();
        private PbOptional<UsrdbPbTagMatch> tagMatch = PbOptional.empty();

        /**
         * The builder defaults to ALWAYS with no payload, which matches MATCH_ALWAYS_INSTANCE.
         */
        private TelMatchType type = TelMatchType.ALWAYS;
        /**
         * One slot per payload type; the type setters keep at most one present, the one for the
         * current type.
         */
        private PbOptional<UsrdbTelMatchExpression> list = PbOptional.empty();
        private PbOptional<TelMatchPlain> plain = PbOptional.empty();
        private PbOptional<TelMatchDirectory> directory = PbOptional.empty();
        private PbOptional<TelMatchPattern> pattern = PbOptional.empty();
        private PbOptional<TelMatchCucmPattern> cucmPattern = PbOptional.empty();
        private PbOptional<TelMatchExtensionRange> extensionRange = PbOptional.empty();

        private Builder() {
            super();
        }

        /**
         * Fields are shared, not copied; this is sound only because every field is immutable or an
         * optional.
         */
        private Builder(UsrdbTelMatch source) {
            super();
            checkNotNull(source, "source");
            this.flags = source.flags;
            this.tagMatch = source.tagMatch;
            this.type = source.type;
            this.list = source.list;
            this.plain = source.plain;
            this.directory = source.directory;
            this.pattern = source.pattern;
            this.cucmPattern = source.cucmPattern;
            this.extensionRange = source.extensionRange;
        }

        /**
         * @see UsrdbTelMatch#getFlags()
         */

        public ImmutableSet<TelMatchFlag> getFlags() {
            return flags;
        }

        /**
         * @see UsrdbTelMatch#getFlags()
         */

        public Builder setFlags(ImmutableSet<TelMatchFlag> flags) {
            // A null set is rejected; the given set is kept as is, whereas the other two overloads
            // convert their input to an enum set first.
            checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * @see UsrdbTelMatch#getFlags()
         */

        public Builder setFlags(Iterable<TelMatchFlag> flags) {
            // Duplicates collapse here, so giving the same flag twice yields a one-element set.
            checkNotNull(flags, "flags");
            // An enum set keeps the flags in declaration order, so equal flag sets compare and
            // hash alike however they were given.
            return setFlags(Sets.immutableEnumSet(flags));
        }

        /**
         * @see UsrdbTelMatch#getFlags()
         */

        public Builder setFlags(TelMatchFlag flag0, TelMatchFlag... otherFlags) {
            // Both the first flag and the varargs array must be non-null; the first parameter
            // forces at least one flag, so clearing flags needs the set or iterable overload.
            checkNotNull(flag0, "flag0");
            checkNotNull(otherFlags, "otherFlags");
            return setFlags(Sets.immutableEnumSet(flag0, otherFlags));
        }

        /**
         * @see UsrdbTelMatch#getTagMatch()
         */

        public PbOptional<UsrdbPbTagMatch> getTagMatch() {
            return tagMatch;
        }

        /**
         * @see UsrdbTelMatch#getTagMatch()
         */

        public Builder setTagMatch(PbOptional<UsrdbPbTagMatch> tagMatch) {
            // Passing an empty optional removes the tag match.
            checkNotNull(tagMatch, "tagMatch");
            this.tagMatch = tagMatch;
            return this;
        }

        /**
         * @see UsrdbTelMatch#getTagMatch()
         */

        public Builder setTagMatch(UsrdbPbTagMatch tagMatch) {
            // Wraps the value in a present optional; clearing the tag match needs the optional
            // overload.
            return setTagMatch(PbOptional.of(tagMatch));
        }

        /**
         * @see UsrdbTelMatch#getType()
         */

        public TelMatchType getType() {
            return type;
        }

        /**
         * @see UsrdbTelMatch#getType()
         */

        public Builder setType(TelMatchType type) {
            // Switching type installs a default payload, so the payload for the new type is always
            // present after this call.
            checkNotNull(type, "type");
            // The type is assigned here and again by the setter chosen below, which also clears
            // the other payloads. Calling this with the current type still replaces the existing
            // payload with the default: setType(PLAIN) on a builder holding a plain payload
            // discards that payload.
            this.type = type;
            switch (type) {
            case ALWAYS:
                return setAlways();
            case CUCM_PATTERN:
                // CUCM_PATTERN has no shared default instance, so one is built from an empty
                // pattern string.
                return setCucmPattern(TelMatchCucmPattern.Builder.newInstance("").build());
            case DIRECTORY:
                // DIRECTORY, LIST, PATTERN, PLAIN and EXTENSION_RANGE use the shared default
                // instances of their payload classes.
                return setDirectory(TelMatchDirectory.getEmptyInstance());
            case LIST:
                return setList(UsrdbTelMatchExpression.getDefaultInstance());
            case NEVER:
                return setNever();
            case PATTERN:
                return setPattern(TelMatchPattern.getDefaultInstance());
            case PLAIN:
                return setPlain(TelMatchPlain.getDefaultInstance());
            case EXTENSION_RANGE:
                return setExtensionRange(TelMatchExtensionRange.getDefaultInstance());
            default:
                // Only a TelMatchType constant without a case here reaches this branch.
                throw new UnimplementedEnumError(type);
            }
        }

        /**
         * Every type setter clears all other payloads so at most one payload is present at a time.
         */
        public Builder setAlways() {
            // Flags and tag match are kept; only the type and the payload slots change.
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
         * Same as setAlways except for the type; flags and tag match stay as they were.
         */
        public Builder setNever() {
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
         * @see UsrdbTelMatch#getList()
         */

        public PbOptional<UsrdbTelMatchExpression> getList() {
            return list;
        }

        /**
         * @see UsrdbTelMatch#getList()
         */

        public Builder setList(UsrdbTelMatchExpression list) {
            // The expression is required, so a LIST rule built through this setter always has its
            // payload.
            checkNotNull(list, "list");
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
         * @see UsrdbTelMatch#getPlain()
         */

        public PbOptional<TelMatchPlain> getPlain() {
            return plain;
        }

        /**
         * @see UsrdbTelMatch#getPlain()
         */

        public Builder setPlain(TelMatchPlain plain) {
            // A null payload is rejected before any field changes, so a failing call leaves the
            // builder as it was.
            checkNotNull(plain, "plain");
            // The setNever() call is redundant with the assignments below but leaves the result
            // unchanged.
            setNever();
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
         * @see UsrdbTelMatch#getDirectory()
         */

        public PbOptional<TelMatchDirectory> getDirectory() {
            return directory;
        }

        /**
         * @see UsrdbTelMatch#getDirectory()
         */

        public Builder setDirectory(TelMatchDirectory directory) {
            // Replaces the type and clears all other payloads in one step, so calling setDirectory
            // after setPattern leaves only the directory.
            checkNotNull(directory, "directory");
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
         * @see UsrdbTelMatch#getPattern()
         */

        public PbOptional<TelMatchPattern> getPattern() {
            return pattern;
        }

        /**
         * @see UsrdbTelMatch#getPattern()
         */

        public Builder setPattern(TelMatchPattern pattern) {
            // Like the other payload setters, this also switches the type, so the last payload
            // setter called decides the rule's type.
            checkNotNull(pattern, "pattern");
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
         * @see UsrdbTelMatch#getCucmPattern()
         */

        public PbOptional<TelMatchCucmPattern> getCucmPattern() {
            return cucmPattern;
        }

        /**
         * @see UsrdbTelMatch#getCucmPattern()
         */

        public Builder setCucmPattern(TelMatchCucmPattern cucmPattern) {
            // The payload becomes the only present slot; flags and tag match are not touched.
            checkNotNull(cucmPattern, "cucmPattern");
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
         * @see UsrdbTelMatch#getExtensionRange()
         */

        public PbOptional<TelMatchExtensionRange> getExtensionRange() {
            return extensionRange;
        }

        /**
         * @see UsrdbTelMatch#getExtensionRange()
         */

        public Builder setExtensionRange(TelMatchExtensionRange extensionRange) {
            // Rejects null before changing anything, then makes EXTENSION_RANGE the type with this
            // range as its sole payload.
            checkNotNull(extensionRange, "extensionRange");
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
         * Each call returns a new instance from the current fields; later builder changes do not
         * affect instances already built.
         */
        public UsrdbTelMatch build() {
            return new UsrdbTelMatch(this);
        }

        /**
         * Building on each call means the builder's hashCode, equals and toString follow its
         * current state.
         */
        public PbStore store() {
            // Serialises a freshly built rule, so the output equals build().store().
            return build().store();
        }

        /**
         * Builder hash and equality track mutable state, so a builder must not change while held
         * in a hashed collection.
         */
        @Override
        public int hashCode() {
            // Equal builders build equal rules and so give equal hashes, keeping hashCode
            // consistent with equals.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Two builders are equal when the rules they would build are equal; a builder never
            // equals a built UsrdbTelMatch.
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the store form of the builder's current state.
            return build().toString();
        }

    }

    /**
     * Created at class initialisation after the Builder class, so these constants exist before the
     * getters are called.
     */
    private static final UsrdbTelMatch MATCH_ALWAYS_INSTANCE = new UsrdbTelMatch(Builder.newInstance());

    /**
     * setNever changes only type and payloads, so this instance has empty flags and no tag match.
     */
    private static final UsrdbTelMatch MATCH_NEVER_INSTANCE = new UsrdbTelMatch(
            Builder.newInstance().setNever());

    /**
     * Never null; empty when no flags were set.
     */
    private final ImmutableSet<TelMatchFlag> flags;
    private final PbOptional<UsrdbPbTagMatch> tagMatch;

    /**
     * Selects which payload field below is present and which one store, hashCode and equals read.
     */
    private final TelMatchType type;
    private final PbOptional<UsrdbTelMatchExpression> list;
    private final PbOptional<TelMatchPlain> plain;
    private final PbOptional<TelMatchDirectory> directory;
    private final PbOptional<TelMatchPattern> pattern;
    private final PbOptional<TelMatchCucmPattern> cucmPattern;
    private final PbOptional<TelMatchExtensionRange> extensionRange;

    /**
     * Cached hash; zero means not yet computed, so a real hash of zero is recomputed every time.
     */
    private int hash;

    /**
     * Copies the builder's references; the builder keeps no link to the new instance.
     */
    private UsrdbTelMatch(Builder builder) {
        super();
        checkNotNull(builder, "builder");
        this.flags = builder.flags;
        this.tagMatch = builder.tagMatch;
        this.type = builder.type;
        this.list = builder.list;
        this.plain = builder.plain;
        this.directory = builder.directory;
        this.pattern = builder.pattern;
        this.cucmPattern = builder.cucmPattern;
        this.extensionRange = builder.extensionRange;
    }

    /**
     * <p>
     * Optional.
     * </p>
     */

    public ImmutableSet<TelMatchFlag> getFlags() {
        return flags;
    }

    /**
     * <p>
     * Allowed: ALWAYS, LIST, NEVER, PLAIN, DIRECTORY, PATTERN, CUCM_PATTERN, EXTENSION_RANGE
     * </p>
     */

    public TelMatchType getType() {
        return type;
    }

    /**
     * <p>
     * Optional.
     * </p>
     */

    public PbOptional<UsrdbPbTagMatch> getTagMatch() {
        return tagMatch;
    }

    /**
     * Present only when the type is LIST; each payload getter below is likewise present only for
     * its own type.
     */
    public PbOptional<UsrdbTelMatchExpression> getList() {
        return list;
    }

    public PbOptional<TelMatchPlain> getPlain() {
        return plain;
    }

    public PbOptional<TelMatchDirectory> getDirectory() {
        return directory;
    }

    public PbOptional<TelMatchPattern> getPattern() {
        return pattern;
    }

    public PbOptional<TelMatchCucmPattern> getCucmPattern() {
        return cucmPattern;
    }

    public PbOptional<TelMatchExtensionRange> getExtensionRange() {
        return extensionRange;
    }

    /**
     * Flags are always written, even when empty; tag match only when present; payloads only for
     * non-ALWAYS and non-NEVER types.
     */
    public PbStore store() {
        // Keys come from the Values and Stores enums, the same constants restore reads.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // flags:
        storeBuilder.setValue(Values.FLAGS.getAddress(), PbIdEnumSets.toString(flags));
        // tagMatch:
        if (tagMatch.isPresent()) {
            // Written only when present, so on restore an absent key leaves the builder's empty
            // tag match in place.
            storeBuilder.setStore(Stores.TAG_MATCH.getAddress(), this.tagMatch.get().store());
        }
        // type:
        storeBuilder.setValue(Values.TYPE.getAddress(), type);
        // (specific):
        switch (type) {
        // ALWAYS and NEVER carry no payload, so only flags, tag match and type are written for
        // them.
        case ALWAYS:
        case NEVER:
            break;
        case CUCM_PATTERN:
            // get is called without a check because every way the builder sets a payload type also
            // installs a payload of that type.
            storeBuilder.setStore(Stores.CUCM_PATTERN.getAddress(), this.cucmPattern.get().store());
            break;
        case DIRECTORY:
            storeBuilder.setStore(Stores.DIRECTORY.getAddress(), this.directory.get().store());
            break;
        case LIST:
            storeBuilder.setStore(Stores.LIST.getAddress(), this.list.get().store());
            break;
        case PATTERN:
            storeBuilder.setStore(Stores.PATTERN.getAddress(), this.pattern.get().store());
            break;
        case PLAIN:
            storeBuilder.setStore(Stores.PLAIN.getAddress(), this.plain.get().store());
            break;
        case EXTENSION_RANGE:
            storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), this.extensionRange.get().store());
            break;
        default:
            // Only a TelMatchType constant without a case here reaches this branch.
            throw new UnimplementedEnumError(type);
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // Returns a builder preloaded with this rule's fields, the way to derive a changed copy.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local so the check and the return see the same value.
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            // Worked step: with no flags the empty ImmutableSet hashes to 0, so after the flags
            // line h is 31 * 1 + 0 = 31, before tag match and type are mixed in.
            h = 1;
            h = prime * h + flags.hashCode();
            h = prime * h + tagMatch.hashCode();
            // Enum hashCode is identity-based, so this hash can differ between JVM runs and must
            // not be persisted.
            h = prime * h + type.hashCode();
            // (specific):
            switch (type) {
            // Only the payload of the current type is mixed in, matching equals, which also
            // compares only that payload.
            case ALWAYS:
            case NEVER:
                break;
            case CUCM_PATTERN:
                h = prime * h + this.cucmPattern.get().hashCode();
                break;
            case DIRECTORY:
                h = prime * h + this.directory.get().hashCode();
                break;
            case LIST:
                h = prime * h + this.list.get().hashCode();
                break;
            case PATTERN:
                h = prime * h + this.pattern.get().hashCode();
                break;
            case PLAIN:
                h = prime * h + this.plain.get().hashCode();
                break;
            case EXTENSION_RANGE:
                h = prime * h + this.extensionRange.get().hashCode();
                break;
            default:
                throw new UnimplementedEnumError(type);
            }
            // The field is written without synchronisation; a concurrent caller may still read 0
            // and compute the hash itself.
            this.hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UsrdbTelMatch)) {
            return false;
        }
        final UsrdbTelMatch other = (UsrdbTelMatch) obj;
        // The shortcut only compares cached hashes when both are computed; unequal hashes imply
        // unequal objects.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            // Hash code implemented and different:
            return false;
        }
        // Type is compared first; once both types are equal, the switch below reads the same
        // payload slot on both sides.
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.tagMatch.equals(other.tagMatch)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        // (specific):
        switch (type) {
        // Payload slots of other types are not compared; through the builder they are always
        // empty.
        case ALWAYS:
        case NEVER:
            break;
        case CUCM_PATTERN:
            if (!this.cucmPattern.get().equals(other.cucmPattern.get())) {
                return false;
            }
            break;
        case DIRECTORY:
            if (!this.directory.get().equals(other.directory.get())) {
                return false;
            }
            break;
        case LIST:
            if (!this.list.get().equals(other.list.get())) {
                return false;
            }
            break;
        case PATTERN:
            if (!this.pattern.get().equals(other.pattern.get())) {
                return false;
            }
            break;
        case PLAIN:
            if (!this.plain.get().equals(other.plain.get())) {
                return false;
            }
            break;
        case EXTENSION_RANGE:
            if (!this.extensionRange.get().equals(other.extensionRange.get())) {
                return false;
            }
            break;
        default:
            throw new UnimplementedEnumError(type);
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the store form, so it shows flags, type and any present tag match and
        // payload.
        return store().toString();
    }

    /**
     * @see UsrdbTelMatch#store()
     */

    private enum Values implements PbStoreField {

        /**
         * These strings are the keys in the stored tree; changing one means stores written with
         * the old key no longer restore that value.
         */
        FLAGS("flags"), //
        TYPE("type"),;

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            // Each address is created once when the enum loads and is shared by every read and
            // write.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * @see UsrdbTelMatch#store()
     */

    private enum Stores implements PbStoreField {

        /**
         * Each payload type except ALWAYS and NEVER has its own key here, plus one for the tag
         * match; store and restore must use the same constant for each type.
         */
        TAG_MATCH("tagMatch"), //
        LIST("list"), //
        PLAIN("plain"), //
        DIRECTORY("directory"), //
        PATTERN("pattern"), //
        CUCM_PATTERN("cucmPattern"), //
        EXTENSION_RANGE("extensionRange"),;

        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
