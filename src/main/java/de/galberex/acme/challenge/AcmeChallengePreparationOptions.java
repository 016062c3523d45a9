/*
 * Abstract base for challenge preparation options whose concrete kind is named by a type string.
 * Each subclass registers a restore factory under its type; restore reads the type value from the
 * store, looks up that factory to get a builder, and builds it. The base stores only the type, and
 * its hash, equality and comparison helpers cover only the type, for subclasses to extend with
 * their own fields. Builders get store, hashCode, equals and toString by building the options and
 * delegating to them.
 */
package de.galberex.acme.challenge;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AcmeChallengePreparationOptions implements Comparable<AcmeChallengePreparationOptions>, Storable {
  @SuppressWarnings("unchecked")
  public static <T extends Builder> void registerRestoreFactory(String type, PbRestoreThrowableFactory<T> restoreFactory) {
    PbArguments.checkNotNull(type, "type");
    PbArguments.checkNotNull(restoreFactory, "restoreFactory");
    
    // The unchecked cast only widens the factory to the wildcard type; registering the same type
    // again replaces the earlier factory.
    restoreFactories.put(type, (PbRestoreThrowableFactory<? extends Builder>) restoreFactory);
  }
  
  public static <T extends Builder> void deregisterRestoreFactory(String type) {
    PbArguments.checkNotNull(type, "type");
    
    restoreFactories.remove(type);
  }
  
  /**
   * A concurrent map lets factories be registered and removed while other threads restore options.
   */
  private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>>();
  
  public static AcmeChallengePreparationOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }
  
  protected AcmeChallengePreparationOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
  }
  
  public abstract String getType();
  
  @Override
  public abstract PbStore store(PbStoreOptions options);
  
  public abstract Builder newBuilder();
  
  @Override
  public abstract int hashCode();
  
  @Override
  public abstract boolean equals(Object obj);
  
  @Override
  public abstract String toString();
  
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    
    storeBuilder.setValue(Values.TYPE.getAddress(), getType());
  }
  
  protected int hashCodeImpl(int prime, int result) {
    // For example, with prime 31 and result 1 this yields 31 plus the type's hash, which a
    // subclass then folds its own fields into.
    result = prime * result + getType().hashCode();
    
    return result;
  }
  
  protected boolean equalsImpl(AcmeChallengePreparationOptions other) {
    PbArguments.checkNotNull(other, "other");
    
    String type = getType();
    String otherType = other.getType();
    // Options of different types are never equal, whatever their other fields hold.
    if (!type.equals(otherType)) return false;
    
    return true;
  }
  
  protected int compareImpl(AcmeChallengePreparationOptions other) {
    int compare;
    
    // Ordering compares the type string first, so options group by type before subclass fields are
    // compared.
    compare = PbObjects.compare(getType(), other.getType());
    if (compare != 0) return compare;
    
    return 0;
  }
  
  public static abstract class Builder implements Storable {
    public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      
      String type = restoreTypeImpl(store);
      PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);
      // A type with no registered factory is reported with the same missing-address exception as a
      // store that has no type at all.
      if (restoreFactory == null) throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      
      return restoreFactory.restore(store, options);
    }
    
    /**
     * The base holds nothing beyond the type, so restoring it only validates the arguments.
     */
    protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(builder, "builder");
      PbArguments.checkNotNull(store, "store");
    }
    
    private static String restoreTypeImpl(PbStore store) throws PbRestorationException {
      PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
      if (!type.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      return type.get();
    }
    
    protected Builder() {
    }
    
    protected Builder(AcmeChallengePreparationOptions source) {
      PbArguments.checkNotNull(source, "source");
    }
    
    public abstract String getType();
    
    public abstract AcmeChallengePreparationOptions build();
    
    @Override
    public final PbStore store(PbStoreOptions options) {
      return build().store(options);
    }
    
    @Override
    public final int hashCode() {
      // Hashing and equality build a fresh options object on every call, so they reflect the
      // builder's current state and cost one build each.
      return build().hashCode();
    }
    
    @Override
    public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }
    
    @Override
    public final String toString() {
      return build().toString();
    }
  }
  
  private static enum Values implements PbStoreField {
    // Addresses
    TYPE("type"),
    ;
    
    private final PbStoreAddress address;
    
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The single stored field lives under the address "type".
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
