/*
 * Holds a set of optional password rules (length bounds, per-class minimums, a constraint-area
 * count, two flags and a nested blacklist) in final fields, and converts it to and from a PbStore.
 * Instances come only from the nested Builder: newInstance starts with every field empty, copyOf
 * takes a policy's fields, and restore fills fields from a store. build passes the builder's
 * current fields to the private constructor. store writes only present fields under the addresses
 * held by the two private enums, and Builder.restore reads those same addresses back. Equality and
 * the cached hash cover all eleven fields.
 */
package de.galberex.anfe_ipcx.policies;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.Objects;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Each instance keeps eleven optional fields that are fixed at construction, so any change goes
 * through newBuilder, a setter and a new build.
 */
public class AnfeIpcxPasswordPolicy implements PbToStoreConvertible {

    /**
     * Addresses under which store writes and Builder.restore reads the scalar fields. The
     * blacklist uses the Stores enum instead, because it is written as a nested store and not as a
     * single value.
     */
    private static enum Values implements PbStoreField {
        MIN_LENGTH("minLength"),
        MAX_LENGTH("maxLength"),
        MIN_DIGITS("minDigits"),
        MIN_CHARACTERS("minCharacters"),
        MIN_LOWER_CASE("minLowerCase"),
        MIN_UPPER_CASE("minUpperCase"),
        MIN_SPECIAL("minSpecial"),
        CONSTRAINT_AREAS("constraintAreas"),
        PATTERNS("patterns"),
        ADD_USERNAME_TO_BLACKLIST("addUsernameToBlacklist"),
        INVALID_CHARACTERS("invalidCharacters");

        private final PbStoreAddress address;

        /**
         * Rejects a null name and turns it into a PbStoreAddress once, when the enum is
         * initialised, so every store and restore call reuses the same address object.
         */
        private Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Addresses of nested stores, kept apart from Values so that writing and reading a sub-store
     * uses setStore and getStore rather than the int and boolean accessors.
     */
    private static enum Stores implements PbStoreField {
        BLACKLIST("blacklist");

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

    /**
     * Built from a fresh Builder, so every field is empty and storing it sets no entries. The same
     * object is returned to every caller of getDefaultInstance.
     */
    private static final AnfeIpcxPasswordPolicy DEFAULT_INSTANCE = new AnfeIpcxPasswordPolicy(Builder.newInstance());

    public static AnfeIpcxPasswordPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a null store is rejected inside
     * Builder.restore by checkNotNull.
     */
    public static AnfeIpcxPasswordPolicy restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Lazily computed hash, where zero means not yet computed. A policy whose fields really
     * combine to zero therefore recomputes on every call. It is not final because hashCode fills
     * it after construction.
     */
    private int hash;

    private final PbOptional<PbIntUnsigned> minLength;
    private final PbOptional<PbIntUnsigned> maxLength;
    private final PbOptional<PbIntUnsigned> minDigits;
    private final PbOptional<PbIntUnsigned> minCharacters;
    private final PbOptional<PbIntUnsigned> minLowerCase;
    private final PbOptional<PbIntUnsigned> minUpperCase;
    private final PbOptional<PbIntUnsigned> minSpecial;
    private final PbOptional<PbIntUnsigned> constraintAreas;
    private final PbOptional<Boolean> patterns;
    private final PbOptional<AnfeIpcxPasswordPolicyBlacklistItemList> blacklist;
    private final PbOptional<Boolean> addUsernameToBlacklist;

    /**
     * Copies the builder's optional references as they are. Later setter calls on the builder
     * replace the builder's own fields and do not reach this policy.
     */
    private AnfeIpcxPasswordPolicy(Builder builder) {
        checkNotNull(builder, "builder");
        this.minLength = builder.minLength;
        this.maxLength = builder.maxLength;
        this.minDigits = builder.minDigits;
        this.minCharacters = builder.minCharacters;
        this.minLowerCase = builder.minLowerCase;
        this.minUpperCase = builder.minUpperCase;
        this.minSpecial = builder.minSpecial;
        this.constraintAreas = builder.constraintAreas;
        this.patterns = builder.patterns;
        this.blacklist = builder.blacklist;
        this.addUsernameToBlacklist = builder.addUsernameToBlacklist;
    }

