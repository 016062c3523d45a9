package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.crypt.RsaKeyBits;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Errorable;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertSigningAlgorithm;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * ACME order page options.
 */
public class AcmeOrderPageOptions {
  /**
   * Built once at class load from a fresh builder, so every caller of getDefaultInstance shares
   * one random order identifier, while each Builder.newInstance() draws its own.
   */
  private static final AcmeOrderPageOptions DEFAULT_INSTANCE =
    new AcmeOrderPageOptions(AcmeOrderPageOptions.Builder.newInstance());

  /**
   * Returns the default instance.
   *
   * @return The default instance.
   */
  public static AcmeOrderPageOptions getDefaultInstance () {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a value from a {@link Store store}.
   *
   * @param store The store to restore from.
   * @return The restored value.
   * @throws PbRestorationException When the store could not be restored.
   */
  public static AcmeOrderPageOptions restore (final Store store) throws PbRestorationException {
    // Fields that are missing from the store or fail to parse keep the builder defaults, including
    // a newly generated random order identifier.
    return Builder.restore(store).build();
  }

  /**
   * All fields are non-null: the builder starts with non-null defaults and every setter rejects
   * null.
   */
  private final AcmeOrderSelection selection;
  private final PbIdentifier orderIdentifier;
  private final X500Name subject;
  private final CertCertificateAlternativeNameList sans;
  private final Boolean autoRenewal;
  private final Optional < Errorable < Count > > renewalBeforeExpirationDays;
  private final RsaKeyBits csrRsaKeyBits;
  private final CertSigningAlgorithm csrSigningAlgorithm;
  private final Optional < String > comment;

  /**
   * Sets up a new instance.
   *
   * @param builder The builder with the initial values to use.
   * @throws IllegalArgumentException When any of the specified argument is {@code null}.
   */
  private AcmeOrderPageOptions (final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.selection = builder.selection;
    this.orderIdentifier = builder.orderIdentifier;
    this.subject = builder.subject;
    this.sans = builder.sans;
    this.autoRenewal = builder.autoRenewal;
    this.renewalBeforeExpirationDays = builder.renewalBeforeExpirationDays;
    this.csrRsaKeyBits = builder.csrRsaKeyBits;
    this.csrSigningAlgorithm = builder.csrSigningAlgorithm;
    this.comment = builder.comment;
  }

  /**
   * Returns the selection.
   *
   * @return The selection.
   */
  public AcmeOrderSelection getSelection () {
    return this.selection;
  }

  /**
   * Returns the order identifier.
   *
   * @return The order identifier.
   */
  public PbIdentifier getOrderIdentifier () {
    return this.orderIdentifier;
  }

  /**
   * Returns the default certificate signing request (CSR) subject.
   *
   * @return The default certificate signing request (CSR) subject.
   */
  public X500Name getSubject () {
    return this.subject;
  }

  /**
   * Returns the default certificate signing request (CSR) alternative name list.
   *
   * @return The default certificate signing request (CSR) alternative name list.
   */
  public CertCertificateAlternativeNameList getSans () {
    return this.sans;
  }

  /**
   * Returns the auto renewal setting.
   *
   * @return The auto renewal setting.
   */
  public Boolean getAutoRenewal () {
    return this.autoRenewal;
  }

  /**
   * Returns the renewal before expiration days.
   *
   * @return The renewal before expiration days.
   */
  public Optional < Errorable < Count > > getRenewalBeforeExpirationDays () {
    return this.renewalBeforeExpirationDays;
  }

  /**
   * Returns the default certificate signing request (CSR) RSA key bits.
   *
   * @return The default certificate signing request (CSR) RSA key bits.
   */
  public RsaKeyBits getCsrRsaKeyBits () {
    return this.csrRsaKeyBits;
  }

  /**
   * Returns the default certificate signing request (CSR) signing algorithm.
   *
   * @return The default certificate signing request (CSR) signing algorithm.
   */
  public CertSigningAlgorithm getCsrSigningAlgorithm () {
    return this.csrSigningAlgorithm;
  }

  /**
   * Returns the comment.
   *
   * @return The comment.
   */
  public Optional < String > getComment () {
    return this.comment;
  }

  /**
   * Creates a new store representing this value.
   *
   * @return The newly created store.
   */
  public Store store () {
    // Keys come from Values and Stores below; restore reads the same addresses, so the two methods
    // must change together.
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
    storeBuilder.setValue(Values.ORDER_IDENTIFIER.getAddress(), this.orderIdentifier);
    // Subject and SANs are written as nested stores, not as values, and are read back through
    // their own restore methods.
    storeBuilder.setStore(Stores.SUBJECT.getAddress(), this.subject.store());
    storeBuilder.setStore(Stores.SANS.getAddress(), this.sans.store());
    // Written as a primitive boolean; autoRenewal can't be null because setAutoRenewal rejects
    // null.
    storeBuilder.setValueBool(Values.AUTO_RENEWAL.getAddress(), this.autoRenewal.booleanValue());
    // Only a present, non-error count is written. An empty or error value leaves the key out, so
    // after restore it comes back as empty and the error state is lost.
    if (this.renewalBeforeExpirationDays.isPresent() && !this.renewalBeforeExpirationDays.get().isError()) {
      storeBuilder.setValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress(), this.renewalBeforeExpirationDays.get().get().intValue());
    }
    storeBuilder.setValue(Values.CSR_RSA_KEY_BITS.getAddress(), this.csrRsaKeyBits);
    storeBuilder.setValue(Values.CSR_SIGNING_ALGORITHM.getAddress(), this.csrSigningAlgorithm);
    // The key is left out when there is no comment, so restore keeps the builder's empty default.
    if (this.comment.isPresent()) {
      storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
    }
    return storeBuilder.build();
  }

