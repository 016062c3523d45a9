package de.galberex.anfe.licenses.rest;

import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicFacility;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicFacilityTable;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicenseAndStatus;
import de.galberex.xzwo.lic.LicFacility;
import java.util.ArrayList;
import java.util.List;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

/// Translates between JSON objects and [LicenseAndStatus] objects.
public final class LicenseAndStatusRest {

  /// Encodes the object [source] into a JSON object using the ANFE REST API.
  public static JsonObject toJson(final LicenseAndStatus source) {
    return toJson(source, DateTimeIsoFormat.getDefault());
  }

  /// Encodes the object [source] into a JSON object using the ANFE REST API.
  public static JsonObject toJson(final LicenseAndStatus source, final DateTimeIsoFormat iso) {
    PbArguments.checkNotNull(source, "source");

    final LicLicenceOptions license = source.getLicence();
    // Starts from the license options encoding, so the name and status keys share one flat object
    // with the license fields.
    final JsonObject.Builder builder = LicLicenceOptionsRest.toJson(license, iso).newBuilder();

    final CsObjectRecordName name = source.getName();
    // The "id" key must not clash with a key written by the license options encoding, or one value
    // would overwrite the other.
    builder.putString(Values.NAME.toString(), name.toString());

    final PbOptional<LicLicenceStatus> status = source.getStatus();
    if (status.isPresent()) {
      builder.putString(Values.STATUS.toString(), convertStatus(status.get()));
    }

    return builder.build();
  }

  /// Converts [source] into the structure of the ANFE IPCX API. The texts are those of the REST
  /// encoding: sets are written as "[a,b]" (an empty set as "[]"), a missing status as "".
  public static AnfeIpcxLicenseAndStatus toIpcxStruct(final LicenseAndStatus source) {
    PbArguments.checkNotNull(source, "source");

    final LicLicenceOptions license = source.getLicence();
    final PbOptional<LicLicenceStatus> status = source.getStatus();

    final List<AnfeIpcxLicFacility> facilities = new ArrayList<>();
    for (final LicFacility facility : license.getFacilities()) {
      facilities.add(AnfeIpcxLicFacility.Builder.newInstance()
        .setName(facility.toString())
        .setValue(facility.getValue())
        .build());
    }

    return AnfeIpcxLicenseAndStatus.Builder.newInstance()
      .setId(source.getName())
      .setStatus(status.isPresent() ? convertStatus(status.get()) : "")
      .setIdentifier(license.getIdentifier())
      .setName(license.getComment())
      .setRequiredSystemIds(joinSet(license.getSystemIds()))
      .setInvalidatedLicences(joinSet(license.getInvalidatedLicences()))
      .setProducts(joinSet(license.getProducts()))
      .setFacilities(AnfeIpcxLicFacilityTable.copyOf(facilities))
      .setConstraints(joinSet(license.getConstraints()))
      .setValidFrom(license.getValidFrom())
      .setValidUntil(license.getValidUntil())
      .setSoftwareUpdateServiceUntil(license.getSusUntil())
      .build();
  }

  private static String joinSet(final Iterable<?> source) {
    final StringBuilder builder = new StringBuilder("[");
    int i = 0;
    for (final Object item : source) {
      if (i++ != 0) builder.append(",");
      builder.append(item.toString());
    }
    return builder.append("]").toString();
  }

  /// Recreates the object encoded in the JSON object [object].
  ///
  /// This operation is inverse to the operation [LicenseAndStatusRest::toJson].
  public static LicenseAndStatus fromJson(final JsonObject object) throws PbRestorationException {
    PbArguments.checkNotNull(object, "object");

    final PbOptional<CsObjectRecordName> name =
      CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
    if (!name.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
    }
    // A missing or unknown status gives an empty status here and no error; only a missing name or
    // unreadable license options throw.
    return copyWithJson(LicenseAndStatus.newInstance(name.get(),
      LicLicenceOptionsRest.fromJson(object),
      convertStatus(object.getString(Values.STATUS.toString()))), object);
  }

  /// Returns a copy of the object [source] with values taken from [object].
  public static LicenseAndStatus copyWithJson(final LicenseAndStatus source,
    final JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    PbOptional<LicLicenceOptions> license = PbOptional.empty();
    try {
      // During a copy, license options that cannot be restored keep the source's license and do
      // not fail the whole copy.
      license = PbOptional.of(LicLicenceOptionsRest.fromJson(object));
    } catch (final PbRestorationException e) {
      // Just ignore during copy.
    }
    final PbOptional<CsObjectRecordName> name =
      CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
    // An absent or unknown status keeps the source's status, so a copy cannot clear a status that
    // is already set.
    PbOptional<LicLicenceStatus> status = convertStatus(object.getString(Values.STATUS.toString()));
    if (!status.isPresent()) {
      status = source.getStatus();
    }
    return LicenseAndStatus.newInstance(name.orElse(source.getName()), license.orElse(
      source.getLicence()), status);
  }

  /// Changes un-clear status names like "[LicLicenceStatus::LIC_LICENCE_STATUS_NO_LICENCE]" to
  /// more clear names like "NO_LICENCE".
  private static String convertStatus(final LicLicenceStatus status) {
    PbArguments.checkNotNull(status, "status");

    // For example, LIC_LICENCE_STATUS_NO_LICENCE becomes NO_LICENCE; the other convertStatus adds
    // the prefix back.
    return status.toString().replace("LIC_LICENCE_STATUS_", "");
  }

  /// Changes clear status names like "NO_LICENCE" back to the corresponding
  /// [LicLicenceStatus] values, or returns empty if no name is given.
  private static PbOptional<LicLicenceStatus> convertStatus(final PbOptional<String> statusName) {
    PbArguments.checkNotNull(statusName, "str");

    if (!statusName.isPresent()) {
      return PbOptional.empty();
    }
    // For example, "NO_LICENCE" becomes LIC_LICENCE_STATUS_NO_LICENCE before the lookup.
    return LicLicenceStatus.fromString("LIC_LICENCE_STATUS_" + statusName.get());
  }

  /// Prevents object instanciation.
  private LicenseAndStatusRest() {
  }

  /// The names of all JSON values used by the representation of objects of the class
  /// [LicenseAndStatus].
  public enum Values {
    /// The name of the license.
    NAME("id"),
    /// The status of the license.
    STATUS("status");

    /// Contains the name.
    private final String name;

    /// Creates a new object from the name [name].
    private Values(final String name) {
      PbArguments.checkNotNull(name, "name");

      this.name = name;
    }

    /// @see java.lang.Object#toString()
    @Override
    public String toString() {
      return name;
    }
  }
}
