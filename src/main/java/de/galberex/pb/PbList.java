/*
 * Declares a single method, asList, returning a value of the implementer's type parameter IL.
 */
package de.galberex.pb;

public interface PbList<IL> {

	public IL asList();

}
