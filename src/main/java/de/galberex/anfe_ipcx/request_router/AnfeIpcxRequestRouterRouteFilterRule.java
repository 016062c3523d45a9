/*
 * Models one route filter rule: two string operands, an operator, and flags for case insensitivity
 * and negation, converted to and from a PbStore of five flat values. The nested Builder defaults
 * to false, false, CONTAINS and empty operands, which also form the shared default instance. store
 * writes every field; restore treats both flags and the operator as optional with those defaults,
 * requires operand A, and requires operand B only when the resulting operator is CONTAINS.
 * Equality, hashing and toString all follow the five fields.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRequestRouterRouteFilterRule {
  public static AnfeIpcxRequestRouterRouteFilterRule getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxRequestRouterRouteFilterRule restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Lazily cached hash; 0 means not yet computed, so a real hash of 0 is recomputed on each call.
   */
  private int hash;

  /**
   * Every builder path sets these fields non-null, through defaults, null-checked setters or a
   * copy of a built rule, and hashCode and equals call methods on them directly.
   */
  private final Boolean caseInsensitive;
  private final Boolean negate;
  private final AnfeIpcxRequestRouterFilterRuleOperator operator;
  private final String operandA;
  private final String operandB;

  public AnfeIpcxRequestRouterRouteFilterRule(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.caseInsensitive = builder.caseInsensitive;
    this.negate = builder.negate;
    this.operator = builder.operator;
    this.operandA = builder.operandA;
    this.operandB = builder.operandB;
  }

  public Boolean getCaseInsensitive() {
    return caseInsensitive;
  }

  public Boolean getNegate() {
    return negate;
  }

  public AnfeIpcxRequestRouterFilterRuleOperator getOperator() {
    return operator;
  }

  public String getOperandA() {
    return operandA;
  }

  public String getOperandB() {
    return operandB;
  }

  public PbStore store() {
    Values values;

    final PbStore.Builder source = PbStore.Builder.newInstance();

    values = Values.CASE_INSENSITIVE;
    // Flags are written with setValueBool, which restore reads back with getValueBool at the same
    // addresses.
    source.setValueBool(values.getAddress(), this.caseInsensitive);

    values = Values.NEGATE;
    source.setValueBool(values.getAddress(), this.negate);

    values = Values.OPERATOR;
    source.setValue(values.getAddress(), this.operator.toString());

    values = Values.OPERAND_A;
    // Both operands are written even when empty, so a rule this class stored always carries
    // operand A, which restore requires.
    source.setValue(values.getAddress(), this.operandA);

    values = Values.OPERAND_B;
    source.setValue(values.getAddress(), this.operandB);

    return source.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    if (0 == this.hash) {
      final int prime = 31;
      int result = 1;
      result = prime * result + this.caseInsensitive.hashCode();
      result = prime * result + this.negate.hashCode();
      result = prime * result + this.operator.hashCode();
      result = prime * result + this.operandA.hashCode();
      result = prime * result + this.operandB.hashCode();
      this.hash = result;
    }
    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxRequestRouterRouteFilterRule)) {
      return false;
    }
    final AnfeIpcxRequestRouterRouteFilterRule other = (AnfeIpcxRequestRouterRouteFilterRule) obj;
    // With both hashes cached, a mismatch proves inequality and skips the five field comparisons;
    // a 0 on either side falls through to them.
    if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.caseInsensitive.equals(other.caseInsensitive)) {
      return false;
    }
    if (!this.negate.equals(other.negate)) {
      return false;
    }
    if (!this.operator.equals(other.operator)) {
      return false;
    }
    if (!this.operandA.equals(other.operandA)) {
      return false;
    }
    if (!this.operandB.equals(other.operandB)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return this.store().toString();
  }

  // Values
  private enum Values implements PbStoreField {
    CASE_INSENSITIVE("caseInsensitive"), NEGATE("negate"), OPERATOR("operator"), OPERAND_A("operandA"), OPERAND_B("operandB");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final AnfeIpcxRequestRouterRouteFilterRule source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      Values v;
      PbOptional<String> os;
      PbOptional<Boolean> oBoolean;
      PbOptional<AnfeIpcxRequestRouterFilterRuleOperator> oOperator;

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      v = Values.CASE_INSENSITIVE;
      // An absent flag keeps the builder default of false; the negate flag below follows the same
      // rule.
      oBoolean = store.getValueBool(v.getAddress());
      if (oBoolean.isPresent()) {
        builder.setCaseInsensitive(oBoolean.get());
      }

      v = Values.NEGATE;
      oBoolean = store.getValueBool(v.getAddress());
      if (oBoolean.isPresent()) {
        builder.setNegate(oBoolean.get());
      }

      v = Values.OPERATOR;
      oOperator = AnfeIpcxRequestRouterFilterRuleOperator.fromString(store.getValue(v.getAddress()));
      // Unlike the filter's operator, this one is optional: when fromString yields nothing the
      // builder keeps CONTAINS, which then makes operand B required below.
      if (oOperator.isPresent()) {
        builder.setOperator(oOperator.get());
      }

      v = Values.OPERAND_A;
      os = store.getValue(v.getAddress());
      // Operand A is mandatory; without it restore fails with a missing "operandA" address, and
      // operand B is not read at all.
      if (os.isPresent()) {
        builder.setOperandA(os.get());

        v = Values.OPERAND_B;
        os = store.getValue(v.getAddress());
        if (os.isPresent()) {
          builder.setOperandB(os.get());
        } else if (builder.operator == AnfeIpcxRequestRouterFilterRuleOperator.CONTAINS) {
          throw PbRestorationException.newMissingAddressInstance(v.getAddress());
        }
      } else {
        throw PbRestorationException.newMissingAddressInstance(v.getAddress());
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final AnfeIpcxRequestRouterRouteFilterRule source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.caseInsensitive = source.caseInsensitive;
      this.negate = source.negate;
      this.operator = source.operator;
      this.operandA = source.operandA;
      this.operandB = source.operandB;
    }

    /**
     * These initializers set what a fresh builder and getDefaultInstance produce, and what restore
     * falls back to for missing optional entries.
     */
    private Boolean caseInsensitive = false;
    private Boolean negate = false;
    private AnfeIpcxRequestRouterFilterRuleOperator operator = AnfeIpcxRequestRouterFilterRuleOperator.CONTAINS;
    private String operandA = "";
    private String operandB = "";

    public Boolean getCaseInsensitive() {
      return caseInsensitive;
    }

    public Builder setCaseInsensitive(final Boolean caseInsensitive) {
      PbArguments.checkNotNull(caseInsensitive, "caseInsensitive");
      this.caseInsensitive = caseInsensitive;
      return this;
    }

    public Boolean getNegate() {
      return negate;
    }

    public Builder setNegate(final Boolean negate) {
      PbArguments.checkNotNull(negate, "negate");
      this.negate = negate;
      return this;
    }

    public AnfeIpcxRequestRouterFilterRuleOperator getOperator() {
      return operator;
    }

    public Builder setOperator(final AnfeIpcxRequestRouterFilterRuleOperator operator) {
      PbArguments.checkNotNull(operator, "operator");
      this.operator = operator;
      return this;
    }

    public String getOperandA() {
      return operandA;
    }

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

    public AnfeIpcxRequestRouterRouteFilterRule build() {
      return new AnfeIpcxRequestRouterRouteFilterRule(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Builds a throwaway rule on each call, so hash, equality and text follow the builder's
     * current fields; two builders are equal when they would build equal rules.
     */
    @Override
    public int hashCode() {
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

  /**
   * Built once from a fresh builder, so it holds both flags false, CONTAINS and empty operands;
   * every call to getDefaultInstance returns this same object.
   */
  private static final AnfeIpcxRequestRouterRouteFilterRule DEFAULT_INSTANCE = new AnfeIpcxRequestRouterRouteFilterRule(
    Builder.newInstance());
}
