/*
 * Common base of the two store element kinds, values and nested stores. It gives subclasses
 * hashing and equality helpers that fold in the runtime class. It also fixes a total order across
 * both kinds.
 */
package de.galberex.pb;

public abstract class PbStoreElement implements Comparable<PbStoreElement>
{
  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === protected

  protected PbStoreElement()
  {
  }

  // -----------------------
  // - instance: functions -
  // -----------------------

  // --------------------------
  // - object: object overrides
  // --------------------------

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract String toString();

  // ===================================
  // == instance: object implementations
  // ===================================

  // === protected

  protected int hashCodeImpl(final int prime, int result)
  {
    // Mixing in the runtime class keeps instances of different subclasses with equal fields apart
    // in hash tables. For example, prime 31 and result 1 yield 31 plus the class hash.
    result = prime * result + getClass().hashCode();

    return result;
  }

  protected boolean equalsImpl(final PbStoreElement other)
  {
    PbArguments.checkNotNull(other, "other");

    // This checks for an exact class match, not instanceof, so objects of different classes are
    // never equal. Subclasses compare their own fields only after this returns true.
    if (!getClass().equals(other.getClass()))
      return false;

    return true;
  }

  // ===========================================
  // == instance: Comparable interface overrides
  // ===========================================

  @Override
  public final int compareTo(final PbStoreElement other)
  {
    PbArguments.checkNotNull(other, "other");

    // Pairs of the same kind delegate to that kind's own compareTo. Mixed pairs are ordered by
    // simple class name: "PbStore" is a prefix of "PbStoreValue" and so compares lower, which puts
    // every store before every value. Any element that is neither kind trips the assertions.
    if (this instanceof PbStoreValue)
    {
      if (other instanceof PbStoreValue)
      {
        final PbStoreValue value = (PbStoreValue) this;
        final PbStoreValue otherValue = (PbStoreValue) other;

        return value.compareTo(otherValue);
      }
      else
      {
        PbAsserts.assertTrue(other instanceof PbStore, "other instanceof PbStore");

        return PbStoreValue.class.getSimpleName().compareTo(PbStore.class.getSimpleName());
      }
    }
    else
    {
      PbAsserts.assertTrue(this instanceof PbStore, "this instanceof PbStore");

      if (other instanceof PbStoreValue)
      {
        return PbStore.class.getSimpleName().compareTo(PbStoreValue.class.getSimpleName());
      }
      else
      {
        PbAsserts.assertTrue(other instanceof PbStore, "other instanceof PbStore");

        final PbStore store = (PbStore) this;
        final PbStore otherStore = (PbStore) other;

        return store.compareTo(otherStore);
      }
    }
  }
}
