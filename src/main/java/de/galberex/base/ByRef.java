package de.galberex.base;

import de.galberex.pb.PbArguments;

/**
 * An object wrapper providing reference semantics.
 * <p>
 * Java programs only support pass-by-value semantics, even if an object is given. When these objects are mutable, we
 * are able to emulate pass-by-reference semantics. But if these objects are immutable, passing this object by-value
 * means, that we lose the by-reference-ness.
 * <p>
 * This class provides a means to wrap an object in order to emulate the pass-by-reference semantics with immutable
 * objects by creating a mutable object meant solely for wrapping an object.
 * <p>
 * Note: handling the value of an {@link ByRef} instance must be done in a thread-safe manner. This class does not
 * provide any means of thread-safety.
 * See: {@link #get()} and {@link #set(Object)}.
 * <p>
 * If only mutable objects should be wrapped, pass-by-reference semantics are given by default.
 */
public final class ByRef<O> {
	/**
	 * Never null: the constructor and set both reject null.
	 */
	private O object;
	
	
	/**
	 * If {@code object} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static <O> ByRef<O> newInstance(O object) {
		return new ByRef<O>(object);
	}
	
	private ByRef(O object) {
		set(object);
	}
	
	
	public O get() {
		return object;
	}
	
	/**
	 * If {@code object} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public void set(O object) {
		PbArguments.checkNotNull(object, "object");
		this.object = object;
	}
}
