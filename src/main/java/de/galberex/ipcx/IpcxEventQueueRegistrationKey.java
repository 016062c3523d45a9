/*
 * Immutable value key that pairs a channel identifier with an event channel identifier; the event
 * distributor uses it to index registrations. store writes both identifiers as strings under the
 * two addresses in Values, and restore reads them back. restore rejects a store that lacks either
 * value. hashCode caches its result, equals compares both identifiers, and compareTo chains
 * comparisons over the channel identifier and then the event channel identifier. toString reuses
 * the store output.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxEventQueueRegistrationKey implements Comparable<IpcxEventQueueRegistrationKey> {

  public static IpcxEventQueueRegistrationKey newInstance( final PbIdentifier channelIdentifier, final PbIdentifier eventChannelIdentifier) {
    return new IpcxEventQueueRegistrationKey( channelIdentifier, eventChannelIdentifier);
  }

  /**
   * Each identifier must be present and parse through PbIdentifier.fromString. Otherwise a
   * PbRestorationException names the address that failed, checking the channel identifier first.
   */
  public static IpcxEventQueueRegistrationKey restore( final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull( store, "store");
    PbOptional<PbIdentifier> channelIdentifierOpt= PbIdentifier.fromString( store.getValue( Values.CHANNEL_IDENTIFIER.getAddress()));
    if( !channelIdentifierOpt.isPresent()) throw PbRestorationException.newMissingAddressInstance( Values.CHANNEL_IDENTIFIER.getAddress());

    PbOptional<PbIdentifier> eventChanelIdentifierOpt= PbIdentifier.fromString( store.getValue( Values.EVENT_CHANNEL_IDENTIFIER.getAddress()));
    if( !eventChanelIdentifierOpt.isPresent()) throw PbRestorationException.newMissingAddressInstance( Values.EVENT_CHANNEL_IDENTIFIER.getAddress());

    return newInstance( channelIdentifierOpt.get(), eventChanelIdentifierOpt.get());
  }

  private final PbIdentifier channelIdentifier;
  private final PbIdentifier eventChannelIdentifier;

  private IpcxEventQueueRegistrationKey( final PbIdentifier channelIdentifier, final PbIdentifier eventChannelIdentifier) {
    PbArguments.checkNotNull( channelIdentifier, "channelIdentifier");
    PbArguments.checkNotNull( eventChannelIdentifier, "eventChannelIdentifier");
    this.channelIdentifier= channelIdentifier;
    this.eventChannelIdentifier= eventChannelIdentifier;
  }

  public PbIdentifier getChannelIdentifier() {
    return channelIdentifier;
  }

  public PbIdentifier getEventChannelIdentifier() {
    return eventChannelIdentifier;
  }

  /**
   * Writes both identifiers as strings under the Values addresses, the same format that restore
   * parses.
   */
  public PbStore store( PbStoreOptions options) {
    PbArguments.checkNotNull( options, "options");
    PbStore.Builder storeBuilder= PbStore.Builder.newInstance();
    storeBuilder.setValue( Values.CHANNEL_IDENTIFIER.getAddress(), channelIdentifier.toString());
    storeBuilder.setValue( Values.EVENT_CHANNEL_IDENTIFIER.getAddress(), eventChannelIdentifier.toString());
    return storeBuilder.build();
  }

  /**
   * Cached hash, where 0 means not yet computed. A key whose real hash is 0 recomputes it on every
   * call, which costs time but gives the same answer. Concurrent callers all compute the same
   * value, so a racy write is harmless.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result= hash;
    if( result==0) {
      final int prime= 31;
      result= 1;
      // Standard 31-multiplier mix: result = 31 * (31 + h1) + h2, so h1 = 1 and h2 = 2 give 31 *
      // 32 + 2 = 994.
      result= prime * result + channelIdentifier.hashCode();
      result= prime * result + eventChannelIdentifier.hashCode();
      hash= result;
    }
    return result;
  }

  @Override
  public boolean equals( final Object obj) {
    if( this==obj) return true;
    if( !(obj instanceof IpcxEventQueueRegistrationKey)) return false;
    IpcxEventQueueRegistrationKey other= (IpcxEventQueueRegistrationKey)obj;
    // Shortcut: when both keys have cached, differing hashes they cannot be equal, so the
    // identifier comparisons are skipped. An uncached 0 never triggers the shortcut.
    if( hash!=0 && other.hash!=0 && hash!=other.hash) return false;
    if( !channelIdentifier.equals( other.channelIdentifier)) return false;
    if( !eventChannelIdentifier.equals( other.eventChannelIdentifier)) return false;
    return true;
  }

  @Override
  public int compareTo( IpcxEventQueueRegistrationKey other) {
    // The first result is passed into the second PbObjects.compare call, so both identifiers feed
    // into a single ordering.
    int result= PbObjects.compare( channelIdentifier, other.channelIdentifier);
    result= PbObjects.compare( result, eventChannelIdentifier, other.eventChannelIdentifier);
    return result;
  }

  @Override
  public String toString() {
    return store( PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  private static enum Values implements PbStoreField {
    CHANNEL_IDENTIFIER("channelIdentifier"),
    EVENT_CHANNEL_IDENTIFIER("eventChannelIdentifier");

    private final PbStoreAddress adr;

    /**
     * Each constant turns its field name into a PbStoreAddress once, when the enum is initialised.
     */
    Values( final String adr) {
      PbArguments.checkNotNull( adr, "address");
      this.adr= PbStoreAddress.newInstance( adr);
    }

    @Override
    public PbStoreAddress getAddress() {
      return adr;
    }

  }
}
