/*
 * A receive stream that additionally exposes a file name through getFileName.
 */
package de.galberex.ipcx;

public interface IpcxFileReceiveStream
		extends
		IpcxReceiveStream
		{



	String getFileName();
}
