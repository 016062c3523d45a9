/*
 * Holds an immutable, sorted set of LicSystemId values on top of PbBaseTreeSet and converts it to
 * and from a PbStore. Empty results of copyOf share one EMPTY_INSTANCE, and the Builder turns its
 * TreeSet into a finished set by calling copyOf. store writes the ids in sorted order under index
 * addresses, while restore parses the stored strings and drops any that fail.
 */
package de.galberex.xzwo.lic.system;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Unmodifiable, sortable, persistable sets of lic system ids.
 * Uses {@link ImmutableSortedSet} internally, thus all modifiers return a new instance.
 *
 */
public final class LicSystemIdSet extends
      PbBaseTreeSet<LicSystemId, LicSystemIdSet.Builder, LicSystemIdSet> {

   /**
    * Shared instance that both copyOf overloads return for empty input, so every empty result of
    * those methods is the same object.
    */
   private static final LicSystemIdSet EMPTY_INSTANCE = new LicSystemIdSet(ImmutableSortedSet
         .<LicSystemId>of());

   public static LicSystemIdSet getEmptyInstance() {
      return EMPTY_INSTANCE;
   }

   public static LicSystemIdSet copyOf(Collection<LicSystemId> collection) {
      checkNotNull(collection, "collection");

      // ImmutableSortedSet.copyOf sorts by the natural ordering of LicSystemId and drops
      // duplicates, so a list holding the same id twice yields a one-element set.
      return collection.isEmpty() ? EMPTY_INSTANCE : new LicSystemIdSet(ImmutableSortedSet
            .copyOf(collection));
   }

   public static LicSystemIdSet copyOf(SortedSet<LicSystemId> collection) {
      checkNotNull(collection, "collection");

      // copyOfSorted keeps the comparator of the given sorted set instead of falling back to
      // natural ordering.
      return collection.isEmpty() ? EMPTY_INSTANCE : new LicSystemIdSet(ImmutableSortedSet
            .copyOfSorted(collection));
   }

   public static LicSystemIdSet restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private LicSystemIdSet(ImmutableSortedSet<LicSystemId> set) {
      super(set);
   }

   public PbStore store() {
      final PbStore.Builder result = PbStore.Builder.newInstance();

      // Each id goes to the address built from its position and the total size; with three ids the
      // addresses come from indexes 0, 1 and 2 with size 3, in the set's sorted order.
      int i = 0;
      for (LicSystemId systemId : set)
         result.setValue(PbStoreAddress.fromIndex(i++, size()), systemId);

      return result.build();
   }

   @Override
   public LicSystemId[] toArray() {
      return set.toArray(new LicSystemId[size()]);
   }

   @Override
   public String toString() {
      return store().toString();
   }

   @Override
   protected LicSystemIdSet copyOfImpl(ImmutableSortedSet<LicSystemId> set) {
      return new LicSystemIdSet(set);
   }

   @Override
   protected Builder copyToBuilderImpl(ImmutableSortedSet<LicSystemId> set) {
      return new Builder(set);
   }

   //--------------------------------------------------------------------------

   public final static class Builder extends
         PbBaseTreeSet.Builder<LicSystemId, LicSystemIdSet, Builder> {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(Collection<LicSystemId> collection) {
         return new Builder(collection);
      }

      public static Builder copyOf(SortedSet<LicSystemId> source) {
         return new Builder(source);
      }

      public static Builder copyOf(LicSystemIdSet source) {
         return new Builder(source);
      }

      public static Builder restore(PbStore store) {
         checkNotNull(store, "store");

         final Builder result = Builder.newInstance();
         // Only the string values of the store are read; an entry that LicSystemId.valueOf rejects
         // with PbParsingException is skipped, so a store of five entries with one bad id restores
         // at most four ids.
         for (String systemId : store.values())
            try {
               result.add(LicSystemId.valueOf(systemId));
            } catch (PbParsingException e) {
               // unparseable ids are skipped
            }

         return result;
      }

      private Builder() {
         super();
      }

      private Builder(Collection<LicSystemId> collection) {
         super(collection);
      }

      private Builder(SortedSet<LicSystemId> source) {
         super(source);
      }

      private Builder(LicSystemIdSet source) {
         super(source);
      }

      public PbStore store() {
         return build().store();
      }

      @Override
      public LicSystemId[] toArray() {
         return set.toArray(new LicSystemId[size()]);
      }

      @Override
      protected LicSystemIdSet copyOfImpl(TreeSet<LicSystemId> set) {
         // TreeSet is a SortedSet, so this resolves to copyOf(SortedSet), and an empty builder
         // yields the shared empty instance.
         return LicSystemIdSet.copyOf(set);
      }
   }
}
