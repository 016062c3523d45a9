/*
 * Declares an empty class with no fields or methods.
 */
package de.galberex.anfe_ipcx.nodes;

public class AnfeIpcxGetNodeResponseData {
	
}
