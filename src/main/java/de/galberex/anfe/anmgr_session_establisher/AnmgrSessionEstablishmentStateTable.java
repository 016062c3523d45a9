/*
 * Holds an immutable table of session establishment states, each row keyed by its session
 * establisher identifier, and converts it to and from a PbStore. Tables are made through the
 * nested Builder, whose factories accept a collection, another table or a store, and whose build
 * goes through copyToTableImpl. store writes each row's own store into an array store, and restore
 * reads such an array back row by row, dropping rows that fail to restore. Every empty build
 * returns one shared static empty instance.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnmgrSessionEstablishmentStateTable
  extends
    PbBaseTreeTable<
      PbIdentifier,
      AnmgrSessionEstablishmentState,
      AnmgrSessionEstablishmentStateTable.Builder,
      AnmgrSessionEstablishmentStateTable> {
  // Factory functions

  public static AnmgrSessionEstablishmentStateTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AnmgrSessionEstablishmentStateTable copyOf(
    Collection<AnmgrSessionEstablishmentState> values) {
    return Builder.copyOf(values).build();
  }

  public static AnmgrSessionEstablishmentStateTable restore(PbStore store) {
    return Builder.restore(store).build();
  }

  // Public functions

  public PbStore store() {
    // The result is an array store with one child store per row, the shape that Builder.restore
    // reads back.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (AnmgrSessionEstablishmentState value : table.values()) {
      storeBuilder.appendStore(value.store());
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // The text form is the stored form, so two tables with equal stores print the same text.
    return store().toString();
  }

  @Override
  protected AnmgrSessionEstablishmentStateTable copyOfImpl(
    ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentState> table) {
    return new AnmgrSessionEstablishmentStateTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(
    ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentState> table) {
    return new Builder(table);
  }

  // Private constructor(s)

  private AnmgrSessionEstablishmentStateTable(
    ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentState> table) {
    super(table);
  }

  /**
   * Shared by getEmptyInstance and by copyToTableImpl for every empty build, so an empty table
   * needs no new object.
   */
  private static final AnmgrSessionEstablishmentStateTable EMPTY_INSTANCE =
    new AnmgrSessionEstablishmentStateTable(ImmutableSortedMap.of());

  // Builder class

  public static final class Builder
    extends
      PbBaseTreeTable.Builder<
        PbIdentifier,
        AnmgrSessionEstablishmentState,
        AnmgrSessionEstablishmentStateTable,
        Builder> {
    // Factory functions

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(
      Collection<AnmgrSessionEstablishmentState> values) {
      return new Builder(values);
    }

    public static Builder copyOf(AnmgrSessionEstablishmentStateTable table) {
      return new Builder(table);
    }

    public static Builder restore(PbStore store) {
      // A null store fails here; an array whose children are all unreadable yields an empty
      // builder rather than an error.
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      for (PbStore childStore : store.stores()) {
        AnmgrSessionEstablishmentState value;
        try {
          // A child that throws PbRestorationException is skipped, so a store of three rows with
          // one unreadable row restores to a two-row table.
          value = AnmgrSessionEstablishmentState.restore(childStore);
        } catch (PbRestorationException e) {
          // Skip entries that cannot be restored.
          continue;
        }
        builder.add(value);
      }
      return builder;
    }

    // Constructor(s)

    private Builder() {
    }

    private Builder(Collection<AnmgrSessionEstablishmentState> values) {
      super(values);
    }

    private Builder(AnmgrSessionEstablishmentStateTable table) {
      super(table);
    }

    private Builder(
      ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentState> values) {
      super(values);
    }

    // Overrides

    @Override
    protected PbIdentifier extractKey(AnmgrSessionEstablishmentState value) {
      // Rows are keyed by session establisher identifier; a null row is rejected before its key is
      // read.
      PbArguments.checkNotNull(value, "value");
      return value.getSessionEstablisherIdentifier();
    }

    @Override
    protected Builder copyOfImpl(
      SortedMap<PbIdentifier, AnmgrSessionEstablishmentState> table) {
      // Copies the sorted map into an immutable one, so the new builder does not share the
      // caller's mutable map.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected AnmgrSessionEstablishmentStateTable copyToTableImpl(
      TreeMap<PbIdentifier, AnmgrSessionEstablishmentState> table) {
      PbArguments.checkNotNull(table, "table");
      // An empty map yields the shared empty instance; any other map is copied into an immutable
      // one, so later changes to the passed TreeMap do not reach the built table.
      if (table.isEmpty() == true) {
        return getEmptyInstance();
      } else {
        return new AnmgrSessionEstablishmentStateTable(
          ImmutableSortedMap.copyOfSorted(table));
      }
    }
  }
}
