/*
 * Reference-counted immutable set of session establishers, paired with a mutable Builder, both
 * built on the generic set and builder base classes. The base classes call the copy hooks here to
 * make new instances of these concrete types, so converting a set to a builder or back yields this
 * pair and not the generic types. The set class and its Builder each register their own SORT under
 * the module in a static initializer.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class XzwoSystemSessionEstablisherSet extends
    PbRcBaseObjectSet<XzwoSystemSessionEstablisher, XzwoSystemSessionEstablisherSet.Builder, XzwoSystemSessionEstablisherSet> {
  /**
   * Assigned in the static initializer at the end of the class, which runs before any constructor
   * can pass it to the base class.
   */
  public static final ReferenceCountedObjectSort SORT;

  public static XzwoSystemSessionEstablisherSet newEmptyInstance() {
    // Starts from an empty immutable set; other sets come from the copy hooks or from a builder.
    return new XzwoSystemSessionEstablisherSet(ImmutableSet.of());
  }

  private XzwoSystemSessionEstablisherSet(ImmutableSet<XzwoSystemSessionEstablisher> set) {
    super(SORT, set);
  }

  @Override
  protected XzwoSystemSessionEstablisherSet copyOfImpl(
      ImmutableSet<XzwoSystemSessionEstablisher> set) {
    // Hook through which the base class wraps an immutable set in this concrete type.
    return new XzwoSystemSessionEstablisherSet(set);
  }

  @Override
  protected XzwoSystemSessionEstablisherSet.Builder copyToBuilderImpl(
      ImmutableSet<XzwoSystemSessionEstablisher> set) {
    // Hook that starts a builder from the set's current contents.
    return new XzwoSystemSessionEstablisherSet.Builder(set);
  }

  public static final class Builder extends
      PbRcBaseObjectSet.Builder<XzwoSystemSessionEstablisher, XzwoSystemSessionEstablisherSet, Builder> {
    /**
     * Separate from the outer SORT, so builders are counted as their own sort.
     */
    public static final ReferenceCountedObjectSort SORT;

    public static XzwoSystemSessionEstablisherSet.Builder newInstance() {
      return new XzwoSystemSessionEstablisherSet.Builder();
    }

    public static XzwoSystemSessionEstablisherSet.Builder newInstance(
        Set<XzwoSystemSessionEstablisher> set) {
      return new XzwoSystemSessionEstablisherSet.Builder(set);
    }

    private Builder() {
      super(SORT);
    }

    private Builder(Set<XzwoSystemSessionEstablisher> set) {
      super(SORT, set);
    }

    private Builder(Collection<XzwoSystemSessionEstablisher> c) {
      super(SORT, c);
    }

    private Builder(XzwoSystemSessionEstablisherSet set) {
      super(SORT, set);
    }

    @Override
    protected XzwoSystemSessionEstablisherSet.Builder copyOfImpl(
        Set<XzwoSystemSessionEstablisher> set) {
      // Hook through which the base builder makes another builder of this concrete type.
      return new XzwoSystemSessionEstablisherSet.Builder(set);
    }

    @Override
    protected XzwoSystemSessionEstablisherSet copyToSetImpl(Set<XzwoSystemSessionEstablisher> set) {
      // ImmutableSet.copyOf snapshots the builder's mutable set, so later edits to the builder do
      // not change the set returned here.
      return new XzwoSystemSessionEstablisherSet(ImmutableSet.copyOf(set));
    }

    static {
      SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
          XzwoSystemSessionEstablisherSet.Builder.class);
    }
  }

  static {
    SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        XzwoSystemSessionEstablisherSet.class);
  }
}
