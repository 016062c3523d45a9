/*
 * Represents an immutable telephone address made of a dial string, an optional display name and a
 * tag set, created only through its Builder. Builder.build returns one shared empty instance when
 * all three fields hold their defaults. The same three keys from Values are used for PbStore
 * persistence (store/restore) and for JSON (toJson/fromJson). Both readers require the dial string
 * and fill the other fields only when they are present. The hash is computed lazily, cached, and
 * also used by equals as an early mismatch test.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagSet;

public final class TelAddress implements Comparable<TelAddress> {
  // Constants
  // ---------------------------------------------------------------------------
  private static final TelAddress EMPTY_INSTANCE = new TelAddress(Builder.newInstance(""));

  // Constructors
  // ---------------------------------------------------------------------------
  public static TelAddress getEmptyInstance() {
    // The shared instance is built with the private constructor rather than with build(), because
    // build() itself returns this field for default input.
    return EMPTY_INSTANCE;
  }

  public static TelAddress newInstance(final String dialString) {
    return Builder.newInstance(dialString).build();
  }

  /**
   * Wraps the name with PbOptional.of, so the display name is always present in the result.
   */
  public static TelAddress newInstance(final String dialString, final String displayName) {
    return Builder.newInstance(dialString).setDisplayName(displayName).build();
  }

  public static TelAddress newInstance(
      final String dialString, final PbOptional<String> displayName, final PbTagSet tagSet) {
    return Builder.newInstance(dialString).setDisplayName(displayName).setTagSet(tagSet).build();
  }

  /**
   * Throws PbRestorationException when the store has no dial string. A missing display name or tag
   * set leaves the defaults in place.
   */
  public static TelAddress restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  public static TelAddress fromJson(final JsonObject jsonObject) throws PbRestorationException {
    return Builder.fromJson(jsonObject).build();
  }

  // Store fields
  // ---------------------------------------------------------------------------
  private enum Values implements PbStoreField {
    /**
     * These key strings serve both as PbStore addresses and as JSON member names, so renaming one
     * changes both formats.
     */
    DIAL_STRING("dialString"),
    DISPLAY_NAME("displayName"),
    TAG_SET("tagSet");

    private final PbStoreAddress address;

    Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  // Attributes
  // ---------------------------------------------------------------------------
  private final String dialString;
  private final PbOptional<String> displayName;
  private final PbTagSet tagSet;

  /**
   * Zero means not computed yet. A real hash of 0 is therefore recomputed on every call, and
   * equals treats it as unknown.
   */
  private int hash;

  // Constructors
  // ---------------------------------------------------------------------------
  private TelAddress(final Builder builder) {
    // Copies the builder's current field references, so later setter calls on the builder do not
    // change this instance.
    PbArguments.checkNotNull(builder, "builder");
    this.dialString = builder.dialString;
    this.displayName = builder.displayName;
    this.tagSet = builder.tagSet;
  }

  // ---------------------------------------------------------------------------
  public String getDialString() {
    return dialString;
  }

  public PbOptional<String> getDisplayName() {
    return displayName;
  }

  public PbTagSet getTagSet() {
    return tagSet;
  }

  // ---------------------------------------------------------------------------
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.DIAL_STRING.getAddress(), dialString);
    // An absent display name is omitted entirely, and restore then leaves the builder's empty
    // default.
    if (displayName.isPresent()) {
      builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
    }
    // The tag set is always written, even when empty, as its encoded string, which restore turns
    // back with PbTagSet.decode.
    builder.setValue(Values.TAG_SET.getAddress(), tagSet.encode());
    return builder.build();
  }

  public JsonObject toJson() {
    JsonObject.Builder builder = JsonObject.Builder.newInstance();
    // Mirrors store(): same keys, display name only when present, and tag set as its encoded
    // string.
    builder.putString(Values.DIAL_STRING.getAddress().toString(), dialString);
    if (displayName.isPresent()) {
      builder.putString(Values.DISPLAY_NAME.getAddress().toString(), displayName.get());
    }
    builder.putString(Values.TAG_SET.getAddress().toString(), tagSet.encode());
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  // Object implementation
  // ---------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    int result = hash;
    // Computes the hash once from all three fields and caches it, which is sound only because the
    // fields are final.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + dialString.hashCode();
      result = prime * result + displayName.hashCode();
      result = prime * result + tagSet.hashCode();
      hash = result;
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelAddress)) {
      return false;
    }
    TelAddress other = (TelAddress) obj;
    // Compares cached hashes only when both have been computed. Different hashes prove inequality
    // without checking the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!dialString.equals(other.dialString)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (!tagSet.equals(other.tagSet)) {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // The tag set is left out of the text. For example, dial string "100" with display name "Desk"
    // gives "100 (Desk)", and without a name just "100".
    StringBuilder sb = new StringBuilder();
    sb.append(getDialString());
    if (displayName.isPresent()) {
      sb.append(" (");
      sb.append(displayName.get());
      sb.append(')');
    }
    return sb.toString();
  }

  // Comparable implementation
  // ---------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public int compareTo(final TelAddress other) {
    // Orders by dial string first, then by display name. The tag set is not consulted, so two
    // addresses that differ only in tag set compare as 0 while equals returns false.
    int result = dialString.compareTo(other.dialString);
    if (result != 0) {
      return result;
    }
    return PbOptional.compare(displayName, other.displayName);
  }

  // Nested types
  // ---------------------------------------------------------------------------
  public static final class Builder {
    // Constructors
    // -------------------------------------------------------------------------
    public static Builder newInstance(final String dialString) {
      return new Builder(dialString);
    }

    public static Builder copyOf(final TelAddress source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      // Rejects a null store before reading any value.
      PbArguments.checkNotNull(store, "store");
      // Required
      PbOptional<String> dialString = store.getValue(Values.DIAL_STRING.getAddress());
      // Without a dial string no builder can be made, since the constructor requires a non-null
      // one.
      if (!dialString.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
      }
      Builder builder = newInstance(dialString.get());
      // Optional
      PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        // Passes the PbOptional through, keeping the same value that was read.
        builder.setDisplayName(displayName);
      }
      PbOptional<String> tagSet = store.getValue(Values.TAG_SET.getAddress());
      if (tagSet.isPresent()) {
        // The stored tag set string is decoded back into a PbTagSet, reversing encode() in
        // store().
        builder.setTagSet(PbTagSet.decode(tagSet.get()));
      }
      return builder;
    }

    /**
     * Follows the same rules as restore, but reads string members of a JSON object instead of
     * store values.
     */
    public static Builder fromJson(final JsonObject jsonObject) throws PbRestorationException {
      PbArguments.checkNotNull(jsonObject, "jsonObject");
      // Required
      PbOptional<String> dialString = jsonObject.getString(Values.DIAL_STRING.getAddress().toString());
      if (!dialString.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
      }
      Builder builder = newInstance(dialString.get());
      // Optional
      PbOptional<String> displayName = jsonObject.getString(Values.DISPLAY_NAME.getAddress().toString());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName);
      }
      PbOptional<String> tagSet = jsonObject.getString(Values.TAG_SET.getAddress().toString());
      if (tagSet.isPresent()) {
        builder.setTagSet(PbTagSet.decode(tagSet.get()));
      }
      return builder;
    }

    // Attributes
    // -------------------------------------------------------------------------
    private String dialString;
    /**
     * These defaults match the empty-instance test in build(), so a builder given only "" builds
     * the shared empty instance.
     */
    private PbOptional<String> displayName = PbOptional.empty();
    private PbTagSet tagSet = PbTagSet.getEmptyInstance();

    // Constructors
    // -------------------------------------------------------------------------
    private Builder(final String dialString) {
      // Goes through the setter so the null check on the dial string also applies at construction.
      setDialString(dialString);
    }

    /**
     * Starts from the source's current values, so building without changes yields an instance
     * equal to the source.
     */
    private Builder(final TelAddress source) {
      PbArguments.checkNotNull(source, "source");
      this.dialString = source.dialString;
      this.displayName = source.displayName;
      this.tagSet = source.tagSet;
    }

    // Attribute methods
    // -------------------------------------------------------------------------
    /**
     * See {@link TelAddress#getDialString()}.
     */
    public String getDialString() {
      return dialString;
    }

    /**
     * See {@link TelAddress#getDialString()}.
     */
    public Builder setDialString(final String dialString) {
      PbArguments.checkNotNull(dialString, "dialString");
      this.dialString = dialString;
      return this;
    }

    /**
     * See {@link TelAddress#getDisplayName()}.
     */
    public PbOptional<String> getDisplayName() {
      return displayName;
    }

    /**
     * See {@link TelAddress#getDisplayName()}.
     */
    public Builder setDisplayName(final PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    /**
     * See {@link TelAddress#getDisplayName()}.
     */
    public Builder setDisplayName(final String displayName) {
      // Convenience overload that wraps the name with PbOptional.of, so it always sets a present
      // display name.
      return setDisplayName(PbOptional.of(displayName));
    }

    // ---------------------------------------------------------------------------
    /**
     * Builds an instance of {@link TelAddress}.
     */
    public TelAddress build() {
      // An empty dial string with no display name and an empty tag set returns the shared empty
      // instance.
      if (dialString.isEmpty() && !displayName.isPresent()
          && tagSet.equals(PbTagSet.getEmptyInstance())) {
        return TelAddress.getEmptyInstance();
      }
      return new TelAddress(this);
    }

    /**
     * See {@link TelAddress#getTagSet()}.
     */
    public PbTagSet getTagSet() {
      return tagSet;
    }

    /**
     * See {@link TelAddress#getTagSet()}.
     */
    public Builder setTagSet(PbTagSet tagSet) {
      PbArguments.checkNotNull(tagSet, "tagSet");
      this.tagSet = tagSet;
      return this;
    }

    /**
     * Builds a snapshot and stores it, so the result uses the same rules as TelAddress.store().
     */
    public PbStore store() {
      return build().store();
    }

    // Object implementation
    // -------------------------------------------------------------------------
    @Override
    public int hashCode() {
      // Hash and equality follow the built value of the current fields, so they change whenever a
      // setter is called.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      // Two builders are equal exactly when the addresses they would build are equal, including
      // the tag set.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
