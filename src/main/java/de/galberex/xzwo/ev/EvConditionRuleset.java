/*
 * Groups a list of condition rules under a single ruleset operator as an immutable value. It is
 * built through the nested Builder, defaults to OR with no rules, and is saved as an operator
 * value plus a nested rules store. Restoring reads the same two entries back and keeps the
 * defaults for any that are missing. Equality and hashing cover both fields, and the hash is
 * cached as in EvConditionRule.
 */
package de.galberex.xzwo.ev;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EvConditionRuleset {
    /**
     * Shared ruleset with the builder defaults: OR and the shared empty rule list.
     */
    private static final EvConditionRuleset DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new EvConditionRuleset(Builder.newInstance());
    }

    private final EvConditionRulesetOperator operator;
    private final EvConditionRuleList rules;

    /**
     * Cached hash; 0 means not yet computed.
     */
    private int hash;

    public static EvConditionRuleset getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EvConditionRuleset restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private EvConditionRuleset(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        operator = builder.operator;
        rules = builder.rules;
    }

    public EvConditionRulesetOperator getOperator() {
        return operator;
    }

    public EvConditionRuleList getRules() {
        return rules;
    }

    /**
     * The operator is written as a value, while the rules go in as a nested sub-store, which is
     * why two key enums exist below.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.OPERATOR.getAddress(), operator);
        storeBuilder.setStore(Stores.RULES.getAddress(), rules.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Result is 31*(31+op)+rules, built from the operator hash and the list hash.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + operator.hashCode();
            result = prime * result + rules.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EvConditionRuleset)) {
            return false;
        }

        final EvConditionRuleset other = (EvConditionRuleset) obj;

        // Differing cached hashes prove inequality without comparing the rule lists.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!operator.equals(other.operator)) {
            return false;
        }

        if (!rules.equals(other.rules)) {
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

        public static Builder copyOf(final EvConditionRuleset source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // An operator text that is missing or not recognised leaves the default OR.
            final PbOptional<EvConditionRulesetOperator> operator = EvConditionRulesetOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
            if (operator.isPresent()) {
                builder.setOperator(operator.get());
            }

            // When the rules sub-store is missing, the empty list is kept. When it is present,
            // each entry goes through EvConditionRuleList and EvConditionRule restore.
            final PbOptional<PbStore> rules = store.getStore(Stores.RULES.getAddress());
            if (rules.isPresent()) {
                builder.setRules(EvConditionRuleList.restore(rules.get()));
            }

            return builder;
        }

        private EvConditionRulesetOperator operator;
        private EvConditionRuleList rules;

        /**
         * Defaults are non-null, which hashCode and equals rely on.
         */
        private Builder() {
            operator = EvConditionRulesetOperator.OR;
            rules = EvConditionRuleList.getEmptyInstance();
        }

        private Builder(final EvConditionRuleset source) {
            PbArguments.checkNotNull(source, "source");
            this.operator = source.operator;
            // Shares the source's rule list object; changes are made by setting a new list.
            this.rules = source.rules;
        }

        public EvConditionRulesetOperator getOperator() {
            return operator;
        }

        public Builder setOperator(final EvConditionRulesetOperator operator) {
            PbArguments.checkNotNull(operator, "operator");
            this.operator = operator;
            return this;
        }

        public EvConditionRuleList getRules() {
            return rules;
        }

        public Builder setRules(final EvConditionRuleList rules) {
            // Null is rejected here, which keeps the built ruleset's rules non-null.
            PbArguments.checkNotNull(rules, "rules");
            this.rules = rules;
            return this;
        }

        public EvConditionRuleset build() {
            return new EvConditionRuleset(this);
        }

        public PbStore store() {
            return build().store();
        }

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

    /**
     * Key for plain values, read with getValue and written with setValue.
     */
    private enum Values implements PbStoreField {
        OPERATOR("operator");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Key for nested stores, read with getStore and written with setStore.
     */
    private enum Stores implements PbStoreField {
        RULES("rules");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
