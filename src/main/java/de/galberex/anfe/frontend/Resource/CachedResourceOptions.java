/*
 * Holds the cache settings of one resource as an immutable value that can be written to a PbStore
 * and read back. A Builder collects the values, build copies them into final fields, and restore
 * rebuilds a Builder from a store by reading the same addresses that store writes, all taken from
 * the Values enum. The path is required and doubles as the record's key in
 * CachedResourceOptionsTable. Builder equality, hashing and text all go through a freshly built
 * snapshot, so they track the builder's current values.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

/**
 * Immutable per-resource cache settings, keyed by path in CachedResourceOptionsTable. Optional
 * fields stay empty unless set, and markedForDeletion defaults to false.
 */
public class CachedResourceOptions {

  /**
   * Any PbRestorationException from Builder.restore, such as one for a missing path, reaches the
   * caller unchanged; build only runs once a builder exists.
   */
  public static CachedResourceOptions restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * The builder's fields are copied into final fields, so setter calls made on the builder after
   * build do not reach this instance.
   */
  private CachedResourceOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.path = builder.path;
    this.markedForDeletion = builder.markedForDeletion;
    this.originalFilename = builder.originalFilename;
    this.writeToAnynodeTarget = builder.writeToAnynodeTarget;
    this.writeToLocalFileSystemFileName = builder.writeToLocalFileSystemFileName;
  }

  public ResName getPath() {
    return this.path;
  }

  public boolean isMarkedForDeletion() {
    return this.markedForDeletion;
  }

  public PbOptional<String> getOriginalFilename() {
    return this.originalFilename;
  }

  public PbOptional<ResName> getWriteToAnynodeTarget() {
    return this.writeToAnynodeTarget;
  }

  public PbOptional<String> getWriteToLocalFileSystemFileName() {
    return this.writeToLocalFileSystemFileName;
  }

  /**
   * The path and the deletion flag are always written. The three optional values are written only
   * when present, so restore leaves an absent value empty instead of reading back an empty string.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.PATH.getAddress(), this.path.encode());
    // The flag is written even when false, so a store produced here always carries it and restore
    // never has to fall back to the default.
    storeBuilder.setValueBool(Values.MARKED_FOR_DELETION.getAddress(), this.markedForDeletion);
    if (this.originalFilename.isPresent()) {
      storeBuilder.setValue(Values.ORIGINAL_FILE_NAME.getAddress(), this.originalFilename.get());
    }
    if (this.writeToAnynodeTarget.isPresent()) {
      storeBuilder.setValue(Values.WRITE_TO_ANYNODE_TARGET.getAddress(),
          this.writeToAnynodeTarget.get().encode());
    }
    if (this.writeToLocalFileSystemFileName.isPresent()) {
      storeBuilder.setValue(Values.WRITE_TO_LOCAL_FILE_SYSTEM_FILE_NAME.getAddress(),
          this.writeToLocalFileSystemFileName.get());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is cached lazily, as in the other option classes. Because the fields never change
    // after construction, caching is consistent; a combined value of 0 is simply recomputed each
    // time.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = (prime * result) + this.path.hashCode();
      result = (prime * result) + Booleans.hashCode(this.markedForDeletion);
      result = (prime * result) + this.originalFilename.hashCode();
      result = (prime * result) + this.writeToAnynodeTarget.hashCode();
      result = (prime * result) + this.writeToLocalFileSystemFileName.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CachedResourceOptions)) {
      return false;
    }
    final CachedResourceOptions other = (CachedResourceOptions) obj;
    // Unequal cached hashes prove inequality only when both sides have already computed theirs.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    // Fields are compared in the order they are mixed into the hash, cheapest first; the path is
    // usually enough to tell two records in one table apart.
    if (!this.path.equals(other.path)) {
      return false;
    }
    if (this.markedForDeletion != other.markedForDeletion) {
      return false;
    }
    if (!this.originalFilename.equals(other.originalFilename)) {
      return false;
    }
    if (!this.writeToAnynodeTarget.equals(other.writeToAnynodeTarget)) {
      return false;
    }
    if (!this.writeToLocalFileSystemFileName.equals(other.writeToLocalFileSystemFileName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance(final ResName path) {
      return new Builder(path);
    }

    public static Builder copyOf(final CachedResourceOptions source) {
      return new Builder(source);
    }

    /**
     * Only the path is required, and a store without one throws, which makes the table restore
     * skip that entry. Every other value keeps its builder default when it is absent.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // Whenever fromString yields an empty result, whatever text was stored, the next step throws
      // and no builder is made.
      final PbOptional<ResName> path = ResName.fromString(store.getValue(Values.PATH.getAddress()));
      if (!path.isPresent()) {
        throw PbRestorationException.newInstance("path is missing.");
      }
      final Builder builder = newInstance(path.get());
      // The flag is read as an optional, so a store without it keeps the builder's false default.
      final PbOptional<Boolean> markedForDeletion = store
          .getValueBool(Values.MARKED_FOR_DELETION.getAddress());
      if (markedForDeletion.isPresent()) {
        builder.setMarkedForDeletion(markedForDeletion.get());
      }
      final PbOptional<String> originalFilename = store.getValue(Values.ORIGINAL_FILE_NAME
          .getAddress());
      if (originalFilename.isPresent()) {
        // The optional itself is passed, which selects the PbOptional overload and keeps the value
        // exactly as read.
        builder.setOriginalFilename(originalFilename);
      }
      // A target for which fromString yields an empty result leaves the field empty instead of
      // failing the whole restore.
      final PbOptional<ResName> writeToAnynodeTarget = ResName.fromString(store
          .getValue(Values.WRITE_TO_ANYNODE_TARGET.getAddress()));
      if (writeToAnynodeTarget.isPresent()) {
        builder.setWriteToAnynodeTarget(writeToAnynodeTarget);
      }
      final PbOptional<String> writeToLocalFileSystemFileName = store
          .getValue(Values.WRITE_TO_LOCAL_FILE_SYSTEM_FILE_NAME.getAddress());
      if (writeToLocalFileSystemFileName.isPresent()) {
        builder.setWriteToLocalFileSystemFileName(writeToLocalFileSystemFileName);
      }
      return builder;
    }

    private ResName path;
    /**
     * This field is not assigned in the path constructor, so it starts as Java's default, false.
     */
    private boolean markedForDeletion;
    private PbOptional<String> originalFilename;
    private PbOptional<ResName> writeToAnynodeTarget;
    private PbOptional<String> writeToLocalFileSystemFileName;

    /**
     * Unlike setPath, this constructor does not null-check path, so newInstance(null) is accepted
     * here. In that case build, and then store or hashCode, fail later.
     */
    private Builder(final ResName path) {
      // All three optionals start empty rather than null, because store, hashCode and equals call
      // methods on them without a null check.
      this.originalFilename = PbOptional.empty();
      this.writeToAnynodeTarget = PbOptional.empty();
      this.writeToLocalFileSystemFileName = PbOptional.empty();
      this.path = path;
    }

    /**
     * The values come from an already built instance, whose optional fields were never null, so
     * only the source reference needs checking.
     */
    private Builder(final CachedResourceOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.path = source.path;
      this.markedForDeletion = source.markedForDeletion;
      this.originalFilename = source.originalFilename;
      this.writeToAnynodeTarget = source.writeToAnynodeTarget;
      this.writeToLocalFileSystemFileName = source.writeToLocalFileSystemFileName;
    }

    public ResName getPath() {
      return this.path;
    }

    /**
     * Changing the path also changes the key under which CachedResourceOptionsTable files this
     * record once it is built and added.
     */
    public Builder setPath(final ResName path_) {
      PbArguments.checkNotNull(path_, "path");
      this.path = path_;
      return this;
    }

    public boolean isMarkedForDeletion() {
      return this.markedForDeletion;
    }

    public Builder setMarkedForDeletion(final boolean markedForDeletion_) {
      // The argument is a primitive boolean, which autoboxes to a non-null value, so this check
      // can never fail.
      PbArguments.checkNotNull(markedForDeletion_, "markedForDeletion");
      this.markedForDeletion = markedForDeletion_;
      return this;
    }

    public PbOptional<String> getOriginalFilename() {
      return this.originalFilename;
    }

    /**
     * This overload is the way to clear the field: pass PbOptional.empty(). A null optional is
     * rejected.
     */
    public Builder setOriginalFilename(final PbOptional<String> originalFilename_) {
      PbArguments.checkNotNull(originalFilename_, "originalFilename");
      this.originalFilename = originalFilename_;
      return this;
    }

    /**
     * Optional.of is used here, so passing a plain string requires a non-null value. The Optional
     * overload is the one for clearing the field.
     */
    public Builder setOriginalFilename(final String originalFilename_) {
      return setOriginalFilename(PbOptional.of(originalFilename_));
    }

    public PbOptional<ResName> getWriteToAnynodeTarget() {
      return this.writeToAnynodeTarget;
    }

    public Builder setWriteToAnynodeTarget(final PbOptional<ResName> writeToAnynodeTarget_) {
      PbArguments.checkNotNull(writeToAnynodeTarget_, "writeToAnynodeTarget");
      this.writeToAnynodeTarget = writeToAnynodeTarget_;
      return this;
    }

    /**
     * To clear the target, pass PbOptional.empty() to the overload above instead.
     */
    public Builder setWriteToAnynodeTarget(final ResName writeToAnynodeTarget_) {
      return setWriteToAnynodeTarget(PbOptional.of(writeToAnynodeTarget_));
    }

    public PbOptional<String> getWriteToLocalFileSystemFileName() {
      return this.writeToLocalFileSystemFileName;
    }

    public Builder setWriteToLocalFileSystemFileName(
        final PbOptional<String> writeToLocalFileSystemFileName_) {
      PbArguments.checkNotNull(writeToLocalFileSystemFileName_, "writeToLocalFileSystemFileName");
      this.writeToLocalFileSystemFileName = writeToLocalFileSystemFileName_;
      return this;
    }

    public Builder setWriteToLocalFileSystemFileName(
        final String writeToLocalFileSystemFileName_) {
      // As with the other wrapping setters, clearing the file name goes through the PbOptional
      // overload.
      return setWriteToLocalFileSystemFileName(PbOptional.of(writeToLocalFileSystemFileName_));
    }

    /**
     * Each call returns a new, independent instance, so one builder can produce several records by
     * changing a value between calls.
     */
    public CachedResourceOptions build() {
      return new CachedResourceOptions(this);
    }

    /**
     * The store is taken from a fresh snapshot, so it shows the builder's values at the moment of
     * the call.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Because the hash follows the current values, a builder changed while it sits in a
      // hash-based collection will no longer be found there.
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
      // Both snapshots are new, so their cached hashes are still 0 and the quick rejection in the
      // instance equals never applies; every field is compared.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private enum Values implements PbStoreField {
    /**
     * These names are the keys inside the stored data. A store written under a different name for
     * a field is not read back for that field, and for the path the whole record fails to restore.
     */
    PATH("path"), MARKED_FOR_DELETION("markedForDeletion"), ORIGINAL_FILE_NAME("originalFilename"), WRITE_TO_ANYNODE_TARGET(
        "writeToAnynodeTarget"), WRITE_TO_LOCAL_FILE_SYSTEM_FILE_NAME("writeToLocalFileSystemFileName");

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      // Both store and restore go through this getter, which keeps writing and reading on the same
      // address.
      return this.address;
    }

    private final PbStoreAddress address;
  }

  private final ResName path;
  private final boolean markedForDeletion;
  private final PbOptional<String> originalFilename;
  private final PbOptional<ResName> writeToAnynodeTarget;
  private final PbOptional<String> writeToLocalFileSystemFileName;

  /**
   * A value of 0 means the hash has not been computed yet. Concurrent first calls may each compute
   * it, but they all store the same value.
   */
  private int hash;

}
