/*
 * Empty marker interface that gives event types a common supertype; it declares no methods.
 */
package de.galberex.ipcx;

public interface IpcxEvent {
}
