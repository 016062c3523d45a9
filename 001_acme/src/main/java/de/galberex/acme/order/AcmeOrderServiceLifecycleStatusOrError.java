package de.galberex.acme.order;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.UnexpectedException;
import de.galberex.base.ValueOrErrorTemplate;
import de.galberex.base.deprecated.StoreField;

/**
 * Holds either a lifecycle status or an error, never both. The status is stored under "value"; the
 * error is stored the way the template stores errors.
 */
public final class AcmeOrderServiceLifecycleStatusOrError
extends ValueOrErrorTemplate<AcmeOrderServiceLifecycleStatus> {

  public static final RestoreThrowableFactory<AcmeOrderServiceLifecycleStatusOrError>
  RESTORE_FACTORY = (store, options) -> restore(store, options);
  

  private enum Values
  implements StoreField {
    VALUE("value");
    
    private final StoreAddress address;
    
    Values(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }
    
    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }
  
  
  public static AcmeOrderServiceLifecycleStatusOrError of(
      AcmeOrderServiceLifecycleStatus value) {
    return new AcmeOrderServiceLifecycleStatusOrError(value);
  }
  
  public static AcmeOrderServiceLifecycleStatusOrError ofError(UnexpectedException error) {
    return new AcmeOrderServiceLifecycleStatusOrError(error);
  }
  
  /**
   * The stored presence flag picks which branch to restore. If it says present but the value is
   * missing or unknown, restore fails with a missing-address error instead of returning an error
   * holder.
   */
  public static AcmeOrderServiceLifecycleStatusOrError restore(Store store, RestoreOptions options)
  throws PbRestorationException {
    Arguments.checkNotNull(store, "store");
    boolean present = restorePresentImpl(store);
    if (present) {
      Optional<AcmeOrderServiceLifecycleStatus> value = AcmeOrderServiceLifecycleStatus.fromString(
          store.getValue(Values.VALUE.getAddress()));
      if (!value.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
      }
      return of(value.get());
    }
    else {
      return ofError(restoreErrorImpl(store, options));
    }
  }
  
  
  private AcmeOrderServiceLifecycleStatusOrError(AcmeOrderServiceLifecycleStatus value) {
    super(value);
  }

  private AcmeOrderServiceLifecycleStatusOrError(UnexpectedException error) {
    super(error);
  }

  /**
   * Called only for the value case, so value here is a status and never the error.
   */
  @Override
  protected void storeValueImpl(Store.Builder builder, StoreOptions options,
      AcmeOrderServiceLifecycleStatus value) {
    builder.setValue(Values.VALUE.getAddress(), value);
  }
}
