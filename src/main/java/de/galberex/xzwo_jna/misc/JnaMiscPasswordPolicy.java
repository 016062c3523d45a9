/*
 * Final, memberless class that outside code cannot instantiate or subclass.
 */
package de.galberex.xzwo_jna.misc;

public final class JnaMiscPasswordPolicy {

	/**
	 * Private constructor blocks creating instances from other classes.
	 */
	private JnaMiscPasswordPolicy(){
		
	}
	
}
