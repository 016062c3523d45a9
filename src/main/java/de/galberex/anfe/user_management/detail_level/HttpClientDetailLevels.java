/*
 * Holds the detail levels of an HTTP client (a general level plus an object and a replication
 * level), fixed when the instance is built and converted to and from a PbStore. The nested Builder
 * either starts with every level at LOW or copies an existing instance. Its setGeneral also
 * overwrites the specific levels, so the general level must be set before any specific one is
 * refined. store() writes each level under the address of its Values constant, and restore() reads
 * them back through the same Builder setters. Equality compares all levels, and the hash code is
 * computed once and cached.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class HttpClientDetailLevels {

  public static HttpClientDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static HttpClientDetailLevels restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Built from a fresh Builder, so every level is LOW; isDefault() compares against this instance
   * by value.
   */
  private static final HttpClientDetailLevels DEFAULT_INSTANCE = new HttpClientDetailLevels(Builder.newInstance());

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel replication;

  /**
   * Lazily filled cache for hashCode(), where 0 means not yet computed; a hash that really is 0 is
   * simply recomputed on each call.
   */
  private int hash;

  /**
   * Copies the builder's current values, so later setter calls on that builder do not reach this
   * instance.
   */
  private HttpClientDetailLevels(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.general = builder.general;
    this.object = builder.object;
    this.replication = builder.replication;
  }

  public DetailLevel getGeneral() {
    return this.general;
  }

  public DetailLevel getObject() {
    return this.object;
  }

  public DetailLevel getReplication() {
    return this.replication;
  }

  // ---------------------------------------------------------------------------

  public boolean isDefault() {
    // Uses equals rather than identity, so any instance whose three levels are all LOW counts as
    // default, whether restored or built.
    return this.equals(DEFAULT_INSTANCE);
  }

  // ---------------------------------------------------------------------------

  public PbStore store() {
    // Every level is written, including ones still at LOW, so the store always carries all three
    // addresses.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;

    // Only the first call computes the value. For example, it yields 31*(31*(31*1+g)+o)+r with g,
    // o and r the level hashes, and int overflow simply wraps.
    if (result == 0) {
      final int prime = 31;

      result = 1;

      result = prime * result + this.general.hashCode();
      result = prime * result + this.object.hashCode();
      result = prime * result + this.replication.hashCode();

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HttpClientDetailLevels)) {
      return false;
    }

    final HttpClientDetailLevels other = (HttpClientDetailLevels) obj;

    // A quick exit that applies only when both hashes are already cached; differing hashes prove
    // inequality, while equal hashes still fall through to the field checks.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.general.equals(other.general)) {
      return false;
    }
    if (!this.object.equals(other.object)) {
      return false;
    }
    if (!this.replication.equals(other.replication)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Formats through store(), so the text shows the same addresses and values that would be
    // persisted.
    return this.store().toString();
  }

  // ---------------------------------------------------------------------------

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final HttpClientDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Starts from all-LOW defaults, and each level that DetailLevel.fromString cannot supply keeps
     * its default.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // General is read first on purpose, because setGeneral overwrites object and replication.
      // Reading it last would discard the specific levels found in the store.
      final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));

      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }

      final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));

      if (object.isPresent()) {
        builder.setObject(object.get());
      }

      final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));

      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }

      return builder;
    }

    private DetailLevel general;
    private DetailLevel object;
    private DetailLevel replication;

    /**
     * All levels default to LOW, which is what DEFAULT_INSTANCE and restore() rely on.
     */
    private Builder() {
      super();

      this.general = DetailLevel.LOW;
      this.object = DetailLevel.LOW;
      this.replication = DetailLevel.LOW;
    }

    private Builder(final HttpClientDetailLevels source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.general = source.general;
      this.object = source.object;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return this.general;
    }

    /**
     * Order of calls matters. setObject(X) followed by setGeneral(Y) leaves object at Y, while
     * setGeneral(Y) followed by setObject(X) keeps X.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");

      // The general level also overrides all specific levels.
      this.general = general;
      this.object = general;
      this.replication = general;

      return this;
    }

    public DetailLevel getObject() {
      return this.object;
    }

    public Builder setObject(final DetailLevel object) {
      PbArguments.checkNotNull(object, "object");

      this.object = object;

      return this;
    }

    public DetailLevel getReplication() {
      return this.replication;
    }

    public Builder setReplication(final DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");

      this.replication = replication;

      return this;
    }

    /**
     * Each call creates a new instance with an empty hash cache. The builder can go on being
     * changed and reused afterwards.
     */
    public HttpClientDetailLevels build() {
      return new HttpClientDetailLevels(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance on every call, so the value changes whenever a setter runs. A
      // builder kept in a hash-based collection must not be changed.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      // Two builders are equal when they would build equal instances, regardless of how their
      // levels were set.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  // ---------------------------------------------------------------------------

  private enum Values implements PbStoreField {

    /**
     * These strings are the keys in the stored data; renaming one leaves values saved under the
     * old key unread by restore().
     */
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
