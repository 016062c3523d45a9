/*
 * Holds one immutable password-policy blacklist entry: a match string plus two flags, substring
 * and ignoreCase. Items are made only through the nested Builder, which starts from a match,
 * copies an existing item, or restores from a PbStore. The private constructor copies the
 * builder's three fields. store() and Builder.restore() are inverses over the field addresses in
 * Values: restore requires match, and a missing flag defaults to false. Equality and hashing cover
 * the same three fields, and the hash is computed lazily and cached in the instance.
 */
package de.galberex.anfe_ipcx.policies;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxPasswordPolicyBlacklistItem implements PbToStoreConvertible {
    private final String match;
    private final Boolean substring;
    private final Boolean ignoreCase;
    /**
     * Cached hashCode result; 0 means not yet computed, so an item whose fields hash to exactly 0
     * recomputes on every call.
     */
    private int hash;

    /**
     * Fails with PbRestorationException when the store has no match value; absent flags come back
     * as false.
     */
    public static AnfeIpcxPasswordPolicyBlacklistItem restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private AnfeIpcxPasswordPolicyBlacklistItem(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.match = builder.match;
        this.substring = builder.substring;
        this.ignoreCase = builder.ignoreCase;
    }

    public String getMatch() {
        return match;
    }

    public Boolean getSubstring() {
        return substring;
    }

    public Boolean getIgnoreCase() {
        return ignoreCase;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {

        // Each field is written only when non-null, so a null flag is left out and comes back as
        // false after restore, and a null match gives a store that restore rejects.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.match != null) {
            storeBuilder.setValue(Values.MATCH.getAddress(), this.match);
        }

        if (this.substring != null) {
            storeBuilder.setValueBool(Values.SUBSTRING.getAddress(), this.substring);
        }

        if (this.ignoreCase != null) {
            storeBuilder.setValueBool(Values.IGNORE_CASE.getAddress(), this.ignoreCase);
        }

        return storeBuilder.build();
    }

    /**
     * Store addresses for the three fields; store() and Builder.restore() both read them from
     * here, which keeps writing and reading in step.
     */
    private enum Values implements PbStoreField {
        MATCH("match"),
        SUBSTRING("substring"),
        IGNORE_CASE("ignoreCase");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Returns a builder pre-filled with this item's fields, for deriving a changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Lazy hash: the usual 31-multiplier scheme over match, substring and ignoreCase, with
        // null counting as 0, then kept in hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + ((this.match == null) ? 0 : this.match.hashCode());
            result = prime * result + ((this.substring == null) ? 0 : this.substring.hashCode());
            result = prime * result + ((this.ignoreCase == null) ? 0 : this.ignoreCase.hashCode());
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxPasswordPolicyBlacklistItem)) {
            return false;
        }

        final AnfeIpcxPasswordPolicyBlacklistItem other = (AnfeIpcxPasswordPolicyBlacklistItem) obj;

        // Fast reject: only when both sides have already cached a hash can differing hashes prove
        // inequality; an uncached side holds 0 and skips this check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Null-aware field comparison; two nulls count as equal, and the same pattern repeats for
        // both flags.
        if (this.match == null) {
            if (other.match != null) {
                return false;
            }
        } else if (!this.match.equals(other.match)) {
            return false;
        }

        if (this.substring == null) {
            if (other.substring != null) {
                return false;
            }
        } else if (!this.substring.equals(other.substring)) {
            return false;
        }

        if (this.ignoreCase == null) {
            if (other.ignoreCase != null) {
                return false;
            }
        } else if (!this.ignoreCase.equals(other.ignoreCase)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the same store form as persistence, rendered with the to-string options.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart used to create and modify items; setters return the builder for
     * chaining.
     */
    public static final class Builder {

        public static Builder newInstance(final String match) {
            return new Builder(match);
        }

        public static Builder copyOf(final AnfeIpcxPasswordPolicyBlacklistItem source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Match must be present or restoration fails; a missing flag keeps the builder default
            // of false rather than null.
            final PbOptional<String> matchOpt = store.getValue(Values.MATCH.getAddress());
            if (!matchOpt.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.MATCH.getAddress());
            }

            final Builder builder = Builder.newInstance(matchOpt.get());

            final PbOptional<Boolean> substringOpt = store.getValueBool(Values.SUBSTRING.getAddress());
            if (substringOpt.isPresent()) {
                builder.setSubstring(substringOpt.get());
            }

            final PbOptional<Boolean> ignoreCaseOpt = store.getValueBool(Values.IGNORE_CASE.getAddress());
            if (ignoreCaseOpt.isPresent()) {
                builder.setIgnoreCase(ignoreCaseOpt.get());
            }

            return builder;
        }

        private String match;

        /**
         * Fresh builders start with both flags false; only a copy or an explicit setter can make a
         * flag null.
         */
        private Boolean substring = false;

        private Boolean ignoreCase = false;

        private Builder(final String match) {
            this.match = match;
        }

        private Builder(final AnfeIpcxPasswordPolicyBlacklistItem source) {
            PbArguments.checkNotNull(source, "source");

            this.match = source.match;
            this.substring = source.substring;
            this.ignoreCase = source.ignoreCase;
        }

        public String getMatch() {
            return this.match;
        }

        public Builder setMatch(final String match) {
            this.match = match;
            return this;
        }

        public Boolean getSubstring() {
            return this.substring;
        }

        public Builder setSubstring(final Boolean substring) {
            this.substring = substring;
            return this;
        }

        public Boolean getIgnoreCase() {
            return this.ignoreCase;
        }

        public Builder setIgnoreCase(final Boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
            return this;
        }

        /**
         * Each call creates a new item; later setter calls on the builder do not change items
         * already built.
         */
        public AnfeIpcxPasswordPolicyBlacklistItem build() {
            final AnfeIpcxPasswordPolicyBlacklistItem result = new AnfeIpcxPasswordPolicyBlacklistItem(this);

            return result;
        }

        public PbStore store(final PbStoreOptions options) {
            return this.build().store(options);
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a throwaway item, so two builders with the
            // same fields are equal and hash alike.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
