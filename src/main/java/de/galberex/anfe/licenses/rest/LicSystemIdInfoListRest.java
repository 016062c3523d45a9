package de.galberex.anfe.licenses.rest;

import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicSystemIdInfo;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicSystemIdInfoList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.lic.system.LicSystemIdInfo;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;

/// Translates between JSON objects and [LicSystemIdInfoList] objects.
public final class LicSystemIdInfoListRest {

  /// Returns a JSON array object containing the elements of [source].
  public static JsonArray toJsonList(final LicSystemIdInfoList source) {
    PbArguments.checkNotNull(source, "source");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();
    // Elements keep the iteration order of the source list.
    for (final LicSystemIdInfo item : source) {
      builder.add(LicSystemIdInfoRest.toJson(item));
    }
    return builder.build();
  }

  /// Returns a [LicSystemIdInfoList] containig the elements of [objectList].
  ///
  /// Ignores elements of the array [objectList] that do not describe [LicSystemIdInfo] objects.
  public static LicSystemIdInfoList fromJson(final JsonArray objectList) {
    // Starts from the empty list, so the result holds only the elements restored from the array.
    return copyWithJson(LicSystemIdInfoList.getEmptyInstance(), objectList);
  }

  /// Returns a [LicSystemIdInfoList] containig the elements of [source] and [objectList].
  ///
  /// Ignores elements of the array [objectList] that do not describe [LicSystemIdInfo] objects.
  public static LicSystemIdInfoList copyWithJson(final LicSystemIdInfoList source,
    final JsonArray objectList) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(objectList, "objectList");

    // Restored items are appended after the elements already in the source.
    final LicSystemIdInfoList.Builder builder = source.newBuilder();
    for (int i = 0; i < objectList.size(); ++i) {
      // Elements that are not JSON objects yield empty here and are skipped without an error.
      final PbOptional<JsonObject> object = objectList.getObject(i);
      if (object.isPresent()) {
        final LicSystemIdInfo item;
        try {
          // An element that fails to restore is dropped, so the result may hold fewer items than
          // the array; the rest of the array is still read.
          item = LicSystemIdInfoRest.fromJson(object.get());
        } catch (final PbRestorationException e) {
          continue;
        }
        builder.add(item);
      }
    }
    return builder.build();
  }

  /// Prevents object instanciation.
  private LicSystemIdInfoListRest() {
  }

  /// Returns the IPCX list of the elements of [source] with their system id and description.
  public static AnfeIpcxLicSystemIdInfoList toIpcxStruct(final LicSystemIdInfoList source) {
    PbArguments.checkNotNull(source, "source");

    final AnfeIpcxLicSystemIdInfoList.Builder builder = AnfeIpcxLicSystemIdInfoList.Builder.newInstance();
    for (final LicSystemIdInfo item : source) {
      builder.add(AnfeIpcxLicSystemIdInfo.Builder.newInstance()
        .setSystemId(item.getSystemId())
        .setDescription(item.getDescription())
        .build());
    }
    return builder.build();
  }
}
