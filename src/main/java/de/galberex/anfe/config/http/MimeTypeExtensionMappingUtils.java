/*
 * Builds one fixed table that maps file extensions to MIME type strings, and selects subsets of it
 * on request. The static initializer adds each extension and type pair to a builder and stores the
 * finished table in DEFAULTS. Java runs that initializer before the class can be used, so DEFAULTS
 * is complete before getDefaultsFor ever reads it. getDefaultsFor looks up each requested
 * extension in DEFAULTS and copies the hits into a new table, so DEFAULTS is the only state shared
 * between calls. Each mapping pairs one key with one type string, and many keys share the same
 * type.
 */
package de.galberex.anfe.config.http;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.http.MimeTypeExtensionMapping;
import de.galberex.xzwo.http.MimeTypeExtensionMappingTable;

/**
 * This class provides utility methods for MIME type to extension mapping tables.
 */
public class MimeTypeExtensionMappingUtils {

    /**
     * A default table with mappings for common file types.
     */
    public static final MimeTypeExtensionMappingTable DEFAULTS;

    static {
        // DEFAULTS is filled in this static initializer, which runs once when the class is first
        // initialized. The field is assigned only after all add calls have finished. If any
        // mapping factory or add call throws here, class initialization fails and every later use
        // of this class fails too.
        MimeTypeExtensionMappingTable.Builder tableBuilder = MimeTypeExtensionMappingTable.Builder.newInstance();
        // Keys are plain strings and are not limited to letters. This one starts with a digit, and
        // others such as "m13", "p10" and "u32" mix letters and digits. Code that builds or checks
        // extensions must accept such forms to reach these entries.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("323", "text/h323"));
        // Many extensions map to the generic binary type "application/octet-stream" rather than to
        // a specific type. Adding another such line only declares that the extension is known. It
        // gives clients no more detail than an unknown binary would.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("aaf", "application/octet-stream"));
        // Each mapping holds one key and one type, so two keys with the same type are still
        // separate entries. For example, getDefaultsFor with {"aaf", "aca"} walks the set twice,
        // finds both keys, and returns a table of two mappings whose type strings are equal.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("aca", "application/octet-stream"));
        // The three keys "accdb", "accde" and "accdt" share the type string
        // "application/msaccess". The "mdb" entry further down uses "application/x-msaccess"
        // instead. Code that compares type strings for equality, or groups results by type, treats
        // these as two different types.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("accdb", "application/msaccess"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("accde", "application/msaccess"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("accdt", "application/msaccess"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("acx", "application/internet-property-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("afm", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ai", "application/postscript"));
        // "aif" gets "audio/x-aiff", while "aifc" and "aiff" below get "audio/aiff". A caller that
        // requests all three through getDefaultsFor receives two distinct type strings, not one.
        // Changing either form here changes only what a lookup of those exact keys returns.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("aif", "audio/x-aiff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("aifc", "audio/aiff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("aiff", "audio/aiff"));
        // The key is the whole word "application", not a short suffix. Despite matching the
        // top-level type prefix of many values, it is used here only as an extension key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("application", "application/x-ms-application"));
        // Keys are stored as given and need not be unique in their first letters. For example,
        // "art", "asd", "asf", "asi", "asm", "asr" and "asx" are separate entries that a lookup
        // tells apart only by the whole key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("art", "image/x-jg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asd", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asf", "video/x-ms-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asi", "application/octet-stream"));
        // Source and text style keys such as "asm", "bas", "c", "cpp", "h", "cnf", "map" and "txt"
        // all share "text/plain". Giving one of them a more specific type means editing that one
        // line, and the other keys keep plain text.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asm", "text/plain"));
        // "asf", "asr", "asx" and "nsc" all carry "video/x-ms-asf". A request for {"asr", "nsc"}
        // yields two mappings with that one type, each keeping its own key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asr", "video/x-ms-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("asx", "video/x-ms-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("atom", "application/atom+xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("au", "audio/basic"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("avi", "video/x-msvideo"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("axs", "application/olescript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("bas", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("bcpio", "application/x-bcpio"));
        // This key is a common catch-all name and still takes the generic binary type.
        // getDefaultsFor with {"bin", "exe"} returns two mappings that both have
        // "application/octet-stream", so the result says nothing about how the two differ.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("bin", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("bmp", "image/bmp"));
        // This entry is one of the shortest keys, a single letter, along with "h", "t", "x" and
        // "z". getDefaultsFor with {"c"} returns a one-entry table pairing "c" with "text/plain".
        // Keys are whole strings, so "c" does not match the start of "cab" or "cpp".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("c", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cab", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("calx", "application/vnd.ms-office.calx"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cat", "application/vnd.ms-pki.seccat"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cdf", "application/x-cdf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("chm", "application/octet-stream"));
        // The key "class" is only a string here, and the entry is treated like any other. A lookup
        // for "class" returns "application/x-java-applet", while "jar" and "java" below return
        // different types.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("class", "application/x-java-applet"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("clp", "application/x-msclip"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cmx", "image/x-cmx"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cnf", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cod", "image/cis-cod"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cpio", "application/x-cpio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cpp", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("crd", "application/x-mscardfile"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("crl", "application/pkix-crl"));
        // "crt" and "der" share "application/x-x509-ca-cert". Because getDefaultsFor copies the
        // stored mapping, requesting either key returns the key as stored here with that same type
        // string.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("crt", "application/x-x509-ca-cert"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("csh", "application/x-csh"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("css", "text/css"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("csv", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("cur", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dcr", "application/x-director"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("deploy", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("der", "application/x-x509-ca-cert"));
        // "dib" reuses "image/bmp", the same string as "bmp" above. Tools that invert the table,
        // from type back to extension, would find two keys for "image/bmp" and must pick one.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dib", "image/bmp"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dir", "application/x-director"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("disco", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dll", "application/x-msdownload"));
        // This key contains a dot. A lookup only matches it when the caller passes the full
        // compound suffix "dll.config". Passing just the last segment, "config", finds no entry.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dll.config", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dlm", "text/dlm"));
        // "doc" and "dot" share "application/msword". The newer forms "docm", "docx", "dotm" and
        // "dotx" each have their own longer type, so the seven word-processing keys here map to
        // five distinct type strings.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("doc", "application/msword"));
        // Type strings keep their exact spelling, including inner dots, digits and mixed case such
        // as "macroEnabled.12". getDefaultsFor passes the stored mapping through unchanged, so
        // callers see this casing as it stands.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("docm", "application/vnd.ms-word.document.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dot", "application/msword"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dotm", "application/vnd.ms-word.template.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dsp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dtd", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dvi", "application/x-dvi"));
        // The type's top-level part here is "drawing", and "x-world" appears for "flr", "wrl",
        // "wrz", "xaf" and "xof". This class makes no check of its own on the type string, so any
        // text passed to newInstance is stored and returned as the type.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dwf", "drawing/x-dwf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dwp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("dxr", "application/x-director"));
        // "eml", "mht", "mhtml" and "nws" all map to "message/rfc822". A request for {"mht",
        // "mhtml"} gives two entries with the same type and different keys.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("eml", "message/rfc822"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("emz", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("eot", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("eps", "application/postscript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("etx", "text/x-setext"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("evy", "application/envoy"));
        // "exe" and "exe.config" are separate keys. A lookup for "exe" returns
        // "application/octet-stream", a lookup for "exe.config" returns "text/xml", and neither
        // lookup finds the other entry.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("exe", "application/octet-stream"));
        // This is another compound key with an inner dot, like "dll.config". A caller that passes
        // only the part after the last dot gets no mapping for it.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("exe.config", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("fdf", "application/vnd.fdf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("fif", "application/fractals"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("fla", "application/octet-stream"));
        // This is the first of five keys sharing "x-world/x-vrml". Changing the type for all of
        // them means editing each line, because every entry carries its own copy of the type
        // string.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("flr", "x-world/x-vrml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("flv", "video/x-flv"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("gif", "image/gif"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("gtar", "application/x-gtar"));
        // The compressed-archive keys have four different type strings: "gz" gives
        // "application/x-gzip", "tgz" gives "application/x-compressed", "z" gives
        // "application/x-compress" and "zip" gives "application/x-zip-compressed". Requesting all
        // four returns four distinct types.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("gz", "application/x-gzip"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("h", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hdf", "application/x-hdf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hdml", "text/x-hdml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hhc", "application/x-oleobject"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hhk", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hhp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hlp", "application/winhlp"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hqx", "application/mac-binhex40"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hta", "application/hta"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("htc", "text/x-component"));
        // "htm", "html" and "hxt" all give "text/html". "xht" and "xhtml" give
        // "application/xhtml+xml" instead, so a client checking for exactly "text/html" matches
        // only the first three.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("htm", "text/html"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("html", "text/html"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("htt", "text/webviewhtml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("hxt", "text/html"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ico", "image/x-icon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ics", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ief", "image/ief"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("iii", "application/x-iphone"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("inf", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ins", "application/x-internet-signup"));
        // "ins" and "isp" share "application/x-internet-signup". The upper-case "IVF" key comes
        // right after them, so the list here is sorted without regard to case.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("isp", "application/x-internet-signup"));
        // This is the only key written in upper case. The stored extension is "IVF" exactly as
        // given. Whether a lower-case request such as "ivf" finds it depends on how the table
        // compares keys, because nothing in this class changes case.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("IVF", "video/x-ivf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jar", "application/java-archive"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("java", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jck", "application/liquidmotion"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jcz", "application/liquidmotion"));
        // "jfif" maps to "image/pjpeg", while "jpe", "jpeg" and "jpg" map to "image/jpeg". An
        // equality test for "image/jpeg" therefore misses "jfif".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jfif", "image/pjpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jpb", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jpe", "image/jpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jpeg", "image/jpeg"));
        // For example, getDefaultsFor with {"jpg", "jpeg", "foo"} finds "jpg" and "jpeg", skips
        // "foo" because it has no entry, and returns a two-entry table in which both mappings
        // carry "image/jpeg".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jpg", "image/jpeg"));
        // "js" gives "application/x-javascript" and "jsx" gives "text/jscript". They are
        // independent entries, so changing one leaves the other as it is.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("js", "application/x-javascript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("jsx", "text/jscript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("latex", "application/x-latex"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("lit", "application/x-ms-reader"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("lpk", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("lsf", "video/x-la-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("lsx", "video/x-la-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("lzh", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("m13", "application/x-msmediaview"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("m14", "application/x-msmediaview"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("m1v", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("m3u", "audio/x-mpegurl"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("man", "application/x-troff-man"));
        // Keys can be whole words such as "manifest", "deploy", "disco" and "application". A
        // lookup compares the whole key, so "manifest" does not match "man" or "map", which have
        // entries of their own.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("manifest", "application/x-ms-manifest"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("map", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mdb", "application/x-msaccess"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mdp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("me", "application/x-troff-me"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mht", "message/rfc822"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mhtml", "message/rfc822"));
        // "mid", "midi" and "rmi" share "audio/mid". A caller asking for {"midi", "rmi"} gets two
        // entries, each keeping its own key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mid", "audio/mid"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("midi", "audio/mid"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mix", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mmf", "application/x-smaf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mno", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mny", "application/x-msmoney"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mov", "video/quicktime"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("movie", "video/x-sgi-movie"));
        // "m1v", "mp2", "mpa", "mpe", "mpeg", "mpg" and "mpv2" all map to "video/mpeg", while
        // "mp3" maps to "audio/mpeg". A request for {"mp2", "mp3"} returns two entries with
        // different top-level types.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mp2", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mp3", "audio/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpa", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpe", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpeg", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpg", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpp", "application/vnd.ms-project"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mpv2", "video/mpeg"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ms", "application/x-troff-ms"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("msi", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mso", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mvb", "application/x-msmediaview"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("mvc", "application/x-miva-compiled"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("nc", "application/x-netcdf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("nsc", "video/x-ms-asf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("nws", "message/rfc822"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ocx", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("oda", "application/oda"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("odc", "text/x-ms-odc"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ods", "application/oleobject"));
        // Six keys, from "one" to "onepkg", share "application/onenote". "onetmp" comes after
        // "onetoc2", out of strict sort order. Nothing in this class depends on the order of the
        // add calls, because getDefaultsFor looks entries up by key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("one", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("onea", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("onetoc", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("onetoc2", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("onetmp", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("onepkg", "application/onenote"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("osdx", "application/opensearchdescription+xml"));
        // The certificate keys overlap in pairs: "p12" and "pfx" share "application/x-pkcs12",
        // "p7b" and "spc" share "application/x-pkcs7-certificates", and "p7c" and "p7m" share
        // "application/pkcs7-mime". "p10", "p7r" and "p7s" each have a type of their own.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p10", "application/pkcs10"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p12", "application/x-pkcs12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p7b", "application/x-pkcs7-certificates"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p7c", "application/pkcs7-mime"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p7m", "application/pkcs7-mime"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p7r", "application/x-pkcs7-certreqresp"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("p7s", "application/pkcs7-signature"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pbm", "image/x-portable-bitmap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pcx", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pcz", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pdf", "application/pdf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pfb", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pfm", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pfx", "application/x-pkcs12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pgm", "image/x-portable-graymap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pko", "application/vnd.ms-pki.pko"));
        // The five keys "pma", "pmc", "pml", "pmr" and "pmw" share "application/x-perfmon". A
        // subset request that names several of them returns one mapping for each key that it
        // names.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pma", "application/x-perfmon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pmc", "application/x-perfmon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pml", "application/x-perfmon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pmr", "application/x-perfmon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pmw", "application/x-perfmon"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("png", "image/png"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pnm", "image/x-portable-anymap"));
        // "pnz" reuses "image/png", so a table built from {"png", "pnz"} holds two mappings with
        // the same type.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pnz", "image/png"));
        // "pot", "pps" and "ppt" share "application/vnd.ms-powerpoint". The x and m variants such
        // as "pptx" and "ppsm" have longer, distinct types, so the presentation keys do not all
        // share one type.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pot", "application/vnd.ms-powerpoint"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("potx", "application/vnd.openxmlformats-officedocument.presentationml.template"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ppm", "image/x-portable-pixmap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pps", "application/vnd.ms-powerpoint"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ppt", "application/vnd.ms-powerpoint"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("prf", "application/pics-rules"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("prm", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("prx", "application/octet-stream"));
        // "ai", "eps" and "ps" all map to "application/postscript". Each key is still looked up on
        // its own, and asking for "ps" does not bring in "ai" or "eps".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ps", "application/postscript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("psd", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("psm", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("psp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("pub", "application/x-mspublisher"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("qt", "video/quicktime"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("qtl", "application/x-quicktimeplayer"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("qxd", "application/octet-stream"));
        // "ra" and "ram" share "audio/x-pn-realaudio", while "rpm" has
        // "audio/x-pn-realaudio-plugin". These are distinct strings, so a type comparison does not
        // treat "rpm" as the same type as the other two.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ra", "audio/x-pn-realaudio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ram", "audio/x-pn-realaudio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rar", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ras", "image/x-cmu-raster"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rf", "image/vnd.rn-realflash"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rgb", "image/x-rgb"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rm", "application/vnd.rn-realmedia"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rmi", "audio/mid"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("roff", "application/x-troff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rpm", "audio/x-pn-realaudio-plugin"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rtf", "application/rtf"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("rtx", "text/richtext"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("scd", "application/x-msschedule"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sct", "text/scriptlet"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sea", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("setpay", "application/set-payment-initiation"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("setreg", "application/set-registration-initiation"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sgml", "text/sgml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sh", "application/x-sh"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("shar", "application/x-shar"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sit", "application/x-stuffit"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sldm", "application/vnd.ms-powerpoint.slide.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("smd", "audio/x-smd"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("smi", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("smx", "audio/x-smd"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("smz", "audio/x-smd"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("snd", "audio/basic"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("snp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("spc", "application/x-pkcs7-certificates"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("spl", "application/futuresplash"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("src", "application/x-wais-source"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ssm", "application/streamingmedia"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sst", "application/vnd.ms-pki.certstore"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("stl", "application/vnd.ms-pki.stl"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sv4cpio", "application/x-sv4cpio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("sv4crc", "application/x-sv4crc"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("svg", "image/svg+xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("swf", "application/x-shockwave-flash"));
        // "t", "tr" and "roff" share "application/x-troff". "man", "me" and "ms" use longer
        // variants of that type, so the six troff-style keys map to four type strings.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("t", "application/x-troff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tar", "application/x-tar"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tcl", "application/x-tcl"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tex", "application/x-tex"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("texi", "application/x-texinfo"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("texinfo", "application/x-texinfo"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tgz", "application/x-compressed"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("thmx", "application/vnd.ms-officetheme"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("thn", "application/octet-stream"));
        // "tif" and "tiff" give the same "image/tiff". Either spelling must be requested as
        // written, because nothing here changes one into the other.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tif", "image/tiff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tiff", "image/tiff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("toc", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tr", "application/x-troff"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("trm", "application/x-msterminal"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("tsv", "text/tab-separated-values"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ttf", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("txt", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("u32", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("uls", "text/iuls"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("ustar", "application/x-ustar"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vbs", "text/vbscript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vcf", "text/x-vcard"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vcs", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vdx", "application/vnd.ms-visio.viewer"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vml", "text/xml"));
        // "vsd", "vss", "vst", "vsw", "vsx" and "vtx" share "application/vnd.visio". "vdx" uses
        // "application/vnd.ms-visio.viewer", so these seven keys map to two different types.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vsd", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vss", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vst", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vsto", "application/x-ms-vsto"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vsw", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vsx", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("vtx", "application/vnd.visio"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wav", "audio/wav"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wax", "audio/x-ms-wax"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wbmp", "image/vnd.wap.wbmp"));
        // "wcm", "wdb", "wks" and "wps" share "application/vnd.ms-works". The group is split by
        // other entries in the list, and that has no effect on lookups, which go by key.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wcm", "application/vnd.ms-works"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wdb", "application/vnd.ms-works"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wks", "application/vnd.ms-works"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wm", "video/x-ms-wm"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wma", "audio/x-ms-wma"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmd", "application/x-ms-wmd"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmf", "application/x-msmetafile"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wml", "text/vnd.wap.wml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmlc", "application/vnd.wap.wmlc"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmls", "text/vnd.wap.wmlscript"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmlsc", "application/vnd.wap.wmlscriptc"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmp", "video/x-ms-wmp"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmv", "video/x-ms-wmv"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmx", "video/x-ms-wmx"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wmz", "application/x-ms-wmz"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wps", "application/vnd.ms-works"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wri", "application/x-mswrite"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wrl", "x-world/x-vrml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wrz", "x-world/x-vrml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wsdl", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("wvx", "video/x-ms-wvx"));
        // "x" is a single-letter key like "c", "h", "t" and "z". It matches only the exact string
        // "x" and not any longer key such as "xaf" or "xml".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("x", "application/directx"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xaf", "x-world/x-vrml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xaml", "application/xaml+xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xap", "application/x-silverlight-app"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xbap", "application/x-ms-xbap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xbm", "image/x-xbitmap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xdr", "text/plain"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xht", "application/xhtml+xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xhtml", "application/xhtml+xml"));
        // Eight keys, from "xla" to "xlw", share "application/vnd.ms-excel", while the macro and x
        // variants such as "xlsx" have distinct types. A request for {"xls", "xlsx"} returns two
        // different type strings.
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xla", "application/vnd.ms-excel"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlam", "application/vnd.ms-excel.addin.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlc", "application/vnd.ms-excel"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlm", "application/vnd.ms-excel"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xls", "application/vnd.ms-excel"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlt", "application/vnd.ms-excel"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xltm", "application/vnd.ms-excel.template.macroEnabled.12"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xlw", "application/vnd.ms-excel"));
        // "text/xml" is shared by "disco", "dtd", "mno", "vml", "wsdl", "xml", "xsd", "xsf",
        // "xsl", "xslt" and the two compound ".config" keys. That makes it one of the most reused
        // type strings in this table, after "application/octet-stream".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xml", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xof", "x-world/x-vrml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xpm", "image/x-xpixmap"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xps", "application/vnd.ms-xpsdocument"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xsd", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xsf", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xsl", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xslt", "text/xml"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xsn", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xtp", "application/octet-stream"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("xwd", "image/x-xwindowdump"));
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("z", "application/x-compress"));
        // "zip" is the last entry added before the table is built. For example, getDefaultsFor
        // with {"zip", "rar"} returns "application/x-zip-compressed" for "zip" and the generic
        // binary type for "rar".
        tableBuilder.add(MimeTypeExtensionMapping.newInstance("zip", "application/x-zip-compressed"));
        // DEFAULTS is final, so this build result is the only table it ever refers to. Any later
        // entry must be added above this line, because the builder is not reachable once the
        // initializer ends.
        DEFAULTS = tableBuilder.build();
    }

    /**
     * Returns a table with the default mappings for the given extensions.
     * Extensions without a default mapping are skipped.
     */
    public static MimeTypeExtensionMappingTable getDefaultsFor(PbStringSet extensions) {
        // A null set is rejected before any builder is created, so a missing argument fails at
        // once instead of yielding an empty table. The name "extensions" is passed as the label
        // for that failure.
        PbArguments.checkNotNull(extensions, "extensions");
        // A fresh builder is used for every call, so the result never shares a builder with
        // DEFAULTS or with earlier calls. Callers cannot change DEFAULTS through the table
        // returned here.
        MimeTypeExtensionMappingTable.Builder resultBuilder = MimeTypeExtensionMappingTable.Builder.newInstance();
        // Entries are visited in whatever order the StringSet iterates. Since every match comes
        // from the same fixed DEFAULTS table, two calls with equal sets add the same mappings.
        for (String extension : extensions) {
            // Each requested extension is looked up in DEFAULTS exactly as given, with no
            // trimming, no leading-dot removal and no case change here. So ".png" or " png" finds
            // nothing unless the table's own lookup treats them as equal to a stored key.
            PbOptional<MimeTypeExtensionMapping> defaultMapping = DEFAULTS.get(extension);
            // An extension with no entry in DEFAULTS is dropped without error. The result can
            // therefore hold fewer mappings than the input set has elements. For an empty set, or
            // a set with no known extensions, the result is an empty table rather than null.
            if (defaultMapping.isPresent()) {
                // The mapping object taken from DEFAULTS is added as it is, so the result carries
                // the same extension spelling and MIME type that the default table holds. Its
                // stored key may differ in case from the requested string.
                resultBuilder.add(defaultMapping.get());
            }
        }
        // The result holds only mappings that already exist in DEFAULTS. It adds no new extensions
        // and no new MIME types, so every entry in it can also be found in the default table.
        return resultBuilder.build();
    }

    /**
     * The private constructor means the class cannot be instantiated. Its members are reached only
     * through the static field and static method, and DEFAULTS is shared by all callers.
     */
    private MimeTypeExtensionMappingUtils() {}
}
