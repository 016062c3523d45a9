/*
 * Holds a mutable identifier and mute flag and moves them to and from a PbStore under the
 * addresses "identifier" and "mute". newInstance and restore both end in the private constructor,
 * which rejects a null identifier. store and restore share the Values constants. hashCode caches
 * its result in hash, and each setter clears that cache so the next call recomputes it.
 */
package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class SetMuteRequestData {

  /**
   * The PbStore addresses for both fields. restore reads through these constants and store writes
   * through them, so changing a name changes the stored format on both sides.
   */
  private enum Values implements PbStoreField {
    IDENTIFIER("identifier"),
    MUTE("mute");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  public static SetMuteRequestData newInstance(final PbIdentifier identifier, final boolean mute) {
    return new SetMuteRequestData(identifier, mute);
  }

  /**
   * The identifier is checked first. Whether it is absent or does not parse, the same
   * missing-address exception is thrown for it. A missing mute flag is reported the same way.
   */
  public static SetMuteRequestData restore(final PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    final PbOptional<PbIdentifier> identifier =
        PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
    if (!identifier.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
    }

    final PbOptional<Boolean> mute = store.getValueBool(Values.MUTE.getAddress());
    if (!mute.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.MUTE.getAddress());
    }

    return newInstance(identifier.get(), mute.get());
  }

  private PbIdentifier identifier;
  private boolean mute;
  /**
   * Holds the cached hashCode, where 0 means not yet computed. A state whose hash really is 0 is
   * therefore recomputed on every call.
   */
  private int hash;

  private SetMuteRequestData(final PbIdentifier identifier, final boolean mute) {
    PbArguments.checkNotNull(identifier, "identifier");

    this.identifier = identifier;
    this.mute = mute;
  }

  public PbIdentifier getIdentifier() {
    return identifier;
  }

  public void setIdentifier(final PbIdentifier identifier) {
    this.identifier = identifier;
    // Clears the cache so the next hashCode reflects the new identifier.
    this.hash = 0;
  }

  public boolean isMute() {
    return mute;
  }

  public void setMute(final boolean mute) {
    this.mute = mute;
    this.hash = 0;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
    storeBuilder.setValueBool(Values.MUTE.getAddress(), mute);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Starting from 1, this gives 31 * (31 + identifier hash) + mute hash.
      result = prime * result + this.identifier.hashCode();
      result = prime * result + Booleans.hashCode(this.mute);

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SetMuteRequestData)) {
      return false;
    }

    final SetMuteRequestData other = (SetMuteRequestData) obj;

    // A mismatch proves inequality only when both hashes are already cached. An uncached 0 on
    // either side falls through to the field comparison.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    } else if (!this.identifier.equals(other.identifier)) {
      return false;
    } else if (this.mute != other.mute) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
