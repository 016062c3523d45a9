package de.galberex.acme.challenge;

import de.galberex.base.Arguments;
import de.galberex.base.Objects;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for preparation options of one type; subclasses register a restore factory under
 * their type string so stored options can be rebuilt.
 */
public abstract class AcmeChallengePreparationOptions implements Comparable<AcmeChallengePreparationOptions>, Storable {
  @SuppressWarnings("unchecked")
  public static <T extends Builder> void registerRestoreFactory(String type, RestoreThrowableFactory<T> restoreFactory) {
    Arguments.checkNotNull(type, "type");
    Arguments.checkNotNull(restoreFactory, "restoreFactory");
    
    // A second registration for the same type replaces the first.
    restoreFactories.put(type, (RestoreThrowableFactory<? extends Builder>) restoreFactory);
  }
  
  public static <T extends Builder> void deregisterRestoreFactory(String type) {
    Arguments.checkNotNull(type, "type");
    
    restoreFactories.remove(type);
  }
  
  private static ConcurrentHashMap<String, RestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<String, RestoreThrowableFactory<? extends Builder>>();
  
  public static AcmeChallengePreparationOptions restore(Store store, RestoreOptions options) throws PbRestorationException {
    return Builder.restore(store, options).build();
  }
  
  protected AcmeChallengePreparationOptions(Builder builder) {
    Arguments.checkNotNull(builder, "builder");
  }
  
  public abstract String getType();
  
  @Override
  public abstract Store store(StoreOptions options);
  
  public abstract Builder newBuilder();
  
  @Override
  public abstract int hashCode();
  
  @Override
  public abstract boolean equals(Object obj);
  
  @Override
  public abstract String toString();
  
  protected void storeImpl(Store.Builder storeBuilder, StoreOptions options) {
    Arguments.checkNotNull(storeBuilder, "storeBuilder");
    
    storeBuilder.setValue(Values.TYPE.getAddress(), getType());
  }
  
  /**
   * Subclasses chain their own fields onto the result this returns, so the type always contributes
   * to the hash.
   */
  protected int hashCodeImpl(int prime, int result) {
    result = prime * result + getType().hashCode();
    
    return result;
  }
  
  protected boolean equalsImpl(AcmeChallengePreparationOptions other) {
    Arguments.checkNotNull(other, "other");
    
    String type = getType();
    String otherType = other.getType();
    if (!type.equals(otherType)) return false;
    
    return true;
  }
  
  protected int compareImpl(AcmeChallengePreparationOptions other) {
    int compare;
    
    // Ordering is by type first; subclasses compare their own fields only when the types are
    // equal.
    compare = Objects.compare(getType(), other.getType());
    if (compare != 0) return compare;
    
    return 0;
  }
  
  public static abstract class Builder implements Storable {
    public static Builder restore(Store store, RestoreOptions options) throws PbRestorationException {
      Arguments.checkNotNull(store, "store");
      
      String type = restoreTypeImpl(store);
      RestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);
      // If no factory is registered for the stored type, this is reported as a missing type
      // address, the same as an absent type.
      if (restoreFactory == null) throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      
      return restoreFactory.restore(store, options);
    }
    
    protected static void restoreImpl(Builder builder, Store store) throws PbRestorationException {
      Arguments.checkNotNull(builder, "builder");
      Arguments.checkNotNull(store, "store");
    }
    
    private static String restoreTypeImpl(Store store) throws PbRestorationException {
      Optional<String> type = store.getValue(Values.TYPE.getAddress());
      if (!type.isPresent()) throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
      return type.get();
    }
    
    protected Builder() {
    }
    
    protected Builder(AcmeChallengePreparationOptions source) {
      Arguments.checkNotNull(source, "source");
    }
    
    public abstract String getType();
    
    public abstract AcmeChallengePreparationOptions build();
    
    /**
     * store, hashCode, equals and toString all call build() every time, so builders compare by the
     * options they would build and each call pays the cost of building.
     */
    @Override
    public final Store store(StoreOptions options) {
      return build().store(options);
    }
    
    @Override
    public final int hashCode() {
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
  
  private static enum Values implements StoreField {
    // Addresses
    TYPE("type"),
    ;
    
    private final StoreAddress address;
    
    private Values(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }
    
    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }
}
