/*
 * Reports, per its message, that an expected IpcControllableFeature is not supported by the IPC
 * control protocol, and can be written to and rebuilt from a PbStore. storeImpl adds the feature
 * under the "feature" address on top of the base fields. restore reads that address back alongside
 * the base message, cause and stack trace. Friend.startup registers RESTORE_FACTORY for this class
 * with PbException, and shutdown removes it.
 */
package de.galberex.xzwo_system;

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
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;

public class IpcControlProtocolExpectedFeatureNotSupportedException extends PbException
{
  public static IpcControlProtocolExpectedFeatureNotSupportedException newInstance(
    IpcControllableFeature feature)
  {
    return new IpcControlProtocolExpectedFeatureNotSupportedException(feature);
  }

  /**
   * Rebuilds an instance from stored fields, keeping the stored message rather than formatting a
   * new one; a missing feature ends in PbRestorationException rather than a null field.
   */
  public static IpcControlProtocolExpectedFeatureNotSupportedException restore(
    PbStore store,
    PbRestoreOptions options) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    return new IpcControlProtocolExpectedFeatureNotSupportedException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options),
      restoreFeatureImpl(store, options));
  }

  /**
   * Reads the value under the feature address and converts it with
   * IpcControllableFeature.fromString; when that gives empty, the thrown error names the feature
   * address.
   */
  private static IpcControllableFeature restoreFeatureImpl(
    PbStore store,
    PbRestoreOptions options) throws PbRestorationException
  {
    PbOptional<IpcControllableFeature> feature = IpcControllableFeature.fromString(
      store.getValue(Values.FEATURE.getAddress()));
    if (!feature.isPresent())
      throw PbRestorationException.newMissingAddressInstance(Values.FEATURE.getAddress());

    return feature.get();
  }


  /**
   * Handed to PbException in Friend.startup; it only delegates to restore.
   */
  public static final PbRestoreThrowableFactory<IpcControlProtocolExpectedFeatureNotSupportedException>
    RESTORE_FACTORY =
      (store, options) -> IpcControlProtocolExpectedFeatureNotSupportedException.restore(store, options);


  private final IpcControllableFeature feature;


  /**
   * The message embeds the feature through PbStrings.format, so the text shows which feature was
   * expected.
   */
  protected IpcControlProtocolExpectedFeatureNotSupportedException(IpcControllableFeature feature)
  {
    super(PbStrings.format("IPC control protocol: An expected feature is not support. Expected feature: %s", feature));
    this.feature = feature;
  }

  protected IpcControlProtocolExpectedFeatureNotSupportedException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace,
    IpcControllableFeature feature)
  {
    super(message, cause, stackTrace);
    this.feature = feature;
  }


  public IpcControllableFeature getFeature()
  {
    return feature;
  }

  @Override
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
  {
    super.storeImpl(storeBuilder, options);
    // Written under the same address restoreFeatureImpl reads, so a stored instance restores with
    // its feature.
    storeBuilder.setValue(Values.FEATURE.getAddress(), feature);
  }

  @Override
  protected int hashCodeImpl(int prime, int result)
  {
    result = super.hashCodeImpl(prime, result);
    // Folds the feature into the base hash with the prime-multiply step, matching equalsImpl,
    // which also compares the feature.
    result = (prime * result) + feature.hashCode();
    return result;
  }

  protected boolean equalsImpl(IpcControlProtocolExpectedFeatureNotSupportedException other)
  {
    if (!super.equalsImpl(other))
      return false;

    if (!feature.equals(other.feature))
      return false;

    return true;
  }


  /**
   * Store addresses for the fields this class adds; FEATURE is the only one.
   */
  private static enum Values implements PbStoreField
  {
    FEATURE("feature");

    private final PbStoreAddress address;

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  public interface Friend
  {
    public static void startup()
    {
      PbException.registerRestoreFactory(
        IpcControlProtocolExpectedFeatureNotSupportedException.class,
        IpcControlProtocolExpectedFeatureNotSupportedException.RESTORE_FACTORY);
    }

    /**
     * Removes the registration startup made for this class.
     */
    public static void shutdown()
    {
      PbException.deregisterRestoreFactory(IpcControlProtocolExpectedFeatureNotSupportedException.class);
    }
  }
}
