/*
 * Models one mail address as an email string plus an optional display name, with immutable
 * instances created only through the nested Builder. store() writes the two fields under fixed
 * store addresses, and Builder.restore() reads them back, leaving any missing field at the builder
 * default. Equality and hashing use both fields, and the instance hash is cached after first use.
 * The Builder's equals, hashCode and toString each build a snapshot and delegate to it.
 */
package de.galberex.xzwo.smtp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SmtpAddressOptions {

  /**
   * Built from a fresh builder, so its email address is the empty string and its display name is
   * absent.
   */
  private static final SmtpAddressOptions DEFAULT_INSTANCE =//
    new SmtpAddressOptions(Builder.newInstance());

  /**
   * Store keys for the two fields; the email address is kept under "iri", so renaming either key
   * stops restore from finding values in stores already written.
   */
  private enum Values
    implements PbStoreField {
    EMAIL_ADDRESS("iri"),
    DISPLAY_NAME("displayName");

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }
  }

  public static SmtpAddressOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SmtpAddressOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final String emailAddress;
  private final PbOptional<String> displayName;

  /**
   * Copies the builder's field references; later setter calls reassign the builder's fields and
   * leave this instance unchanged.
   */
  private SmtpAddressOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.emailAddress = builder.emailAddress;
    this.displayName = builder.displayName;
  }

  /**
   * The email address is always written, even when empty; the display name is written only when
   * present, so restoring the store leaves it absent again.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress);
    if (displayName.isPresent()) {
      builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
    }
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public PbOptional<String> getDisplayName() {
    return displayName;
  }

  /**
   * Zero means not yet computed; a hash that really computes to zero is recomputed on each call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = prime * h + emailAddress.hashCode();
      h = prime * h + displayName.hashCode();
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SmtpAddressOptions)) {
      return false;
    }
    SmtpAddressOptions other = (SmtpAddressOptions) obj;
    // Shortcut that runs only when both hashes are already cached: different hashes prove the
    // objects differ, while a zero on either side falls through to the field comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!emailAddress.equals(other.emailAddress)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SmtpAddressOptions source) {
      return new Builder(source);
    }

    /**
     * Fields missing from the store keep the builder defaults, so an empty store restores to an
     * object equal to the default instance.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<String> result = store.getValue(Values.EMAIL_ADDRESS.getAddress());
      if (result.isPresent()) {
        builder.setEmailAddress(result.get());
      }
      result = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (result.isPresent()) {
        builder.setDisplayName(result.get());
      }
      return builder;
    }

    private String emailAddress;
    private PbOptional<String> displayName;

    private Builder() {
      this.emailAddress = "";
      this.displayName = PbOptional.empty();
    }

    private Builder(SmtpAddressOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.emailAddress = source.emailAddress;
      this.displayName = source.displayName;
    }

    public SmtpAddressOptions build() {
      return new SmtpAddressOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    public String getEmailAddress() {
      return emailAddress;
    }

    public Builder setEmailAddress(String value) {
      PbArguments.checkNotNull(value, "emailAddress");
      emailAddress = value;
      return this;
    }

    public PbOptional<String> getDisplayName() {
      return displayName;
    }

    public Builder setDisplayName(PbOptional<String> value) {
      PbArguments.checkNotNull(value, "displayName");
      displayName = value;
      return this;
    }

    public Builder setDisplayName(String value) {
      return setDisplayName(PbOptional.of(value));
    }

    /**
     * The hash follows the builder's current values, so it changes after any setter call; a
     * builder mutated while held in a hash-based collection becomes unfindable there.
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
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
