/*
 * Receives the RPC event named ANYNODEFE_ANYNODE_CONNECTED_UPDATED, restores its payload into
 * AnynodeConnectedChangedBroadcastData and passes that to the Handler given at creation. Events
 * whose compatibility differs from 0 are logged as warnings and dropped, and the handler is not
 * called for them.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AnynodeConnectedChangedBroadcastReceptor
   implements
      RpcEventReceptor
{
   public static interface Handler
   {
      void
         onBroadcast( AnynodeConnectedChangedBroadcastData data );
   }

   private static final Logger LOGGER =
      Logger.getLogger( AnynodeConnectedChangedBroadcastReceptor.class.getName() );

   private static final RpcEventName MESSAGE_NAME =
      RpcEventName.newInstance( "ANYNODEFE_ANYNODE_CONNECTED_UPDATED" );

   /**
    * The only compatibility value accepted; a sender with any other value gets its broadcast
    * discarded.
    */
   private static final int COMPATIBILITY = 0;

   public static AnynodeConnectedChangedBroadcastReceptor newInstance( Handler handler )
   {
      return new AnynodeConnectedChangedBroadcastReceptor( handler );
   }

   private final Handler handler;

   private AnynodeConnectedChangedBroadcastReceptor( Handler handler )
   {
      PbArguments.checkNotNull( handler, "handler" );
      this.handler = handler;
   }

   @Override
   public RpcEventName getEventName()
   {
      return MESSAGE_NAME;
   }

   @Override
   public void onEvent( int compatibility, PbStore payload )
   {
      PbArguments.checkNotNull( payload, "payload" );

      if( compatibility != COMPATIBILITY )
      {
         // The warning records both the received and the expected compatibility, so a mismatch
         // between the two sides can be seen in the log.
         LOGGER.log( Level.WARNING, new StringBuilder(
            "Discarding incompatible broadcast (Compatibility: " ).append( compatibility ).append(
            "; Expected compatibility: " ).append( COMPATIBILITY ).append( ").").toString() );
         return;
      }

      // The handler runs on the caller's thread, and any exception it throws propagates out of
      // onEvent.
      handler.onBroadcast( AnynodeConnectedChangedBroadcastData.restore( payload ) );
   }
}
