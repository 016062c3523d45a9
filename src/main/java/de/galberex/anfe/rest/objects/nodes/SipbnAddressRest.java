/*
 * Converts a SIP address, made of an IRI and an optional display name, to a JSON object with iri
 * and displayName, and back. fromJson needs an iri that parses and then lays the object over it
 * with copyWithJson. The IPCX struct goes through the same JSON: toIpcxStruct stores the JSON and
 * restores the struct from it, and fromIpcxStruct turns the struct's store back into JSON and
 * parses that.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnDisplayName;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipbnAddress;
import de.galberex.pb.PbStoreOptions;

public final class SipbnAddressRest
{
  private enum Values
  {
    IRI("iri"),
    DISPLAY_NAME("displayName");

    private final String name;

    private Values(final String name)
    {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  public static JsonObject toJson(final SipbnAddress source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final SipsnIri iri = source.getIri();
    // iri is written unconditionally and displayName only when present, so readers must allow for
    // a missing display name.
    builder.putString(Values.IRI.toString(), iri.toString());

    final PbOptional<SipsnDisplayName> displayName = source.getDisplayName();
    if (displayName.isPresent())
      builder.putString(Values.DISPLAY_NAME.toString(), displayName.get().toString());

    return builder.build();
  }

  public static SipbnAddress fromJson(final JsonObject object)
    throws PbRestorationException
  {
    // An iri that is missing or does not parse throws PbRestorationException; copyWithJson then
    // parses the same value again.
    final PbOptional<SipsnIri> sipsnIri = SipsnIri.fromString(object.getString(Values.IRI.toString()));
    if (!sipsnIri.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.IRI.toString());
    }

    return copyWithJson(SipbnAddress.newInstance(sipsnIri.get()), object);
  }

  public static SipbnAddress copyWithJson(final SipbnAddress source, final JsonObject object)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    // Instead of using a builder, this method makes a new address from just these two values, each
    // replaced only when the JSON supplies one that parses.
    SipsnIri iri = source.getIri();
    PbOptional<SipsnDisplayName> displayName = source.getDisplayName();

    final PbOptional<SipsnIri> sipsnIri = SipsnIri.fromString(object.getString(Values.IRI.toString()));
    if (sipsnIri.isPresent())
      iri = sipsnIri.get();

    // A display name that is missing or does not parse keeps source's, so leaving the member out
    // cannot clear an existing display name.
    final PbOptional<SipsnDisplayName> sipsnDisplayName = SipsnDisplayName.fromString(object.getString(Values.DISPLAY_NAME.toString()));
    if (sipsnDisplayName.isPresent())
      displayName = sipsnDisplayName;

    return SipbnAddress.newInstance(iri, displayName);
  }

  private SipbnAddressRest() {}

  /**
   * The IPCX struct is the store form of the JSON form.
   */
  public static AnfeIpcxSipbnAddress toIpcxStruct(final SipbnAddress source) {
    return AnfeIpcxSipbnAddress.restore(RestIpcxStoreUtils.toStore(toJson(source)));
  }

  /**
   * Reads the IPCX struct as the JSON form it is the store of.
   */
  public static SipbnAddress fromIpcxStruct(final AnfeIpcxSipbnAddress source) throws PbRestorationException {
    // Stores the struct with PbStoreOptions.SERIALIZATION_INSTANCE, turns that store into a JSON
    // object and runs fromJson, so a struct without a valid iri throws PbRestorationException.
    return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
  }
}
