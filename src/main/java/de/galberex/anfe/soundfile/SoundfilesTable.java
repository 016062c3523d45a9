/*
 * Keeps SoundfileOptions entries in a sorted immutable table keyed by each entry's resource name,
 * built on PbBaseTreeTable. Builders collect entries, extractKey derives each key, and
 * copyToTableImpl turns a builder's TreeMap into a table. Persistence writes each entry as an
 * indexed sub-store, and restoring re-adds every sub-store that parses.
 */
package de.galberex.anfe.soundfile;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.res.ResName;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SoundfilesTable extends PbBaseTreeTable<ResName, SoundfileOptions, SoundfilesTable.Builder, SoundfilesTable> {

   /**
    * Shared empty table, which copyToTableImpl returns whenever a builder holds no entries.
    */
   private static final SoundfilesTable EMPTY_INSTANCE = new SoundfilesTable(ImmutableSortedMap.<ResName, SoundfileOptions>of());

   public static SoundfilesTable getEmptyInstance() {
      return EMPTY_INSTANCE;
   }

   public SoundfilesTable copyOf(Collection<SoundfileOptions> collection) {
      return Builder.copyOf(collection).build();
   }

   public static SoundfilesTable restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private SoundfilesTable(ImmutableSortedMap<ResName, SoundfileOptions> table) {
      super(table);
   }

   /**
    * Entries are written in key order under addresses from PbStoreAddress.fromIndex. With three
    * entries, the indices 0, 1 and 2 are each paired with the size 3.
    */
   public PbStore store(boolean includeDefaults) {
      PbStore.Builder builder = PbStore.Builder.newInstance();
      int index = 0;
      for (SoundfileOptions config : table.values()) {
         builder.setStore(PbStoreAddress.fromIndex(index++, table.size()), config.store(includeDefaults));
      }
      return builder.build();
   }

   @Override
   public String toString() {
      return store(false).toString();
   }

   @Override
   protected SoundfilesTable copyOfImpl(ImmutableSortedMap<ResName, SoundfileOptions> table) {
      return new SoundfilesTable(table);
   }

   @Override
   protected SoundfilesTable.Builder copyToBuilderImpl(ImmutableSortedMap<ResName, SoundfileOptions> table) {
      return new SoundfilesTable.Builder(table);
   }


   public static final class Builder extends PbBaseTreeTable.Builder<ResName, SoundfileOptions, SoundfilesTable, SoundfilesTable.Builder> {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(Collection<SoundfileOptions> collection) {
         return new Builder(collection);
      }

      public static Builder copyOf(SoundfilesTable source) {
         return new Builder(source);
      }

      /**
       * Each sub-store is restored on its own. One whose SoundfileOptions.restore throws
       * PbRestorationException is dropped and the rest are still added, so this method never
       * throws that exception.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         for (PbStore subStore : store.stores()) {
            try {
               builder.add(SoundfileOptions.restore(subStore));
            } catch (PbRestorationException e) {
               // ignore invalid entries
            }
         }
         return builder;
      }

      private Builder() {
      }

      private Builder(Collection<SoundfileOptions> collection) {
         super(collection);
      }

      private Builder(SoundfilesTable source) {
         super(source);
      }

      private Builder(ImmutableSortedMap<ResName, SoundfileOptions> source) {
         super(source);
      }

      @Override
      protected ResName extractKey(SoundfileOptions value) {
         PbArguments.checkNotNull(value, "value");
         return value.getResName();
      }

      @Override
      protected Builder copyOfImpl(SortedMap<ResName, SoundfileOptions> table) {
         // Copies the sorted map into an ImmutableSortedMap that keeps its ordering before
         // wrapping it in a new builder.
         return new Builder(ImmutableSortedMap.copyOfSorted(table));
      }

      @Override
      protected SoundfilesTable copyToTableImpl(TreeMap<ResName, SoundfileOptions> table) {
         PbArguments.checkNotNull(table, "table");
         // An empty builder yields the shared empty instance instead of a new table.
         if (table.isEmpty()) {
            return SoundfilesTable.getEmptyInstance();
         }
         return new SoundfilesTable(ImmutableSortedMap.copyOfSorted(table));
      }
   }

}
