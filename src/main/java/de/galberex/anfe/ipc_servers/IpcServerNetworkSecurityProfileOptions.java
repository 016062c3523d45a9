package de.galberex.anfe.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ins.stack.InsStackDefaults;
import de.galberex.xzwo.ins.stack.InsStackFlag;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbFlagSet;

/**
 * Immutable set of security options for an IPC server. It converts to and from a Store and keeps
 * any entries it does not know in a separate Store, so that they survive a restore/store round
 * trip.
 */
public final class IpcServerNetworkSecurityProfileOptions
{
  /**
   * Built from a fresh Builder, so every field holds its builder default: no names, STANDARD
   * defaults, default flags, no key or certificate, empty lists and an empty Store.
   */
  private static final IpcServerNetworkSecurityProfileOptions DEFAULT_INSTANCE
      = new IpcServerNetworkSecurityProfileOptions(Builder.newInstance());


  public static IpcServerNetworkSecurityProfileOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  /**
   * Restores this Class
   *
   * @param store the Store to restore the Object from
   *
   * @return the new Object
   */
  public static IpcServerNetworkSecurityProfileOptions restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }


  /**
   * Restores the OptionsStore of this Class
   *
   * @param store the Store to restores
   *
   * @return everything else as OptionsStore
   */
  public static PbStore restoreUnknownOptions(final PbStore store)
  {
    PbArguments.checkNotNull(store, "store");

    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();


    // Each known value address is removed whether or not the store holds it. Deleting an absent
    // address is expected to leave the builder unchanged.
    for (final PbStoreField field : Values.values())
    {
      unknownOptionsBuilder.delValue(field.getAddress());
    }


    // Store-valued fields live under separate addresses and are removed with delStore, not
    // delValue.
    for (final PbStoreField field : Stores.values())
    {
      unknownOptionsBuilder.delStore(field.getAddress());
    }


    return unknownOptionsBuilder.build();
  }


  /**
   * Gets the default flags.
   *
   * @return the flags
   *
   * @see InsStackOptions#getFlagsDefault()
   */
  public static PbFlagSet<InsStackFlag> getFlagsDefault()
  {
    return InsStackOptions.getFlagsDefault();
  }


  /**
   * Gets the default certificate flags
   *
   * @param defaults the defaults setting
   *
   * @return the certificate flags
   *
   * @see InsStackOptions#getCertificateFlagsDefault(InsStackDefaults)
   */
  public static PbFlagSet<InsStackCertificateFlag> getCertificateFlagsDefault(
      final InsStackDefaults defaults)
  {
    return InsStackOptions.getCertificateFlagsDefault(defaults);
  }


  private final PbOptional<CsObjectRecordName> xzwoName;
  private final InsStackDefaults defaults;
  private final PbDefaultable<PbFlagSet<InsStackFlag>> flags;
  private final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags;
  private final PbOptional<CsObjectRecordName> xzwoCryX509StackName;
  private final PbOptional<CryPkeyPrivate> privateKey;
  private final PbOptional<CryX509Certificate> certificate;
  private final CryX509CertificateList extraCertificates;
  private final CryX509CertificateList trustedCertificates;
  private final CryX509SanList trustedSans;
  private final PbStore unknownOptions;
  /**
   * Cached hash code. Zero means not yet computed. A hash that really comes out as zero is
   * recomputed on every call. That costs time but never changes the result.
   */
  private int hash;


  /**
   * Copies references only. Each builder field is guarded against null by its setter or set in the
   * builder constructor, so no field here is null.
   */
  private IpcServerNetworkSecurityProfileOptions(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");


    this.xzwoName = builder.xzwoName;
    this.defaults = builder.defaults;
    this.flags = builder.flags;
    this.certificateFlags = builder.certificateFlags;
    this.xzwoCryX509StackName = builder.xzwoCryX509StackName;
    this.privateKey = builder.privateKey;
    this.certificate = builder.certificate;
    this.extraCertificates = builder.extraCertificates;
    this.trustedCertificates = builder.trustedCertificates;
    this.trustedSans = builder.trustedSans;
    this.unknownOptions = builder.unknownOptions;
  }


  /**
   * Gets the name of an XZwO Object where all the IpcServer details are saved.
   * <p>
   * Whenever the data of an IpcServer is requested, info is merged with the
   * details of this IpcServer, but the details of this object will oeverwrite
   * everything specified in theis object-local record..
   * </p>
   *
   * @return Returns the xZwO-Name where the Ini Data is. If empty only local
   *         OPTIONS-Field will be used.
   */
  public PbOptional<CsObjectRecordName> getXzwoName()
  {
    return xzwoName;
  }


  /**
   * Gets the defaults settings.
   *
   * @return defaults setting.
   */
  public InsStackDefaults getDefaults()
  {
    return defaults;
  }


  /**
   * Gets the (additional) flags.
   *
   * @return Ad<br>
   *         {@code Defaultable.getDefault()} if this value should be taken from
   *         the options located in the ini file section referenced by
   *         {@link #getXzwoName()}.<br>
   *         otherwise: the (additional) flags
   */
  public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags()
  {
    return flags;
  }


  /**
   * Gets the (additional) certificate flags.
   *
   * @return Ad<br>
   *         {@code Defaultable.getDefault()} if this value should be taken from
   *         the options located in the ini file section referenced by
   *         {@link #getXzwoName()}.<br>
   *         otherwise: the (additional) certificate flags
   */
  public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags()
  {
    return certificateFlags;
  }


  /**
   * Gets the name of an XZwO Object where all the SSL Identity &
   * CA-Certificates are saved.
   *
   * @return Returns a XZwO-Name of the SSL/CA-Data Object. If empty, the OPTUONS
   *         or
   *         SERVER Data Field is used.
   */
  public PbOptional<CsObjectRecordName> getXzwoCryX509StackName()
  {
    return xzwoCryX509StackName;
  }


  /**
   * Gets the {@link CryPkeyPrivate} used by this IpcServer.
   * <p>
   * It is required to Start a IpcServer, but optional if only a client is
   * required.
   * </p>
   */
  public PbOptional<CryPkeyPrivate> getPrivateKey()
  {
    return privateKey;
  }


  /**
   * Gets the {@link CryX509Certificate} used by this IpcServer.
   * <p>
   * It is required to Start a IpcServer, but optional if only a client is
   * required.
   * </p>
   */
  public PbOptional<CryX509Certificate> getCertificate()
  {
    return certificate;
  }


  /** Gets the {@link CryX509CertificateList additional certificates} */
  public CryX509CertificateList getExtraCertificates()
  {
    return extraCertificates;
  }


  /** Gets the {@link CryX509CertificateList trusted certificates} */
  public CryX509CertificateList getTrustedCertificates()
  {
    return trustedCertificates;
  }


  /** Gets the {@link CryX509SanList} of trusted subjects */
  public CryX509SanList getTrustedSans()
  {
    return trustedSans;
  }


  /**
   * Gets unknown options
   *
   * @return A optionsStore with all things that are unknown for this generator
   *         but saved in the server record.
   */
  public PbStore getUnknownOptions()
  {
    return unknownOptions;
  }


  /**
   * Writes only what differs from the builder defaults unless includeDefaults is set. With
   * includeDefaults, a defaulted flag set is written as its concrete default value. Such a Store
   * restores to explicit flags, not to Defaultable.getDefault(). The private key is written only
   * when includePrivateData is true. The certificate and the lists are always written when present
   * or non-empty.
   */
  public PbStore store(final boolean includeDefaults,
                     final boolean includePrivateData)
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (xzwoName.isPresent())
    {
      storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
    }


    // STANDARD is the builder default, so it is left out unless defaults are requested.
    if (defaults != InsStackDefaults.STANDARD || includeDefaults)
    {
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
    }


    if (!flags.isDefault() || includeDefaults)
    {
      storeBuilder.setValue(Values.FLAGS.getAddress(),
                            flags.orDefault(getFlagsDefault()));
    }


    if (!certificateFlags.isDefault() || includeDefaults)
    {
      // The certificate flag default is derived from this instance's defaults setting, not from
      // STANDARD.
      storeBuilder.setValue(Values.CERTIFICATE_FLAGS.getAddress(),
                            certificateFlags.orDefault(
                                getCertificateFlagsDefault(defaults)));
    }


    if (xzwoCryX509StackName.isPresent())
    {
      storeBuilder.setValue(Values.XZWO_CRY_X509_STACK_NAME.getAddress(),
                            xzwoCryX509StackName.get());
    }


    // Both conditions are needed. Without includePrivateData the key is omitted even when it is
    // set, and restoring that Store gives an empty private key.
    if (privateKey.isPresent() && includePrivateData)
    {
      storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(),
                            privateKey.get().store());
    }


    if (certificate.isPresent())
    {
      storeBuilder.setStore(Stores.CERTIFICATE.getAddress(),
                            certificate.get().store());
    }


    if (!extraCertificates.isEmpty())
    {
      storeBuilder.setStore(Stores.EXTRA_CERTIFICATES.getAddress(),
                            extraCertificates.store());
    }


    if (!trustedCertificates.isEmpty())
    {
      storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
                            trustedCertificates.store());
    }


    if (!trustedSans.isEmpty())
    {
      storeBuilder.setStore(Stores.TRUSTED_SANS.getAddress(),
                            trustedSans.store());
    }


    // Unknown options are merged last, after all known fields have been written. Restored options
    // never contain known addresses, but a Store passed to setUnknownOptions may.
    storeBuilder.merge(unknownOptions, true);

    return storeBuilder.build();
  }


  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }


  /**
   * Combines all eleven fields in the same order as equals, so equal instances get equal hashes.
   * Caching is possible because every field is final. Concurrent callers may each compute the
   * value, but they store the same number.
   */
  @Override
  public int hashCode()
  {
    int result = hash;


    if (result == 0)
    {
      final int prime = 31;
      result = 1;


      result = prime * result + xzwoName.hashCode();
      result = prime * result + defaults.hashCode();
      result = prime * result + flags.hashCode();
      result = prime * result + certificateFlags.hashCode();
      result = prime * result + xzwoCryX509StackName.hashCode();
      result = prime * result + privateKey.hashCode();
      result = prime * result + certificate.hashCode();
      result = prime * result + extraCertificates.hashCode();
      result = prime * result + trustedCertificates.hashCode();
      result = prime * result + trustedSans.hashCode();
      result = prime * result + unknownOptions.hashCode();

      hash = result;
    }


    return result;
  }


  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }


    if (!(obj instanceof IpcServerNetworkSecurityProfileOptions))
    {
      return false;
    }


    final IpcServerNetworkSecurityProfileOptions other =
        (IpcServerNetworkSecurityProfileOptions) obj;


    // Quick rejection. It only applies when both hashes are already cached. Zero means not yet
    // computed, so it cannot be compared.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }


    if (!xzwoName.equals(other.xzwoName))
    {
      return false;
    }


    if (!defaults.equals(other.defaults))
    {
      return false;
    }


    if (!flags.equals(other.flags))
    {
      return false;
    }


    if (!certificateFlags.equals(other.certificateFlags))
    {
      return false;
    }


    if (!xzwoCryX509StackName.equals(other.xzwoCryX509StackName))
    {
      return false;
    }


    if (!privateKey.equals(other.privateKey))
    {
      return false;
    }


    if (!certificate.equals(other.certificate))
    {
      return false;
    }


    if (!extraCertificates.equals(other.extraCertificates))
    {
      return false;
    }


    if (!trustedCertificates.equals(other.trustedCertificates))
    {
      return false;
    }


    if (!trustedSans.equals(other.trustedSans))
    {
      return false;
    }


    if (!unknownOptions.equals(other.unknownOptions))
    {
      return false;
    }


    return true;
  }


  @Override
  public String toString()
  {
    // Uses store(false, false), so the text shows only non-default fields and never the private
    // key.
    return store(false, false).toString();
  }


  /**
   * Mutable builder for the options. Every setter rejects null, so build() never sees a null
   * field.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder copyOf(
        final IpcServerNetworkSecurityProfileOptions source)
    {
      return new Builder(source);
    }


    /**
     * Reads every known field that is present and parseable. Anything missing or not parseable
     * keeps its builder default. Everything outside the known addresses is kept as unknown
     * options.
     */
    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");


      final Builder builder = newInstance();

      // Starts as a copy of the whole input. Known addresses are then removed, and what remains
      // becomes the unknown options.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();


      for (final PbStoreField field : Values.values())
      {
        unknownOptionsBuilder.delValue(field.getAddress());
      }


      for (final PbStoreField field : Stores.values())
      {
        unknownOptionsBuilder.delStore(field.getAddress());
      }


      // A missing or unparseable name gives an empty Optional and leaves the default unset name in
      // place.
      final PbOptional<CsObjectRecordName> xzwoName =
          CsObjectRecordName.fromString(
              store.getValue(Values.XZWO_NAME.getAddress()));


      if (xzwoName.isPresent())
      {
        builder.setXzwoName(xzwoName);
      }


      final PbOptional<InsStackDefaults> defaults =
          InsStackDefaults.fromString(
              store.getValue(Values.DEFAULTS.getAddress()));


      // An unparseable defaults value leaves STANDARD in place.
      if (defaults.isPresent())
      {
        builder.setDefaults(defaults.get());
      }


      final PbDefaultable<PbFlagSet<InsStackFlag>> flags =
          PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()),
                                     InsStackFlag.values(),
                                     InsStackFlag.class);


      // A defaulted parse result equals the builder default, so only explicit flags need to be
      // set.
      if (!flags.isDefault())
      {
        builder.setFlags(flags);
      }


      final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags =
          PbFlagSet.parseDefaultable(
              store.getValue(Values.CERTIFICATE_FLAGS.getAddress()),
              InsStackCertificateFlag.values(),
              InsStackCertificateFlag.class);


      if (!certificateFlags.isDefault())
      {
        builder.setCertificateFlags(certificateFlags);
      }


      final PbOptional<CsObjectRecordName> xzwoCryX509StackName =
          CsObjectRecordName.fromString(
              store.getValue(Values.XZWO_CRY_X509_STACK_NAME.getAddress()));


      if (xzwoCryX509StackName.isPresent())
      {
        builder.setXzwoCryX509StackName(xzwoCryX509StackName);
      }


      final PbOptional<PbStore> privateKeyStore =
          store.getStore(Stores.PRIVATE_KEY.getAddress());


      if (privateKeyStore.isPresent())
      {
        // A key that cannot be restored does not fail the whole restore. The profile is built
        // without a private key.
        try
        {
          builder.setPrivateKey(CryPkeyPrivate.restore(privateKeyStore.get()));
        } catch (final PbRestorationException ignore)
        {
          // an unrestorable private key is left unset
        }
      }


      final PbOptional<PbStore> certificateStore =
          store.getStore(Stores.CERTIFICATE.getAddress());


      if (certificateStore.isPresent())
      {
        // As with the private key, a certificate that cannot be restored leaves the certificate
        // empty.
        try
        {
          builder.setCertificate(
              CryX509Certificate.restore(certificateStore.get()));
        } catch (final PbRestorationException ignore)
        {
          // an unrestorable certificate is left unset
        }
      }


      final PbOptional<PbStore> extraCertificatesStore =
          store.getStore(Stores.EXTRA_CERTIFICATES.getAddress());


      // These lists are restored without catching PbRestorationException. Whatever their restore
      // throws leaves this method.
      if (extraCertificatesStore.isPresent())
      {
        builder.setExtraCertificates(
            CryX509CertificateList.restore(extraCertificatesStore.get()));
      }


      final PbOptional<PbStore> trustedCertificatesStore =
          store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());


      if (trustedCertificatesStore.isPresent())
      {
        builder.setTrustedCertificates(
            CryX509CertificateList.restore(trustedCertificatesStore.get()));
      }


      final PbOptional<PbStore> trustedSansStore =
          store.getStore(Stores.TRUSTED_SANS.getAddress());


      if (trustedSansStore.isPresent())
      {
        builder.setTrustedSans(CryX509SanList.restore(trustedSansStore.get()));
      }


      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }


    private PbOptional<CsObjectRecordName> xzwoName;
    private InsStackDefaults defaults;
    private PbDefaultable<PbFlagSet<InsStackFlag>> flags;
    private PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags;
    private PbOptional<CsObjectRecordName> xzwoCryX509StackName;
    private PbOptional<CryPkeyPrivate> privateKey;
    private PbOptional<CryX509Certificate> certificate;
    private CryX509CertificateList extraCertificates;
    private CryX509CertificateList trustedCertificates;
    private CryX509SanList trustedSans;
    private PbStore unknownOptions;


    /**
     * These defaults are also what store() treats as "not worth writing" when includeDefaults is
     * false.
     */
    private Builder()
    {
      this.xzwoName = PbOptional.empty();
      this.defaults = InsStackDefaults.STANDARD;
      this.flags = PbDefaultable.getDefault();
      this.certificateFlags = PbDefaultable.getDefault();
      this.xzwoCryX509StackName = PbOptional.empty();
      this.privateKey = PbOptional.empty();
      this.certificate = PbOptional.empty();
      this.extraCertificates = CryX509CertificateList.getEmptyInstance();
      this.trustedCertificates = CryX509CertificateList.getEmptyInstance();
      this.trustedSans = CryX509SanList.getEmptyInstance();
      this.unknownOptions = PbStore.getEmptyInstance();
    }


    /**
     * Shares references with the source. No deep copy is taken here.
     */
    private Builder(final IpcServerNetworkSecurityProfileOptions source)
    {
      PbArguments.checkNotNull(source, "source");


      this.xzwoName = source.xzwoName;
      this.defaults = source.defaults;
      this.flags = source.flags;
      this.certificateFlags = source.certificateFlags;
      this.xzwoCryX509StackName = source.xzwoCryX509StackName;
      this.privateKey = source.privateKey;
      this.certificate = source.certificate;
      this.extraCertificates = source.extraCertificates;
      this.trustedCertificates = source.trustedCertificates;
      this.trustedSans = source.trustedSans;
      this.unknownOptions = source.unknownOptions;
    }


    /**
     * Gets the name of an XZwO Object where all the IpcServer details are saved.
     * <p>
     * Whenever the data of an IpcServer is requested, info is merged with the
     * details of this IpcServer, but the details of this object will oeverwrite
     * everything specified in theis object-local record..
     * </p>
     *
     * @return Returns the xZwO-Name where the Ini Data is. If empty only local
     *         OPTIONS-Field will be used.
     */
    public PbOptional<CsObjectRecordName> getXzwoName()
    {
      return xzwoName;
    }


    /**
     * Sets the xzwo IpcServer Object name where all additional informations
     * about this IpcServer are saved
     *
     * @param xzwoName OPTIONAL:
     *                 <ul>
     *                 <li>either {@link Optional#empty()} -- only local options
     *                 or</li>
     *                 <li>or {@code Optional.of(objectName)} where
     *                 {@code objectName} is a valid and existing object record
     *                 name</li>
     *                 </ul>
     *                 <p>
     *                 So: a non-empty {@code Optional} must always contain the
     *                 name of an <oremph>EXISTING</oremph> XZwO object record.
     *                 </p>
     *
     * @return the builder
     */
    public Builder setXzwoName(final PbOptional<CsObjectRecordName> xzwoName)
    {
      PbArguments.checkNotNull(xzwoName, "xzwoName");


      this.xzwoName = xzwoName;
      return this;
    }


    /**
     * Sets the xzwo IpcServer Object name where all additional informations
     * about this IpcServer are saved
     *
     * @param xzwoName the name of an xzwo record containing data for this
     *                 IpcServer like XZWO_USERNAME or XZWO_PASSWORD
     * @return the builder
     *
     * @see #setXzwoName(Optional) setXzwoname()
     */
    public Builder setXzwoName(final CsObjectRecordName xzwoName)
    {
      return setXzwoName(PbOptional.of(xzwoName));
    }


    /**
     * Sets the xzwo IpcServer Object name where all additional informations
     * about this IpcServer are saved
     *
     * @param xzwoName the name of an xzwo record containing data for this
     *                 IpcServer like XZWO_USERNAME or XZWO_PASSWORD
     * @return the builder
     *
     * @see #setXzwoName(Optional) setXzwoname()
     */
    public Builder setXzwoName(final String xzwoName)
    {
      // Converts through CsObjectRecordName.newInstance, so any check that method makes applies to
      // this string too.
      return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
    }


    /** Gets the defaults setting */
    public InsStackDefaults getDefaults()
    {
      return defaults;
    }


    /** Sets the defaults settings */
    public Builder setDefaults(final InsStackDefaults defaults)
    {
      PbArguments.checkNotNull(defaults, "defaults");


      this.defaults = defaults;
      return this;
    }


    /**
     * Gets the (additional) flags<br>
     *
     * @return Ad<br>
     *         {@code Defaultable.getDefault()} if this value should be taken from
     *         the options located in the ini file section referenced by
     *         {@link #getXzwoName()}.<br>
     *         otherwise: the (additional) flags
     */
    public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags()
    {
      return flags;
    }


    /**
     * Sets the (additional) flags
     *
     * @param flags either {@code Defaultable.getDefault()} (use options and flags
     *              from the file or otherwise: the flags)
     *
     * @return the builder
     */
    public Builder setFlags(
        final PbDefaultable<PbFlagSet<InsStackFlag>> flags)
    {
      PbArguments.checkNotNull(flags, "flags");


      this.flags = flags;
      return this;
    }


    /**
     * Sets the (additional) flags
     *
     * @param flags the flags to be used
     *
     * @return the builder
     *
     * @see #setFlags(Defaultable)
     */
    public Builder setFlags(final PbFlagSet<InsStackFlag> flags)
    {
      // Wraps the set as explicit. Even a set equal to the default is then no longer treated as
      // defaulted, and store() will write it.
      return setFlags(PbDefaultable.of(flags));
    }


    /**
     * Sets the (additional) flags
     *
     * @param flag0      first flag
     * @param otherFlags the other flags
     *
     * @return the builder
     *
     * @see #setFlags(PbFlagSet)
     */
    public Builder setFlags(final InsStackFlag flag0,
                            final InsStackFlag... otherFlags)
    {
      // The varargs array itself must not be null. An empty array is allowed, and then flag0 is
      // the only flag.
      PbArguments.checkNotNull(flag0, "flag0");
      PbArguments.checkNotNull(otherFlags, "otherFlags");


      return setFlags(PbFlagSet.of(flag0, otherFlags));
    }


    /**
     * Gets the (additional) certificate flags<br>
     *
     * @return Ad<br>
     *         {@code Defaultable.getDefault()} if this value should be taken from
     *         the options located in the ini file section referenced by
     *         {@link #getXzwoName()}.<br>
     *         otherwise: the (additional) certificate flags
     */
    public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags()
    {
      return certificateFlags;
    }


    /**
     * Sets the (additional) certificate flags
     *
     * @param certificateFlags either {@code Defaultable.getDefault()} (use options
     *                         and flags
     *                         from the file or otherwise: the flags)
     *
     * @return the builder
     */
    public Builder setCertificateFlags(
        final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags)
    {
      PbArguments.checkNotNull(certificateFlags, "certificateFlags");


      this.certificateFlags = certificateFlags;
      return this;
    }


    /**
     * Sets the (additional) certificate flags
     *
     * @param certificateFlags the flags to be used
     *
     * @return the builder
     *
     * @see #setCertificateFlags(Defaultable)
     */
    public Builder setCertificateFlags(
        final PbFlagSet<InsStackCertificateFlag> certificateFlags)
    {
      return setCertificateFlags(PbDefaultable.of(certificateFlags));
    }


    /**
     * Sets the (additional) certificate flags
     *
     * @param certificateFlag0      the first certificate flag
     * @param otherCertificateFlags the other certificate flags
     *
     * @return the builder
     *
     * @see #setCertificateFlags(PbFlagSet)
     */
    public Builder setCertificateFlags(
        final InsStackCertificateFlag certificateFlag0,
        final InsStackCertificateFlag... otherCertificateFlags)
    {
      PbArguments.checkNotNull(certificateFlag0, "certificateFlag0");
      PbArguments.checkNotNull(otherCertificateFlags, "otherCertificateFlags");


      return setCertificateFlags(PbFlagSet.of(certificateFlag0, otherCertificateFlags));
    }


    /**
     * Gets the name of an XZwO Object where all the SSL Identity &
     * CA-Certificates
     * are saved.
     *
     * @return Returns a XZwO-Name of the SSL/CA-Data Object. If empty, the
     *         OPTUONS or
     *         SERVER Data Field is used.
     */
    public PbOptional<CsObjectRecordName> getXzwoCryX509StackName()
    {
      return xzwoCryX509StackName;
    }


    /**
     * Sets the xzwo IpcServer Object name where all SSL identity and
     * CA-certificate
     * data is saved
     *
     * @param xzwoCryX509StackName OPTIONAL:
     *                             <ul>
     *                             <li>either {@link Optional#empty()} -- only
     *                             local options
     *                             or</li>
     *                             <li>or {@code Optional.of(objectName)} where
     *                             {@code
     *                             objectName} is a valid and existing object record
     *                             name</li>
     *                             </ul>
     *                             <p>
     *                             So: a non-empty {@code Optional} must always
     *                             contain
     *                             the name of an <orEmph>EXISTING</orEmph> XZwO
     *                             object
     *                             record.
     *                             </p>
     *
     * @return the builder
     */
    public Builder setXzwoCryX509StackName(
        final PbOptional<CsObjectRecordName> xzwoCryX509StackName)
    {
      PbArguments.checkNotNull(xzwoCryX509StackName, "xzwoCryX509StackName");


      this.xzwoCryX509StackName = xzwoCryX509StackName;
      return this;
    }


    /**
     * Sets the xzwo IpcServer Object name where all SSL identity and
     * CA-certificate
     * data is saved
     *
     * @param xzwoCryX509StackName the name of an xzwo record containing the
     *                             SSL identity and CA-certificate data for
     *                             this IpcServer
     * @return the builder
     *
     * @see #setXzwoCryX509StackName(Optional)
     */
    public Builder setXzwoCryX509StackName(
        final CsObjectRecordName xzwoCryX509StackName)
    {
      return setXzwoCryX509StackName(PbOptional.of(xzwoCryX509StackName));
    }


    /**
     * Sets the xzwo IpcServer Object name where all SSL identity and
     * CA-certificate
     * data is saved
     *
     * @param xzwoCryX509StackName the name of an xzwo record containing the
     *                             SSL identity and CA-certificate data for
     *                             this IpcServer
     * @return the builder
     *
     * @see #setXzwoCryX509StackName(Optional)
     */
    public Builder setXzwoCryX509StackName(final String xzwoCryX509StackName)
    {
      return setXzwoCryX509StackName(
          CsObjectRecordName.newInstance(xzwoCryX509StackName));
    }


    /**
     * Gets the {@link CryPkeyPrivate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     */
    public PbOptional<CryPkeyPrivate> getPrivateKey()
    {
      return privateKey;
    }


    /**
     * Sets the {@link CryPkeyPrivate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     *
     * @return the builder
     *
     * @see #getPrivateKey()
     */
    public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey)
    {
      PbArguments.checkNotNull(privateKey, "privateKey");


      this.privateKey = privateKey;
      return this;
    }


    /**
     * Sets the {@link CryPkeyPrivate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     *
     * @return the builder
     *
     * @see #getPrivateKey()
     */
    public Builder setPrivateKey(final CryPkeyPrivate privateKey)
    {
      // Optional.of rejects null, so clearing the key requires setPrivateKey(Optional.empty()).
      return setPrivateKey(PbOptional.of(privateKey));
    }


    /**
     * Gets the {@link CryX509Certificate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     */
    public PbOptional<CryX509Certificate> getCertificate()
    {
      return certificate;
    }


    /**
     * Sets the {@link CryX509Certificate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     *
     * @return the builder
     *
     * @see #getCertificate()
     */
    public Builder setCertificate(final PbOptional<CryX509Certificate> certificate)
    {
      PbArguments.checkNotNull(certificate, "certificate");


      this.certificate = certificate;
      return this;
    }


    /**
     * Sets the {@link CryX509Certificate} used by this IpcServer.
     * <p>
     * It is required to Start a IpcServer, but optional if only a client is
     * required.
     * </p>
     *
     * @return the builder
     *
     * @see #getCertificate()
     */
    public Builder setCertificate(final CryX509Certificate certificate)
    {
      // Optional.of rejects null, so clearing the certificate requires
      // setCertificate(Optional.empty()).
      return setCertificate(PbOptional.of(certificate));
    }


    /** Gets the {@link CryX509CertificateList additional certificates} */
    public CryX509CertificateList getExtraCertificates()
    {
      return extraCertificates;
    }


    /** Sets the {@link CryX509CertificateList additional certificates } */
    public Builder setExtraCertificates(
        final CryX509CertificateList extraCertificates)
    {
      PbArguments.checkNotNull(extraCertificates, "extraCertificates");


      this.extraCertificates = extraCertificates;
      return this;
    }


    /** Gets the {@link CryX509CertificateList trusted certificates} */
    public CryX509CertificateList getTrustedCertificates()
    {
      return trustedCertificates;
    }


    /** Sets the {@link CryX509CertificateList trusted certificates} */
    public Builder setTrustedCertificates(
        final CryX509CertificateList trustedCertificates)
    {
      PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");


      this.trustedCertificates = trustedCertificates;
      return this;
    }


    /** Gets the {@link CryX509SanList} of trusted subjects */
    public CryX509SanList getTrustedSans()
    {
      return trustedSans;
    }


    /** Sets the {@link CryX509SanList} of trusted subjects */
    public Builder setTrustedSans(final CryX509SanList trustedSans)
    {
      PbArguments.checkNotNull(trustedSans, "trustedSans");


      this.trustedSans = trustedSans;
      return this;
    }


    /**
     * Gets the OptionsStore field<br>
     * <p>
     * The Store value can be set everywhere where a {@link Builder} is
     * available.
     * In most cases the stored options will be only parsed and allow the caller
     * to
     * alter certain Properties.
     * All that should be used as Storage for application specific settings for
     * the Ipc Server.
     * </p>
     *
     * @return the OptionsStore where more is set which is not supported by this
     *         Object
     */
    public PbStore getUnknownOptions()
    {
      return unknownOptions;
    }


    /** Sets a OptionsStore object for this object. */
    public Builder setUnknownOptions(final PbStore unknownOptions)
    {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");


      this.unknownOptions = unknownOptions;
      return this;
    }


    public IpcServerNetworkSecurityProfileOptions build()
    {
      return new IpcServerNetworkSecurityProfileOptions(this);
    }


    /**
     * Builds a temporary instance on every call. The same holds for hashCode, equals and toString
     * below.
     */
    public PbStore store(final boolean includeDefaults,
                       final boolean includePrivateData)
    {
      return build().store(includeDefaults, includePrivateData);
    }


    /**
     * Goes through build(), so it matches the built instance's hash. A builder's hash changes
     * whenever its contents change.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }


    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }


      if (!(obj instanceof Builder))
      {
        return false;
      }


      final Builder other = (Builder) obj;

      // Two builders are equal exactly when the instances they build are equal.
      return build().equals(other.build());
    }


    @Override
    public String toString()
    {
      return build().toString();
    }
  }


  /**
   * Addresses of plain values. Every entry here is removed from unknown options on restore.
   */
  private static enum Values implements PbStoreField
  {
    XZWO_NAME("xzwoName"),
    DEFAULTS("defaults"),
    FLAGS("flags"),
    CERTIFICATE_FLAGS("certificateFlags"),
    XZWO_CRY_X509_STACK_NAME("xzwoCryX509StackName");


    private final PbStoreAddress address;


    private Values(final String address)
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


  /**
   * Addresses of nested Stores. Each one is handled with setStore/getStore/delStore, never with
   * the value methods.
   */
  private enum Stores implements PbStoreField
  {
    PRIVATE_KEY("privateKey"),
    CERTIFICATE("certificate"),
    EXTRA_CERTIFICATES("extraCertificates"),
    TRUSTED_CERTIFICATES("trustedCertificates"),
    TRUSTED_SANS("trustedSans");


    private final PbStoreAddress address;


    private Stores(final String address)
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
}
