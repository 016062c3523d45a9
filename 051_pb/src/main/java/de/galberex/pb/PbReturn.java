/*
 * Acts as a mutable single-slot holder in which null means unset: set refuses null, get throws
 * NoSuchElementException while the slot is unset, and unset clears it again.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

public final class PbReturn<O> {
	public static <O> PbReturn<O> newInstance() { 
		return new PbReturn<O>(); 
	}
	
	private O object;
	
	private PbReturn() {
		
	}
	
	public boolean isSet() {
		return object != null;
	}
	
	public O get() {
		if (object != null) {
			return object;
		}
		else {
			throw new NoSuchElementException();
		}
	}
	
	public void set(final O object) {
		PbArguments.checkNotNull(object, "object");
		
		this.object = object;
	}
	
	public void unset() {
		this.object = null;
	}
}
