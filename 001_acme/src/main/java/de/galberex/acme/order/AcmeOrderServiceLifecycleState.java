package de.galberex.acme.order;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.UnexpectedException;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;

/**
 * Immutable snapshot of an order service's lifecycle: a status or an error, plus an optional last
 * execution time and an optional certificate chain.
 */
public final class AcmeOrderServiceLifecycleState
implements Storable {

  public static final RestoreThrowableFactory<AcmeOrderServiceLifecycleState> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  
  /**
   * Addresses of nested stores; the value addresses are kept separately in Values.
   */
  private enum Stores
  implements StoreField {
    STATUS("status"),
    CERTIFICATE_CHAIN("certificateChain");
    
    private final StoreAddress address;
    
    Stores(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }
    
    public StoreAddress getAddress() {
      return address;
    }
  }
  
  private enum Values
  implements StoreField {
    LAST_EXECUTION("lastExecution");
    
    private final StoreAddress address;
    
    Values(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }
    
    public StoreAddress getAddress() {
      return address;
    }
  }
  

  public static AcmeOrderServiceLifecycleState restore(
      Store store, RestoreOptions options)
  throws PbRestorationException {
    return Builder.restore(store, options).build();
  }
  
  
  private final AcmeOrderServiceLifecycleStatusOrError status;
  private final Optional<DateTime> lastExecution;
  private final Optional<CryX509CertificateChain> certificateChain;
  // cached hash code, 0 while not yet computed
  private int hash;
  
  
  private AcmeOrderServiceLifecycleState(Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    status = builder.status;
    lastExecution = builder.lastExecution;
    certificateChain = builder.certificateChain;
  }
  
  
  public AcmeOrderServiceLifecycleStatusOrError getStatus() {
    return status;
  }
  
  public Optional<DateTime> getLastExecution() {
    return lastExecution;
  }
  
  public Optional<CryX509CertificateChain> getCertificateChain() {
    return certificateChain;
  }

  
  @Override
  public Store store(StoreOptions options) {
    Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setStore(Stores.STATUS.getAddress(), status.store(options));
    // Absent optionals are left out of the store entirely. Restore treats a missing address as
    // empty, so an empty value survives the round trip.
    if (lastExecution.isPresent()) {
      storeBuilder.setValue(Values.LAST_EXECUTION.getAddress(), lastExecution.get());
    }
    if (certificateChain.isPresent()) {
      storeBuilder.setStore(
          Stores.CERTIFICATE_CHAIN.getAddress(), certificateChain.get().store(options));
    }
    return storeBuilder.build();
  }
  
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }
  
  
  /**
   * The field order here must match equals. The fields are final, so the cached value cannot go
   * stale.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      result = prime * result + status.hashCode();
      result = prime * result + lastExecution.hashCode();
      result = prime * result + certificateChain.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AcmeOrderServiceLifecycleState)) {
      return false;
    }
    AcmeOrderServiceLifecycleState other = (AcmeOrderServiceLifecycleState)obj;
    // Takes a cheap shortcut when both hashes are already cached and differ. Equal hashes still
    // fall through to the full field comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!status.equals(other.status)) {
      return false;
    }
    if (!lastExecution.equals(other.lastExecution)) {
      return false;
    }
    if (!certificateChain.equals(other.certificateChain)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(StoreOptions.TO_STRING_INSTANCE).toString();
  }

  
  /**
   * Mutable builder. Status is required and is never null; the other fields default to empty.
   */
  public static final class Builder
  implements Storable {

    public static Builder newInstance(AcmeOrderServiceLifecycleStatusOrError status) {
      return new Builder(status);
    }
    
    public static Builder copyOf(AcmeOrderServiceLifecycleState source) {
      return new Builder(source);
    }
    
    /**
     * Status is the only required address; if it is missing, restore fails with a missing-address
     * error. A last execution that is absent or cannot be parsed is treated as empty rather than
     * as an error.
     */
    public static Builder restore(Store store, RestoreOptions options)
    throws PbRestorationException {
      Arguments.checkNotNull(store, "store");
      
      Optional<Store> statusStore = store.getStore(Stores.STATUS.getAddress());
      if (!statusStore.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
      }
      Builder builder = newInstance(
          AcmeOrderServiceLifecycleStatusOrError.restore(statusStore.get(), options));
      
      Optional<DateTime> lastExecution = 
          DateTime.fromString(store.getValue(Values.LAST_EXECUTION.getAddress()));
      if (lastExecution.isPresent()) {
        builder.setLastExecution(lastExecution);
      }
      
      Optional<Store> certificteStore = 
          store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
      if (certificteStore.isPresent()) {
        builder.setCertificateChain(
            CryX509CertificateChain.restore(certificteStore.get(), options));
      }
      
      return builder;
    }
    
    
    private AcmeOrderServiceLifecycleStatusOrError status;
    private Optional<DateTime> lastExecution = Optional.empty();
    private Optional<CryX509CertificateChain> certificateChain = Optional.empty();
    
    
    private Builder(AcmeOrderServiceLifecycleStatusOrError status) {
      setStatus(status);
    }
    
    /**
     * The fields are shared with the source, not deep-copied. This relies on the field values
     * themselves being immutable.
     */
    private Builder(AcmeOrderServiceLifecycleState source) {
      Arguments.checkNotNull(source, "source");
      status = source.status;
      lastExecution = source.lastExecution;
      certificateChain = source.certificateChain;
    }
    

    public AcmeOrderServiceLifecycleStatusOrError getStatus() {
      return status;
    }
    
    public Builder setStatus(AcmeOrderServiceLifecycleStatusOrError status) {
      Arguments.checkNotNull(status, "status");
      this.status = status;
      return this;
    }
    
    public Builder setStatus(AcmeOrderServiceLifecycleStatus status) {
      return setStatus(AcmeOrderServiceLifecycleStatusOrError.of(status));
    }
    
    public Builder setStatus(UnexpectedException error) {
      return setStatus(AcmeOrderServiceLifecycleStatusOrError.ofError(error));
    }
    
    public Optional<DateTime> getLastExecution() {
      return lastExecution;
    }
    
    public Builder setLastExecution(Optional<DateTime> lastExecution) {
      Arguments.checkNotNull(lastExecution, "lastExecution");
      this.lastExecution = lastExecution;
      return this;
    }
    
    public Builder setLastExecution(DateTime lastExecution) {
      return setLastExecution(Optional.of(lastExecution));
    }
    
    public Optional<CryX509CertificateChain> getCertificateChain() {
      return certificateChain;
    }
    
    public Builder setCertificateChain(Optional<CryX509CertificateChain> certificateChain) {
      Arguments.checkNotNull(certificateChain, "certificateChain");
      this.certificateChain = certificateChain;
      return this;
    }
    
    public Builder setCertificateChain(CryX509CertificateChain certificateChain) {
      return setCertificateChain(Optional.of(certificateChain));
    }
    
    public AcmeOrderServiceLifecycleState build() {
      return new AcmeOrderServiceLifecycleState(this);
    }
    
    /**
     * Store, hash, equality and text all go through build(). A builder therefore compares equal to
     * another builder only when their built snapshots are equal.
     */
    @Override
    public Store store(StoreOptions options) {
      return build().store(options);
    }
    
    
    @Override
    public int hashCode() {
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
      Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
