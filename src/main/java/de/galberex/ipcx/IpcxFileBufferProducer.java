/*
 * A buffer producer that additionally exposes a file name through getFileName.
 */
package de.galberex.ipcx;

public interface IpcxFileBufferProducer
		extends
		IpcxBufferProducer
		{



	String getFileName();
}
