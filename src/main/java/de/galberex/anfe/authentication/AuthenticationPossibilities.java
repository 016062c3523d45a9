/*
 * Immutable set of authentication options, holding a single aad flag, with a mutable Builder and a
 * round trip to and from a PbStore under the key aad. Instances come from building a Builder,
 * copying one with newBuilder, or restoring from a store; restore leaves the flag false when the
 * key is absent. The Builder's equality, hashing and string form are computed by building a
 * snapshot, so two builders are equal exactly when their built values are.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AuthenticationPossibilities {
    public static AuthenticationPossibilities getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AuthenticationPossibilities restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Built from a fresh Builder, so the default value has aad false.
     */
    private static final AuthenticationPossibilities DEFAULT_INSTANCE = new AuthenticationPossibilities(
            Builder.newInstance());

    private final boolean aad;
    /**
     * Lazily cached hash; 0 means not yet computed, so a value whose hash really is 0 is
     * recomputed on each call.
     */
    private int hash;

    private AuthenticationPossibilities(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.aad = builder.aad;
    }

    public boolean isAad() {
        return this.aad;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The flag is written even when false, so the stored form always includes the aad key.
        storeBuilder.setValueBool(Values.AAD.getAddress(), this.aad);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(this.aad);

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AuthenticationPossibilities)) {
            return false;
        }
        AuthenticationPossibilities other = (AuthenticationPossibilities) obj;
        // Quick rejection: two cached hashes that differ prove the values differ; an uncomputed
        // hash of 0 on either side skips this test.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        } else if (this.aad != other.aad) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The string form is the store's, so it shows the same aad key used for persistence.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AuthenticationPossibilities source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            PbOptional<Boolean> aad = store.getValueBool(Values.AAD.getAddress());
            // A missing key keeps the Builder default of false rather than failing.
            if (aad.isPresent()) {
                builder.setAad(aad.get());
            }

            return builder;
        }

        private boolean aad;

        // Private constructors because of factories:
        private Builder() {
            this.aad = false;
        }

        private Builder(AuthenticationPossibilities source) {
            PbArguments.checkNotNull(source, "source");

            this.aad = source.aad;
        }

        public boolean isAad() {
            return this.aad;
        }

        public Builder setAad(boolean aad) {
            PbArguments.checkNotNull(aad, "aad");

            this.aad = aad;

            return this;
        }

        public AuthenticationPossibilities build() {
            return new AuthenticationPossibilities(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh value on every call, so the hash follows the builder's current state
            // and changes as setters are used.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {
        AAD("aad");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
