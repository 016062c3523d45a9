/*
 * Holds one condition rule, an operator plus two string operands, as an immutable value. Instances
 * come from a Builder, either fresh with defaults, copied from a rule, or restored from a PbStore.
 * store() writes the three fields under fixed keys, and restore reads them back. Equality and
 * hashing use all three fields, and the hash is worked out once and cached.
 */
package de.galberex.xzwo.ev;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EvConditionRule {
    /**
     * Shared rule with the builder defaults: CONTAINS and two empty operands.
     */
    private static final EvConditionRule DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new EvConditionRule(Builder.newInstance());
    }

    private final EvConditionRuleOperator operator;
    private final String operandA;
    private final String operandB;

    /**
     * Cached hash; 0 means not yet computed, so a rule whose hash really is 0 computes it again on
     * each call.
     */
    private int hash;

    public static EvConditionRule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EvConditionRule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private EvConditionRule(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        operator = builder.operator;
        operandA = builder.operandA;
        operandB = builder.operandB;
    }

    public EvConditionRuleOperator getOperator() {
        return operator;
    }

    public String getOperandA() {
        return operandA;
    }

    public String getOperandB() {
        return operandB;
    }

    /**
     * Writes operator, operandA and operandB as values under the keys held in Values; restore
     * reads the same keys.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.OPERATOR.getAddress(), operator);
        storeBuilder.setValue(Values.OPERAND_A.getAddress(), operandA);
        storeBuilder.setValue(Values.OPERAND_B.getAddress(), operandB);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + operator.hashCode();
            result = prime * result + operandA.hashCode();
            result = prime * result + operandB.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EvConditionRule)) {
            return false;
        }

        final EvConditionRule other = (EvConditionRule) obj;

        // Shortcut: when both hashes are already cached and differ, the rules cannot be equal, so
        // the field comparisons are skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!operator.equals(other.operator)) {
            return false;
        }

        if (!operandA.equals(other.operandA)) {
            return false;
        }

        if (!operandB.equals(other.operandB)) {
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

        public static Builder copyOf(final EvConditionRule source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and sets only the keys that are present. An operator text that
         * fromString does not recognise is treated like a missing key, so it stays CONTAINS.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<EvConditionRuleOperator> operator = EvConditionRuleOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
            if (operator.isPresent()) {
                builder.setOperator(operator.get());
            }

            final PbOptional<String> operandA = store.getValue(Values.OPERAND_A.getAddress());
            if (operandA.isPresent()) {
                builder.setOperandA(operandA.get());
            }

            final PbOptional<String> operandB = store.getValue(Values.OPERAND_B.getAddress());
            if (operandB.isPresent()) {
                builder.setOperandB(operandB.get());
            }

            return builder;
        }

        private EvConditionRuleOperator operator;
        private String operandA;
        private String operandB;

        /**
         * Defaults: CONTAINS and empty operands. These are non-null, so hashCode and equals can
         * call methods on the fields without checks.
         */
        private Builder() {
            operator = EvConditionRuleOperator.CONTAINS;
            operandA = "";
            operandB = "";
        }

        /**
         * Copies the fields directly; they are immutable, so the builder and the source can share
         * them.
         */
        private Builder(final EvConditionRule source) {
            PbArguments.checkNotNull(source, "source");
            this.operator = source.operator;
            this.operandA = source.operandA;
            this.operandB = source.operandB;
        }

        public EvConditionRuleOperator getOperator() {
            return operator;
        }

        public Builder setOperator(final EvConditionRuleOperator operator) {
            PbArguments.checkNotNull(operator, "operator");
            this.operator = operator;
            return this;
        }

        public String getOperandA() {
            return operandA;
        }

        /**
         * Null is rejected here, which keeps the built rule's fields non-null.
         */
        public Builder setOperandA(final String operandA) {
            PbArguments.checkNotNull(operandA, "operandA");
            this.operandA = operandA;
            return this;
        }

        public String getOperandB() {
            return operandB;
        }

        public Builder setOperandB(final String operandB) {
            PbArguments.checkNotNull(operandB, "operandB");
            this.operandB = operandB;
            return this;
        }

        public EvConditionRule build() {
            return new EvConditionRule(this);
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
     * Store keys for the three fields; renaming one changes the saved format and makes earlier
     * stores unreadable.
     */
    private enum Values implements PbStoreField {
        OPERATOR("operator"),
        OPERAND_A("operandA"),
        OPERAND_B("operandB");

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
}
