/*
 * Callback that BsObservable.notifyObservers invokes with the sender it was given.
 */
package de.galberex.base.deprecated;

public interface BsObserver<T> {

	
	
	void onUpdate(T sender);

	
	
}
