/*
 * Holds an immutable pairing of a file extension with a MIME type, which can be saved to and
 * restored from a `PbStore`. The mutable `Builder` gathers or edits the two strings, and `build()`
 * copies them into a new instance. `store()` and `Builder.restore` both use the addresses defined
 * in `Values`, so a stored mapping can be read back. Equality and hashing depend only on the two
 * strings, and the hash is computed lazily and then cached.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MimeTypeExtensionMapping {

  public static MimeTypeExtensionMapping newInstance(String extension, String mimeType) {
    return Builder.newInstance(extension, mimeType).build();
  }

  public static MimeTypeExtensionMapping restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private final String extension;
  private final String mimeType;
  /**
   * Cached hash code, where zero means not yet computed; it is not final because `hashCode()`
   * fills it in on first use.
   */
  private int hash;

  private MimeTypeExtensionMapping(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    extension = builder.extension;
    mimeType = builder.mimeType;
  }

  public String getExtension() {
    return extension;
  }

  public String getMimeType() {
    return mimeType;
  }

  /**
   * Writes each field under its `Values` address; `Builder.restore` reads the same two addresses,
   * so the output of this method can be restored.
   */
  public PbStore store() {
    final PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.EXTENSION.getAddress(), extension);
    builder.setValue(Values.MIME_TYPE.getAddress(), mimeType);
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // If the computed hash is itself zero, it cannot be told apart from "not computed" and is
    // recalculated on each call, still giving the same value. Example: extension "a" (97) and MIME
    // type "b" (98) give 31*(31*1+97)+98 = 4066.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + extension.hashCode();
      result = prime * result + mimeType.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MimeTypeExtensionMapping)) {
      return false;
    }
    final MimeTypeExtensionMapping other = (MimeTypeExtensionMapping) obj;
    // A quick rejection: if both hashes are already cached and differ, the objects cannot be
    // equal, and the string comparisons are skipped.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!extension.equals(other.extension)) {
      return false;
    }
    if (!mimeType.equals(other.mimeType)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance(String extension, String mimeType) {
      return new Builder(extension, mimeType);
    }

    public static Builder copyOf(MimeTypeExtensionMapping source) {
      return new Builder(source);
    }

    /**
     * The extension is checked first, so a store missing both values reports the missing extension
     * address.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<String> extension = store.getValue(Values.EXTENSION.getAddress());
      if (!extension.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.EXTENSION.getAddress());
      }
      final PbOptional<String> mimeType = store.getValue(Values.MIME_TYPE.getAddress());
      if (!mimeType.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.MIME_TYPE.getAddress());
      }
      return Builder.newInstance(extension.get(), mimeType.get());
    }

    private String extension;
    private String mimeType;

    private Builder(String extension, String mimeType) {
      this.extension = extension;
      this.mimeType = mimeType;
    }

    private Builder(MimeTypeExtensionMapping source) {
      PbArguments.checkNotNull(source, "source");
      extension = source.extension;
      mimeType = source.mimeType;
    }

    public MimeTypeExtensionMapping build() {
      return new MimeTypeExtensionMapping(this);
    }

    public String getExtension() {
      return extension;
    }

    /**
     * Setters reject null values, while the private constructor copies whatever it is given.
     */
    public Builder setExtension(String extension) {
      PbArguments.checkNotNull(extension, "extension");
      this.extension = extension;
      return this;
    }

    public String getMimeType() {
      return mimeType;
    }

    public Builder setMimeType(String mimeType) {
      PbArguments.checkNotNull(mimeType, "mimeType");
      this.mimeType = mimeType;
      return this;
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * A new instance is built on each call, so a builder's hash follows its current fields and
     * changes after a setter runs; a builder should not be mutated while it sits in a hash-based
     * collection.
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
      final Builder other = (Builder) obj;
      // Two builders are equal when the mappings they would build are equal, which means comparing
      // their current extension and MIME type values.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Defines the store address of each field; renaming an address string would stop previously
   * stored mappings from being restored.
   */
  private enum Values implements PbStoreField {

    EXTENSION("extension"),
    MIME_TYPE("mimeType");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
