package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * For update observers.
 */
public interface PbDeprecatedObserver<T>
{
	/**
	 * Called once per notifyObservers call, in the order the observers were registered.
	 */
	public void onUpdate(T sender);
}
