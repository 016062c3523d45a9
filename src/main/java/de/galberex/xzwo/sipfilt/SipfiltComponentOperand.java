/*
 * Describes one operand of a filter component and converts it to and from a PbStore. An operand is
 * a required operand type plus an optional string literal and an optional SipsnMessageHeaderName.
 * As with SipfiltComponent, a nested Builder created by newInstance, copyOf or restore gathers the
 * fields, build() turns them into an instance with final fields, and store() writes them under the
 * keys in Values. The type and both optionals are set, stored and compared independently of one
 * another. Equality and a cached hash derive from all three fields.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderName;

public class SipfiltComponentOperand {

  /* ********************************************************************************************
   * Restoration
   * ********************************************************************************************/

  public static SipfiltComponentOperand restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /* ********************************************************************************************
   * Fields
   * ********************************************************************************************/

  private enum Values implements PbStoreField {
    /**
     * Keys of the three string values in a stored operand. store() and Builder.restore must use
     * the same strings, and stored data depends on them exactly.
     */
    TYPE("type"),
    STRING_LITERAL("stringLiteral"),
    HEADER_NAME("headerName");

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
   * The type is written on every store and required on restore; the two optionals are written only
   * when present.
   */
  private final SipfiltComponentOperandType type;
  private final PbOptional<String> stringLiteral;
  private final PbOptional<SipsnMessageHeaderName> headerName;

  /* ********************************************************************************************
   * Construction
   * ********************************************************************************************/

  public SipfiltComponentOperand(final Builder builder) {
    // Takes the builder's current references. Later setter calls on the builder only reassign its
    // own fields, so they do not affect this instance.
    PbArguments.checkNotNull(builder, "builder");
    this.type = builder.type;
    this.stringLiteral = builder.stringLiteral;
    this.headerName = builder.headerName;
  }

  /* ********************************************************************************************
   * Property accessors
   * ********************************************************************************************/

  public SipfiltComponentOperandType getType() {
    return this.type;
  }

  public PbOptional<String> getStringLiteral() {
    return this.stringLiteral;
  }

  public PbOptional<SipsnMessageHeaderName> getHeaderName() {
    return this.headerName;
  }

  /* ********************************************************************************************
   * Public methods
   * ********************************************************************************************/

  public PbStore store() {
    // The literal is written verbatim. The header name is written in its toString form and parsed
    // back by SipsnMessageHeaderName.fromString on restore.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.TYPE.getAddress(), this.type.toString());
    if (this.stringLiteral.isPresent()) {
      storeBuilder.setValue(Values.STRING_LITERAL.getAddress(), this.stringLiteral.get());
    }
    if (this.headerName.isPresent()) {
      storeBuilder.setValue(Values.HEADER_NAME.getAddress(), this.headerName.get().toString());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded with this operand's fields, so a modified copy can be derived without
   * touching this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /* ********************************************************************************************
   * Overrides
   * ********************************************************************************************/

  private int hash;

  /**
   * Uses the same caching scheme as SipfiltComponent.hashCode: 0 marks an uncomputed hash, and the
   * fold covers type, stringLiteral and headerName, the same fields that equals compares.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.type.hashCode();
      result = prime * result + this.stringLiteral.hashCode();
      result = prime * result + this.headerName.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * Returns false early only when both cached hashes are non-zero and differ. Otherwise it
   * compares type, literal and header name in that order.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SipfiltComponentOperand)) {
      return false;
    } else {
      final SipfiltComponentOperand other = (SipfiltComponentOperand) obj;
      if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
        return false;
      } else if (!this.type.equals(other.type)) {
        return false;
      } else if (!this.stringLiteral.equals(other.stringLiteral)) {
        return false;
      } else if (!this.headerName.equals(other.headerName)) {
        return false;
      } else {
        return true;
      }
    }
  }

  @Override
  public String toString() {
    // Renders through store(), so each call builds a fresh PbStore.
    return this.store().toString();
  }

  /* *******************************************************************************************
   * Inner classes
   * ********************************************************************************************/

  public static final class Builder {

    /* ********************************************************************************************
     * Construction
     * ********************************************************************************************/

    public static Builder newInstance(final SipfiltComponentOperandType type) {
      return new Builder(type);
    }

    public static Builder copyOf(final SipfiltComponentOperand source) {
      return new Builder(source);
    }

    /**
     * Fails with the missing-address exception when the type key is absent or its string matches
     * no SipfiltComponentOperandType name. The literal is copied as stored. The header name is set
     * only when SipsnMessageHeaderName.fromString yields a value; otherwise the builder keeps it
     * absent.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<SipfiltComponentOperandType> type =
          SipfiltComponentOperandType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (!type.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      }
      final Builder builder = Builder.newInstance(type.get());
      final PbOptional<String> stringLiteral =
          store.getValue(Values.STRING_LITERAL.getAddress());
      if (stringLiteral.isPresent()) {
        builder.setStringLiteral(stringLiteral.get());
      }
      final PbOptional<SipsnMessageHeaderName> headerName =
          SipsnMessageHeaderName.fromString(store.getValue(Values.HEADER_NAME.getAddress()));
      if (headerName.isPresent()) {
        builder.setHeaderName(headerName.get());
      }
      return builder;
    }

    /* ********************************************************************************************
     * Fields
     * ********************************************************************************************/

    private SipfiltComponentOperandType type;
    private PbOptional<String> stringLiteral;
    private PbOptional<SipsnMessageHeaderName> headerName;

    /* ********************************************************************************************
     * Private construction
     * ********************************************************************************************/

    private Builder(final SipfiltComponentOperandType type) {
      // These are the defaults used by newInstance and therefore by restore: both optionals start
      // absent.
      this.type = type;
      this.stringLiteral = PbOptional.empty();
      this.headerName = PbOptional.empty();
    }

    private Builder(final SipfiltComponentOperand source) {
      // Copies references from source. This builder's setters replace references rather than
      // changing the referenced objects, so edits here do not alter source.
      PbArguments.checkNotNull(source, "source");
      this.type = source.type;
      this.stringLiteral = source.stringLiteral;
      this.headerName = source.headerName;
    }

    /* ********************************************************************************************
     * Property accessors
     * ********************************************************************************************/

    public SipfiltComponentOperandType getType() {
      return this.type;
    }

    public Builder setType(final SipfiltComponentOperandType type) {
      PbArguments.checkNotNull(type, "type");
      this.type = type;
      return this;
    }

    public PbOptional<String> getStringLiteral() {
      return this.stringLiteral;
    }

    /**
     * Passing PbOptional.empty() clears the literal; the String overload below always sets one.
     */
    public Builder setStringLiteral(final PbOptional<String> stringLiteral) {
      PbArguments.checkNotNull(stringLiteral, "stringLiteral");
      this.stringLiteral = stringLiteral;
      return this;
    }

    /**
     * Wraps the plain string with PbOptional.of, so this overload can only set a value, not clear
     * it.
     */
    public Builder setStringLiteral(final String stringLiteral) {
      return this.setStringLiteral(PbOptional.of(stringLiteral));
    }

    public PbOptional<SipsnMessageHeaderName> getHeaderName() {
      return this.headerName;
    }

    public Builder setHeaderName(final PbOptional<SipsnMessageHeaderName> headerName) {
      PbArguments.checkNotNull(headerName, "headerName");
      this.headerName = headerName;
      return this;
    }

    public Builder setHeaderName(final SipsnMessageHeaderName headerName) {
      return this.setHeaderName(PbOptional.of(headerName));
    }

    /* ********************************************************************************************
     * Public methods
     * ********************************************************************************************/

    public SipfiltComponentOperand build() {
      // Builds from the current state; instances built earlier keep their own field references.
      return new SipfiltComponentOperand(this);
    }

    public PbStore store() {
      // Builds an operand only to serialise it, so the output matches what the built instance
      // would store.
      return this.build().store();
    }

    /* ********************************************************************************************
     * Overrides
     * ********************************************************************************************/

    @Override
    public int hashCode() {
      // Follows the builder's current contents through a freshly built operand, so the value
      // changes after a setter call alters a field.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof Builder)) {
        return false;
      } else {
        final Builder other = (Builder) obj;
        // Two distinct builders are equal when the operands they would build are equal.
        return this.build().equals(other.build());
      }
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }
}
