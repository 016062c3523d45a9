/*
 * Keeps the set of registered identifiers, each paired with a Signal that is asserted when that
 * identifier is deregistered. Every map access happens under isMonitor. Registering an identifier
 * that is already present fails. Adding a signalable for an identifier that is not registered
 * signals it at once, so a waiter cannot miss a deregistration that has already happened.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;

public final class DigitalIdentityAndTrustIdentityVaultIdentifierDb
{
	public static DigitalIdentityAndTrustIdentityVaultIdentifierDb newInstance()
	{
		return new DigitalIdentityAndTrustIdentityVaultIdentifierDb();
	}


	private final Object isMonitor = new Object();
	/**
	 * An identifier counts as registered exactly while it is a key here.
	 */
	private final HashMap<PbIdentifier, Signal> intIdentifiers = new HashMap<>();
	
	
	public boolean registerIdentifier(final PbIdentifier identifier)
	{
		PbArguments.checkNotNull(identifier, "identifier");

		
		synchronized(isMonitor)
		{
			// A duplicate is rejected, and the existing signal keeps its signalables.
			if(intIdentifiers.containsKey(identifier))
			{
				return false;
			}
			
			intIdentifiers.put(identifier, Signal.newInstance());
			
			return true;
		}
		
	}


	public boolean deregisterIdentifier(final PbIdentifier identifier)
	{
		synchronized(isMonitor)
		{
			// Removal and assertion happen in one locked step. An unknown identifier returns false
			// without signalling anything.
			final Signal signal = intIdentifiers.remove(identifier);
			if(signal != null)
			{
				signal.setAsserted();
				
				return true;
			}
			
			return false;
		}
	}
	
	
	public void addIdentifierDeregisteredSignalable(
		final PbIdentifier identifier,
		final Signalable signalable)
	{
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(signalable, "signalable");
		

		synchronized(isMonitor)
		{
			final Signal signal = intIdentifiers.get(identifier);
			if(signal != null)
			{
				signal.addSignalable(signalable);
			}
			else
			{
				// An unregistered identifier is treated as already deregistered.
				signalable.signal();
			}
		}
	}


	public void removeIdentifierDeregisteredSignalable(
		final PbIdentifier identifier,
		final Signalable signalable)
	{
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(signalable, "signalable");


		synchronized(isMonitor)
		{
			final Signal signal = intIdentifiers.get(identifier);
			// Does nothing for an unknown identifier.
			if(signal != null)
			{
				signal.removeSignalable(signalable);
			}
		}
	}
}
