/*
 * A one-way flag that threads can wait on and that fans out to listeners when it becomes asserted.
 * setAsserted flips the flag once, unblocks waiters through a shared barrier, calls each
 * registered Signalable, Alert and Barrier, and then asserts chained Signals outside the lock.
 * Each add method acts at once if the flag is already set, so a late registration still sees the
 * event. Each listener kind is held in one field plus a set that is created only when a second
 * distinct entry arrives.
 */
package de.galberex.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbStore;

public final class Signal
{
	// -------------------------------------------------------------------------
	
	public static Signal newInstance()
	{
		return new Signal();
	}
	
	// -------------------------------------------------------------------------
	
	private final Object monitor = new Object();
	
	/**
	 * Once true it never goes back to false; every field change happens under monitor.
	 */
	private boolean asserted;
	
	private Signalable thisSignalable;
	private Alertable thisAlertable;
	
	/**
	 * Created on the first wait and shared by all waiters until setAsserted unblocks and drops it.
	 */
	private Barrier waitBarrier;
	
	/**
	 * Each listener kind fills the single field first and uses the set only for further entries.
	 */
	private Signalable signalable;
	private Set<Signalable> signalables;
	
	private Signal signal;
	private Set<Signal> signals;
	
	private Alert alert;
	private Set<Alert> alerts;
	
	private Barrier barrier;
	private Set<Barrier> barriers;
	
	// -------------------------------------------------------------------------
	
	private Signal()
	{
		// Empty.
	}
	
	// -------------------------------------------------------------------------
	
	public boolean isAsserted()
	{
		synchronized(monitor)
		{
			return asserted;
		}
	}
	
	public void setAsserted()
	{
		Signal chainedSignal = null;
		Set<Signal> chainedSignals = null;
		
		synchronized(monitor)
		{
			if(asserted)
			{
				// A second call does nothing, so listeners already notified are not called again.
				return;
			}
			
			asserted = true;
			
			if(waitBarrier != null)
			{
				waitBarrier.unblock();
				waitBarrier = null;
			}
			
			if(signalable != null)
			{
				signalable.signal();
				signalable = null;
			}
			
			if(signalables != null)
			{
				// Iterates over a copy because a listener running on this thread can re-enter
				// removeSignalable, which would otherwise change the set during iteration.
				for(final Signalable signalable : new HashSet<Signalable>(signalables))
				{
					signalable.signal();
				}
				
				signalables.clear();
			}
			
			if(signal != null)
			{
				// Chained signals are asserted after this monitor is released; a cycle of signals
				// stops at the asserted check instead of recursing forever.
				chainedSignal = signal;
				signal = null;
			}
			
			if(signals != null)
			{
				// Copied before the clear so the chained signals can still be asserted once the
				// lock is released.
				chainedSignals = new HashSet<Signal>(signals);
				
				signals.clear();
			}
			
			if(alert != null)
			{
				alert.set();
				alert = null;
			}
			
			if(alerts != null)
			{
				for(final Alert alert : alerts)
				{
					alert.set();
				}
				
				alerts.clear();
			}
			
			if(barrier != null)
			{
				barrier.unblock();
				barrier = null;
			}
			
			if(barriers != null)
			{
				for(final Barrier barrier : barriers)
				{
					barrier.unblock();
				}
				
				barriers.clear();
			}
		}
		
		if(chainedSignal != null)
		{
			chainedSignal.setAsserted();
		}
		
		if(chainedSignals != null)
		{
			for(final Signal chained : chainedSignals)
			{
				chained.setAsserted();
			}
		}
	}
	
	public void waitAsserted() throws InterruptedException
	{
		Barrier waitBarrier = null;
		
		synchronized(monitor)
		{
			if(asserted)
			{
				return;
			}
			
			if(this.waitBarrier == null)
			{
				this.waitBarrier = Barrier.newInstance(true);
			}
			
			waitBarrier = this.waitBarrier;
		}
		
		// Blocks outside the lock so setAsserted can take the monitor and unblock this barrier.
		waitBarrier.pass();
	}
	
	public boolean waitAsserted(final long time, final TimeUnit unit)
			throws InterruptedException
	{
		Barrier waitBarrier = null;
		
		synchronized(monitor)
		{
			if(asserted)
			{
				return true;
			}
			
			if(this.waitBarrier == null)
			{
				this.waitBarrier = Barrier.newInstance(true);
			}
			
			waitBarrier = this.waitBarrier;
		}
		
		// Works like waitAsserted but returns the outcome of the timed pass; it returns true at
		// once if the flag is already asserted.
		return waitBarrier.pass(time, unit);
	}
	
	// -------------------------------------------------------------------------
	
	public boolean hasSignalables()
	{
		synchronized(monitor)
		{
			return (
					signalable != null ||
					signalables != null && !signalables.isEmpty());
		}
	}
	
	public void addSignalable(final Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		
		synchronized(monitor)
		{
			if(asserted)
			{
				// Late registration: the listener is called right away and not stored.
				signalable.signal();
				return;
			}
			
			if(this.signalable == null)
			{
				this.signalable = signalable;
				return;
			}
			
			// Re-adding the entry held in the single field is ignored, and the HashSet ignores
			// duplicates in the set.
			if(this.signalable == signalable)
			{
				return;
			}
			
			if(signalables == null)
			{
				signalables = new HashSet<Signalable>();
			}
			
			signalables.add(signalable);
		}
	}
	
