/*
 * Holds an immutable snapshot of an install's progress (the current file name, how many files are
 * installed, and the total count), built through the mutable Builder. Each field is written to and
 * read from a PbStore under the address given by the matching Values constant. store() writes the
 * fields out, and restore() reads them back through Builder.restore and then build(). The hash is
 * computed lazily and cached. The Builder's equality, hash and text form all come from a freshly
 * built instance.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** Represents the current status of the installation of a product update. */
public final class ProductUpdateInstallProgress {
  /**
   * Built from a fresh Builder, so it holds an empty file name, 0 installed files and 1 total
   * file.
   */
  private static final ProductUpdateInstallProgress DEFAULT_INSTANCE =
      new ProductUpdateInstallProgress(Builder.newInstance());

  public static ProductUpdateInstallProgress getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A field that is absent from the store, or whose stored int gives no value through fromInt,
   * keeps its Builder default.
   */
  public static ProductUpdateInstallProgress restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final String currentFilename;
  private final PbIntUnsigned installedFiles;
  private final PbIntPositive totalFiles;

  /**
   * Copies the builder's field references, so later setter calls on that builder reassign its own
   * fields and leave this instance unchanged.
   */
  private ProductUpdateInstallProgress(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    currentFilename = builder.currentFilename;
    installedFiles = builder.installedFiles;
    totalFiles = builder.totalFiles;
  }

  public String getCurrentFilename() {
    return currentFilename;
  }

  public PbIntUnsigned getInstalledFiles() {
    return installedFiles;
  }

  public PbIntPositive getTotalFiles() {
    return totalFiles;
  }

  /**
   * All three fields are written every time. The counts are written as plain ints, which
   * Builder.restore turns back into the typed values with fromInt.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.CURRENT_FILENAME.getAddress(), currentFilename);
    storeBuilder.setValueInt(Values.INSTALLED_FILES.getAddress(), installedFiles.intValue());
    storeBuilder.setValueInt(Values.TOTAL_FILES.getAddress(), totalFiles.intValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * A value of 0 means the hash has not been computed yet. If the real hash happens to be 0, it is
   * simply recomputed on every call, and the result stays correct.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // The Builder setters reject null, so each field is non-null here and in equals.
      result = prime * result + currentFilename.hashCode();
      result = prime * result + installedFiles.hashCode();
      result = prime * result + totalFiles.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ProductUpdateInstallProgress)) {
      return false;
    }
    ProductUpdateInstallProgress other = (ProductUpdateInstallProgress) obj;
    // Cached hashes are compared only when both have been computed. A mismatch proves the objects
    // differ, while a match still falls through to the field comparisons.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!currentFilename.equals(other.currentFilename)) {
      return false;
    }
    if (!installedFiles.equals(other.installedFiles)) {
      return false;
    }
    if (!totalFiles.equals(other.totalFiles)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Reuses the PbStore's text form, so the output shows each field under its store address.
    return store().toString();
  }

  /**
   * Each constant ties one field to its store address. store() and Builder.restore must use the
   * same constant for a field to round-trip.
   */
  private enum Values implements PbStoreField {
    CURRENT_FILENAME("currentFilename"),
    INSTALLED_FILES("installedFiles"),
    TOTAL_FILES("totalFiles"),
    ;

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

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(ProductUpdateInstallProgress source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and overrides only the fields whose stored values are present and
     * convertible.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      final PbOptional<String> currentFilename = store.getValue(Values.CURRENT_FILENAME.getAddress());
      if (currentFilename.isPresent()) {
        builder.setCurrentFilename(currentFilename.get());
      }
      final PbOptional<PbIntUnsigned> installedFiles =
          PbIntUnsigned.fromInt(store.getValueInt(Values.INSTALLED_FILES.getAddress()));
      if (installedFiles.isPresent()) {
        builder.setInstalledFiles(installedFiles.get());
      }
      final PbOptional<PbIntPositive> totalFiles =
          PbIntPositive.fromInt(store.getValueInt(Values.TOTAL_FILES.getAddress()));
      if (totalFiles.isPresent()) {
        builder.setTotalFiles(totalFiles.get());
      }
      return builder;
    }

    private String currentFilename;
    private PbIntUnsigned installedFiles;
    private PbIntPositive totalFiles;

    /**
     * These defaults are what DEFAULT_INSTANCE and newInstance() start with.
     */
    private Builder() {
      currentFilename = "";
      installedFiles = PbIntUnsigned.valueOf(0);
      totalFiles = PbIntPositive.valueOf(1);
    }

    private Builder(ProductUpdateInstallProgress source) {
      PbArguments.checkNotNull(source, "source");
      currentFilename = source.currentFilename;
      installedFiles = source.installedFiles;
      totalFiles = source.totalFiles;
    }

    public String getCurrentFilename() {
      return currentFilename;
    }

    public Builder setCurrentFilename(String currentFilename) {
      PbArguments.checkNotNull(currentFilename, "currentFilename");
      this.currentFilename = currentFilename;
      return this;
    }

    public PbIntUnsigned getInstalledFiles() {
      return installedFiles;
    }

    public Builder setInstalledFiles(PbIntUnsigned installedFiles) {
      PbArguments.checkNotNull(installedFiles, "installedFiles");
      this.installedFiles = installedFiles;
      return this;
    }

    /**
     * Converts through PbIntUnsigned.valueOf, so any range checking for the raw int happens there.
     */
    public Builder setInstalledFiles(int installedFiles) {
      return setInstalledFiles(PbIntUnsigned.valueOf(installedFiles));
    }

    public PbIntPositive getTotalFiles() {
      return totalFiles;
    }

    public Builder setTotalFiles(PbIntPositive totalFiles) {
      PbArguments.checkNotNull(totalFiles, "totalFiles");
      this.totalFiles = totalFiles;
      return this;
    }

    /**
     * Converts through PbIntPositive.valueOf, so any range checking for the raw int happens there.
     */
    public Builder setTotalFiles(int totalFiles) {
      return setTotalFiles(PbIntPositive.valueOf(totalFiles));
    }

    public ProductUpdateInstallProgress build() {
      return new ProductUpdateInstallProgress(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a new instance on each call, so nothing is cached on the builder. The result
      // follows the current field values and changes after any setter call.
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
      // Two builders are equal when the instances they currently build are equal. Mutating a
      // builder after placing it in a hash-based collection changes its hash, and the collection
      // will no longer find it.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
