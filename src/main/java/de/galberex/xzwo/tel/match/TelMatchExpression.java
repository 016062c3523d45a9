/*
 * Holds an immutable pairing of a Boolean operator with a TelMatchList and converts it to and from
 * a PbStore. The operator is written as a value under "operator" and the list as a nested store
 * under "matches". Instances come from the nested Builder, which starts at OR and an empty list,
 * copies its two references into the instance on build, and is what restore fills in. The
 * Builder's hashCode, equals and toString each build a fresh instance and delegate to it, so they
 * follow the builder's current state.
 */
package de.galberex.xzwo.tel.match;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class implements a <i>Boolean expression</i>, combining a {@linkplain TelMatchList match list} using a
 * {@linkplain TelMatchExpressionOperator Boolean operator}.
 * <p>
 * An instance of this class is immutable. To create an instance, either use the {@linkplain Builder Builder}, get the
 * {@linkplain #getDefaultInstance() default instance}, or use {@linkplain #restore(PbStore) restore(PbStore)}.
 * </p>
 */
public final class TelMatchExpression {

    /**
     * Built from an untouched builder, so it holds the builder defaults: OR and the empty match
     * list.
     */
    private static final TelMatchExpression DEFAULT_INSTANCE = new TelMatchExpression(Builder.newInstance());

    /**
     * Addresses of scalar entries. Each constant parses its string into a PbStoreAddress once,
     * when the enum initializes, and store and restore share these constants so both sides use the
     * same keys.
     */
    private enum Values implements PbStoreField {

        OPERATOR("operator");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested stores, kept apart from Values because the match list is written with
     * setStore and read with getStore rather than as a single value.
     */
    private enum Stores implements PbStoreField {

        MATCHES("matches");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private final TelMatchExpressionOperator operator;
    private final TelMatchList matches;

    /**
     * Lazily cached hashCode, where 0 means not yet computed; an instance whose computed hash is 0
     * recomputes it on every call.
     */
    private int hash;

    public static TelMatchExpression getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelMatchExpression restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current references. Later setter calls on the builder reassign its
     * fields and so do not alter an instance already built.
     */
    private TelMatchExpression(final Builder builder) {
        checkNotNull(builder, "builder");
        this.operator = builder.operator;
        this.matches = builder.matches;
    }

    public TelMatchExpressionOperator getOperator() {
        return this.operator;
    }

    public TelMatchList getMatches() {
        return this.matches;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.OPERATOR.getAddress(), this.operator);
        storeBuilder.setStore(Stores.MATCHES.getAddress(), this.matches.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the two hashes with the usual 31 multiplier, as
     * 31*(31*1+hash(operator))+hash(matches). An enum's hashCode is Object's identity hash, so
     * this value can differ between JVM runs and should not be persisted.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.operator.hashCode();
            result = (prime * result) + this.matches.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelMatchExpression)) {
            return false;
        }
        final TelMatchExpression other = (TelMatchExpression) obj;
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without comparing the list; a zero on either side skips this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.operator.equals(other.operator)) {
            return false;
        }
        if (!this.matches.equals(other.matches)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelMatchExpression source) {
            return new Builder(source);
        }

        /**
         * Starts from a default builder and overwrites only what the store holds. A missing
         * "matches" store keeps the empty list, and an operator for which fromString yields an
         * empty optional keeps OR. The builder is returned unbuilt so callers can adjust it first.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<TelMatchExpressionOperator> operator = TelMatchExpressionOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
            if (operator.isPresent()) {
                builder.setOperator(operator.get());
            }
            final PbOptional<PbStore> matchesStore = store.getStore(Stores.MATCHES.getAddress());
            if (matchesStore.isPresent()) {
                builder.setMatches(TelMatchList.restore(matchesStore.get()));
            }
            return builder;
        }

        private TelMatchExpressionOperator operator = TelMatchExpressionOperator.OR;
        private TelMatchList matches = TelMatchList.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelMatchExpression source) {
            checkNotNull(source, "source");
            this.operator = source.operator;
            this.matches = source.matches;
        }

        public TelMatchExpressionOperator getOperator() {
            return this.operator;
        }

        public Builder setOperator(final TelMatchExpressionOperator operator) {
            checkNotNull(operator, "operator");
            this.operator = operator;
            return this;
        }

        public TelMatchList getMatches() {
            return this.matches;
        }

        public Builder setMatches(final TelMatchList matches) {
            checkNotNull(matches, "matches");
            this.matches = matches;
            return this;
        }

        public TelMatchExpression build() {
            return new TelMatchExpression(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds an instance on each call, so the result follows the builder's current fields; a
         * builder changed after being put into a hash-based collection will no longer be found
         * there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
