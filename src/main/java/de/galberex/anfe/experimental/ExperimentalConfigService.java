/*
 * Keeps the current experimental configuration in memory behind a monitor and signals registered
 * signalables when it changes. Each real update replaces the value, asserts the current signal and
 * installs a fresh one. A signalable stays on the signal it was added to, so it has to be added
 * again to hear changes after the next one. setConfig does what setOptions does and also pushes
 * the stored form into the trace stream's configuration.
 */
package de.galberex.anfe.experimental;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class ExperimentalConfigService
		extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, ExperimentalConfigService.class );
	
	public static ExperimentalConfigService newInstance( ExperimentalConfig options )
	{
		return newInstance( options, PbOptional.empty() );
	}
	
	public static ExperimentalConfigService newInstance( ExperimentalConfig options, TraceAnchorFactory anchorFactory )
	{
		return newInstance( options, PbOptional.of( anchorFactory ) );
	}
	
	public static ExperimentalConfigService newInstance( ExperimentalConfig options, PbOptional<TraceAnchorFactory> anchorFactory )
	{
		return new ExperimentalConfigService( options, anchorFactory );
	}

	private final TraceStream isTrs;

	/**
	 * Each update asserts the current signal object and then replaces it with a fresh one.
	 */
	private ExperimentalConfig extOptions;
	private Signal extOptionsUpdatedSignal;
	
	/**
	 * extConfig mirrors extOptions: the constructor and both setters assign it from extOptions.
	 */
	private ExperimentalConfig extConfig;
	private Signal extConfigUpdatedSignal;
	
	private ExperimentalConfigService( ExperimentalConfig options, PbOptional<TraceAnchorFactory> anchorFactory )
	{
		super( SORT );
		isTrs = Trace.newStream( ExperimentalConfigService.class );
		
		extOptionsUpdatedSignal = Signal.newInstance();
		extConfigUpdatedSignal = Signal.newInstance();

		PbArguments.checkNotNull( options, "options" );
		PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
		if ( anchorFactory.isPresent() )
		{
			anchorFactory.get().createAndComplete( isTrs );
		}

		extOptions = options;
		extConfig = extOptions;
	}

	public void completeAnchor( TraceAnchorFactory anchorFactory )
	{
		PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
		synchronized ( isMonitor )
		{
			checkReleased();

			anchorFactory.createAndComplete( isTrs );
		}
	}
	
	public ExperimentalConfig getOptions()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return extOptions;
		}
	}

	public void setOptions( ExperimentalConfig options )
	{
		PbArguments.checkNotNull( options, "options" );
		synchronized ( isMonitor )
		{
			checkReleased();
			
			// An equal value returns before any signal fires, so repeating an identical update
			// notifies nobody.
			if ( extOptions.equals( options ) )
			{
				return;
			}

			extOptions = options;
			// The old signal is asserted before it is replaced; a signalable added after this call
			// goes onto the new, unasserted signal.
			extOptionsUpdatedSignal.setAsserted();
			extOptionsUpdatedSignal = Signal.newInstance();
			
			extConfig = extOptions;
			extConfigUpdatedSignal.setAsserted();
			extConfigUpdatedSignal = Signal.newInstance();
		}
	}
	
	public void addOptionsUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();
			extOptionsUpdatedSignal.addSignalable( signalable );
		}
	}
	
	public void removeOptionsUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();
			extOptionsUpdatedSignal.removeSignalable( signalable );
		}
	}
	
	public ExperimentalConfig getConfig()
	{
		synchronized ( isMonitor )
		{
			checkReleased();

			return extConfig;
		}
	}
	
	public void setConfig( ExperimentalConfig config )
	{
		PbArguments.checkNotNull( config, "config" );
		synchronized ( isMonitor )
		{
			checkReleased();
			
			if ( extOptions.equals( config ) )
			{
				return;
			}

			extOptions = config;
			extOptionsUpdatedSignal.setAsserted();
			extOptionsUpdatedSignal = Signal.newInstance();
			
			extConfig = extOptions;
			extConfigUpdatedSignal.setAsserted();
			extConfigUpdatedSignal = Signal.newInstance();
			
			// Only setConfig forwards the new store to the trace stream; setOptions leaves the
			// trace configuration unchanged.
			isTrs.setConfiguration( extOptions.store() );
		}
	}
	
	public void addConfigUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();
			extOptionsUpdatedSignal.addSignalable( signalable );
		}
	}
	
	public void removeConfigUpdatedSignalable( Signalable signalable )
	{
		synchronized ( isMonitor )
		{
			checkReleased();
			extOptionsUpdatedSignal.removeSignalable( signalable );
		}
	}
	
	@Override
	protected void onRelease()
	{
		synchronized ( isMonitor )
		{
			isTrs.append( getClass(), "onRelease", "Release" );
			
			// Only the trace stream is cleaned up here; the config values hold no references that
			// need release.
			References.cleanup( isTrs );
		}
	}
}
