/*
 * Carries two optional IRIs, a SIP domain and a registration address-of-record IRI, in final
 * fields and converts them to and from a PbStore. The nested Builder gathers the values, build()
 * copies them into a new instance, and newBuilder() copies an instance back into a builder for
 * changes. store() writes each IRI in string form only when it is present, and Builder.restore
 * parses the same keys back, leaving absent ones empty. Equality and the cached hash cover both
 * fields; the Builder's equality, hashing and text all go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class AnfeIpcxStandardTransportConnectionRegistration
{
  /**
   * Both fields are empty; one shared instance.
   */
  private static final AnfeIpcxStandardTransportConnectionRegistration DEFAULT_INSTANCE = new AnfeIpcxStandardTransportConnectionRegistration(
    Builder.newInstance());

  public static AnfeIpcxStandardTransportConnectionRegistration getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxStandardTransportConnectionRegistration restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Store keys for the two fields, used by both store() and Builder.restore.
   */
  private enum Values implements PbStoreField
  {
    SIP_DOMAIN("sipDomain"),
    REGISTRATION_AOR_IRI("registrationAorIri");

    private final PbStoreAddress address;

    Values(String address)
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

  private final PbOptional<SipsnIri> sipDomain;
  private final PbOptional<SipsnIri> registrationAorIri;

  /**
   * Copies the builder's optionals by reference. Later setter calls replace the builder's fields
   * and leave this instance as built.
   */
  public AnfeIpcxStandardTransportConnectionRegistration(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    sipDomain = builder.sipDomain;
    registrationAorIri = builder.registrationAorIri;
  }

  public PbOptional<SipsnIri> getSipDomain()
  {
    return sipDomain;
  }

  public PbOptional<SipsnIri> getRegistrationAorIri()
  {
    return registrationAorIri;
  }

  /**
   * A field is written only when present, so an instance with both fields empty stores nothing.
   * Values are written with toString and read back through SipsnIri.fromString.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (sipDomain.isPresent())
    {
      storeBuilder.setValue(Values.SIP_DOMAIN.getAddress(), sipDomain.get().toString());
    }
    if (registrationAorIri.isPresent())
    {
      storeBuilder.setValue(Values.REGISTRATION_AOR_IRI.getAddress(), registrationAorIri.get()
        .toString());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Holds 0 until hashCode has computed a value.
   */
  private int hash;

  @Override
  public int hashCode()
  {
    // With field hashes a and b, the result is 31 * (31 + a) + b, which is 961 + 31a + b in
    // wrapping int arithmetic.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + sipDomain.hashCode();
      result = prime * result + registrationAorIri.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof AnfeIpcxStandardTransportConnectionRegistration))
    {
      return false;
    }

    AnfeIpcxStandardTransportConnectionRegistration other = (AnfeIpcxStandardTransportConnectionRegistration) obj;

    // This shortcut is skipped when either side has no cached hash yet.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
    {
      return false;
    }

    if (!sipDomain.equals(other.sipDomain))
    {
      return false;
    }
    if (!registrationAorIri.equals(other.registrationAorIri))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxStandardTransportConnectionRegistration source)
    {
      return new Builder(source);
    }

    /**
     * Each key is parsed through SipsnIri.fromString and set only if the result is present;
     * otherwise the builder keeps its empty default.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<SipsnIri> sipDomain = SipsnIri.fromString(store.getValue(Values.SIP_DOMAIN
        .getAddress()));
      if (sipDomain.isPresent())
      {
        builder.setSipDomain(sipDomain.get());
      }
      PbOptional<SipsnIri> registrationAorIri = SipsnIri.fromString(store.getValue(Values.REGISTRATION_AOR_IRI
        .getAddress()));
      if (registrationAorIri.isPresent())
      {
        builder.setRegistrationAorIri(registrationAorIri.get());
      }

      return builder;
    }

    private PbOptional<SipsnIri> sipDomain;
    private PbOptional<SipsnIri> registrationAorIri;

    private Builder()
    {
      this.sipDomain = PbOptional.empty();
      this.registrationAorIri = PbOptional.empty();
    }

    /**
     * Shares the source's optionals; because setters reassign fields, edits here never reach the
     * source.
     */
    private Builder(AnfeIpcxStandardTransportConnectionRegistration source)
    {
      PbArguments.checkNotNull(source, "source");

      this.sipDomain = source.sipDomain;
      this.registrationAorIri = source.registrationAorIri;
    }

    public PbOptional<SipsnIri> getSipDomain()
    {
      return sipDomain;
    }

    public Builder setSipDomain(PbOptional<SipsnIri> sipDomain)
    {
      PbArguments.checkNotNull(sipDomain, "sipDomain");
      this.sipDomain = sipDomain;
      return this;
    }

    /**
     * Wraps the value and goes through the null-checked setter.
     */
    public Builder setSipDomain(SipsnIri sipDomain)
    {
      return this.setSipDomain(PbOptional.of(sipDomain));
    }

    public PbOptional<SipsnIri> getRegistrationAorIri()
    {
      return registrationAorIri;
    }

    public Builder setRegistrationAorIri(PbOptional<SipsnIri> registrationAorIri)
    {
      PbArguments.checkNotNull(registrationAorIri, "registrationAorIri");
      this.registrationAorIri = registrationAorIri;
      return this;
    }

    public Builder setRegistrationAorIri(SipsnIri registrationAorIri)
    {
      return this.setRegistrationAorIri(PbOptional.of(registrationAorIri));
    }

    public AnfeIpcxStandardTransportConnectionRegistration build()
    {
      return new AnfeIpcxStandardTransportConnectionRegistration(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    /**
     * Builds a fresh instance on each call, so the value follows the current builder state.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof Builder))
      {
        return false;
      }

      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
