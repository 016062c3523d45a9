/*
 * Holds one filter component (an operator, a set of flags and up to two optional operands) in
 * final fields, and converts it to and from a PbStore. Instances come from the nested Builder.
 * newInstance starts from an operator with empty flags and no operands, copyOf starts from an
 * existing component, and restore reads the fields back from a store. store() writes flags and
 * operator as string values and each present operand as a nested store, under the addresses held
 * in the Values and Stores enums. Builder.restore reads the same addresses, so the two must agree
 * for a stored component to round-trip. Equality, hashing and toString all derive from the four
 * fields, and the builder's versions of them first build a component.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipfiltComponent {

  /* ********************************************************************************************
   * Restoration
   * ********************************************************************************************/

  public static SipfiltComponent restore(final PbStore store) throws PbRestorationException {
    // Shortcut for Builder.restore followed by build. A missing or unrecognised operator, or an
    // operand that fails to restore, surfaces here as PbRestorationException.
    return Builder.restore(store).build();
  }

  /* ********************************************************************************************
   * Fields
   * ********************************************************************************************/

  private enum Values implements PbStoreField {
    /**
     * Addresses of plain string values in the store. store() writes these keys and Builder.restore
     * reads them, so changing a string here leaves previously stored components unreadable under
     * that key.
     */
    FLAGS("flags"),
    OPERATOR("operator");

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

  /**
   * Addresses of nested stores, one per operand. An operand is written only when present, so
   * either key may be missing from a stored component.
   */
  private enum Stores implements PbStoreField {
    OPERAND_A("operandA"),
    OPERAND_B("operandB");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * The operands are held as PbOptional so that absence is explicit and store() can skip them.
   * Components made through newInstance start with the empty flag set.
   */
  private final PbFlagSet<SipfiltComponentFlags> flags;
  private final SipfiltComponentOperator operator;
  private final PbOptional<SipfiltComponentOperand> operandA;
  private final PbOptional<SipfiltComponentOperand> operandB;

  /* ********************************************************************************************
   * Construction
   * ********************************************************************************************/

  public SipfiltComponent(final Builder builder) {
    // The constructor takes the builder's current references. The builder's setters only reassign
    // its own fields, so later setter calls do not change this component.
    PbArguments.checkNotNull(builder, "builder");
    this.flags = builder.flags;
    this.operator = builder.operator;
    this.operandA = builder.operandA;
    this.operandB = builder.operandB;
  }

  /* ********************************************************************************************
   * Property accessors
   * ********************************************************************************************/

  public PbFlagSet<SipfiltComponentFlags> getFlags() {
    return this.flags;
  }

  public SipfiltComponentOperator getOperator() {
    return this.operator;
  }

  public PbOptional<SipfiltComponentOperand> getOperandA() {
    return this.operandA;
  }

  public PbOptional<SipfiltComponentOperand> getOperandB() {
    return this.operandB;
  }

  /* ********************************************************************************************
   * Public methods
   * ********************************************************************************************/

  public PbStore store() {
    // Flags and operator are written on every call, each in its toString form. restore parses the
    // operator back through SipfiltComponentOperator.fromString, which matches that form ignoring
    // case.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.toString());
    storeBuilder.setValue(Values.OPERATOR.getAddress(), this.operator.toString());
    // An absent operand leaves no key at all, and restore then keeps the builder's default of
    // PbOptional.empty().
    if (this.operandA.isPresent()) {
      storeBuilder.setStore(Stores.OPERAND_A.getAddress(), this.operandA.get().store());
    }
    if (this.operandB.isPresent()) {
      storeBuilder.setStore(Stores.OPERAND_B.getAddress(), this.operandB.get().store());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded with this component's four field references, so a modified copy can
   * be derived while this instance stays unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /* ********************************************************************************************
   * Overrides
   * ********************************************************************************************/

  private int hash;

  /**
   * The result is cached in hash, where 0 means "not yet computed". A combination that happens to
   * fold to 0 is therefore recomputed on every call, but the returned value is still correct. The
   * 31-multiplier fold covers exactly the four fields that equals compares, which keeps the two
   * consistent.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.flags.hashCode();
      result = prime * result + this.operator.hashCode();
      result = prime * result + this.operandA.hashCode();
      result = prime * result + this.operandB.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * When both sides already hold cached non-zero hashes that differ, the objects cannot be equal,
   * so this returns false without comparing fields. A zero on either side only means that hash is
   * not cached yet, and the field-by-field comparison runs.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SipfiltComponent)) {
      return false;
    } else {
      final SipfiltComponent other = (SipfiltComponent) obj;
      if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
        return false;
      } else if (!this.flags.equals(other.flags)) {
        return false;
      } else if (!this.operator.equals(other.operator)) {
        return false;
      } else if (!this.operandA.equals(other.operandA)) {
        return false;
      } else if (!this.operandB.equals(other.operandB)) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Renders through store(), so every call builds a fresh PbStore, and the text reflects what
   * would be persisted.
   */
  @Override
  public String toString() {
    return this.store().toString();
  }

  /* *******************************************************************************************
   * Inner classes
   * ********************************************************************************************/

  public static final class Builder {

    /* ********************************************************************************************
     * Construction
     * ********************************************************************************************/

    public static Builder newInstance(final SipfiltComponentOperator operator) {
      // The operator is the only value a new builder needs; flags start empty and both operands
      // absent.
      return new Builder(operator);
    }

    public static Builder copyOf(final SipfiltComponent source) {
      return new Builder(source);
    }

    /**
     * The operator is read first because the builder cannot be created without one. A missing key
     * and an unrecognised operator string both give an empty optional and throw the
     * missing-address exception. Each operand store is restored recursively, and its
     * PbRestorationException propagates, so one bad operand rejects the whole component.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<SipfiltComponentOperator> operator =
          SipfiltComponentOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
      if (!operator.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.OPERATOR.getAddress());
      }
      final Builder builder = Builder.newInstance(operator.get());
      // When parseOptional yields no value, setFlags is not called and the empty flag set from
      // newInstance remains.
      final PbOptional<PbFlagSet<SipfiltComponentFlags>> flags =
          PbFlagSet.parseOptional(
              store.getValue(Values.FLAGS.getAddress()),
              SipfiltComponentFlags.values(),
              SipfiltComponentFlags.class);
      if (flags.isPresent()) {
        builder.setFlags(flags.get());
      }
      final PbOptional<PbStore> operandAStore = store.getStore(Stores.OPERAND_A.getAddress());
      if (operandAStore.isPresent()) {
        builder.setOperandA(SipfiltComponentOperand.restore(operandAStore.get()));
      }
      final PbOptional<PbStore> operandBStore = store.getStore(Stores.OPERAND_B.getAddress());
      if (operandBStore.isPresent()) {
        builder.setOperandB(SipfiltComponentOperand.restore(operandBStore.get()));
      }
      return builder;
    }

    /* ********************************************************************************************
     * Fields
     * ********************************************************************************************/

    private PbFlagSet<SipfiltComponentFlags> flags;
    private SipfiltComponentOperator operator;
    private PbOptional<SipfiltComponentOperand> operandA;
    private PbOptional<SipfiltComponentOperand> operandB;

    /* ********************************************************************************************
     * Private construction
     * ********************************************************************************************/

    private Builder(final SipfiltComponentOperator operator) {
      // These are the defaults used by newInstance and therefore by restore.
      this.flags = PbFlagSet.getEmptyInstance();
      this.operator = operator;
      this.operandA = PbOptional.empty();
      this.operandB = PbOptional.empty();
    }

    private Builder(final SipfiltComponent source) {
      // The builder copies references from source. Its setters replace references rather than
      // changing the referenced objects, so edits on this builder do not alter source.
      PbArguments.checkNotNull(source, "source");
      this.flags = source.flags;
      this.operator = source.operator;
      this.operandA = source.operandA;
      this.operandB = source.operandB;
    }

    /* ********************************************************************************************
     * Property accessors
     * ********************************************************************************************/

    public PbFlagSet<SipfiltComponentFlags> getFlags() {
      return this.flags;
    }

    public Builder setFlags(final PbFlagSet<SipfiltComponentFlags> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    public SipfiltComponentOperator getOperator() {
      return this.operator;
    }

    public Builder setOperator(final SipfiltComponentOperator operator) {
      PbArguments.checkNotNull(operator, "operator");
      this.operator = operator;
      return this;
    }

    public PbOptional<SipfiltComponentOperand> getOperandA() {
      return this.operandA;
    }

    /**
     * Accepting an optional lets callers clear an operand by passing PbOptional.empty(). The
     * overload below wraps a single operand for the common case.
     */
    public Builder setOperandA(final PbOptional<SipfiltComponentOperand> operandA) {
      PbArguments.checkNotNull(operandA, "operandA");
      this.operandA = operandA;
      return this;
    }

    public Builder setOperandA(final SipfiltComponentOperand operandA) {
      return this.setOperandA(PbOptional.of(operandA));
    }

    public PbOptional<SipfiltComponentOperand> getOperandB() {
      return this.operandB;
    }

    public Builder setOperandB(final PbOptional<SipfiltComponentOperand> operandB) {
      PbArguments.checkNotNull(operandB, "operandB");
      this.operandB = operandB;
      return this;
    }

    public Builder setOperandB(final SipfiltComponentOperand operandB) {
      return this.setOperandB(PbOptional.of(operandB));
    }

    /* ********************************************************************************************
     * Public methods
     * ********************************************************************************************/

    public SipfiltComponent build() {
      // Each call creates a new component from the current state, so builds taken before and after
      // a setter call can differ.
      return new SipfiltComponent(this);
    }

    /**
     * Builds a component only to serialise it, so the output matches what the built instance would
     * store.
     */
    public PbStore store() {
      return this.build().store();
    }

    /* ********************************************************************************************
     * Overrides
     * ********************************************************************************************/

    @Override
    public int hashCode() {
      // Hash and equality follow the builder's current contents through a freshly built component,
      // so a builder's hash changes after a setter call alters a field.
      return this.build().hashCode();
    }

    /**
     * Two distinct builders are equal when the components they would build are equal.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof Builder)) {
        return false;
      } else {
        final Builder other = (Builder) obj;
        return this.build().equals(other.build());
      }
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }
}
