/*
 * Holds an immutable certificate signing request: subject name, alternative names, an optional
 * public key, usage and extended usage flag sets, an optional signing algorithm and signature, and
 * a CA flag. It converts to and from two other forms, a PbStore tree through store() and
 * Builder.restore, and a CertSigningRequest through toCertSigningRequest and Builder.copyOf.
 * Instances are made only through the nested Builder, whose fields start at empty defaults and are
 * copied into the final fields by the private constructor. The Stores and Values enums fix the
 * keys that store() writes and restore() reads, so both sides rely on the same constants. The hash
 * code is computed on first use and cached in a non-final field.
 */
package de.galberex.crypt.xzwo_additions.cert;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.primitives.Booleans;

import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cert.CertSigningRequest;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.cert.CertUtils;

public final class CertSigningRequestExt {

  /**
   * Returns one shared instance with every field at its Builder default: empty subject and names,
   * no key, algorithm or signature, empty flag sets, and ca false.
   */
  public static CertSigningRequestExt getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Missing or unreadable entries fall back to Builder defaults, as handled in Builder.restore.
   */
  public static CertSigningRequestExt restore(PbStore cfg) {
    return Builder.restore(cfg).build();
  }
  
  /**
   * Can throw PbParsingException from the subject conversion done in Builder.copyOf.
   */
  public static CertSigningRequestExt copyOf(CertSigningRequest signingRequest)
      throws PbParsingException {
    return Builder.copyOf(signingRequest).build();
  }
  
  public X500Name getSubject() {
    return this.subject;
  }

