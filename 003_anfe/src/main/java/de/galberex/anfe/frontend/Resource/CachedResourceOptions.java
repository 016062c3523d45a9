package de.galberex.anfe.frontend.Resource;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.res.ResName;

/**
 * Immutable per-resource cache settings, keyed by path in CachedResourceOptionsTable. Optional
 * fields stay empty unless set, and markedForDeletion defaults to false.
 */
public class CachedResourceOptions {

  public static CachedResourceOptions restore(final Store store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private CachedResourceOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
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

  public Optional<String> getOriginalFilename() {
    return this.originalFilename;
  }

  public Optional<ResName> getWriteToAnynodeTarget() {
    return this.writeToAnynodeTarget;
  }

  public Optional<String> getWriteToLocalFileSystemFileName() {
    return this.writeToLocalFileSystemFileName;
  }

  /**
   * The path and the deletion flag are always written. The three optional values are written only
   * when present, so restore leaves an absent value empty instead of reading back an empty string.
   */
  public Store store() {
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    storeBuilder.setValue(Values.PATH.getAddress(), this.path.encode());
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
    public static Builder restore(final Store store) throws PbRestorationException {
      Arguments.checkNotNull(store, "store");
      final Optional<ResName> path = ResName.fromString(store.getValue(Values.PATH.getAddress()));
      if (!path.isPresent()) {
        throw PbRestorationException.newInstance("path is missing.");
      }
      final Builder builder = newInstance(path.get());
      final Optional<Boolean> markedForDeletion = store
          .getValueBool(Values.MARKED_FOR_DELETION.getAddress());
      if (markedForDeletion.isPresent()) {
        builder.setMarkedForDeletion(markedForDeletion.get());
      }
      final Optional<String> originalFilename = store.getValue(Values.ORIGINAL_FILE_NAME
          .getAddress());
      if (originalFilename.isPresent()) {
        builder.setOriginalFilename(originalFilename);
      }
      final Optional<ResName> writeToAnynodeTarget = ResName.fromString(store
          .getValue(Values.WRITE_TO_ANYNODE_TARGET.getAddress()));
      if (writeToAnynodeTarget.isPresent()) {
        builder.setWriteToAnynodeTarget(writeToAnynodeTarget);
      }
      final Optional<String> writeToLocalFileSystemFileName = store
          .getValue(Values.WRITE_TO_LOCAL_FILE_SYSTEM_FILE_NAME.getAddress());
      if (writeToLocalFileSystemFileName.isPresent()) {
        builder.setWriteToLocalFileSystemFileName(writeToLocalFileSystemFileName);
      }
      return builder;
    }

    private ResName path;
    private boolean markedForDeletion;
    private Optional<String> originalFilename;
    private Optional<ResName> writeToAnynodeTarget;
    private Optional<String> writeToLocalFileSystemFileName;

    /**
     * Unlike setPath, this constructor does not null-check path, so newInstance(null) is accepted
     * here. In that case build, and then store or hashCode, fail later.
     */
    private Builder(final ResName path) {
      this.originalFilename = Optional.empty();
      this.writeToAnynodeTarget = Optional.empty();
      this.writeToLocalFileSystemFileName = Optional.empty();
      this.path = path;
    }

    private Builder(final CachedResourceOptions source) {
      Arguments.checkNotNull(source, "source");
      this.path = source.path;
      this.markedForDeletion = source.markedForDeletion;
      this.originalFilename = source.originalFilename;
      this.writeToAnynodeTarget = source.writeToAnynodeTarget;
      this.writeToLocalFileSystemFileName = source.writeToLocalFileSystemFileName;
    }

    public ResName getPath() {
      return this.path;
    }

    public Builder setPath(final ResName path_) {
      Arguments.checkNotNull(path_, "path");
      this.path = path_;
      return this;
    }

    public boolean isMarkedForDeletion() {
      return this.markedForDeletion;
    }

    public Builder setMarkedForDeletion(final boolean markedForDeletion_) {
      // The argument is a primitive boolean, which autoboxes to a non-null value, so this check
      // can never fail.
      Arguments.checkNotNull(markedForDeletion_, "markedForDeletion");
      this.markedForDeletion = markedForDeletion_;
      return this;
    }

    public Optional<String> getOriginalFilename() {
      return this.originalFilename;
    }

    public Builder setOriginalFilename(final Optional<String> originalFilename_) {
      Arguments.checkNotNull(originalFilename_, "originalFilename");
      this.originalFilename = originalFilename_;
      return this;
    }

    /**
     * Optional.of is used here, so passing a plain string requires a non-null value. The Optional
     * overload is the one for clearing the field.
     */
    public Builder setOriginalFilename(final String originalFilename_) {
      return setOriginalFilename(Optional.of(originalFilename_));
    }

    public Optional<ResName> getWriteToAnynodeTarget() {
      return this.writeToAnynodeTarget;
    }

    public Builder setWriteToAnynodeTarget(final Optional<ResName> writeToAnynodeTarget_) {
      Arguments.checkNotNull(writeToAnynodeTarget_, "writeToAnynodeTarget");
      this.writeToAnynodeTarget = writeToAnynodeTarget_;
      return this;
    }

    public Builder setWriteToAnynodeTarget(final ResName writeToAnynodeTarget_) {
      return setWriteToAnynodeTarget(Optional.of(writeToAnynodeTarget_));
    }

    public Optional<String> getWriteToLocalFileSystemFileName() {
      return this.writeToLocalFileSystemFileName;
    }

    public Builder setWriteToLocalFileSystemFileName(
        final Optional<String> writeToLocalFileSystemFileName_) {
      Arguments.checkNotNull(writeToLocalFileSystemFileName_, "writeToLocalFileSystemFileName");
      this.writeToLocalFileSystemFileName = writeToLocalFileSystemFileName_;
      return this;
    }

    public Builder setWriteToLocalFileSystemFileName(
        final String writeToLocalFileSystemFileName_) {
      return setWriteToLocalFileSystemFileName(Optional.of(writeToLocalFileSystemFileName_));
    }

    public CachedResourceOptions build() {
      return new CachedResourceOptions(this);
    }

    public Store store() {
      return build().store();
    }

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

  private enum Values implements StoreField {
    PATH("path"), MARKED_FOR_DELETION("markedForDeletion"), ORIGINAL_FILE_NAME("originalFilename"), WRITE_TO_ANYNODE_TARGET(
        "writeToAnynodeTarget"), WRITE_TO_LOCAL_FILE_SYSTEM_FILE_NAME("writeToLocalFileSystemFileName");

    private Values(final String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return this.address;
    }

    private final StoreAddress address;
  }

  private final ResName path;
  private final boolean markedForDeletion;
  private final Optional<String> originalFilename;
  private final Optional<ResName> writeToAnynodeTarget;
  private final Optional<String> writeToLocalFileSystemFileName;

  private int hash;

}
