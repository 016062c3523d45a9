/*
 * Holds an immutable snapshot of an order service's lifecycle: a status or error, an optional time
 * of last execution and an optional certificate chain, created, copied and restored through its
 * Builder. store writes these fields under the addresses in the private Stores and Values enums
 * and Builder.restore reads the same addresses back, so the two must change together. Equality and
 * hashing cover all three fields, and the hash is cached once computed.
 */
package de.galberex.acme.order;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;

public final class AcmeOrderServiceLifecycleState
implements Storable {

  /**
   * Lets the Pb restore framework rebuild a state from a PbStore by delegating to restore.
   */
  public static final PbRestoreThrowableFactory<AcmeOrderServiceLifecycleState> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  
  /**
   * Addresses of nested stores: the status and the certificate chain each serialize into their own
   * PbStore.
   */
  private enum Stores
  implements PbStoreField {
    STATUS("status"),
    CERTIFICATE_CHAIN("certificateChain");
    
    private final PbStoreAddress address;
    
    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Addresses of plain values; the last execution time is kept as a single value rather than a
   * nested store.
   */
  private enum Values
  implements PbStoreField {
    LAST_EXECUTION("lastExecution");
    
    private final PbStoreAddress address;
    
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  

  /**
   * Delegates to Builder.restore so that reading the store lives in one place; a store without a
   * status raises PbRestorationException.
   */
  public static AcmeOrderServiceLifecycleState restore(
      PbStore store, PbRestoreOptions options)
  throws PbRestorationException {
    return Builder.restore(store, options).build();
  }
  
  
  /**
   * Never null, because every builder path either runs setStatus, which rejects null, or copies a
   * status from an existing state; hashCode, equals and store rely on this.
   */
  private final AcmeOrderServiceLifecycleStatusOrError status;
  /**
   * An empty optional means no execution recorded; the field itself is not null since the builder
   * defaults it to empty and its setter rejects null.
   */
  private final PbOptional<DateTime> lastExecution;
  private final PbOptional<CryX509CertificateChain> certificateChain;
  // cached hash code, 0 while not yet computed
  private int hash;
  
  
  private AcmeOrderServiceLifecycleState(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    status = builder.status;
    lastExecution = builder.lastExecution;
    certificateChain = builder.certificateChain;
  }
  
  
  public AcmeOrderServiceLifecycleStatusOrError getStatus() {
    return status;
  }
  
  public PbOptional<DateTime> getLastExecution() {
    return lastExecution;
  }
  
  public PbOptional<CryX509CertificateChain> getCertificateChain() {
    return certificateChain;
  }

  
  /**
   * The status is always written; the optional fields are written only when present, so an absent
   * field leaves no address and Builder.restore keeps the empty default.
   */
  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.STATUS.getAddress(), status.store(options));
    if (lastExecution.isPresent()) {
      storeBuilder.setValue(Values.LAST_EXECUTION.getAddress(), lastExecution.get());
    }
    if (certificateChain.isPresent()) {
      storeBuilder.setStore(
          Stores.CERTIFICATE_CHAIN.getAddress(), certificateChain.get().store(options));
    }
    return storeBuilder.build();
  }
  
  /**
   * Returns a builder preloaded with this state's fields; changing that builder leaves this
   * instance untouched.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }
  
  
  /**
   * Computed on first use and cached in hash; if the combination itself is 0 it is recomputed on
   * each call, giving the same value. With all three field hashes 0 the result is
   * 31*(31*(31*1+0)+0)+0 = 29791.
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
    // Two cached hashes that differ prove the states unequal without comparing fields; a 0 hash
    // means not yet computed and is not used.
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
    // Uses the stored form with the to-string options, so the text follows the same field layout
    // as persistence.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  
  /**
   * Mutable counterpart of the state; store, equals, hashCode and toString each build a fresh
   * state and delegate to it, so two builders are equal when the states they would build are
   * equal.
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
     * The status is required and read first, throwing a missing-address PbRestorationException
     * when its store is absent. The last execution text is parsed with DateTime.fromString and set
     * only when that gives a value, and the certificate chain is restored only when its nested
     * store exists, so absent entries keep their empty defaults.
     */
    public static Builder restore(PbStore store, PbRestoreOptions options)
    throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      
      PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
      if (!statusStore.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
      }
      Builder builder = newInstance(
          AcmeOrderServiceLifecycleStatusOrError.restore(statusStore.get(), options));
      
      PbOptional<DateTime> lastExecution = 
          DateTime.fromString(store.getValue(Values.LAST_EXECUTION.getAddress()));
      if (lastExecution.isPresent()) {
        builder.setLastExecution(lastExecution);
      }
      
      PbOptional<PbStore> certificteStore = 
          store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
      if (certificteStore.isPresent()) {
        builder.setCertificateChain(
            CryX509CertificateChain.restore(certificteStore.get(), options));
      }
      
      return builder;
    }
    
    
    private AcmeOrderServiceLifecycleStatusOrError status;
    private PbOptional<DateTime> lastExecution = PbOptional.empty();
    private PbOptional<CryX509CertificateChain> certificateChain = PbOptional.empty();
    
    
    private Builder(AcmeOrderServiceLifecycleStatusOrError status) {
      setStatus(status);
    }
    
    /**
     * Copies field references from the source; the setters replace these references instead of
     * changing them in place, so edits to the builder do not reach the source state.
     */
    private Builder(AcmeOrderServiceLifecycleState source) {
      PbArguments.checkNotNull(source, "source");
      status = source.status;
      lastExecution = source.lastExecution;
      certificateChain = source.certificateChain;
    }
    

    public AcmeOrderServiceLifecycleStatusOrError getStatus() {
      return status;
    }
    
    public Builder setStatus(AcmeOrderServiceLifecycleStatusOrError status) {
      PbArguments.checkNotNull(status, "status");
      this.status = status;
      return this;
    }
    
    /**
     * Wraps a plain status into the combined type, then goes through the main setter and its null
     * check.
     */
    public Builder setStatus(AcmeOrderServiceLifecycleStatus status) {
      return setStatus(AcmeOrderServiceLifecycleStatusOrError.of(status));
    }
    
    public Builder setStatus(PbException error) {
      return setStatus(AcmeOrderServiceLifecycleStatusOrError.ofError(error));
    }
    
    public PbOptional<DateTime> getLastExecution() {
      return lastExecution;
    }
    
    public Builder setLastExecution(PbOptional<DateTime> lastExecution) {
      PbArguments.checkNotNull(lastExecution, "lastExecution");
      this.lastExecution = lastExecution;
      return this;
    }
    
    /**
     * Wraps the time with PbOptional.of; to clear it, pass PbOptional.empty() to the other
     * overload.
     */
    public Builder setLastExecution(DateTime lastExecution) {
      return setLastExecution(PbOptional.of(lastExecution));
    }
    
    public PbOptional<CryX509CertificateChain> getCertificateChain() {
      return certificateChain;
    }
    
    public Builder setCertificateChain(PbOptional<CryX509CertificateChain> certificateChain) {
      PbArguments.checkNotNull(certificateChain, "certificateChain");
      this.certificateChain = certificateChain;
      return this;
    }
    
    public Builder setCertificateChain(CryX509CertificateChain certificateChain) {
      return setCertificateChain(PbOptional.of(certificateChain));
    }
    
    /**
     * Each call creates a new immutable state, so later changes to the builder do not alter states
     * already built.
     */
    public AcmeOrderServiceLifecycleState build() {
      return new AcmeOrderServiceLifecycleState(this);
    }
    
    @Override
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }
    
    
    /**
     * Builds a state on every call, so the value follows the builder's current fields and changes
     * when they change; a builder used as a hash key must not be modified.
     */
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
