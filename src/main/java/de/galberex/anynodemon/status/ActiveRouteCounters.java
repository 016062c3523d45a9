/*
 * Holds an optional comment and an unsigned session count, with a mutable Builder that creates
 * instances and converts them to and from a PbStore. restore reads both fields from the addresses
 * given by Values and keeps the defaults (no comment, zero sessions) for any field the store does
 * not supply. store always writes the session count and writes the comment only when it is present
 * and requested. The Builder's equality, hash and text come from a freshly built instance, and the
 * instance caches its own hash lazily.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ActiveRouteCounters {

  /**
   * Gives each stored field its address, created once per constant, so store and restore both use
   * the same keys.
   */
  private static enum Values implements PbStoreField {
    COMMENT("comment"),
    SESSIONS("sessions");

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

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ActiveRouteCounters source) {
      return new Builder(source);
    }

    /**
     * Restores from the store and then replaces the comment with the given one, even when it is
     * empty, so a comment held outside the store wins over one inside it.
     */
    public static Builder restore(final PbOptional<String> comment, final PbStore store) {
      return restore(store).setComment(comment);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment);
      }
      // When fromInt yields nothing, the session count stays at its default of zero.
      final PbOptional<PbIntUnsigned> sessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS.getAddress()));
      if (sessions.isPresent()) {
        builder.setSessions(sessions.get());
      }
      return builder;
    }

    /**
     * Defaults for a new builder, which are also the values held by DEFAULT_INSTANCE: no comment
     * and zero sessions.
     */
    private PbOptional<String> comment = PbOptional.empty();
    private PbIntUnsigned sessions = PbIntUnsigned.valueOf(0);

    private Builder() {
    }

    /**
     * Copies the field references; the source's fields are final, so later setters change only
     * this builder.
     */
    private Builder(final ActiveRouteCounters source) {
      PbArguments.checkNotNull(source, "source");
      this.comment = source.comment;
      this.sessions = source.sessions;
    }

    public PbOptional<String> getComment() {
      return this.comment;
    }

    public Builder setComment(final PbOptional<String> comment) {
      PbArguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    public Builder setComment(final String comment) {
      return setComment(PbOptional.of(comment));
    }

    public PbIntUnsigned getSessions() {
      return this.sessions;
    }

    public Builder setSessions(final PbIntUnsigned sessions) {
      PbArguments.checkNotNull(sessions, "sessions");
      this.sessions = sessions;
      return this;
    }

    public Builder setSessions(final int sessions) {
      return setSessions(PbIntUnsigned.valueOf(sessions));
    }

    public ActiveRouteCounters build() {
      return new ActiveRouteCounters(this);
    }

    public PbStore store(final boolean includeComment) {
      return build().store(includeComment);
    }

    /**
     * Builds an instance on every call, and the value changes after setters, so a builder should
     * not be changed while it is used as a hash key.
     */
    @Override
    public int hashCode() {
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
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private static final ActiveRouteCounters DEFAULT_INSTANCE = new ActiveRouteCounters(Builder.newInstance());

  public static ActiveRouteCounters getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ActiveRouteCounters restore(final PbOptional<String> comment, final PbStore store) {
    return Builder.restore(comment, store).build();
  }

  public static ActiveRouteCounters restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<String> comment;

  private final PbIntUnsigned sessions;

  /**
   * Lazily cached hash; 0 means the hash is not computed yet, so a real hash of 0 is recomputed on
   * each call.
   */
  private int hash;

  private ActiveRouteCounters(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.comment = builder.comment;
    this.sessions = builder.sessions;
  }

  public PbOptional<String> getComment() {
    return this.comment;
  }

  public PbIntUnsigned getSessions() {
    return this.sessions;
  }

  /**
   * For a comment present and 5 sessions, store(false) holds only sessions=5, while store(true)
   * also holds the comment.
   */
  public PbStore store(final boolean includeComment) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (this.comment.isPresent() && includeComment) {
      storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
    }
    storeBuilder.setValueInt(Values.SESSIONS.getAddress(), this.sessions.intValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines the comment hash and the session hash with the multiplier 31, and caches the
    // result.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.comment.hashCode();
      result = prime * result + this.sessions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActiveRouteCounters)) {
      return false;
    }
    final ActiveRouteCounters other = (ActiveRouteCounters) obj;
    // If both hashes are already cached and differ, the objects cannot be equal; the check is not
    // used while either hash is still 0.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.sessions.equals(other.sessions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the store form with the comment included.
    return store(true).toString();
  }

}
