/*
 * Holds an optional minimum and maximum integer for a counter as an immutable value, built through
 * the nested Builder and converted to and from a PbStore keyed by the Values addresses.
 * Builder.restore reads a store into a builder, build copies the builder's two optionals into a
 * new instance, and store writes back only the limits that are present, so an absent limit
 * round-trips as absent rather than as zero. The Builder's hashCode, equals and toString each
 * build a fresh instance and delegate to it.
 */
package de.galberex.cs.counter;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** Immutable value object representation of {@code CsCounterLimits}. */
public final class CsCounterLimits {
  /** Returns a deeply immutable default value instance of this object. */
  public static CsCounterLimits getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /** Restores an instance of this value object type by parsing the given value {@code store}. */
  public static CsCounterLimits restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<Integer> minValue;
  private final PbOptional<Integer> maxValue;

  /**
   * Cached hash code; zero means not yet computed, so a hash that really computes to zero is
   * recomputed on every call.
   */
  private int hash;

  private CsCounterLimits(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.minValue = builder.minValue;
    this.maxValue = builder.maxValue;
  }

  public PbOptional<Integer> getMinValue() {
    return minValue;
  }

  public PbOptional<Integer> getMaxValue() {
    return maxValue;
  }

  public PbStore store() {
    var storeBuilder = PbStore.Builder.newInstance();

    if (minValue.isPresent()) {
      storeBuilder.setValueInt(Values.MIN_VALUE.getAddress(), minValue.get());
    }
    if (maxValue.isPresent()) {
      storeBuilder.setValueInt(Values.MAX_VALUE.getAddress(), maxValue.get());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    var result = hash;
    // Computed on first use and then cached; the fields are final, so the cached value never goes
    // stale.
    if (result == 0) {
      final var prime = 31;
      result = 1;
      result = prime * result + minValue.hashCode();
      result = prime * result + maxValue.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CsCounterLimits)) {
      return false;
    }

    var other = (CsCounterLimits) obj;
    // Cached hashes are compared only when both sides have already computed theirs; differing
    // hashes prove inequality, while equal ones still fall through to the field checks.
    if ((hash != 0) && (other.hash != 0)) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (!minValue.equals(other.minValue)) {
      return false;
    }
    if (!maxValue.equals(other.maxValue)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Delegates to the store's text form, so absent limits do not appear in the output.
    return store().toString();
  }

  private enum Values implements PbStoreField {
    MIN_VALUE("minValue"), MAX_VALUE("maxValue");

    private final PbStoreAddress address;

    /**
     * Each constant's name string becomes the store address under which store() writes and
     * restore() reads that limit, e.g. MIN_VALUE uses "minValue".
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Built from a fresh builder, so both limits are empty and store() sets no values.
   */
  private static final CsCounterLimits DEFAULT_INSTANCE = new CsCounterLimits(Builder.newInstance());

  /** Immutable value object builder of {@code CsCounterLimits}. */
  public static final class Builder {
    /** Returns a fresh default initialized builder instance. */
    public static Builder newInstance() {
      return new Builder();
    }

    /** Returns a builder instance that is initialized with the values of the given source. */
    public static Builder copyOf(CsCounterLimits source) {
      return new Builder(source);
    }

    /** Restores a value object builder by parsing the given {@code store}. */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      var builder = Builder.newInstance();

      // Only present values are copied over; a missing key leaves the builder's default empty
      // optional in place.
      var minValue = store.getValueInt(Values.MIN_VALUE.getAddress());
      if (minValue.isPresent()) {
        builder.setMinValue(minValue);
      }

      var maxValue = store.getValueInt(Values.MAX_VALUE.getAddress());
      if (maxValue.isPresent()) {
        builder.setMaxValue(maxValue);
      }

      return builder;
    }

    private PbOptional<Integer> minValue;
    private PbOptional<Integer> maxValue;

    private Builder() {
      this.minValue = PbOptional.empty();
      this.maxValue = PbOptional.empty();
    }

    /**
     * Takes over the source's two optionals as they are, so the new builder starts with the same
     * limits.
     */
    private Builder(CsCounterLimits source) {
      PbArguments.checkNotNull(source, "source");

      this.minValue = source.minValue;
      this.maxValue = source.maxValue;
    }

    public PbOptional<Integer> getMinValue() {
      return minValue;
    }

    /**
     * Passing PbOptional.empty() clears the limit; the Integer and int overloads below wrap their
     * argument and route through here, so this null check on the optional applies to all three.
     */
    public Builder setMinValue(PbOptional<Integer> minValue) {
      PbArguments.checkNotNull(minValue, "minValue");

      this.minValue = minValue;
      return this;
    }

    public Builder setMinValue(Integer minValue) {
      return setMinValue(PbOptional.of(minValue));
    }

    public Builder setMinValue(int minValue) {
      return setMinValue(Integer.valueOf(minValue));
    }

    public PbOptional<Integer> getMaxValue() {
      return maxValue;
    }

    /**
     * Same pattern as setMinValue: the other two overloads wrap their argument and delegate here.
     */
    public Builder setMaxValue(PbOptional<Integer> maxValue) {
      PbArguments.checkNotNull(maxValue, "maxValue");

      this.maxValue = maxValue;
      return this;
    }

    public Builder setMaxValue(Integer maxValue) {
      return setMaxValue(PbOptional.of(maxValue));
    }

    public Builder setMaxValue(int maxValue) {
      return setMaxValue(Integer.valueOf(maxValue));
    }

    /**
     * Each call makes a new instance; later setter calls on this builder do not affect instances
     * already built.
     */
    public CsCounterLimits build() {
      return new CsCounterLimits(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a throwaway instance, so the result follows the current fields and changes after
      // any setter call.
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

      var other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
