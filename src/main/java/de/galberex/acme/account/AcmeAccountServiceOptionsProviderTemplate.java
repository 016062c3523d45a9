/*
 * Supplies account options and creates child providers, each bound to one order in the account's
 * order table. A child reads its options by looking up its fixed identifier in the parent's
 * orders, and writes changes back by replacing that entry in a copied table and rebuilding the
 * account options around it. Each child is given this provider's monitor as its parent monitor.
 */
package de.galberex.acme.account;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptionsProvider;
import de.galberex.acme.order.AcmeOrderServiceOptionsProviderTemplate;
import de.galberex.acme.order.AcmeOrderServiceOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;

public abstract class AcmeAccountServiceOptionsProviderTemplate <PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
extends HierarchicalOptionsProviderTemplate<AcmeAccountServiceOptions, PARENT, PARENT_OPTIONS>
implements AcmeAccountServiceOptionsProvider
{ 
  
  protected AcmeAccountServiceOptionsProviderTemplate( final ReferenceCountedObjectSort referenceCountedObjectSort,
                                                       final Class<?> clazz,
                                                       final Object parentMonitor,
                                                       final PARENT parent,
                                                       final AcmeAccountServiceOptions options,
                                                       final TraceAnchorFactory parentTraceAnchorFactory )
  { super( referenceCountedObjectSort, clazz, parentMonitor, parent, options, parentTraceAnchorFactory ); }
  
  @Override 
  public AcmeOrderServiceOptionsProvider newOrderProvider( final AcmeOrderServiceOptions orderOptions )
  { 
    synchronized( isMonitor )
    {
      // The released check runs under the same lock as the child creation, so both see one
      // consistent state.
      checkReleased( );

      // The new provider is handed to the caller, who then owns it and must release it; it is not
      // closed here.
      @SuppressWarnings( "resource" )
      final AcmeOrderServiceOptionsDefaultProvider orderProvider = 
        new AcmeOrderServiceOptionsDefaultProvider( isMonitor, 
                                                    this, 
                                                    orderOptions, 
                                                    isTrs.parentAnchorFactory( ) );
      return orderProvider;
    }
  }
  
  private final static class AcmeOrderServiceOptionsDefaultProvider
  extends AcmeOrderServiceOptionsProviderTemplate<AcmeAccountServiceOptionsProviderTemplate<?, ?>, AcmeAccountServiceOptions>
  { 
    
    /**
     * One sort shared by every order child provider of this module.
     */
    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AcmeModule.INSTANCE, AcmeOrderServiceOptionsDefaultProvider.class );
    
    public AcmeOrderServiceOptionsDefaultProvider( final Object parentMonitor,
                                                   final AcmeAccountServiceOptionsProviderTemplate<?, ?> parent,
                                                   final AcmeOrderServiceOptions options,
                                                   final TraceAnchorFactory parentTraceAnchorFactory )
    { 
      super( SORT, 
             AcmeOrderServiceOptionsDefaultProvider.class, 
             parentMonitor, 
             parent, 
             options, 
             parentTraceAnchorFactory );
      // The order identifier is captured once, and all later lookups and write-backs use this
      // value.
      fixIdentifier = options.getIdentifier( ); 
    }
           
    @Override 
    protected PbOptional<AcmeOrderServiceOptions> extractOptions( final AcmeAccountServiceOptions parentOptions ) 
    { 
      PbArguments.checkNotNull( parentOptions, "parentOptions" );
      // Returns empty when the account's current order table holds no entry with this identifier,
      // for example after the order was removed.
      return parentOptions.getOrders( ).get( fixIdentifier ); 
    }
    
    @Override 
    protected PbOptional<AcmeAccountServiceOptions> insertOptions( final AcmeAccountServiceOptions parentOptions, final AcmeOrderServiceOptions options ) 
    {   
      PbArguments.checkNotNull( parentOptions, "parentOptions" );
      PbArguments.checkNotNull( options, "options" );
      // Renaming is rejected: options with identifier "b" given to a provider fixed to "a" throw
      // instead of writing to another entry.
      if( !options.getIdentifier( ).equals( fixIdentifier ) ) { throw new IllegalArgumentException( String.format( "The order identifier cannot be changed. Identifier: %s, Expected identifier: %s", options.getIdentifier( ), fixIdentifier ) ); }
      final AcmeOrderServiceOptionsTable.Builder orders = parentOptions.getOrders( ).newBuilder( );
      // If replace finds no entry to replace, no new account options are produced and empty is
      // returned.
      if( !orders.replace( options ).isPresent( ) ) { return PbOptional.empty( ); }
      // Copying the parent options through newBuilder keeps every other account field and swaps
      // only the orders table.
      return PbOptional.of( parentOptions.newBuilder( ).setOrders( orders.build( ) ).build( ) );
    }
           
    private final PbIdentifier fixIdentifier;
  }
}
