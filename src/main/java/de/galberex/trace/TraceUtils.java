package de.galberex.trace;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

import java.util.ArrayList;

public final class TraceUtils {

    /**
     * Create new stream title from prefix and class.
     * 
     * @param prefix
     *            Prefix for new stream title.
     * @param clazz
     *            Class to extract name for stream title from.
     * 
     * @return New stream title.
     */
    public static String newStreamTitleFromClass(final String prefix, final Class<?> clazz) {
        PbArguments.checkNotNull(prefix, "prefix");
        // An empty prefix would otherwise leave a leading underscore, so only the class part is
        // returned.
        if (prefix.isEmpty()) {
            return newStreamTitleFromClass(clazz);
        }
        // For example, prefix "myApp" with class TraceUtils gives "MY_APP_TRACE_UTILS".
        return newStreamTitleFromCamelCaseName(prefix) + "_" + newStreamTitleFromClass(clazz);
    }

    /**
     * Create new stream title from class.
     * 
     * @param clazz
     *            Class to extract name for stream title from.
     * 
     * @return New stream title.
     */
    public static String newStreamTitleFromClass(final Class<?> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        // getSimpleName is empty for anonymous classes, so their title is an empty string.
        return newStreamTitleFromCamelCaseName(clazz.getSimpleName());
    }

    /**
     * Convert class name from camel case to snake upper case.
     * 
     * @param name
     *            The name to convert.
     * @return Snake upper case version of name.
     */
    public static String newStreamTitleFromCamelCaseName(final String name) {
        PbArguments.checkNotNull(name, "name");
        final StringBuilder sb = new StringBuilder();
        // Every uppercase character starts a new word, so a run of capitals is split letter by
        // letter: "HTTPServer" becomes "H_T_T_P_SERVER", and "TraceUtils" becomes "TRACE_UTILS".
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // The length check keeps a leading capital from producing a leading underscore; an
                // empty name yields an empty title.
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(c);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * Write a comparison of two stores to trace stream.
     * 
     * @param trs
     *            Trace stream.
     * @param store1
     *            First store.
     * @param store1Name
     *            First store name.
     * @param store2
     *            Second store.
     * @param store2Name
     *            Second store name.
     */
    @GwtIncompatible
    public static void traceStoreComparison(final TraceStream trs, final PbStore store1, final String store1Name,
            final PbStore store2, final String store2Name) {
        PbArguments.checkNotNull(trs, "trs");

        // The comparison is built only when the stream accepts high-volume messages, so no diff
        // work is spent on a stream that would drop it.
        if (!trs.isAcceptingHighVolumeMessages()) {
            return;
        }

        final ArrayList<String> result = new ArrayList<>();
        PbStore.logComparison(result, "", store1, store2);

        final PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();
        // Each comparison line gets its own newline before UTF-8 encoding, so the buffer ends with
        // a newline whenever the result is non-empty.
        for (String line : result) {
            bufferBuilder.append(PbStrings.toUtf8(line + "\n"));
        }
        trs.appendBuffer(TraceUtils.class, "traceStoreComparison", "Compare stores: " + store1Name
                + " <-> " + store2Name, bufferBuilder.build(), true);
    }

    private TraceUtils() {
    }

}
