/*
 * Holds the config-status metadata for digital identity and trust. To the base metadata it adds a
 * processing state for the certificate update service and an optional version of that service.
 * Instances are immutable and made only through the nested Builder, which starts from defaults,
 * copies an existing instance or reads fields from a PbStore, and build() passes the builder to
 * the private constructor. storeObjectSpecific writes the two added fields to a store under the
 * addresses in Values, and the equality and hash hooks cover only these two fields.
 */
package de.galberex.anfe.config.digital_identity_and_trust;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.object_information.ObjectInformationProcessingState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class DigitalIdentityAndTrustAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
  // Constants

  private static final PbIntUnsigned                         VERSION                                  = PbIntUnsigned.valueOf(0);
  private static final PbIntUnsigned                         COMPATIBILITY                            = PbIntUnsigned.valueOf(0);
  /**
   * Shared instance built from a fresh Builder, so it carries the Builder defaults: state ACTIVE
   * and no version. It is created during class initialization, after VERSION and COMPATIBILITY.
   */
  private static final DigitalIdentityAndTrustAnynodefeMetaData DEFAULT_INSTANCE                         = new DigitalIdentityAndTrustAnynodefeMetaData(
                                                                                                                                                  DigitalIdentityAndTrustAnynodefeMetaData.Builder.newInstance());
  
  // Members
  
  private final ObjectInformationProcessingState             certificateUpdateServiceProcessingState;
  /**
   * Empty when no version is known, and storeObjectSpecific then writes nothing for it.
   */
  private final PbOptional<PbIntUnsigned>                    certificateUpdateServiceVersion;

  // Static methods

  public static DigitalIdentityAndTrustAnynodefeMetaData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static DigitalIdentityAndTrustAnynodefeMetaData newInstance()
  {
    // Each call builds a new object with the Builder defaults, unlike getDefaultInstance, which
    // returns the one shared object.
    return DigitalIdentityAndTrustAnynodefeMetaData.Builder.newInstance().build();
  }

  public static DigitalIdentityAndTrustAnynodefeMetaData restore(final PbStore store)
  {
    // A field the store does not yield keeps its Builder default; see the store-reading Builder
    // constructor.
    return DigitalIdentityAndTrustAnynodefeMetaData.Builder.restore(store).build();
  }
  
  // Constructor

  private DigitalIdentityAndTrustAnynodefeMetaData(final Builder builder)
  {
    // The base class takes its own fields from the builder first, and only the two fields added
    // here are copied afterwards.
    super(builder);
    certificateUpdateServiceProcessingState = builder.certificateUpdateServiceProcessingState;
    certificateUpdateServiceVersion = builder.certificateUpdateServiceVersion;
  }

  // Operations
  
  @Override
  public PbIntUnsigned getVersion()
  {
    return VERSION;
  }

  @Override
  public PbIntUnsigned getCompatibility()
  {
    return COMPATIBILITY;
  }

  public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState()
  {
    return certificateUpdateServiceProcessingState;
  }

  public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion()
  {
    return certificateUpdateServiceVersion;
  }

  @Override
  public Builder newBuilder()
  {
    // Returns a new Builder seeded with this object's fields, so changes made through it produce a
    // new instance and leave this one as it is.
    return Builder.copyOf(this);
  }

  @Override
  protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
  {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    // The processing state is written unconditionally; neither includeDefaults nor
    // includePrivateData is read here.
    storeBuilder.setValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress(), certificateUpdateServiceProcessingState);
    // An empty version leaves its address unset, so no placeholder number is written.
    if (certificateUpdateServiceVersion.isPresent())
    {
      // The unsigned value is written as a plain int through intValue().
      storeBuilder.setValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress(), certificateUpdateServiceVersion.get().intValue());
    }
  }

  @Override
  protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
  {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");
    // The cast requires otherMetaData to be of this class; an object of another subclass would
    // throw ClassCastException here.
    final DigitalIdentityAndTrustAnynodefeMetaData other = (DigitalIdentityAndTrustAnynodefeMetaData)otherMetaData;
    // Fields are compared in declaration order, and the first difference returns false. Both
    // fields are non-null by construction, because the Builder starts them with values, its
    // setters reject null and the store reader assigns only present values.
    if (!certificateUpdateServiceProcessingState.equals(other.certificateUpdateServiceProcessingState))
    {
      return false;
    }
    if (!certificateUpdateServiceVersion.equals(other.certificateUpdateServiceVersion))
    {
      return false;
    }
    return true;
  }

  @Override
  protected int hashCodeObjectSpecific()
  {
    final int prime = 31;
    int result = 1;
    // Uses the usual 31-based combination. With a state hash of 5 and a version hash of 7, the
    // result is 31*(31*1+5)+7 = 31*36+7 = 1123.
    result = prime * result + certificateUpdateServiceProcessingState.hashCode();
    result = prime * result + certificateUpdateServiceVersion.hashCode();
    return result;
  }

  // Elements

  public enum Values implements PbStoreField
  {

    
    /**
     * Each constant's string becomes the PbStoreAddress under which storeObjectSpecific writes the
     * field and the restoring Builder reads it.
     */
    CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE("certificateUpdateServiceProcessingState"),
    CERTIFICATE_UPDATE_SERVICE_VERSION("certificateUpdateServiceVersion"),
    ;
    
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

  public enum Stores implements PbStoreField
  {
    
   
    /**
     * Declares no constants, so this class names no nested store addresses of its own.
     */
    ;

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

  // Builder
  
  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
  {
    // Static methods
    
    public static Builder newInstance()
    {
      return new Builder();
    }
  
    public static Builder copyOf(final DigitalIdentityAndTrustAnynodefeMetaData source)
    {
      return new Builder(source);
    }
    
    public static Builder restore(final PbStore store)
    {
      return new Builder(store);
    }
    
    // Members
  
    private ObjectInformationProcessingState       certificateUpdateServiceProcessingState = ObjectInformationProcessingState.ACTIVE;
    /**
     * These defaults, state ACTIVE and no version, are what newInstance and getDefaultInstance
     * carry. A restored builder also keeps them for any field the store does not yield.
     */
    private PbOptional<PbIntUnsigned>              certificateUpdateServiceVersion          = PbOptional.empty();
    
    // Constructor
   
    private Builder()
    {
      super();
    }
    
    private Builder(final DigitalIdentityAndTrustAnynodefeMetaData source)
    {
      super(source);
      // Copies the references held by source, after the super call has copied the base part.
      certificateUpdateServiceProcessingState = source.certificateUpdateServiceProcessingState;
      certificateUpdateServiceVersion = source.certificateUpdateServiceVersion;
    }
  
    private Builder(final PbStore store)
    {
      // The super constructor reads the base fields first. Then each added field replaces its
      // default only when the store yields a parsed value.
      super(store);
      final PbOptional<ObjectInformationProcessingState> fromStoreCertificateUpdateServiceProcessingState = 
        ObjectInformationProcessingState.fromString(store.getValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress()));
      // When fromString yields nothing, the state stays at its ACTIVE default.
      if (fromStoreCertificateUpdateServiceProcessingState.isPresent())
      {
        certificateUpdateServiceProcessingState = fromStoreCertificateUpdateServiceProcessingState.get();
      }
      // PbIntUnsigned.fromInt returns an optional, and when it yields no value the version stays
      // empty.
      final PbOptional<PbIntUnsigned> fromStoreCertificateUpdateServiceVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress()));
      if (fromStoreCertificateUpdateServiceVersion.isPresent())
      {
        certificateUpdateServiceVersion = fromStoreCertificateUpdateServiceVersion;
      }
    }
  
    // Operations
    
    @Override
    public PbIntUnsigned getVersion()
    {
      return VERSION;
    }
  
    @Override
    public PbIntUnsigned getCompatibility()
    {
      return COMPATIBILITY;
    }
  
    public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState()
    {
      return certificateUpdateServiceProcessingState;
    }
  
    public Builder setCertificateUpdateServiceProcessingState(final ObjectInformationProcessingState certificateUpdateServiceProcessingState)
    {
      PbArguments.checkNotNull(certificateUpdateServiceProcessingState, "certificateUpdateServiceProcessingState");
      this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState;
      return this;
    }
  
    public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion()
    {
      return certificateUpdateServiceVersion;
    }
  
    public Builder setCertificateUpdateServiceVersion(final PbOptional<PbIntUnsigned> certificateUpdateServiceVersion)
    {
      // Every other version setter funnels into this one, so this null check is the single guard
      // for the optional itself.
      PbArguments.checkNotNull(certificateUpdateServiceVersion, "certificateUpdateServiceVersion");
      this.certificateUpdateServiceVersion = certificateUpdateServiceVersion;
      return this;
    }
    
    public Builder setCertificateUpdateServiceVersion(final PbIntUnsigned certificateUpdateServiceVersion)
    {
      // Wraps the value as present. Clearing the version needs the PbOptional overload with an
      // empty optional.
      return setCertificateUpdateServiceVersion(PbOptional.of(certificateUpdateServiceVersion));
    }
    
    public Builder setCertificateUpdateServiceVersion(final Integer certificateUpdateServiceVersion)
    {
      // The boxed and primitive overloads both convert through PbIntUnsigned.valueOf and then take
      // the same path as the PbIntUnsigned overload.
      return setCertificateUpdateServiceVersion(PbIntUnsigned.valueOf(certificateUpdateServiceVersion));
    }
    
    public Builder setCertificateUpdateServiceVersion(final int certificateUpdateServiceVersion)
    {
      return setCertificateUpdateServiceVersion(PbIntUnsigned.valueOf(certificateUpdateServiceVersion));
    }
  
    @Override
    public DigitalIdentityAndTrustAnynodefeMetaData build()
    {
      // The private constructor copies this builder's current field references, so reassigning a
      // builder field afterwards does not alter the built object.
      return new DigitalIdentityAndTrustAnynodefeMetaData(this);
    }

    @Override
    public Builder setNote(final String notes)
    {
      // These overrides only narrow the return type by casting the base result, so chained calls
      // keep access to the setters declared in this Builder.
      return (Builder)super.setNote(notes);
    }

    @Override
    public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
    {
      return (Builder)super.setNodeWizard(nodeWizard);
    }

    @Override
    public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
    {
      return (Builder)super.setNodeWizard(nodeWizard);
    }

    @Override
    public Builder setGeneratedBy(final String generatedBy)
    {
      return (Builder)super.setGeneratedBy(generatedBy);
    }

    @Override
    public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
    {
      return (Builder)super.setObjectInformationId(objectInformationId);
    }

    @Override
    public Builder setObjectInformationId(final PbIdentifier objectInformationId)
    {
      return (Builder)super.setObjectInformationId(objectInformationId);
    }
    
  }
  
}
