/*
 * Named presets that pair an optional ACME directory IRI with session options, plus lookup of a
 * preset from a string. Each constant's first argument is the text toString returns, and both
 * fromString overloads search all constants through PbEnums.fromString.
 */
package de.galberex.acme;

import de.galberex.acme.protocol.AcmeVersion;
import de.galberex.acme.session.AcmeSessionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.iri.Iri;

public enum AcmeDefaults {

  /**
   * An empty directory string becomes an absent URL, so this preset carries only the default
   * session options and no directory.
   */
  STANDARD("STANDARD", "", AcmeSessionOptions.getDefaultInstance()),

  LETS_ENCRYPT("LETS_ENCRYPT", "https://acme-v02.api.letsencrypt.org/directory",
          AcmeSessionOptions.getDefaultInstance()) {
  },

  LETS_ENCRYPT_STAGING("LETS_ENCRYPT_STAGING",
          "https://acme-staging-v02.api.letsencrypt.org/directory",
          AcmeSessionOptions.getDefaultInstance()) {
  },

  ZERO_SSL("ZERO_SSL", "https://acme.zerossl.com/v2/DV90",
          AcmeSessionOptions.getDefaultInstance()),

  GO_DADDY("GO_DADDY", "https://acme.godaddy.com/v1/acme/directory",
          AcmeSessionOptions.Builder.newInstance().setVersion(AcmeVersion.VERSION_1).build()) {},

  ;

  private final String name;
  private final PbOptional<Iri> directoryUrl;
  private final AcmeSessionOptions sessionOptions;

  AcmeDefaults(String name, String directoryUrl, AcmeSessionOptions sessionOptions) {
    PbArguments.checkNotNull(name, "name");
    PbArguments.checkNotNull(directoryUrl, "directoryUrl");
    PbArguments.checkNotNull(sessionOptions, "sessionOptions");

    // The string is parsed into an Iri once, when the constant is created, so getUrl hands back
    // the same optional on every call.
    this.directoryUrl =
            directoryUrl.isEmpty() ? PbOptional.empty() : PbOptional.of(Iri.newInstance(directoryUrl));
    this.name = name;
    this.sessionOptions = sessionOptions;
  }

  public PbOptional<Iri> getUrl() {
    return directoryUrl;
  }

  public AcmeSessionOptions getSessionOptions() {
    return sessionOptions;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Searches all constants and returns an optional, not the constant itself, so callers decide
   * what an unmatched string means.
   */
  public static PbOptional<AcmeDefaults> fromString(String value) {
    return PbEnums.fromString(value, values());
  }

  public static PbOptional<AcmeDefaults> fromString(PbOptional<String> value) {
    return PbEnums.fromString(value, values());
  }
}
