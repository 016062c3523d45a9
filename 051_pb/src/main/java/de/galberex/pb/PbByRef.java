package de.galberex.pb;

/**
 * Speichert einen Wert für Call by reference.
 * 
 * @param <O>
 *            Typ des Wertes.
 */
public final class PbByRef<O> {

	/**
	 * Factory-Methode.
	 * 
	 * @param object
	 *            Wert, nicht {@code null}.
	 * @param <O>
	 *            Typ des Wertes.
	 * @return neues PbByRef-Objekt.
	 * @throws NullPointerException
	 *             wenn {@code object == null} zutrifft.
	 */
	public static <O> PbByRef<O> newInstance(O object) {
		// The diamond takes O from the argument; the null check happens in set, called by the
		// constructor.
		return new PbByRef<>(object);
	}

	/**
	 * Gespeicherter Wert.
	 */
	private O object;

	/**
	 * Konstruktor.
	 * 
	 * @param object
	 *            initialer Wert, nicht {@code null}.
	 * @throws NullPointerException
	 *             wenn {@code object == null} zutrifft.
	 */
	private PbByRef(O object) {
		// The constructor goes through set so that the same non-null rule holds from the start as
		// for every later change.
		super();

		set(object);
	}

	/**
	 * Liefert den gespeicherten Wert.
	 * @return gespeicherter Wert.
	 * 
	 * @see #set(Object)
	 */
	public O get() {
		return object;
	}

	/**
	 * Setzt den gespeicherten Wert.
	 * @param object
	 *            Wert, nicht {@code null}.
	 * 
	 * @see #get()
	 * @throws NullPointerException
	 *             wenn {@code object == null} zutrifft.
	 */
	public void set(O object) {
		PbArguments.checkNotNull(object, "object");

		this.object = object;
	}

}