	public void removeSignalable(final Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		
		synchronized(monitor)
		{
			if(this.signalable == signalable)
			{
				// Moves one entry from the set into the single field; for example, with A in the
				// field and B in the set, removing A leaves B in the field and an empty set.
				this.signalable = removeFirstOfNullableSet(signalables);
				return;
			}
			
			if(signalables != null)
			{
				signalables.remove(signalable);
			}
		}
	}
	
	// -------------------------------------------------------------------------
	
	public boolean hasSignals()
	{
		synchronized(monitor)
		{
			return (
					signal != null ||
					signals != null && !signals.isEmpty());
		}
	}
	
	public void addSignal(final Signal signal)
	{
		PbArguments.checkNotNull(signal, "signal");
		
		synchronized(monitor)
		{
			if(asserted)
			{
				// Chaining to an already asserted signal asserts the target at once, while this
				// monitor is still held.
				signal.setAsserted();
				return;
			}
			
			if(this.signal == null)
			{
				this.signal = signal;
				return;
			}
			
			if(this.signal == signal)
			{
				return;
			}
			
			if(signals == null)
			{
				signals = new HashSet<Signal>();
			}
			
			signals.add(signal);
		}
	}
	
	public void removeSignal(final Signal signal)
	{
		PbArguments.checkNotNull(signal, "signal");
		
		synchronized(monitor)
		{
			if(this.signal == signal)
			{
				this.signal = removeFirstOfNullableSet(signals);
				return;
			}
			
			if(signals != null)
			{
				signals.remove(signal);
			}
		}
	}
	
	// -------------------------------------------------------------------------
	
	public boolean hasAlerts()
	{
		synchronized(monitor)
		{
			return (
					alert != null ||
					alerts != null && !alerts.isEmpty());
		}
	}
	
	public void addAlert(final Alert alert)
	{
		PbArguments.checkNotNull(alert, "alert");
		
		synchronized(monitor)
		{
			if(asserted)
			{
				alert.set();
				return;
			}
			
			if(this.alert == null)
			{
				this.alert = alert;
				return;
			}
			
			if(this.alert == alert)
			{
				return;
			}
			
			if(alerts == null)
			{
				alerts = new HashSet<Alert>();
			}
			
			alerts.add(alert);
		}
	}
	
	public void removeAlert(final Alert alert)
	{
		PbArguments.checkNotNull(alert, "alert");
		
		synchronized(monitor)
		{
			if(this.alert == alert)
			{
				this.alert = removeFirstOfNullableSet(alerts);
				return;
			}
			
			if(alerts != null)
			{
				alerts.remove(alert);
			}
		}
	}
	
	// -------------------------------------------------------------------------
	
	public boolean hasBarriers()
	{
		synchronized(monitor)
		{
			return (
					barrier != null ||
					barriers != null && !barriers.isEmpty());
		}
	}
	
	public void addBarrier(final Barrier barrier)
	{
		PbArguments.checkNotNull(barrier, "barrier");
		
		synchronized(monitor)
		{
			if(asserted)
			{
				barrier.unblock();
				return;
			}
			
			if(this.barrier == null)
			{
				this.barrier = barrier;
				return;
			}
			
			if(this.barrier == barrier)
			{
				return;
			}
			
			if(barriers == null)
			{
				barriers = new HashSet<Barrier>();
			}
			
			barriers.add(barrier);
		}
	}
	
	public void removeBarrier(final Barrier barrier)
	{
		PbArguments.checkNotNull(barrier, "barrier");
		
		synchronized(monitor)
		{
			if(this.barrier == barrier)
			{
				this.barrier = removeFirstOfNullableSet(barriers);
				return;
			}
			
			if(barriers != null)
			{
				barriers.remove(barrier);
			}
		}
	}
	
	// -------------------------------------------------------------------------
	
	public Signalable asSignalable()
	{
		synchronized(monitor)
		{
			if(thisSignalable == null)
			{
				// Created once and reused, so passing it to a remove method finds the same
				// instance that was added.
				thisSignalable = new Signalable()
				{
					@Override
					public void signal()
					{
						setAsserted();
					}
				};
			}
			
			return thisSignalable;
		}
	}
	
	public Alertable asAlertable()
	{
		synchronized(monitor)
		{
			if(thisAlertable == null)
			{
				thisAlertable = new Alertable()
				{
					@Override
					public void alert()
					{
						setAsserted();
					}
				};
			}
			
			return thisAlertable;
		}
	}
	
	// -------------------------------------------------------------------------
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		synchronized(monitor)
		{
			// Only the flag is stored; listeners are not part of the snapshot.
			storeBuilder.setValueBool("asserted", asserted);
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	// -------------------------------------------------------------------------
	
	private <T> T removeFirstOfNullableSet(final Set<T> set)
	{
		// A missing or empty set yields null, which empties the single field.
		if(set == null)
		{
			return null;
		}
		
		if(set.isEmpty())
		{
			return null;
		}
		
		final Iterator<T> it = set.iterator();
		PbAsserts.assertTrue(it.hasNext(), "it.hasNext()");
		
		final T result = it.next();
		
		it.remove();
		
		return result;
	}
}
