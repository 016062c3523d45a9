/*
 * Turns the recording resource names of a call-history call into download URLs keyed by file
 * component. Each public method picks the resource name of one recording format and, if it is
 * present, passes it as a one-element list to getRecordingUrls. That method builds the URLs on the
 * scheme, host and port of a given base URL.
 */
package de.galberex.anfe.monitor.call_history;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.http.url.Url;
import de.galberex.http.url.UrlParameter;
import de.galberex.http.url.UrlParameterList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;

import java.util.TreeMap;

public final class CallHistoryCallUtils {

   public static ImmutableSortedMap<ResNameComponent, Url> getXzrecRecordingUrls(
         final AnmMonitorCallHistoryCall call, final Url baseUrl) {
      PbArguments.checkNotNull(call, "call");
      // An absent name returns an empty map before baseUrl is checked, so a null baseUrl is
      // rejected only when a name is present.
      if (!call.getRecordXzResourceName().isPresent()) {
         return ImmutableSortedMap.of();
      }
      return getRecordingUrls(ResNameList.of(call.getRecordXzResourceName().get()), baseUrl);
   }

   public static ImmutableSortedMap<ResNameComponent, Url> getWavRecordingUrls(
         final AnmMonitorCallHistoryCall call, final Url baseUrl) {
      PbArguments.checkNotNull(call, "call");
      if (!call.getRecordWavResourceName().isPresent()) {
         return ImmutableSortedMap.of();
      }
      return getRecordingUrls(ResNameList.of(call.getRecordWavResourceName().get()), baseUrl);
   }

   public static ImmutableSortedMap<ResNameComponent, Url> getG711RecordingUrls(
         final AnmMonitorCallHistoryCall call, final Url baseUrl) {
      PbArguments.checkNotNull(call, "call");
      if (!call.getRecordG711ResourceName().isPresent()) {
         return ImmutableSortedMap.of();
      }
      return getRecordingUrls(ResNameList.of(call.getRecordG711ResourceName().get()), baseUrl);
   }

   private static ImmutableSortedMap<ResNameComponent, Url> getRecordingUrls(
         final ResNameList names, final Url baseUrl) {
      PbArguments.checkNotNull(names, "names");
      PbArguments.checkNotNull(baseUrl, "baseUrl");

      if (names.isEmpty()) {
         return ImmutableSortedMap.of();
      }

      // TreeMap keeps the keys in ResNameComponent order for copyOfSorted, and a repeated
      // component overwrites the earlier URL.
      final TreeMap<ResNameComponent, Url> builder = new TreeMap<>();
      for (final ResName name : names) {
         final PbOptional<ResNameComponentList> remainingComponents =
               name.extractRemainingComponents(ResNameUtils.getRecordingDirectoryInstance());
         // Only names that lie under the recording directory with exactly one component left are
         // used; all others are skipped silently. For example, the recording directory plus a
         // component rec1 yields key rec1 with path app/monitor/callhistory/recording/v0 and
         // parameter file=rec1.
         if (remainingComponents.isPresent() && (remainingComponents.get().size() == 1)) {
            final ResNameComponent component = remainingComponents.get().get(0);

            // Only the scheme, host and port come from baseUrl; its path and parameters are not
            // carried over.
            final Url.Builder urlBuilder =
                  Url.Builder.newInstance(baseUrl.getScheme(), baseUrl.getHost()).setPort(
                        baseUrl.getPort());

            // set path of the recording download
            urlBuilder.setPath("app/monitor/callhistory/recording/v0");

            // add parameters:
            final UrlParameterList.Builder parameters = UrlParameterList.Builder.newInstance(1);
            parameters.add(UrlParameter.newInstance("file", component.toString()));
            urlBuilder.setParameters(parameters.build());
            // add component and its url to builder
            builder.put(component, urlBuilder.build());
         }
      }
      return ImmutableSortedMap.copyOfSorted(builder);
   }

   private CallHistoryCallUtils() {
      super();
   }

}
