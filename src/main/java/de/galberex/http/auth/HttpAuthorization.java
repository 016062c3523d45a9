/*
 * Abstract base whose subclasses report their HttpAuthScheme and encode themselves as a String.
 */
package de.galberex.http.auth;

public abstract class HttpAuthorization {
  protected HttpAuthorization() {}

  public abstract HttpAuthScheme getScheme();

  public abstract String encode();
}
