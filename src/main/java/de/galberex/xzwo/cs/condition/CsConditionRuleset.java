/*
 * Holds an immutable pairing of a rule list with the operator that combines it, and converts it to
 * and from a PbStore. Instances come only from the nested Builder. build() copies the builder's
 * two fields into a new object, newBuilder() goes the other way, and restore() fills a fresh
 * builder from a store before building it. store() writes the operator as a value and the rules as
 * a nested store, under the addresses that the private Values and Stores enums define, and
 * restore() reads the same addresses back.
 */
package de.galberex.xzwo.cs.condition;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This {@link CsConditionRuleset} instance is a container for a {@link CsConditionRuleList} instance and the
 * {@link CsConditionRulesetOperator} to apply on it.
 */
public final class CsConditionRuleset {
    /**
     * Built from a fresh builder, so it holds the AND operator and the empty rule list that the
     * builder's no-argument constructor sets.
     */
    private static final CsConditionRuleset DEFAULT_INSTANCE = new CsConditionRuleset(CsConditionRuleset.Builder.newInstance());
    private final CsConditionRulesetOperator operator;
    private final CsConditionRuleList rules;
    /**
     * Cached hash code, where 0 means not yet computed, so a ruleset whose hash really works out
     * to 0 is recomputed on every call.
     */
    private int hash;

    public static CsConditionRuleset getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); any address missing from the store keeps the
     * builder default.
     */
    public static CsConditionRuleset restore(final PbStore store) {
        return CsConditionRuleset.Builder.restore(store).build();
    }

    private CsConditionRuleset(final CsConditionRuleset.Builder builder) {
        checkNotNull(builder, "builder");
        this.operator = builder.operator;
        this.rules = builder.rules;
    }

    public CsConditionRulesetOperator getOperator() {
        return this.operator;
    }

    public CsConditionRuleList getRules() {
        return this.rules;
    }

    /**
     * Writes the operator under the "operator" address, and the rule list, serialized by its own
     * store(), as a nested store under "rules"; Builder.restore reads both addresses back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.OPERATOR.getAddress(), operator);
        storeBuilder.setStore(Stores.RULES.getAddress(), rules.store());
        return storeBuilder.build();
    }

    public CsConditionRuleset.Builder newBuilder() {
        return CsConditionRuleset.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example: with operator hash a and rules hash b, the result is 31 * (31 * 1 + a) + b =
        // 961 + 31a + b, in wrapping int arithmetic.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.operator.hashCode();
            result = prime * result + this.rules.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsConditionRuleset)) {
            return false;
        }
        final CsConditionRuleset other = (CsConditionRuleset) obj;
        // Equal objects share a hash code, so two already cached hashes that differ prove
        // inequality without comparing the fields; if either side has not been hashed yet, the
        // full comparison runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.operator.equals(other.operator)) {
            return false;
        }
        if (!this.rules.equals(other.rules)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the serialized store rather than a listing of the fields.
        return store().toString();
    }

    /**
     * Mutable counterpart of the ruleset, with setters that reject null and return this for
     * chaining; build() takes the current field values, so later setter calls leave rulesets
     * already built unchanged.
     */
    public static final class Builder {
        public static CsConditionRuleset.Builder newInstance() {
            return new Builder();
        }

        public static CsConditionRuleset.Builder copyOf(final CsConditionRuleset source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites only what the store yields. If there is no
         * operator entry, or CsConditionRulesetOperator.fromString turns it into no constant, AND
         * stays; if there is no "rules" store, the empty list stays.
         */
        public static CsConditionRuleset.Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final CsConditionRuleset.Builder builder = newInstance();
            final PbOptional<CsConditionRulesetOperator> operator = CsConditionRulesetOperator.fromString(store.getValue(Values.OPERATOR
                    .getAddress()));
            if (operator.isPresent()) {
                builder.setOperator(operator.get());
            }
            final PbOptional<PbStore> rulesStore = store.getStore(Stores.RULES.getAddress());
            if (rulesStore.isPresent()) {
                builder.setRules(CsConditionRuleList.restore(rulesStore.get()));
            }
            return builder;
        }

        private CsConditionRulesetOperator operator;
        private CsConditionRuleList rules;

        private Builder() {
            this.operator = CsConditionRulesetOperator.AND;
            this.rules = CsConditionRuleList.getEmptyInstance();
        }

        private Builder(final CsConditionRuleset source) {
            checkNotNull(source, "source");
            this.operator = source.operator;
            this.rules = source.rules;
        }

        public CsConditionRulesetOperator getOperator() {
            return this.operator;
        }

        public CsConditionRuleset.Builder setOperator(final CsConditionRulesetOperator operator) {
            checkNotNull(operator, "operator");
            this.operator = operator;
            return this;
        }

        public CsConditionRuleList getRules() {
            return this.rules;
        }

        public CsConditionRuleset.Builder setRules(final CsConditionRuleList rules) {
            checkNotNull(rules, "rules");
            this.rules = rules;
            return this;
        }

        public CsConditionRuleset build() {
            return new CsConditionRuleset(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString each build a throwaway ruleset, so two builders compare by
         * their current field values and nothing is cached between calls.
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
            if (!(obj instanceof CsConditionRuleset.Builder)) {
                return false;
            }
            final CsConditionRuleset.Builder other = (CsConditionRuleset.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of plain values in the store, used by both store() and Builder.restore(), so
     * renaming one changes the stored format and what restore finds; Stores below does the same
     * for nested stores.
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

    private enum Stores implements PbStoreField {
        RULES("rules");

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
}
