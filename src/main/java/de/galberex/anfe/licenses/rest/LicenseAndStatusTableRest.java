package de.galberex.anfe.licenses.rest;

import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicenseAndStatusList;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/// Translates between JSON objects and [LicenseAndStatusTable] objects.
public final class LicenseAndStatusTableRest {

  /// Returns a JSON array object containing the elements of [source].
  public static JsonArray toJsonList(final LicenseAndStatusTable source) {
    // Uses the default ISO date format for the date fields of the license options.
    return toJsonList(source, DateTimeIsoFormat.getDefault());
  }

  /// Returns a JSON array object containing the elements of [source] encoded in the ANFE JSON
  /// format.
  public static JsonArray toJsonList(final LicenseAndStatusTable source,
    final DateTimeIsoFormat iso) {
    PbArguments.checkNotNull(source, "source");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();
    for (final LicenseAndStatus item : source) {
      // Every item is encoded with the same ISO format, so all dates in the array look alike.
      final JsonObject object = LicenseAndStatusRest.toJson(item, iso);
      builder.add(object);
    }
    return builder.build();
  }

  /// Returns a [LicenseAndStatusTable] containig the elements of [objectList].
  ///
  /// Ignores elements of the array [objectList] that do not describe [LicenseAndStatus] objects.
  public static LicenseAndStatusTable fromJsonList(final JsonArray objectList) {
    // Starts from the empty table, so the result holds only the entries restored from the array.
    return copyWithJsonList(LicenseAndStatusTable.getEmptyInstance(), objectList);
  }

  /// Returns a [LicenseAndStatusTable] containig the elements of [source] and [objectList].
  ///
  /// Ignores elements of the array [objectList] that do not describe [LicenseAndStatus]
  /// objects.
  public static LicenseAndStatusTable copyWithJsonList(final LicenseAndStatusTable source,
    final JsonArray objectList) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(objectList, "objectList");

    final LicenseAndStatusTable.Builder builder = source.newBuilder();
    for (int i = 0; i < objectList.size(); ++i) {
      // Elements that are not JSON objects are skipped.
      final PbOptional<JsonObject> object = objectList.getObject(i);
      if (object.isPresent()) {
        final LicenseAndStatus item;
        try {
          // An entry whose name or license options cannot be restored is dropped, and the
          // remaining entries are still read.
          item = LicenseAndStatusRest.fromJson(object.get());
        } catch (final PbRestorationException e) {
          continue;
        }
        // Restored entries are added after the entries already in the source table.
        builder.add(item);
      }
    }
    return builder.build();
  }


  /// Prevents object instanciation.
  private LicenseAndStatusTableRest() {
  }

  /// Returns the IPCX list of the elements of [source], each converted by
  /// [LicenseAndStatusRest#toIpcxStruct].
  public static AnfeIpcxLicenseAndStatusList toIpcxStruct(final LicenseAndStatusTable source) {
    PbArguments.checkNotNull(source, "source");

    final AnfeIpcxLicenseAndStatusList.Builder builder = AnfeIpcxLicenseAndStatusList.Builder.newInstance();
    for (final LicenseAndStatus item : source) {
      builder.add(LicenseAndStatusRest.toIpcxStruct(item));
    }
    return builder.build();
  }
}