  public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
    return this.subjectAlternativeNames;
  }

  public PbOptional<CryPkeyPublic> getPublicKey() {
    return this.publicKey;
  }

  public ImmutableSet<CertCertificateUsageFlag> getUsage() {
    return this.usage;
  }

  public ImmutableSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
    return this.extendedUsage;
  }

  public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
    return this.signingAlgorithm;
  }

  public PbOptional<PbBuffer> getSignature() {
    return this.signature;
  }

  public boolean isCa() {
    return this.ca;
  }

  /**
   * Writes only the fields that differ from the Builder defaults, so the default instance yields
   * an empty store and Builder.restore puts the same default back for each absent key.
   */
  public PbStore store() {
    PbStore.Builder cfg = PbStore.Builder.newInstance();
    if (!this.subject.isEmpty()) {
      cfg.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
    }
    if (!this.subjectAlternativeNames.isEmpty()) {
      cfg.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(),
          this.subjectAlternativeNames.store());
    }
    if (this.publicKey.isPresent()) {
      cfg.setStore(Stores.PUBLIC_KEY.getAddress(), this.publicKey.get().store());
    }
    if (!this.usage.isEmpty()) {
      // Each flag set is flattened to a single string value by PbIdEnumSets.generate, and restore
      // reads it back with PbIdEnumSets.parseEnums.
      cfg.setValue(
          Values.USAGE.getAddress(),
          PbIdEnumSets.generate(this.usage));
    }
    if (!this.extendedUsage.isEmpty()) {
      cfg.setValue(
          Values.EXTENDED_USAGE.getAddress(),
          PbIdEnumSets.generate(this.extendedUsage));
    }
    if (this.signingAlgorithm.isPresent()) {
      cfg.setValue(Values.SIGNING_ALGORITHM.getAddress(), this.signingAlgorithm.get());
    }
    // The signature bytes are stored as BASE16 text and decoded with the same encoding in restore,
    // so the two places must change together.
    if (this.signature.isPresent()) {
      cfg.setValue(
          Values.SIGNATURE.getAddress(),
          RfcBaseEncode.encode(this.signature.get(), RfcBaseEncoding.BASE16));
    }
    // Only true is written; an absent key restores as the Builder default, false.
    if (this.ca) {
      cfg.setValueBool(Values.IS_CA.getAddress(), this.ca);
    }
    return cfg.build();
  }

  /**
   * The subject is turned back into a string vector with CertUtils.x500NameToVector; all other
   * fields are passed on as they are held here.
   */
  public CertSigningRequest toCertSigningRequest() {
    return CertSigningRequest.Builder.newInstance()
        .setSubject(CertUtils.x500NameToVector(this.subject))
        .setSubjectAlternativeNames(this.subjectAlternativeNames)
        .setPublicKey(this.publicKey)
        .setUsage(this.usage)
        .setExtendedUsage(this.extendedUsage)
        .setSigningAlgorithm(this.signingAlgorithm)
        .setSignature(this.signature)
        .setCa(this.ca)
        .build();
  }

  /**
   * The returned builder starts from this instance's values, so changing it and calling build()
   * yields a new instance and leaves this one as it is.
   */
  public CertSigningRequestExt.Builder newBuilder() {
    return CertSigningRequestExt.Builder.copyOf(this);
  }
  
  @Override
  public int hashCode() {
    // A cached value of 0 means not yet computed, so a combined hash that happens to be 0 is
    // computed again on every call. Two threads racing here each compute the same value, so the
    // unsynchronized write only repeats work.
    int hash = this.hash;
    if (hash == 0) {
      final int prime = 31;
      hash = 1;
      // Starts from 1 with multiplier 31 and combines fields in the order equals compares them;
      // for two fields hashing to 2 and 5 this would give (31*1+2)*31+5 = 1028.
      hash = prime * hash + this.subject.hashCode();
      hash = prime * hash + this.subjectAlternativeNames.hashCode();
      hash = prime * hash + this.publicKey.hashCode();
      hash = prime * hash + this.usage.hashCode();
      hash = prime * hash + this.extendedUsage.hashCode();
      hash = prime * hash + this.signingAlgorithm.hashCode();
      hash = prime * hash + this.signature.hashCode();
      // Guava's Booleans.hashCode gives 1231 for true and 1237 for false, the same as
      // Boolean.hashCode.
      hash = prime * hash + Booleans.hashCode(this.ca);
      this.hash = hash;
    }
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CertSigningRequestExt)) {
      return false;
    }
    CertSigningRequestExt other = (CertSigningRequestExt) obj;
    // Equal objects have equal hash codes, so two cached hashes that differ prove inequality
    // without comparing fields; if either side is still 0, this shortcut is skipped.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.subject.equals(other.subject)) {
      return false;
    }
    if (!this.subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
      return false;
    }
    if (!this.publicKey.equals(other.publicKey)) {
      return false;
    }
    if (!this.usage.equals(other.usage)) {
      return false;
    }
    if (!this.extendedUsage.equals(other.extendedUsage)) {
      return false;
    }
    if (!this.signingAlgorithm.equals(other.signingAlgorithm)) {
      return false;
    }
    if (!this.signature.equals(other.signature)) {
      return false;
    }
    if (this.ca != other.ca) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Prints the store form, so fields at their default values do not appear in the text.
    return store().toString();
  }

  /**
   * Copies the builder's field references; later setter calls on that builder replace its own
   * fields and leave these untouched.
   */
  private CertSigningRequestExt(CertSigningRequestExt.Builder builder) {
    checkNotNull(builder, "builder");
    this.subject = builder.subject;
    this.subjectAlternativeNames = builder.subjectAlternativeNames;
    this.publicKey = builder.publicKey;
    this.usage = builder.usage;
    this.extendedUsage = builder.extendedUsage;
    this.signingAlgorithm = builder.signingAlgorithm;
    this.signature = builder.signature;
    this.ca = builder.ca;
  }
  
  /**
   * Keys of nested PbStore entries, written with setStore and read with getStore.
   */
  private enum Stores implements PbStoreField {
    SUBJECT("subject"),
    SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
    PUBLIC_KEY("publicKey");

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
    
    private Stores(String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    private final PbStoreAddress address;
  }
  
  /**
   * Keys of scalar values, written with setValue or setValueBool and read with getValue or
   * getValueBool.
   */
  private enum Values implements PbStoreField {
    USAGE("usage"),
    EXTENDED_USAGE("extendedUsage"),
    /**
     * The key in the store is signatureAlgorithm, not the constant's name; changing this string
     * would stop restore from finding values stored under the old key.
     */
    SIGNING_ALGORITHM("signatureAlgorithm"),
    SIGNATURE("signature"),
    IS_CA("isCa");

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
    
    private Values(String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    private final PbStoreAddress address;
  }
  
  /**
   * Mutable holder with no synchronization; every setter rejects null and returns this for
   * chaining. The PbOptional-typed setters accept PbOptional.empty() to clear a value.
   */
  public static final class Builder {
    public static CertSigningRequestExt.Builder newInstance() {
      return new Builder();
    }
    
    public static CertSigningRequestExt.Builder copyOf(
        CertSigningRequestExt source) {
      return new Builder(source);
    }
    
    /**
     * Converts the subject from its string-vector form, which can throw PbParsingException; the
     * usage and extended usage sets are taken from getKnownFlags() of the request's flag
     * collections.
     */
    public static CertSigningRequestExt.Builder copyOf(
        CertSigningRequest signingRequest) throws PbParsingException {
      return newInstance()
          .setSubject(CertUtils.x500NameFromVector(signingRequest.getSubject()))
          .setSubjectAlternativeNames(signingRequest.getSubjectAlternativeNames())
          .setPublicKey(signingRequest.getPublicKey())
          .setUsage(signingRequest.getUsage().getKnownFlags())
          .setExtendedUsage(signingRequest.getExtendedUsage().getKnownFlags())
          .setSigningAlgorithm(signingRequest.getSigningAlgorithm())
          .setSignature(signingRequest.getSignature())
          .setCa(signingRequest.isCa());
    }
    
    /**
     * Reads each key on its own, so a missing key leaves that field at its default. Subject,
     * public key and signature entries that fail to restore or decode are skipped the same way.
     * Exceptions from the alternative-name restore and from the enum parsing are not caught here.
     */
    public static CertSigningRequestExt.Builder restore(PbStore cfg) {
      checkNotNull(cfg, "store");
      final CertSigningRequestExt.Builder builder = newInstance();
      
      PbOptional<PbStore> subjectStore = cfg.getStore(Stores.SUBJECT.getAddress());
      if (subjectStore.isPresent()) {
        try {
          builder.setSubject(X500Name.restore(subjectStore.get()));
        } catch (PbRestorationException e) {
          // unreadable entries are skipped
        }
      }
      
      PbOptional<PbStore> subjectAlternativeNamesStore = 
          cfg.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
      if (subjectAlternativeNamesStore.isPresent()) {
        builder.setSubjectAlternativeNames(
            CertCertificateAlternativeNameList.restore(subjectAlternativeNamesStore.get()));
      }
      
      PbOptional<PbStore> publicKeyStore = cfg.getStore(Stores.PUBLIC_KEY.getAddress());
      if (publicKeyStore.isPresent()) {
          try {
            builder.setPublicKey(CryPkeyPublic.restore(publicKeyStore.get()));
          } catch (PbRestorationException e) {
            // unreadable entries are skipped
          }
      }
      
      PbOptional<String> usageStr = cfg.getValue(Values.USAGE.getAddress());
      if (usageStr.isPresent()) {
        builder.setUsage(
            PbIdEnumSets.parseEnums(
                usageStr,
                CertCertificateUsageFlag.values(),
                CertCertificateUsageFlag.class));
      }
      
      PbOptional<String> extendedUsageStr = cfg.getValue(Values.EXTENDED_USAGE.getAddress());
      if (extendedUsageStr.isPresent()) {
        builder.setExtendedUsage(
            PbIdEnumSets.parseEnums(
                extendedUsageStr,
                CertCertificateExtendedUsageFlag.values(),
                CertCertificateExtendedUsageFlag.class));
      }
      
      // Only a present result is set; otherwise the builder keeps its empty default algorithm.
      PbOptional<CertSigningAlgorithm> signingAlgorithm = CertSigningAlgorithm.fromString(
          cfg.getValue(Values.SIGNING_ALGORITHM.getAddress()));
      if (signingAlgorithm.isPresent()) {
        builder.setSigningAlgorithm(signingAlgorithm);
      }
      
      PbOptional<String> signatureStr = cfg.getValue(Values.SIGNATURE.getAddress());
      if (signatureStr.isPresent()) {
        try {
          builder.setSignature(
              RfcBaseDecode.decodeString_(signatureStr.get(), RfcBaseEncoding.BASE16));
        } catch (PbParsingException e) {
          // unreadable entries are skipped
        }
      }
      
      PbOptional<Boolean> ca = cfg.getValueBool(Values.IS_CA.getAddress());
      if (ca.isPresent()) {
        builder.setCa(ca.get());
      }
      
      return builder;
    }
    
    public X500Name getSubject() {
      return this.subject;
    }

    public CertSigningRequestExt.Builder setSubject(
        X500Name subject) {
      checkNotNull(subject, "subject");
      
      this.subject = subject;
      return this;
    }

    public CertCertificateAlternativeNameList getSubjectAlternativeNames() {
      return this.subjectAlternativeNames;
    }

    public CertSigningRequestExt.Builder setSubjectAlternativeNames(
        CertCertificateAlternativeNameList subjectAlternativeNames) {
      checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
      
      this.subjectAlternativeNames = subjectAlternativeNames;
      return this;
    }

    public PbOptional<CryPkeyPublic> getPublicKey() {
      return this.publicKey;
    }

    /**
     * Accepts PbOptional.empty() to clear a value set earlier; only a null wrapper is rejected.
     */
    public CertSigningRequestExt.Builder setPublicKey(PbOptional<CryPkeyPublic> publicKey) {
      checkNotNull(publicKey, "publicKey");
      
      this.publicKey = publicKey;
      return this;
    }
    
    /**
     * Wraps the value in PbOptional.of; to clear the key, use the PbOptional overload with
     * PbOptional.empty().
     */
    public CertSigningRequestExt.Builder setPublicKey(CryPkeyPublic publicKey) {
      return setPublicKey(PbOptional.of(publicKey));
    }

    public ImmutableSet<CertCertificateUsageFlag> getUsage() {
      return this.usage;
    }

    /**
     * Keeps the given set as it is, while the other overloads normalize through
     * Sets.immutableEnumSet first.
     */
    public CertSigningRequestExt.Builder setUsage(
        ImmutableSet<CertCertificateUsageFlag> usage) {
      checkNotNull(usage, "usage");
      
      this.usage = usage;
      return this;
    }

    public CertSigningRequestExt.Builder setUsage(
        Iterable<CertCertificateUsageFlag> usage) {
      checkNotNull(usage, "usage");
      
      // Sets.immutableEnumSet drops duplicates and iterates in enum declaration order; for
      // example, flags given as B, A, B become the set {A, B} when A is declared first.
      return setUsage(Sets.immutableEnumSet(usage));
    }
    
    public CertSigningRequestExt.Builder setUsage(
        CertCertificateUsageFlag flag0,
        CertCertificateUsageFlag ... otherFlags) {
      checkNotNull(flag0, "flag0");
      checkNotNull(otherFlags, "otherFlags");
      
      // Needs at least one flag; an empty set goes through the Iterable or ImmutableSet overload
      // instead.
      return setUsage(Sets.immutableEnumSet(flag0, otherFlags));
    }
    
    public ImmutableSet<CertCertificateExtendedUsageFlag> getExtendedUsage() {
      return this.extendedUsage;
    }

    public CertSigningRequestExt.Builder setExtendedUsage(
        ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage) {
      checkNotNull(extendedUsage, "extendedUsage");
      
      this.extendedUsage = extendedUsage;
      return this;
    }

    public CertSigningRequestExt.Builder setExtendedUsage(
        Iterable<CertCertificateExtendedUsageFlag> extendedUsage) {
      checkNotNull(extendedUsage, "extendedUsage");
      
      // Normalized the same way as setUsage(Iterable): duplicates collapse and the order follows
      // the enum declaration.
      return setExtendedUsage(Sets.immutableEnumSet(extendedUsage));
    }
    
    public CertSigningRequestExt.Builder setExtendedUsage(
        CertCertificateExtendedUsageFlag flag0,
        CertCertificateExtendedUsageFlag ... otherFlags) {
      checkNotNull(flag0, "flag0");
      checkNotNull(otherFlags, "otherFlags");
      
      return setExtendedUsage(Sets.immutableEnumSet(flag0, otherFlags));
    }
    
    public PbOptional<CertSigningAlgorithm> getSigningAlgorithm() {
      return this.signingAlgorithm;
    }

    public CertSigningRequestExt.Builder setSigningAlgorithm(
        PbOptional<CertSigningAlgorithm> signingAlgorithm) {
      checkNotNull(signingAlgorithm, "signingAlgorithm");
      
      this.signingAlgorithm = signingAlgorithm;
      return this;
    }
    
    public CertSigningRequestExt.Builder setSigningAlgorithm(
        CertSigningAlgorithm signingAlgorithm) {
      return setSigningAlgorithm(PbOptional.of(signingAlgorithm));
    }

    public PbOptional<PbBuffer> getSignature() {
      return this.signature;
    }

    public CertSigningRequestExt.Builder setSignature(
        PbOptional<PbBuffer> signature) {
      checkNotNull(signature, "signature");
      
      this.signature = signature;
      return this;
    }
    
    public CertSigningRequestExt.Builder setSignature(PbBuffer signature) {
      return setSignature(PbOptional.of(signature));
    }

    public boolean isCa() {
      return this.ca;
    }

    public CertSigningRequestExt.Builder setCa(boolean ca) {
      this.ca = ca;
      return this;
    }

    /**
     * Each call creates a new instance from the current field values, and the builder stays usable
     * afterwards.
     */
    public CertSigningRequestExt build() {
      return new CertSigningRequestExt(this);
    }
    
    public PbStore store() {
      return build().store();
    }

    public CertSigningRequest toCertSigningRequest() {
      return build().toCertSigningRequest();
    }
    
    /**
     * Builds a fresh instance on each call, so nothing is cached and the result follows later
     * setter changes.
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
      
      if (!(obj instanceof CertSigningRequestExt.Builder)) {
        return false;
      }
      
      CertSigningRequestExt.Builder other = (CertSigningRequestExt.Builder) obj;
      
      // Two builders are equal exactly when the instances they would build are equal, whatever
      // path set their fields.
      return build().equals(other.build());
    }
    
    @Override
    public String toString() {
      return build().toString();
    }

    private Builder() {
    }

    /**
     * Copies the source's field references; setters called later replace them in this builder
     * only.
     */
    private Builder(CertSigningRequestExt source) {
      checkNotNull(source, "source");
      
      this.subject = source.subject;
      this.subjectAlternativeNames = source.subjectAlternativeNames;
      this.publicKey = source.publicKey;
      this.usage = source.usage;
      this.extendedUsage = source.extendedUsage;
      this.signingAlgorithm = source.signingAlgorithm;
      this.signature = source.signature;
      this.ca = source.ca;
    }
    
    /**
     * A field keeps these defaults when it is never set; they are also what restore leaves for
     * absent keys and what store() omits.
     */
    private X500Name subject = X500Name.getEmptyInstance();
    private CertCertificateAlternativeNameList subjectAlternativeNames =
        CertCertificateAlternativeNameList.getEmptyInstance();
    private PbOptional<CryPkeyPublic> publicKey = PbOptional.empty();
    private ImmutableSet<CertCertificateUsageFlag> usage = ImmutableSet.of();
    private ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage = ImmutableSet.of();
    private PbOptional<CertSigningAlgorithm> signingAlgorithm = PbOptional.empty();
    private PbOptional<PbBuffer> signature = PbOptional.empty();
    private boolean ca;
  }

  /**
   * Built from a fresh Builder, so it holds exactly the field defaults declared in Builder.
   */
  private static final CertSigningRequestExt DEFAULT_INSTANCE =
      new CertSigningRequestExt(CertSigningRequestExt.Builder.newInstance());
  
  /**
   * Filled on first use by hashCode; 0 stands for not yet computed, and equals checks this before
   * using the cached value.
   */
  private int hash;
  
  private final X500Name subject;
  private final CertCertificateAlternativeNameList subjectAlternativeNames;
  private final PbOptional<CryPkeyPublic> publicKey;
  private final ImmutableSet<CertCertificateUsageFlag> usage;
  private final ImmutableSet<CertCertificateExtendedUsageFlag> extendedUsage;
  private final PbOptional<CertSigningAlgorithm> signingAlgorithm;
  private final PbOptional<PbBuffer> signature;
  private final boolean ca;
}
