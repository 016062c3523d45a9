/*
 * Holds an immutable map from dial string to TelAddress, sorted by key, plus a mutable Builder
 * that fills it. The Builder derives each key from the address itself through extractKey. Its
 * copyToTableImpl hook turns the builder's TreeMap into a table, reusing a shared empty instance.
 * Tables can be read from a PbStore or a JSON array and written back to either form, and toCsv
 * renders one quoted row per address. Both readers skip any element that fails to restore.
 */
package de.galberex.xzwo.tel;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Basic sorted table for {@link TelAddress} elements.
 * 
 * <p>Instances of this class are {@code immutable}.
 * 
 */
public final class TelAddressTable
extends PbBaseTreeTable<String, TelAddress, TelAddressTable.Builder, TelAddressTable> {
  
  /**
   * Mutable builder for {@link TelAddressTable} instances.
   * 
   * <p>Instances of this class are <b>not</b> {@code immutable}.
   * 
   */
  public static final class Builder
  extends PbBaseTreeTable.Builder<String, TelAddress, TelAddressTable, Builder> {
    
    public static Builder newInstance() {
      return new Builder();
    }
    
    public static Builder copyOf(Collection<TelAddress> collection) {
      return new Builder(collection);
    }
    
    public static Builder copyOf(TelAddressTable source) {
      return new Builder(source);
    }
    
    /**
     * The address variable is assigned only inside the try, so continue skips the add for any
     * nested store that throws PbRestorationException. The builder ends up with just the
     * restorable entries.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      for(PbStore subStore : store.stores()) {
        TelAddress address;
        try {
          address = TelAddress.restore(subStore);
        }
        catch(PbRestorationException exception) {
          continue;
        }
        builder.add(address);
      }
      return builder;
    }
    
    /**
     * Entries that getObject does not return as an object are passed over, and objects that fail
     * to restore are skipped. For example, an array holding a valid object, a number and a broken
     * object yields one address.
     */
    public static Builder fromJson(JsonArray json) {
      PbArguments.checkNotNull(json, "json");
      Builder builder = newInstance();
      for(int i = 0; i < json.size(); ++i) {
        PbOptional<JsonObject> jsonObject = json.getObject(i);
        if(jsonObject.isPresent()) {
          try {
            builder.add(TelAddress.fromJson(jsonObject.get()));
          }
          catch(PbRestorationException exception) {
            continue;
          }
        }
      }
      return builder;
    }
    
    private Builder() {
      
    }
    
    private Builder(Collection<TelAddress> collection) {
      super(collection);
    }
    
    private Builder(TelAddressTable source) {
      super(source);
    }
    
    private Builder(ImmutableSortedMap<String, TelAddress> source) {
      super(source);
    }
    
    @Override
    protected TelAddressTable copyToTableImpl(TreeMap<String, TelAddress> table) {
      PbArguments.checkNotNull(table, "table");
      // An empty builder maps to the shared empty table rather than to a new instance.
      if(table.isEmpty()) {
        return TelAddressTable.getEmptyInstance();
      }
      else {
        return new TelAddressTable(ImmutableSortedMap.copyOfSorted(table));
      }
    }
    
    @Override
    protected Builder copyOfImpl(SortedMap<String, TelAddress> table) {
      // copyOfSorted keeps the source map's comparator, so the new builder orders keys the same
      // way.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }
    
    @Override
    protected String extractKey(TelAddress value) {
      PbArguments.checkNotNull(value, "value");
      // The dial string is the key, so entries are ordered and found by it.
      return value.getDialString();
    }
    
  }
  
  private static final TelAddressTable EMPTY_INSTANCE = new TelAddressTable(ImmutableSortedMap.of());
  
  public static TelAddressTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }
  
  /**
   * Goes through the Builder so that each address is keyed by its dial string.
   */
  public static TelAddressTable copyOf(Collection<TelAddress> collection) {
    return Builder.copyOf(collection).build();
  }
  
  public static TelAddressTable restore(PbStore store) {
    return Builder.restore(store).build();
  }
  
  public static TelAddressTable fromJson(JsonArray json) {
    return Builder.fromJson(json).build();
  }
  
  private TelAddressTable(
    final ImmutableSortedMap<String, TelAddress> table) {
    super(table);
  }
  
  /**
   * Writes values in key order, each under an address built from its position and the table size.
   * Two entries get indexes 0 and 1, each with a count of 2.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    int id = 0;
    for(TelAddress value : table.values()) {
      builder.setStore(
        PbStoreAddress.fromIndex(id++, table.size()),
        value.store());
    }
    return builder.build();
  }
  
  /**
   * Emits one JSON element per value in key order, the shape fromJson reads back.
   */
  public JsonArray toJson() {
    JsonArray.Builder builder = JsonArray.Builder.newInstance();
    for(TelAddress value : values()) {
      builder.add(value.toJson());
    }
    return builder.build();
  }
  
  /**
   * The header is always the first line. Each address then adds a line with its dial string, its
   * display name (or an empty string when absent) and its encoded tag set, each in double quotes.
   * An empty table yields only the header.
   */
  public String toCsv() {
    StringBuilder sb = new StringBuilder();
    sb.append("\"dial string\",\"display name\",\"tags\"");
    for(TelAddress value : values()) {
      sb.append("\n");
      sb.append("\"").append(value.getDialString()).append("\",");
      sb.append("\"").append(value.getDisplayName().orElse("")).append("\",");
      sb.append("\"").append(value.getTagSet().encode()).append("\"");
    }
    return sb.toString();
  }
  
  @Override
  public String toString() {
    // The text form is the stored representation, rebuilt on every call.
    return store().toString();
  }

  @Override
  protected TelAddressTable copyOfImpl(ImmutableSortedMap<String, TelAddress> table) {
    return new TelAddressTable(table);
  }
  
  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<String, TelAddress> table) {
    return new Builder(table);
  }
  
}
