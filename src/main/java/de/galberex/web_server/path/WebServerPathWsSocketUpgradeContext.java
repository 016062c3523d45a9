/*
 * Declares an empty final class in the same package as the servlet.
 */
package de.galberex.web_server.path;

public final class WebServerPathWsSocketUpgradeContext {

}
