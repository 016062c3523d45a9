/*
 * Immutable, reference-counted record that pairs a request handler with a timeout that is either
 * default or set. The three factories all lead to one constructor: the handler-only variant passes
 * the default timeout, and the PbDuration variant wraps the given value. Construction retains the
 * handler and onRelease drops that reference again. Every public accessor first takes the monitor
 * and checks that the record is not released. store renders the handler and timeout, toString
 * prints that store, and hashCode and equals compare the same two fields.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcModule;

public final class RpcFuctionRecord
extends BaseReferenceCountedObject
{

	// $Sort$

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.
			newInstance(RpcModule.INSTANCE, RpcFuctionRecord.class);


	// $Create$

	public static RpcFuctionRecord newInstance(RpcRequestHandler handler)
	{
		// A default timeout later makes store leave out the "timeout" key.
		return newInstance(handler, PbDefaultable.<PbDuration>getDefault());
	}

	public static RpcFuctionRecord newInstance(RpcRequestHandler handler, PbDuration
			timeoutMsec)
	{
		return newInstance(handler, PbDefaultable.of(timeoutMsec));
	}

	public static RpcFuctionRecord newInstance(RpcRequestHandler handler,
			PbDefaultable<PbDuration> timeoutMsec)
	{
		return new RpcFuctionRecord(handler, timeoutMsec);
	}

	private RpcFuctionRecord(RpcRequestHandler handler, PbDefaultable<PbDuration> timeoutMsec)
	{
		super(SORT);

		// Prüfe Parameter

		PbArguments.checkNotNull(handler, "handler");
		PbArguments.checkNotNull(timeoutMsec, "timeoutMsec");

		// Übernehme Parameter

		this.fixHandler = References.retain(handler);
		this.fixTimeout = timeoutMsec;
	}


	// handler

	private final RpcRequestHandler fixHandler;


	// INVARIANTE: KEIN null

	public RpcRequestHandler handler()
	{
		// Returns the handler without retaining it, so the result is only usable while this record
		// stays unreleased.
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			return this.fixHandler;
		}
	}

	/**
	 * Unlike handler, retains the result, so the caller must release it.
	 */
	public RpcRequestHandler getHandler()
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			return References.retain(this.fixHandler);
		}
	}


	// timeoutMsec

	private final PbDefaultable<PbDuration> fixTimeout;


	public PbDefaultable<PbDuration> getTimeoutMsec()
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			return this.fixTimeout;
		}
	}


	// $Store$

	public PbStore store()
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

			storeBuilder.setValue("handler.function",
					this.fixHandler.getFunction());

			storeBuilder.setValue("handler.class",
					this.fixHandler.getClass().getName());

			// Writes the timeout only when it was set explicitly, so records built without one
			// store just the two handler keys.
			if(this.fixTimeout.isDefault() == false)
			{
				storeBuilder.setValueInt("timeout",
						this.fixTimeout.get().intValue());
			}

			return storeBuilder.build();
		}
	}


	// $Object$
	// hashCode
	// equals
	// toString

	private int hash;


	@Override
	public int hashCode()
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			int result = this.hash;

			// The hash is cached lazily, with 0 meaning "not computed yet", so a combination that
			// hashes to 0 is recomputed on every call. The result is 31 * (31 + handlerHash) +
			// timeoutHash; for example, hashes 2 and 5 give 31 * 33 + 5 = 1028.
			if(result == 0)
			{
				final int prime = 31;

				result = 1;

				result = prime * result + this.fixHandler.hashCode();
				result = prime * result + this.fixTimeout.hashCode();

				this.hash = result;
			}

			return result;
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Identische Objekte

			if(this == obj)
			{
				return true;
			}

			// Kein RpcFuctionRecord

			if((obj instanceof RpcFuctionRecord) == false)
			{
				return false;
			}

			// Prüfe Gleichheit

			final RpcFuctionRecord other = (RpcFuctionRecord)obj;

			// Shortcut: when both cached hashes are known and differ, the records cannot be equal,
			// so the field comparisons are skipped.
			if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			{
				return false;
			}

			if(this.fixHandler.equals(other.fixHandler) == false)
			{
				return false;
			}

			if(this.fixTimeout.equals(other.fixTimeout) == false)
			{
				return false;
			}

			return true;
		}
	}


	@Override
	public String toString()
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Liefere Ergebnis

			return this.store().toString();
		}
	}


	// $Release$

	@Override protected void onRelease()
	{
		// Gib Referenzen frei

		References.cleanup(this.fixHandler);
	}
}
