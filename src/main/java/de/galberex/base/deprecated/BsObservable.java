/*
 * Keeps a list of observers, each registered at most once, and calls onUpdate with the given
 * sender on every one when notifyObservers runs, in registration order.
 */
package de.galberex.base.deprecated;

import java.util.ArrayList;
import java.util.List;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

public class BsObservable<T> {

	
	
	private List<BsObserver<T>> observers = new ArrayList<BsObserver<T>>();

	
	
	public BsObservable() {
		
	}

	
	
	public void addObserver(BsObserver<T> observer) {
		if (observer == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("observer"));
		}
		
		if (observers.contains(observer) == false) {
			observers.add(observer);
		}
	}

	
	
	public void removeObserver(BsObserver<T> observer) {
		if (observer == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("observer"));
		}
		
		observers.remove(observer);
	}

	
	
	public void notifyObservers(T sender) {
		// Iterating a copy lets an observer add or remove observers inside onUpdate without a
		// ConcurrentModificationException; such changes apply from the next notification.
		List<BsObserver<T>> fixedObservers = new ArrayList<BsObserver<T>>(observers);
		
		for (BsObserver<T> observer : fixedObservers) {
			observer.onUpdate(sender);
		}
	}

	
	
}
