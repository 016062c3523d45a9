/*
 * Immutable value made of a system identifier, two detection flags (duplicate and blacklist entry)
 * and a new system identifier. store writes the four fields into a PbStore under the addresses
 * fixed in Values, and restore reads the same four addresses back, throwing a missing-address
 * exception for the first one it cannot get. equals compares all four fields and uses cached hash
 * codes as an early way out; toString prints the stored form.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class XzwoSystemSystemIdentifierStatus {
  public static XzwoSystemSystemIdentifierStatus newInstance(PbIdentifier systemIdentifier,
      boolean duplicateDetected, boolean blacklistEntryDetected, PbIdentifier newSystemIdentifier) {
    return new XzwoSystemSystemIdentifierStatus(systemIdentifier, duplicateDetected,
        blacklistEntryDetected, newSystemIdentifier);
  }

  /**
   * Reads the fields in the same order store writes them; each one sits in its own block so the
   * temporary optionals cannot be used by mistake for another field.
   */
  public static XzwoSystemSystemIdentifierStatus restore(PbStore store)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    PbIdentifier systemIdentifier;
    boolean duplicateDetected;
    boolean blacklistEntryDetected;
    PbIdentifier newSystemIdentifier;
    {
      // The identifier is kept as a string and parsed; an empty result from fromString is reported
      // as a missing address for this field.
      PbOptional<PbIdentifier> systemIdentifier2 = PbIdentifier
          .fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

      if (!systemIdentifier2.isPresent()) {
        throw PbRestorationException
            .newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
      }

      systemIdentifier = systemIdentifier2.get();
    }
    {
      // A flag that is absent is an error rather than false, so every field must be present for
      // restore to succeed.
      PbOptional<Boolean> duplicateDetected2 = store
          .getValueBool(Values.DUPLICATE_DETECTED.getAddress());

      if (!duplicateDetected2.isPresent()) {
        throw PbRestorationException
            .newMissingAddressInstance(Values.DUPLICATE_DETECTED.getAddress());
      }

      duplicateDetected = duplicateDetected2.get();
    }
    {
      PbOptional<Boolean> blacklistEntryDetected2 = store
          .getValueBool(Values.BLACKLIST_ENTRY_DETECTED.getAddress());

      if (!blacklistEntryDetected2.isPresent()) {
        throw PbRestorationException
            .newMissingAddressInstance(Values.BLACKLIST_ENTRY_DETECTED.getAddress());
      }

      blacklistEntryDetected = blacklistEntryDetected2.get();
    }
    {
      PbOptional<PbIdentifier> newSystemIdentifier2 = PbIdentifier
          .fromString(store.getValue(Values.NEW_SYSTEM_IDENTIFIER.getAddress()));

      if (!newSystemIdentifier2.isPresent()) {
        throw PbRestorationException
            .newMissingAddressInstance(Values.NEW_SYSTEM_IDENTIFIER.getAddress());
      }

      newSystemIdentifier = newSystemIdentifier2.get();
    }
    return newInstance(systemIdentifier, duplicateDetected, blacklistEntryDetected,
        newSystemIdentifier);
  }

  private final PbIdentifier systemIdentifier;
  private final boolean duplicateDetected;
  private final boolean blacklistEntryDetected;
  private final PbIdentifier newSystemIdentifier;

  private XzwoSystemSystemIdentifierStatus(PbIdentifier systemIdentifier,
      boolean duplicateDetected, boolean blacklistEntryDetected, PbIdentifier newSystemIdentifier) {
    // Both identifiers are required; the two flags are primitives and have no null case.
    PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
    PbArguments.checkNotNull(newSystemIdentifier, "newSystemIdentifier");

    this.systemIdentifier = systemIdentifier;
    this.duplicateDetected = duplicateDetected;
    this.blacklistEntryDetected = blacklistEntryDetected;
    this.newSystemIdentifier = newSystemIdentifier;
  }

  public PbIdentifier getSystemIdentifier() {
    return systemIdentifier;
  }

  public boolean isDuplicateDetected() {
    return duplicateDetected;
  }

  public boolean isBlacklistEntryDetected() {
    return blacklistEntryDetected;
  }

  public PbIdentifier getNewSystemIdentifier() {
    return newSystemIdentifier;
  }

  /**
   * Keys come from Values, the same addresses restore reads, so the two methods stay matched only
   * while both use that enum.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
    storeBuilder.setValueBool(Values.DUPLICATE_DETECTED.getAddress(), duplicateDetected);
    storeBuilder.setValueBool(Values.BLACKLIST_ENTRY_DETECTED.getAddress(), blacklistEntryDetected);
    storeBuilder.setValue(Values.NEW_SYSTEM_IDENTIFIER.getAddress(), newSystemIdentifier);
    return storeBuilder.build();
  }

  /**
   * Lazily cached hash code; 0 means not yet computed, so a status whose real hash is 0 is
   * recomputed on each call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int hash = this.hash;

    // Builds the hash as hash * 31 + part for each field in turn, starting from 1; a first field
    // hashing to 5 gives 1 * 31 + 5 = 36 before the next field is added.
    if (hash == 0) {
      final int prime = 31;
      hash = 1;

      hash = hash * prime + systemIdentifier.hashCode();
      hash = hash * prime + Booleans.hashCode(duplicateDetected);
      hash = hash * prime + Booleans.hashCode(blacklistEntryDetected);
      hash = hash * prime + newSystemIdentifier.hashCode();

      // Concurrent callers may both compute the value, but they compute the same int, so the
      // unsynchronized write is harmless.
      this.hash = hash;
    }

    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof XzwoSystemSystemIdentifierStatus)) {
      return false;
    }

    XzwoSystemSystemIdentifierStatus other = (XzwoSystemSystemIdentifierStatus) obj;

    {
      int hash = this.hash;
      int otherHash = other.hash;

      // Different hashes prove inequality only when both have been computed; equal or uncomputed
      // hashes fall through to the field comparison.
      if (hash != 0 && otherHash != 0 && hash != otherHash) {
        return false;
      }
    }

    if (!systemIdentifier.equals(other.systemIdentifier)) {
      return false;
    }
    if (duplicateDetected != other.duplicateDetected) {
      return false;
    }
    if (blacklistEntryDetected != other.blacklistEntryDetected) {
      return false;
    }
    if (!newSystemIdentifier.equals(other.newSystemIdentifier)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Each constant holds the store address used by both store and restore, so renaming a string
   * here changes the stored format.
   */
  private static enum Values implements PbStoreField {
    SYSTEM_IDENTIFIER("systemIdentifier"),
    DUPLICATE_DETECTED("duplicateDetected"),
    BLACKLIST_ENTRY_DETECTED("blacklistEntryDetected"),
    NEW_SYSTEM_IDENTIFIER("newSystemIdentifier"),;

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
