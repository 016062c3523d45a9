package de.galberex.crypt.xzwo_additions.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbValueOrErrorTemplate;

/**
 * Represents a {@link CryX509CertificateChainAndPrivateKey} or a {@link PbException} if not present.
 * 
 */
public final class CryX509CertificateChainAndPrivateKeyOrError
    extends PbValueOrErrorTemplate<CryX509CertificateChainAndPrivateKey> {

  /**
   * The {@link PbRestoreThrowableFactory} for
   * {@link CryX509CertificateChainAndPrivateKeyOrError} instances.
   * 
   */
  public static final PbRestoreThrowableFactory<CryX509CertificateChainAndPrivateKeyOrError> RESTORE_FACTORY =
      (store, options) -> {
        return restore(store, options);
      };

  /**
   * Only the wrapped value needs an address here; the present flag and the error are stored and
   * restored by PbValueOrErrorTemplate.
   */
  private enum Stores implements PbStoreField {

    VALUE(
        "value");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Creates a present {@link CryX509CertificateChainAndPrivateKeyOrError} for a given {@link CryX509CertificateChainAndPrivateKey}.
   * 
   * @param value
   *          The {@link CryX509CertificateChainAndPrivateKey}. Must not be <code>null</code>.
   * @return A present {@link CryX509CertificateChainAndPrivateKeyOrError}. Never <code>null</code>.
   * @throws NullPointerException
   *           If the passed <code>value</code> is <code>null</code>.
   */
  public static CryX509CertificateChainAndPrivateKeyOrError of(CryX509CertificateChainAndPrivateKey value) {
    // Null checks for value and error are left to the PbValueOrErrorTemplate constructor.
    return new CryX509CertificateChainAndPrivateKeyOrError(value);
  }

  /**
   * Creates a {@link CryX509CertificateChainAndPrivateKeyOrError} for a given {@link PbException} representing the error.
   * 
   * @param error
   *          The {@link PbException}. Must not be <code>null</code>.
   * @return A {@link CryX509CertificateChainAndPrivateKeyOrError}. Never <code>null</code>.
   * @throws NullPointerException
   *           If the passed <code>error</code> is <code>null</code>.
   */
  public static CryX509CertificateChainAndPrivateKeyOrError ofError(PbException error) {
    return new CryX509CertificateChainAndPrivateKeyOrError(error);
  }

  /**
   * Restore a {@link CryX509CertificateChainAndPrivateKeyOrError} instance from the given {@link PbStore}.
   * 
   * @param store
   *          The {@link PbStore} to restore the instance from. Must not be <code>null</code>.
   * @param options
   *          The {@link PbRestoreOptions}. Must not be <code>null</code>
   * @return The restored {@link CryX509CertificateChainAndPrivateKeyOrError}. Never <code>null</code>.
   * @throws NullPointerException
   *           If <code>store</code> is <code>null</code>.
   * @throws PbRestorationException
   *           If an error occurs during restoration.
   */
  public static CryX509CertificateChainAndPrivateKeyOrError restore(PbStore store, PbRestoreOptions options)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    // The template reads the present flag first; it decides whether the value address or the error
    // data is read from the same store.
    boolean present = PbValueOrErrorTemplate.restorePresentImpl(store);
    if (present) {
      PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
      // A store marked present must carry the value; a missing value address is a restoration
      // error rather than an empty result.
      if (!valueStore.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
      }
      // The restore options are passed on, so the inner restore applies the same options to the
      // certificates and key.
      return of(CryX509CertificateChainAndPrivateKey.restore(valueStore.get(), options));
    } else {
      // For an absent value the error is rebuilt from the store by the template; the value address
      // is not read in this branch.
      return ofError(PbValueOrErrorTemplate.restoreErrorImpl(store, options));
    }
  }

  private CryX509CertificateChainAndPrivateKeyOrError(CryX509CertificateChainAndPrivateKey value) {
    super(value);
  }

  private CryX509CertificateChainAndPrivateKeyOrError(PbException error) {
    super(error);
  }

  @Override
  protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options,
      CryX509CertificateChainAndPrivateKey value) {
    // The store options are passed through, so whether the private key is written is decided by
    // the caller's options, as in the wrapped type's store().
    builder.setStore(
        Stores.VALUE.getAddress(),
        value.store(options));
  }

}
