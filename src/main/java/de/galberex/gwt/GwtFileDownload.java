/*
 * Starts a browser download by appending an anchor with the given URL to the document body and
 * clicking it, optionally setting its download attribute as the suggested file name.
 */
package de.galberex.gwt;

import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class GwtFileDownload {

    public static void start(final Iri url, final PbOptional<String> fileName) {
        PbArguments.checkNotNull(url, "url");
        PbArguments.checkNotNull(fileName, "fileName");

        System.out.println(url);

        // An empty file name is passed as null, so the native method leaves the download attribute
        // unset.
        start(url.toString(), fileName.orElse(null));
    }

    private static native void start(String url, String fileName) /*-{
        var a = document.createElement("a");
        document.body.appendChild(a);

        if(fileName != null) {
            a.setAttribute("download", fileName);
        }
        a.setAttribute("href", url);

        a.click();
    }-*/;

    private GwtFileDownload() {
    }
}
