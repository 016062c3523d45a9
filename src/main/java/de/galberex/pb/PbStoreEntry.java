/*
 * Immutable pairing of a store address with the element stored there. Typed views return empty or
 * false when the element is of the other kind, and the value accessors forward to the value's own
 * conversions. Entries hash, compare for equality and sort by address first and element second,
 * caching the hash lazily.
 */
package de.galberex.pb;

public final class PbStoreEntry implements Comparable<PbStoreEntry>
{
  private final PbStoreAddress address;
  private final PbStoreElement element;

  /**
   * This holds the lazily computed hash. Zero means not yet computed, so an entry whose real hash
   * is 0 recomputes it on every call.
   */
  private int hash;

  public static PbStoreEntry newInstance(final PbStoreAddress address, final PbStoreElement element)
  {
    // Both parts are required; there is no entry without an element.
    PbArguments.checkNotNull(address, "address");
    PbArguments.checkNotNull(element, "element");

    return new PbStoreEntry(address, element);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreEntry(final PbStoreAddress address, final PbStoreElement element)
  {
    this.address = address;
    this.element = element;
  }

  // -----------------------
  // - instance: accessors -
  // -----------------------

  // =====================
  // == instance: getters
  // =====================

  public PbStoreAddress getAddress()
  {
    return this.address;
  }

  public PbStoreElement getElement()
  {
    return this.element;
  }

  public boolean hasStore()
  {
    return this.element instanceof PbStore;
  }

  public PbOptional<PbStore> getStore()
  {
    if (this.element instanceof PbStore)
      return PbOptional.of((PbStore) this.element);
    else
      return PbOptional.empty();
  }

  public boolean hasValue()
  {
    return this.element instanceof PbStoreValue;
  }

  public PbOptional<PbStoreValue> getValue()
  {
    if (this.element instanceof PbStoreValue)
      return PbOptional.of((PbStoreValue) this.element);
    else
      return PbOptional.empty();
  }

  public PbOptional<String> getValueString()
  {
    if (this.element instanceof PbStoreValue)
      return PbOptional.of(((PbStoreValue) this.element).getValue());
    else
      return PbOptional.empty();
  }

  /**
   * A store element yields false, so false does not mean a non-null value is present.
   */
  public boolean isValueNull()
  {
    if (this.element instanceof PbStoreValue)
      return ((PbStoreValue) this.element).isNull();
    else
      return false;
  }

  public PbOptional<Boolean> getValueBool()
  {
    if (this.element instanceof PbStoreValue)
      return ((PbStoreValue) this.element).getBool();
    else
      return PbOptional.empty();
  }

  public PbOptional<Integer> getValueInt()
  {
    if (this.element instanceof PbStoreValue)
      return ((PbStoreValue) this.element).getInt();
    else
      return PbOptional.empty();
  }

  public PbOptional<Long> getValueLong()
  {
    if (this.element instanceof PbStoreValue)
      return ((PbStoreValue) this.element).getLong();
    else
      return PbOptional.empty();
  }

  public PbOptional<Double> getValueDouble()
  {
    if (this.element instanceof PbStoreValue)
      return ((PbStoreValue) this.element).getDouble();
    else
      return PbOptional.empty();
  }

  // -----------------------
  // - instance: functions -
  // -----------------------

  // ====================================
  // == instance: object implementations
  // ====================================

  public int hashCode()
  {
    int result = this.hash;

    // Example: an address hash of 2 and an element hash of 3 give 31 * (31 * 1 + 2) + 3 = 1026.
    if (result == 0)
    {
      final int prime = 31;
      result = 1;

      result = prime * result + this.address.hashCode();
      result = prime * result + this.element.hashCode();

      this.hash = result;
    }

    return result;
  }

  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;

    if (!(obj instanceof PbStoreEntry))
      return false;

    final PbStoreEntry other = (PbStoreEntry) obj;

    // Cached hashes serve as a cheap early rejection, but only when both sides have been computed.
    // A zero on either side skips this shortcut.
    if (this.hash != 0 && other.hash != 0)
      if (this.hash != other.hash)
        return false;

    if (!this.address.equals(other.address))
      return false;

    if (!this.element.equals(other.element))
      return false;

    return true;
  }

  public String toString()
  {
    return this.address + "=" + this.element;
  }

  // ===================================
  // == instance: Comparable interface overrides
  // ===================================

  @Override
  public int compareTo(final PbStoreEntry o)
  {
    // Address is compared first, and its result is passed into the element comparison, which uses
    // PbStoreElement's cross-kind order.
    int result = PbObjects.compare(this.address, o.address);

    result = PbObjects.compare(result, this.element, o.element);

    return result;
  }
}
