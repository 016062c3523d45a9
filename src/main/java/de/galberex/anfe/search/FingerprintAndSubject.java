/*
 * Holds an immutable pair of strings, a fingerprint and a subject, with a mutable Builder and
 * conversion to and from a PbStore. Values are created only through the Builder, which starts both
 * fields as empty strings and rejects null in its setters, so neither field is ever null. store()
 * writes both strings under the addresses in Values, and Builder.restore reads back whichever ones
 * are present. Equality and hashing compare both strings, with the hash cached after its first
 * computation.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class FingerprintAndSubject
{

  /**
   * Both fields are empty strings, the Builder's starting values.
   */
  private static final FingerprintAndSubject DEFAULT_INSTANCE = new FingerprintAndSubject(Builder.newInstance());

  public static FingerprintAndSubject getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * A null for either argument is rejected by the Builder's setters.
   */
  public static FingerprintAndSubject newInstance(String fingerprint, String subject)
  {
    return Builder.newInstance().setFingerprint(fingerprint).setSubject(subject).build();
  }

  /**
   * Absent fields keep their empty default, so an empty store restores to a value equal to
   * getDefaultInstance().
   */
  public static FingerprintAndSubject restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Never null, which hashCode and equals rely on when they call methods on this field without a
   * check.
   */
  private final String fingerprint;

  private final String subject;

  private FingerprintAndSubject(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.fingerprint = builder.fingerprint;
    this.subject = builder.subject;
  }

  public String getFingerprint()
  {
    return this.fingerprint;
  }

  public String getSubject()
  {
    return this.subject;
  }

  /**
   * Empty strings are written too, so a round trip through restore yields an equal pair.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.SUBJECT.getAddress(), this.subject);
    storeBuilder.setValue(Values.FINGERPRINT.getAddress(), this.fingerprint);
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not yet computed. A pair whose real hash is 0 is simply recomputed
   * on each call. Concurrent first calls may each compute it, but they all store the same value.
   */
  private int hash;

  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0)
    {
      // Example: with a fingerprint hash of 5 and a subject hash of 7, the steps are 31*1+5 = 36,
      // then 31*36+7 = 1123. For real strings the arithmetic may overflow silently, which is
      // harmless for a hash.
      final int prime = 31;
      result = 1;
      result = prime * result + fingerprint.hashCode();
      result = prime * result + subject.hashCode();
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
    if (!(obj instanceof FingerprintAndSubject))
    {
      return false;
    }
    FingerprintAndSubject other = (FingerprintAndSubject)obj;
    // Cached hashes are compared only when both sides have computed theirs. Different hashes prove
    // inequality, while equal hashes still fall through to the field checks.
    if ((hash != 0) && (other.hash != 0))
    {
      if (hash != other.hash)
      {
        return false;
      }
    }
    if (!fingerprint.equals(other.fingerprint))
    {
      return false;
    }
    if (!subject.equals(other.subject))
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

    public static Builder copyOf(FingerprintAndSubject source)
    {
      return new Builder(source);
    }

    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      PbOptional<String> fingerprint = store.getValue(Values.FINGERPRINT.getAddress());
      if (fingerprint.isPresent())
      {
        builder.setFingerprint(fingerprint.get());
      }
      PbOptional<String> subject = store.getValue(Values.SUBJECT.getAddress());
      if (subject.isPresent())
      {
        builder.setSubject(subject.get());
      }
      return builder;
    }

    private String fingerprint;

    private String subject;

    /**
     * Empty strings as defaults keep both fields non-null even if a setter is never called.
     */
    private Builder()
    {
      this.fingerprint = "";
      this.subject = "";
    }

    private Builder(FingerprintAndSubject source)
    {
      PbArguments.checkNotNull(source, "source");
      this.fingerprint = source.fingerprint;
      this.subject = source.subject;
    }

    public String getFingerprint()
    {
      return this.fingerprint;
    }

    public Builder setFingerprint(String fingerprint)
    {
      PbArguments.checkNotNull(fingerprint, "fingerprint");
      this.fingerprint = fingerprint;
      return this;
    }

    public String getSubject()
    {
      return this.subject;
    }

    public Builder setSubject(String subject)
    {
      PbArguments.checkNotNull(subject, "subject");
      this.subject = subject;
      return this;
    }

    /**
     * Each call creates a new object, so the builder can be changed further and built again
     * without affecting earlier results.
     */
    public FingerprintAndSubject build()
    {
      return new FingerprintAndSubject(this);
    }

    public PbStore store()
    {
      return this.build().store();
    }

    /**
     * Builds a fresh value on every call, so the result follows the current fields and changes
     * after any setter. A builder stored in a hash-based collection must not be changed while it
     * is there.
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
      Builder other = (Builder)obj;
      // Two builders are equal when their current fields would build equal values.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }

  }

  private static enum Values implements PbStoreField
  {

    FINGERPRINT("fingerprint"),
    SUBJECT("subject"),
    ;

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

  private static enum Stores implements PbStoreField
  {

    ;

    private final PbStoreAddress address;

    private Stores(String address)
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