    public PbOptional<PbIntUnsigned> getMinLength() {
        return minLength;
    }

    public PbOptional<PbIntUnsigned> getMaxLength() {
        return maxLength;
    }

    public PbOptional<PbIntUnsigned> getMinDigits() {
        return minDigits;
    }

    public PbOptional<PbIntUnsigned> getMinCharacters() {
        return minCharacters;
    }

    public PbOptional<PbIntUnsigned> getMinLowerCase() {
        return minLowerCase;
    }

    public PbOptional<PbIntUnsigned> getMinUpperCase() {
        return minUpperCase;
    }

    public PbOptional<PbIntUnsigned> getMinSpecial() {
        return minSpecial;
    }

    public PbOptional<PbIntUnsigned> getConstraintAreas() {
        return constraintAreas;
    }

    public PbOptional<Boolean> getPatterns() {
        return patterns;
    }

    public PbOptional<AnfeIpcxPasswordPolicyBlacklistItemList> getBlacklist() {
        return blacklist;
    }

    public PbOptional<Boolean> getAddUsernameToBlacklist() {
        return addUsernameToBlacklist;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (minLength.isPresent()) {
            // intValue turns the unsigned wrapper back into the plain int the store holds.
            // Builder.restore wraps it again through PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.MIN_LENGTH.getAddress(), minLength.get().intValue());
        }
        if (maxLength.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_LENGTH.getAddress(), maxLength.get().intValue());
        }
        if (minDigits.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_DIGITS.getAddress(), minDigits.get().intValue());
        }
        if (minCharacters.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_CHARACTERS.getAddress(), minCharacters.get().intValue());
        }
        if (minLowerCase.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_LOWER_CASE.getAddress(), minLowerCase.get().intValue());
        }
        if (minUpperCase.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_UPPER_CASE.getAddress(), minUpperCase.get().intValue());
        }
        if (minSpecial.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_SPECIAL.getAddress(), minSpecial.get().intValue());
        }
        if (constraintAreas.isPresent()) {
            storeBuilder.setValueInt(Values.CONSTRAINT_AREAS.getAddress(), constraintAreas.get().intValue());
        }
        if (patterns.isPresent()) {
            storeBuilder.setValueBool(Values.PATTERNS.getAddress(), patterns.get().booleanValue());
        }
        if (blacklist.isPresent()) {
            // The blacklist is stored recursively with the same options and placed at the address
            // from Stores, as a nested store rather than a value.
            storeBuilder.setStore(Stores.BLACKLIST.getAddress(), blacklist.get().store(options));
        }
        if (addUsernameToBlacklist.isPresent()) {
            storeBuilder.setValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress(), addUsernameToBlacklist.get().booleanValue());
        }
        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this policy's fields. This is the route to a changed policy,
     * since this instance's fields cannot be reassigned.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-based accumulation over all eleven fields in declaration order, cached in
        // hash. Example with every field empty: result starts at 1, and each step multiplies by 31
        // and adds that empty optional's hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + minLength.hashCode();
            result = prime * result + maxLength.hashCode();
            result = prime * result + minDigits.hashCode();
            result = prime * result + minCharacters.hashCode();
            result = prime * result + minLowerCase.hashCode();
            result = prime * result + minUpperCase.hashCode();
            result = prime * result + minSpecial.hashCode();
            result = prime * result + constraintAreas.hashCode();
            result = prime * result + patterns.hashCode();
            result = prime * result + blacklist.hashCode();
            result = prime * result + addUsernameToBlacklist.hashCode();
            // Two threads that both see zero compute and write the same number, since every input
            // is a final field.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxPasswordPolicy)) {
            return false;
        }
        final AnfeIpcxPasswordPolicy other = (AnfeIpcxPasswordPolicy) obj;
        // Exits early only when both hashes were already computed and differ. If either side still
        // holds zero, the check falls through to the field-by-field comparison, which decides the
        // result.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!minLength.equals(other.minLength)) {
            return false;
        }
        if (!maxLength.equals(other.maxLength)) {
            return false;
        }
        if (!minDigits.equals(other.minDigits)) {
            return false;
        }
        if (!minCharacters.equals(other.minCharacters)) {
            return false;
        }
        if (!minLowerCase.equals(other.minLowerCase)) {
            return false;
        }
        if (!minUpperCase.equals(other.minUpperCase)) {
            return false;
        }
        if (!minSpecial.equals(other.minSpecial)) {
            return false;
        }
        if (!constraintAreas.equals(other.constraintAreas)) {
            return false;
        }
        if (!patterns.equals(other.patterns)) {
            return false;
        }
        if (!blacklist.equals(other.blacklist)) {
            return false;
        }
        if (!Objects.equals(addUsernameToBlacklist, other.addUsernameToBlacklist)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable collector for the policy's fields. Each setter replaces one field and returns this
     * for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxPasswordPolicy source) {
            return new Builder(source);
        }

        /**
         * Starts from newInstance, so every field is empty, then reads each scalar field from its
         * address and the blacklist as a nested store. Any field without a present value keeps its
         * empty default.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                // The raw int from the store passes through PbIntUnsigned.fromInt, and the setter
                // runs only when that yields a present value; otherwise the field stays empty.
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LENGTH.getAddress()));
                if (value.isPresent()) {
                    builder.setMinLength(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_LENGTH.getAddress()));
                if (value.isPresent()) {
                    builder.setMaxLength(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_DIGITS.getAddress()));
                if (value.isPresent()) {
                    builder.setMinDigits(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_CHARACTERS.getAddress()));
                if (value.isPresent()) {
                    builder.setMinCharacters(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LOWER_CASE.getAddress()));
                if (value.isPresent()) {
                    builder.setMinLowerCase(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_UPPER_CASE.getAddress()));
                if (value.isPresent()) {
                    builder.setMinUpperCase(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_SPECIAL.getAddress()));
                if (value.isPresent()) {
                    builder.setMinSpecial(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.CONSTRAINT_AREAS.getAddress()));
                if (value.isPresent()) {
                    builder.setConstraintAreas(value.get());
                }
            }
            {
                // Unlike the int fields, the read optional is passed on whole. An absent flag
                // therefore sets the field to empty, which is the same state newInstance already
                // gave it.
                final PbOptional<Boolean> value = store.getValueBool(Values.PATTERNS.getAddress());
                builder.setPatterns(value);
            }
            {
                final PbOptional<PbStore> astore = store.getStore(Stores.BLACKLIST.getAddress());
                if (astore.isPresent()) {
                    // A present nested store is turned back into a blacklist by that type's own
                    // restore, mirroring the nested store call in the policy's store method.
                    builder.setBlacklist(AnfeIpcxPasswordPolicyBlacklistItemList.restore(astore.get()));
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress());
                if (value.isPresent()) {
                    builder.setAddUsernameToBlacklist(value.get());
                }
            }
            return builder;
        }

        /**
         * Each field mirrors the policy field of the same name and is handed over unchanged by
         * build.
         */
        private PbOptional<PbIntUnsigned> minLength;
        private PbOptional<PbIntUnsigned> maxLength;
        private PbOptional<PbIntUnsigned> minDigits;
        private PbOptional<PbIntUnsigned> minCharacters;
        private PbOptional<PbIntUnsigned> minLowerCase;
        private PbOptional<PbIntUnsigned> minUpperCase;
        private PbOptional<PbIntUnsigned> minSpecial;
        private PbOptional<PbIntUnsigned> constraintAreas;
        private PbOptional<Boolean> patterns;
        private PbOptional<AnfeIpcxPasswordPolicyBlacklistItemList> blacklist;
        private PbOptional<Boolean> addUsernameToBlacklist;

        /**
         * Every field starts as an empty optional, which matches a policy with no rules set and is
         * the state getDefaultInstance exposes.
         */
        private Builder() {
            minLength = PbOptional.empty();
            maxLength = PbOptional.empty();
            minDigits = PbOptional.empty();
            minCharacters = PbOptional.empty();
            minLowerCase = PbOptional.empty();
            minUpperCase = PbOptional.empty();
            minSpecial = PbOptional.empty();
            constraintAreas = PbOptional.empty();
            patterns = PbOptional.empty();
            blacklist = PbOptional.empty();
            addUsernameToBlacklist = PbOptional.empty();
        }

        /**
         * Shares the source's optional references. Replacing a field through a setter swaps the
         * builder's reference only and leaves the source policy as it was.
         */
        private Builder(AnfeIpcxPasswordPolicy source) {
            checkNotNull(source, "source");
            this.minLength = source.minLength;
            this.maxLength = source.maxLength;
            this.minDigits = source.minDigits;
            this.minCharacters = source.minCharacters;
            this.minLowerCase = source.minLowerCase;
            this.minUpperCase = source.minUpperCase;
            this.minSpecial = source.minSpecial;
            this.constraintAreas = source.constraintAreas;
            this.patterns = source.patterns;
            this.blacklist = source.blacklist;
            this.addUsernameToBlacklist = source.addUsernameToBlacklist;
        }

        public PbOptional<PbIntUnsigned> getMinLength() {
            return minLength;
        }

        /**
         * The optional form allows clearing a field by passing an empty optional; a null optional
         * is rejected by checkNotNull.
         */
        public Builder setMinLength(PbOptional<PbIntUnsigned> minLength) {
            checkNotNull(minLength, "minLength");
            this.minLength = minLength;
            return this;
        }

        /**
         * Convenience form that wraps the plain value with PbOptional.of and delegates to the
         * optional setter, so the field becomes present.
         */
        public Builder setMinLength(PbIntUnsigned minLength) {
            return setMinLength(PbOptional.of(minLength));
        }

        public PbOptional<PbIntUnsigned> getMaxLength() {
            return maxLength;
        }

        public Builder setMaxLength(PbOptional<PbIntUnsigned> maxLength) {
            checkNotNull(maxLength, "maxLength");
            this.maxLength = maxLength;
            return this;
        }

        public Builder setMaxLength(PbIntUnsigned maxLength) {
            return setMaxLength(PbOptional.of(maxLength));
        }

        public PbOptional<PbIntUnsigned> getMinDigits() {
            return minDigits;
        }

        public Builder setMinDigits(PbOptional<PbIntUnsigned> minDigits) {
            checkNotNull(minDigits, "minDigits");
            this.minDigits = minDigits;
            return this;
        }

        public Builder setMinDigits(PbIntUnsigned minDigits) {
            return setMinDigits(PbOptional.of(minDigits));
        }

        public PbOptional<PbIntUnsigned> getMinCharacters() {
            return minCharacters;
        }

        public Builder setMinCharacters(PbOptional<PbIntUnsigned> minCharacters) {
            checkNotNull(minCharacters, "minCharacters");
            this.minCharacters = minCharacters;
            return this;
        }

        public Builder setMinCharacters(PbIntUnsigned minCharacters) {
            return setMinCharacters(PbOptional.of(minCharacters));
        }

        public PbOptional<PbIntUnsigned> getMinLowerCase() {
            return minLowerCase;
        }

        public Builder setMinLowerCase(PbOptional<PbIntUnsigned> minLowerCase) {
            checkNotNull(minLowerCase, "minLowerCase");
            this.minLowerCase = minLowerCase;
            return this;
        }

        public Builder setMinLowerCase(PbIntUnsigned minLowerCase) {
            return setMinLowerCase(PbOptional.of(minLowerCase));
        }

        public PbOptional<PbIntUnsigned> getMinUpperCase() {
            return minUpperCase;
        }

        public Builder setMinUpperCase(PbOptional<PbIntUnsigned> minUpperCase) {
            checkNotNull(minUpperCase, "minUpperCase");
            this.minUpperCase = minUpperCase;
            return this;
        }

        public Builder setMinUpperCase(PbIntUnsigned minUpperCase) {
            return setMinUpperCase(PbOptional.of(minUpperCase));
        }

        public PbOptional<PbIntUnsigned> getMinSpecial() {
            return minSpecial;
        }

        public Builder setMinSpecial(PbOptional<PbIntUnsigned> minSpecial) {
            checkNotNull(minSpecial, "minSpecial");
            this.minSpecial = minSpecial;
            return this;
        }

        public Builder setMinSpecial(PbIntUnsigned minSpecial) {
            return setMinSpecial(PbOptional.of(minSpecial));
        }

        public PbOptional<PbIntUnsigned> getConstraintAreas() {
            return constraintAreas;
        }

        public Builder setConstraintAreas(PbOptional<PbIntUnsigned> constraintAreas) {
            checkNotNull(constraintAreas, "constraintAreas");
            this.constraintAreas = constraintAreas;
            return this;
        }

        public Builder setConstraintAreas(PbIntUnsigned constraintAreas) {
            return setConstraintAreas(PbOptional.of(constraintAreas));
        }

        public PbOptional<Boolean> getPatterns() {
            return patterns;
        }

        public Builder setPatterns(PbOptional<Boolean> patterns) {
            checkNotNull(patterns, "patterns");
            this.patterns = patterns;
            return this;
        }

        /**
         * Takes a primitive boolean, which is boxed when wrapped, so the stored optional always
         * holds true or false.
         */
        public Builder setPatterns(boolean patterns) {
            return setPatterns(PbOptional.of(patterns));
        }

        public PbOptional<AnfeIpcxPasswordPolicyBlacklistItemList> getBlacklist() {
            return blacklist;
        }

        public Builder setBlacklist(PbOptional<AnfeIpcxPasswordPolicyBlacklistItemList> blacklist) {
            checkNotNull(blacklist, "blacklist");
            this.blacklist = blacklist;
            return this;
        }

        public Builder setBlacklist(AnfeIpcxPasswordPolicyBlacklistItemList blacklist) {
            return setBlacklist(PbOptional.of(blacklist));
        }

        /**
         * Returns the same optional field that the policy exposes through
         * getAddUsernameToBlacklist.
         */
        public PbOptional<Boolean> isAddUsernameToBlacklist() {
            return addUsernameToBlacklist;
        }

        public Builder setAddUsernameToBlacklist(PbOptional<Boolean> addUsernameToBlacklist) {
            this.addUsernameToBlacklist = addUsernameToBlacklist;
            return this;
        }

        public Builder setAddUsernameToBlacklist(Boolean addUsernameToBlacklist) {
            return setAddUsernameToBlacklist(PbOptional.of(addUsernameToBlacklist));
        }

        /**
         * Each call makes a new policy from the fields as they are now. The builder can be reused
         * after build, and further changes do not reach policies already built.
         */
        public AnfeIpcxPasswordPolicy build() {
            return new AnfeIpcxPasswordPolicy(this);
        }

        /**
         * Builds a policy first, so the output is exactly what store on the built policy would
         * give.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Delegates to a freshly built policy, so the value follows the current fields and
            // changes whenever a setter changes a field. A builder used as a hash key must
            // therefore not be changed while it is in the map or set.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the policies they would build now are equal. Identity
            // and the way each builder was started do not matter.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds a policy and uses its text form, so a builder and the policy it would produce
            // print the same.
            return build().toString();
        }

    }

}