  /**
   * Creates a new ACME order page options instance from these options.
   *
   * @return A newly created instance.
   */
  public de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions toNodeWizardOptions () {
    // Only the order identifier carries over; every other field of the wizard options keeps that
    // builder's defaults.
    return de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions.Builder.newInstance()
                                                                           .setOrderIdentifier(this.orderIdentifier)
                                                                           .build();
  }

  /**
   * Creates a new builder based on this instance.
   *
   * @return A new builder based on this instance.
   */
  public AcmeOrderPageOptions.Builder newBuilder () {
    // The new builder shares this instance's field references; no deep copy is made.
    return Builder.copyOf(this);
  }

  /**
   * The pre-computed hash value for this instance.
   */
  private int hash;

  /**
   * Returns the hash value for this instance.
   * <p>
   * Ensures that objects with the equal content will always return the same hash value. Produces a relatively even distribution of the bits returned with the goal to minimize the number of possible clashes.
   *
   * @return The hash value for this instance.
   */
  @Override
  public int hashCode () {
    // If the computed hash is really 0 it is recomputed on every call, which gives the same
    // result. Concurrent first calls only repeat the same deterministic work.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Every field used here must also be compared in equals, or equal objects could get
      // different hashes.
      result = prime * result + this.selection.hashCode();
      result = prime * result + this.orderIdentifier.hashCode();
      result = prime * result + this.subject.hashCode();
      result = prime * result + this.sans.hashCode();
      result = prime * result + this.autoRenewal.hashCode();
      result = prime * result + this.renewalBeforeExpirationDays.hashCode();
      result = prime * result + this.csrRsaKeyBits.hashCode();
      result = prime * result + this.csrSigningAlgorithm.hashCode();
      result = prime * result + this.comment.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * Tells this instance if a specified instance is equal to this instance.
   * <p>
   * Note this will return {@code true} when this instance is equal to the specified instance even if it is not the same instance.
   *
   * @param obj The instance to compare with.
   * @return {@code true} if this instance is equal to the specified instance.
   */
  @Override
  public boolean equals (final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AcmeOrderPageOptions)) {
      return false;
    }
    final AcmeOrderPageOptions other = (AcmeOrderPageOptions) obj;
    // Cached hashes are compared only when both sides have computed one; a zero means unknown and
    // must not decide the result.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.selection.equals(other.selection)) {
      return false;
    }
    if (!this.orderIdentifier.equals(other.orderIdentifier)) {
      return false;
    }
    if (!this.subject.equals(other.subject)) {
      return false;
    }
    if (!this.sans.equals(other.sans)) {
      return false;
    }
    if (!this.autoRenewal.equals(other.autoRenewal)) {
      return false;
    }
    if (!this.renewalBeforeExpirationDays.equals(other.renewalBeforeExpirationDays)) {
      return false;
    }
    if (!this.csrRsaKeyBits.equals(other.csrRsaKeyBits)) {
      return false;
    }
    if (!this.csrSigningAlgorithm.equals(other.csrSigningAlgorithm)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    return true;
  }

  /**
   * The string representation for this instance.
   */
  @Override
  public String toString () {
    // The text form is the stored form, so a renewal value in error state and an empty comment
    // don't show up in it.
    return this.store().toString();
  }

  /**
   * An ACME order page options builder.
   */
  public static final class Builder {
    /**
     * Creates a new instance.
     *
     * @return The new instance.
     */
    public static Builder newInstance () {
      return new Builder();
    }

    /**
     * Creates a new instance from a specified source.
     *
     * @param source The options to use as source.
     * @return The new instance.
     */
    public static Builder copyOf (final AcmeOrderPageOptions source) {
      // Throws IllegalArgumentException when source is null (see the private constructor).
      return new Builder(source);
    }

    /**
     * Restores a value from a {@link Store store}.
     *
     * @param store The store to restore from.
     * @return The restored value.
     * @throws PbRestorationException When the store could not be restored.
     */
    public static Builder restore (final Store store) throws PbRestorationException {
      // Each field is read on its own; a missing or unparsable entry is skipped instead of failing
      // the whole restore.
      Arguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // An unknown selection name gives empty, and the builder keeps CREATE_NEW.
      final Optional < AcmeOrderSelection > selection = AcmeOrderSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }
      // Without a readable identifier, the random one from newInstance() stays. Two restores of
      // such a store therefore produce unequal results.
      final Optional < PbIdentifier > orderIdentifier = PbIdentifier.fromString(store.getValue(Values.ORDER_IDENTIFIER.getAddress()));
      if (orderIdentifier.isPresent()) {
        builder.setOrderIdentifier(orderIdentifier.get());
      }
      final Optional < Store > subjectStore = store.getStore(Stores.SUBJECT.getAddress());
      if (subjectStore.isPresent()) {
        builder.setSubject(X500Name.restore(subjectStore.get()));
      }
      final Optional < Store > sansStore = store.getStore(Stores.SANS.getAddress());
      if (sansStore.isPresent()) {
        builder.setSans(CertCertificateAlternativeNameList.restore(sansStore.get()));
      }
      final Optional < Boolean > autoRenewal = store.getValueBool(Values.AUTO_RENEWAL.getAddress());
      if (autoRenewal.isPresent()) {
        builder.setAutoRenewal(autoRenewal.get());
      }
      // The stored int passes through Count.fromInt. Absent or rejected values leave the days
      // empty; an accepted one is wrapped as a non-error Errorable.
      final Optional < Count > renewalBeforeExpirationDays = Count.fromInt(store.getValueInt(Values.RENEWAL_BEFORE_EXPIRATION_DAYS.getAddress()));
      if (renewalBeforeExpirationDays.isPresent()) {
        builder.setRenewalBeforeExpirationDays(renewalBeforeExpirationDays.get());
      }
      final Optional < RsaKeyBits > csrRsaKeyBits = RsaKeyBits.fromString(store.getValue(Values.CSR_RSA_KEY_BITS.getAddress()));
      if (csrRsaKeyBits.isPresent()) {
        builder.setCsrRsaKeyBits(csrRsaKeyBits.get());
      }
      final Optional < CertSigningAlgorithm > csrSigningAlgorithm = CertSigningAlgorithm.fromString(store.getValue(Values.CSR_SIGNING_ALGORITHM.getAddress()));
      if (csrSigningAlgorithm.isPresent()) {
        builder.setCsrSigningAlgorithm(csrSigningAlgorithm.get());
      }
      // The comment is kept as read, with no parsing.
      final Optional < String > comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment);
      }
      return builder;
    }

    private AcmeOrderSelection selection;
    private PbIdentifier orderIdentifier;
    private X500Name subject;
    private CertCertificateAlternativeNameList sans;
    private Boolean autoRenewal;
    private Optional < Errorable < Count > > renewalBeforeExpirationDays;
    private RsaKeyBits csrRsaKeyBits;
    private CertSigningAlgorithm csrSigningAlgorithm;
    private Optional < String > comment;

    /**
     * Sets up a new instance.
     */
    private Builder () {
      // These defaults are what getDefaultInstance() and restore fall back to. Changing them
      // changes how stores with missing keys are read.
      this.selection = AcmeOrderSelection.CREATE_NEW;
      // Random per builder, so two fresh builders never build equal options unless the identifier
      // is set.
      this.orderIdentifier = PbIdentifier.newRandomInstance();
      this.subject = X500Name.getEmptyInstance();
      this.sans = CertCertificateAlternativeNameList.getEmptyInstance();
      this.autoRenewal = Boolean.TRUE;
      // Empty means no renewal lead time is set, and store() then writes no key for it.
      this.renewalBeforeExpirationDays = Optional.empty();
      this.csrRsaKeyBits = RsaKeyBits.BITS_4096;
      this.csrSigningAlgorithm = CertSigningAlgorithm.RSA_SHA256;
      this.comment = Optional.empty();
    }

    /**
     * Sets up a new instance with the values of existing options.
     *
     * @param source The options to copy the initial values from.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    private Builder (final AcmeOrderPageOptions source) {
      // Shares references with source; later setter calls replace fields without touching source.
      Arguments.checkNotNull(source, "source");
      this.selection = source.selection;
      this.orderIdentifier = source.orderIdentifier;
      this.subject = source.subject;
      this.sans = source.sans;
      this.autoRenewal = source.autoRenewal;
      this.renewalBeforeExpirationDays = source.renewalBeforeExpirationDays;
      this.csrRsaKeyBits = source.csrRsaKeyBits;
      this.csrSigningAlgorithm = source.csrSigningAlgorithm;
      this.comment = source.comment;
    }

    /**
     * Returns the selection.
     *
     * @return The selection.
     */
    public AcmeOrderSelection getSelection () {
      return this.selection;
    }

    /**
     * Sets the selection.
     *
     * @param selection The selection to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setSelection (final AcmeOrderSelection selection) {
      Arguments.checkNotNull(selection, "selection");
      this.selection = selection;
      return this;
    }

    /**
     * Returns the order identifier.
     *
     * @return The order identifier.
     */
    public PbIdentifier getOrderIdentifier () {
      return this.orderIdentifier;
    }

    /**
     * Sets the order identifier.
     *
     * @param orderIdentifier The order identifier to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setOrderIdentifier (final PbIdentifier orderIdentifier) {
      Arguments.checkNotNull(orderIdentifier, "orderIdentifier");
      this.orderIdentifier = orderIdentifier;
      return this;
    }

    /**
     * Returns the default certificate signing request (CSR) subject.
     *
     * @return The default certificate signing request (CSR) subject.
     */
    public X500Name getSubject () {
      return this.subject;
    }

    /**
     * Sets the default certificate signing request (CSR) subject.
     *
     * @param subject The default certificate signing request (CSR) subject to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setSubject (final X500Name subject) {
      Arguments.checkNotNull(subject, "subject");
      this.subject = subject;
      return this;
    }

    /**
     * Returns the default certificate signing request (CSR) alternative name list.
     *
     * @return The default certificate signing request (CSR) alternative name list.
     */
    public CertCertificateAlternativeNameList getSans () {
      return this.sans;
    }

    /**
     * Sets the default certificate signing request (CSR) alternative name list.
     *
     * @param sans The default certificate signing request (CSR) alternative name list to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setSans (final CertCertificateAlternativeNameList sans) {
      Arguments.checkNotNull(sans, "sans");
      this.sans = sans;
      return this;
    }

    /**
     * Returns the auto renewal setting.
     *
     * @return The auto renewal setting.
     */
    public Boolean getAutoRenewal () {
      return this.autoRenewal;
    }

    /**
     * Sets the auto renewal setting.
     *
     * @param autoRenewal The auto renewal setting to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setAutoRenewal (final Boolean autoRenewal) {
      Arguments.checkNotNull(autoRenewal, "autoRenewal");
      this.autoRenewal = autoRenewal;
      return this;
    }

    /**
     * Returns the renewal before expiration days.
     *
     * @return The renewal before expiration days.
     */
    public Optional < Errorable < Count > > getRenewalBeforeExpirationDays () {
      return this.renewalBeforeExpirationDays;
    }

    /**
     * Sets the renewal before expiration days.
     *
     * @param renewalBeforeExpirationDays The renewal before expiration days to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setRenewalBeforeExpirationDays (final Optional < Errorable < Count > > renewalBeforeExpirationDays) {
      // Accepts Optional.empty() to clear the value, and accepts an error Errorable, which store()
      // then omits.
      Arguments.checkNotNull(renewalBeforeExpirationDays, "renewalBeforeExpirationDays");
      this.renewalBeforeExpirationDays = renewalBeforeExpirationDays;
      return this;
    }

    /**
     * Sets the renewal before expiration days.
     *
     * @param renewalBeforeExpirationDays The renewal before expiration days to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setRenewalBeforeExpirationDays (final Errorable < Count > renewalBeforeExpirationDays) {
      // Wraps the value as present; null is passed on to Optional.of.
      return this.setRenewalBeforeExpirationDays(Optional.of(renewalBeforeExpirationDays));
    }

    /**
     * Sets the renewal before expiration days.
     *
     * @param renewalBeforeExpirationDays The renewal before expiration days to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setRenewalBeforeExpirationDays (final Count renewalBeforeExpirationDays) {
      // Wraps the count as a non-error Errorable before it is made present.
      return this.setRenewalBeforeExpirationDays(Errorable.of(renewalBeforeExpirationDays));
    }

    /**
     * Returns the default certificate signing request (CSR) RSA key bits.
     *
     * @return The default certificate signing request (CSR) RSA key bits.
     */
    public RsaKeyBits getCsrRsaKeyBits () {
      return this.csrRsaKeyBits;
    }

    /**
     * Sets the default certificate signing request (CSR) RSA key bits.
     *
     * @param csrRsaKeyBits The default certificate signing request (CSR) RSA key bits to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setCsrRsaKeyBits (final RsaKeyBits csrRsaKeyBits) {
      Arguments.checkNotNull(csrRsaKeyBits, "csrRsaKeyBits");
      this.csrRsaKeyBits = csrRsaKeyBits;
      return this;
    }

    /**
     * Returns the default certificate signing request (CSR) signing algorithm.
     *
     * @return The default certificate signing request (CSR) signing algorithm.
     */
    public CertSigningAlgorithm getCsrSigningAlgorithm () {
      return this.csrSigningAlgorithm;
    }

    /**
     * Sets the default certificate signing request (CSR) signing algorithm.
     *
     * @param csrSigningAlgorithm The default certificate signing request (CSR) signing algorithm to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setCsrSigningAlgorithm (final CertSigningAlgorithm csrSigningAlgorithm) {
      Arguments.checkNotNull(csrSigningAlgorithm, "csrSigningAlgorithm");
      this.csrSigningAlgorithm = csrSigningAlgorithm;
      return this;
    }

    /**
     * Returns the comment.
     *
     * @return The comment.
     */
    public Optional < String > getComment () {
      return this.comment;
    }

    /**
     * Sets the comment.
     *
     * @param comment The comment to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setComment (final Optional < String > comment) {
      // Optional.empty() clears the comment.
      Arguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    /**
     * Sets the comment.
     *
     * @param comment The comment to set.
     * @return This builder.
     * @throws IllegalArgumentException When any of the specified argument is {@code null}.
     */
    public Builder setComment (final String comment) {
      // Wraps a plain string as a present comment; null is passed on to Optional.of.
      return this.setComment(Optional.of(comment));
    }

    /**
     * Creates a new instance using the current values of this builder.
     *
     * @return The new instance.
     */
    public AcmeOrderPageOptions build () {
      // The instance copies the field references held at this moment, so later builder changes
      // don't affect it.
      return new AcmeOrderPageOptions(this);
    }

    /**
     * Creates a new store representing this value.
     *
     * @return The newly created store.
     */
    public Store store () {
      // Builds a snapshot on each call, so the output follows the builder's current values.
      return this.build().store();
    }

    /**
     * Returns the hash value for this instance.
     * <p>
     * Ensures that objects with the equal content will always return the same hash value. Produces a relatively even distribution of the bits returned with the goal to minimize the number of possible clashes.
     *
     * @return The hash value for this instance.
     */
    @Override
    public int hashCode () {
      // Recomputed from a fresh snapshot every time. A builder that changes after being put in a
      // hash-based collection can no longer be found there.
      return this.build().hashCode();
    }

    /**
     * Tells this instance if a specified instance is equal to this instance.
     * <p>
     * Note this will return {@code true} when this instance is equal to the specified instance even if it is not the same instance.
     *
     * @param obj The instance to compare with.
     * @return {@code true} if this instance is equal to the specified instance.
     */
    @Override
    public boolean equals (final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Equality is by the values built, not by builder identity. Two builders with the same
      // fields are equal.
      return this.build().equals(other.build());
    }

    /**
     * The string representation for this instance.
     */
    @Override
    public String toString () {
      return this.build().toString();
    }
  } // Builder

  /**
   * Flat value keys of the store. Renaming a string makes existing stores unreadable for that
   * field, which then falls back to its default.
   */
  private enum Values implements StoreField {
    SELECTION("selection"),
    ORDER_IDENTIFIER("orderIdentifier"),
    AUTO_RENEWAL("autoRenewal"),
    RENEWAL_BEFORE_EXPIRATION_DAYS("renewalBeforeExpirationDays"),
    CSR_RSA_KEY_BITS("csrRsaKeyBits"),
    CSR_SIGNING_ALGORITHM("csrSigningAlgorithm"),
    COMMENT("comment");

    private final StoreAddress address;

    /**
     * Sets up a new instance.
     *
     * @param address The address.
     */
    Values (final String address) {
      Arguments.checkNotNull(address, "address");
      // Each address is created once per constant and reused for every store and restore.
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress () {
      return this.address;
    }
  }

  /**
   * Keys for nested sub-stores, kept apart from the flat values in Values. The same rule on
   * renaming applies.
   */
  private enum Stores implements StoreField {
    SUBJECT("subject"),
    SANS("sans");

    private final StoreAddress address;

    /**
     * Sets up a new instance.
     *
     * @param address The address.
     */
    Stores (final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress () {
      return this.address;
    }
  }
}
