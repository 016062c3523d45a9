/*
 * Holds either an order service lifecycle status or a PbException, building on
 * ValueOrErrorTemplate, and converts it to and from a PbStore. Both constructors are private, so
 * instances come only from of, ofError or restore. Restoring first reads a presence flag through
 * restorePresentImpl; when set it expects a status under the value address, otherwise it restores
 * the error through restoreErrorImpl.
 */
package de.galberex.acme.order;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.base.ValueOrErrorTemplate;
import de.galberex.pb.PbStoreField;

public final class AcmeOrderServiceLifecycleStatusOrError
extends ValueOrErrorTemplate<AcmeOrderServiceLifecycleStatus> {

  public static final PbRestoreThrowableFactory<AcmeOrderServiceLifecycleStatusOrError>
  RESTORE_FACTORY = (store, options) -> restore(store, options);
  

  /**
   * The single address under which a present status is written and read.
   */
  private enum Values
  implements PbStoreField {
    VALUE("value");
    
    private final PbStoreAddress address;
    
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  
  public static AcmeOrderServiceLifecycleStatusOrError of(
      AcmeOrderServiceLifecycleStatus value) {
    return new AcmeOrderServiceLifecycleStatusOrError(value);
  }
  
  public static AcmeOrderServiceLifecycleStatusOrError ofError(PbException error) {
    return new AcmeOrderServiceLifecycleStatusOrError(error);
  }
  
  /**
   * When the flag says a value is present but fromString returns no status for the stored text, a
   * missing-address PbRestorationException is thrown rather than falling back to an error. When
   * the flag is not set, the result is the restored error wrapped by ofError.
   */
  public static AcmeOrderServiceLifecycleStatusOrError restore(PbStore store, PbRestoreOptions options)
  throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    boolean present = restorePresentImpl(store);
    if (present) {
      PbOptional<AcmeOrderServiceLifecycleStatus> value = AcmeOrderServiceLifecycleStatus.fromString(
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

  private AcmeOrderServiceLifecycleStatusOrError(PbException error) {
    super(error);
  }

  /**
   * Writes the status under the value address that restore reads back with
   * AcmeOrderServiceLifecycleStatus.fromString, so changing the address makes previously stored
   * data unreadable.
   */
  @Override
  protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options,
      AcmeOrderServiceLifecycleStatus value) {
    builder.setValue(Values.VALUE.getAddress(), value);
  }
}
