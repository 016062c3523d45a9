package de.galberex.pb.deprecated;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * For update observers.
 */
public class PbDeprecatedObservable<T>
{
	private List<PbDeprecatedObserver<T>> observers;


	public PbDeprecatedObservable()
	{
		super();

		this.observers = new ArrayList<>();
	}


	public void addObserver(final PbDeprecatedObserver<T> observer)
	{
		if (observer == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("observer"));

		// Ignores an observer that is already registered (by equals), so each observer is notified
		// once.
		if (!observers.contains(observer))
		{
			observers.add(observer);
		}
	}

	public void removeObserver(final PbDeprecatedObserver<T> observer)
	{
		if (observer == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("observer"));

		observers.remove(observer);
	}

	public void notifyObservers(final T sender)
	{
		// The copy is taken before the loop, so observers added during this call are not notified
		// this time, and removed ones still are.
		final List<PbDeprecatedObserver<T>> fixedObservers = new ArrayList<>(this.observers);

		// NOTE: iterate over a copy so observers may add or remove observers while being notified
		for (final PbDeprecatedObserver<T> observer : fixedObservers)
		{
			observer.onUpdate(sender);
		}
	}
}
