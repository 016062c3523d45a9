/*
 * Translates between IANA zone identifiers and Windows zone names using a fixed table that is
 * built once, when the class is initialized. The static block passes each Windows and IANA pair to
 * addMapping. addMapping keeps one shared object per distinct name string and records the first
 * counterpart seen in each direction; the four staging HashMaps are then frozen into immutable
 * copies. The nested Iana and Windows types look names up in those frozen maps: newInstance throws
 * for unknown names, fromString returns an empty optional and isOk tests membership. toWindows and
 * toIana read the direction maps. Because both constructors are private and only addMapping calls
 * them, every instance has an entry in its direction map, and equality, hashing and ordering
 * depend on nothing but the name string.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;

/**
 * The class holds the whole table in four static immutable maps. Two of them turn exact name
 * strings into the shared Iana and Windows objects, and two link those objects across the naming
 * schemes. The nested classes read these fields directly, so the first nested call that touches
 * them makes the JVM run this class's static initializer. The maps are therefore complete before
 * any lookup returns a value.
 */
public final class PbTimezone {
    /**
     * This map is keyed by the exact IANA string, and lookups are case-sensitive. It holds every
     * IANA name that appears in the table.
     */
    private static final ImmutableMap<String, Iana> IANA_INSTANCES;
    /**
     * This map is keyed by the exact Windows name, and lookups are case-sensitive.
     */
    private static final ImmutableMap<String, Windows> WINDOWS_INSTANCES;
    /**
     * Each IANA zone maps to the Windows zone it was first registered with, and every key in
     * IANA_INSTANCES has an entry here.
     */
    private static final ImmutableMap<Iana, Windows> IANA_TO_WINDOWS_MAP;
    /**
     * Each Windows zone maps to the first IANA zone listed under it, and every key in
     * WINDOWS_INSTANCES has an entry here.
     */
    private static final ImmutableMap<Windows, Iana> WINDOWS_TO_IANA_MAP;

    static {
        // The table is staged in four mutable local maps that are visible only inside this block.
        // Only the immutable copies made at the end are stored in the static fields, so no code
        // outside the initializer can see a half-built table.
        final HashMap<String, Iana> ianaInstances = new HashMap<>();
        // Windows names are staged apart from IANA names because each nested class searches only
        // its own map. "UTC" is a key here and nowhere else, while "Etc/UTC" and "Etc/GMT" are
        // keys only in the IANA map.
        final HashMap<String, Windows> windowsInstances = new HashMap<>();
        // This map is keyed by Iana objects, so its lookups depend on Iana.hashCode and
        // Iana.equals, which use only the name string. addMapping writes a key only the first time
        // that key appears.
        final HashMap<Iana, Windows> ianaToWindowsMap = new HashMap<>();
        // This map is keyed by Windows objects. Many Windows names list several IANA names, so
        // this map ends up with one entry per distinct Windows name, and the opposite map ends up
        // with one entry per distinct IANA name.
        final HashMap<Windows, Iana> windowsToIanaMap = new HashMap<>();

        // Within each Windows name, the first line listed is the IANA zone that Windows.toIana
        // returns.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-11", "Pacific/Pago_Pago");
        // Pacific/Niue is new, so it gets its own Iana object and points back to "UTC-11".
        // "UTC-11" already has an IANA counterpart from the line before, so its entry in the
        // Windows-to-IANA map is left unchanged.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-11", "Pacific/Niue");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-11", "Pacific/Midway");
        // Under the IANA convention for Etc zones the sign is inverted, so Etc/GMT+11 is eleven
        // hours behind UTC, which is why it is listed under the UTC-11 Windows name.
        // Iana.newInstance("Etc/GMT+11").toWindows() returns "UTC-11".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-11", "Etc/GMT+11");
        // America/Adak is the only IANA name given for "Aleutian Standard Time". The conversion is
        // therefore one-to-one: converting either name and then converting back returns the object
        // you started with.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Aleutian Standard Time", "America/Adak");
        // Pacific/Honolulu comes first for "Hawaiian Standard Time", so that Windows name converts
        // to it. The following Pacific lines still convert to "Hawaiian Standard Time" through the
        // IANA-to-Windows map, but none of them is ever returned by toIana.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Pacific/Honolulu");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Pacific/Rarotonga");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Pacific/Tahiti");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Pacific/Johnston");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Pacific/Honolulu");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Hawaiian Standard Time", "Etc/GMT+10");
        // Pacific/Marquesas stands alone under its Windows name, so the round trip in either
        // direction returns the same shared objects.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Marquesas Standard Time", "Pacific/Marquesas");
        // Because America/Anchorage is first, Windows.newInstance("Alaskan Standard
        // Time").toIana() returns it. America/Juneau and the other Alaskan lines convert only one
        // way, to "Alaskan Standard Time".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Anchorage");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Juneau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Metlakatla");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Nome");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Sitka");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Alaskan Standard Time", "America/Yakutat");
        // In this group the Etc name is listed first, so "UTC-09" converts to Etc/GMT+9 rather
        // than to Pacific/Gambier. Under "UTC-11" a named zone came first instead, so the order of
        // lines, not the kind of name, decides which zone is returned.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-09", "Etc/GMT+9");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-09", "Pacific/Gambier");
        // The parenthesised suffix is part of the key. "Pacific Standard Time (Mexico)" and
        // "Pacific Standard Time" are separate Windows objects with separate first IANA zones:
        // America/Tijuana and America/Los_Angeles respectively.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time (Mexico)", "America/Tijuana");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time (Mexico)", "America/Santa_Isabel");
        // As in the "UTC-09" group, the Etc name comes first here, so "UTC-08" converts to
        // Etc/GMT+8, while Pacific/Pitcairn converts only toward "UTC-08".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-08", "Etc/GMT+8");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-08", "Pacific/Pitcairn");
        // America/Los_Angeles opens this group, so Windows.newInstance("Pacific Standard
        // Time").toIana() returns it. Iana.newInstance("America/Vancouver").toWindows() returns
        // the same shared "Pacific Standard Time" object.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time", "America/Los_Angeles");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time", "America/Vancouver");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time", "America/Dawson");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time", "America/Whitehorse");
        // PST8PDT has no slash but is stored and matched like any other IANA string.
        // Iana.isOk("PST8PDT") is true, and converting it gives "Pacific Standard Time".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific Standard Time", "PST8PDT");
        // "US Mountain Standard Time" and "Mountain Standard Time" are different keys. The first
        // converts to America/Phoenix; the second, registered further down, converts to
        // America/Denver.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "America/Phoenix");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "America/Dawson_Creek");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "America/Creston");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "America/Fort_Nelson");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "America/Hermosillo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Mountain Standard Time", "Etc/GMT+7");
        // America/Chihuahua comes first for the Mexican mountain name, so America/Mazatlan
        // converts only toward "Mountain Standard Time (Mexico)".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time (Mexico)", "America/Chihuahua");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time (Mexico)", "America/Mazatlan");
        // America/Denver is first under "Mountain Standard Time", so it is the toIana result.
        // MST7MDT, registered last in the group, converts to "Mountain Standard Time" just as
        // America/Edmonton does.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Denver");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Edmonton");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Cambridge_Bay");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Inuvik");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Yellowknife");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Ojinaga");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "America/Boise");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mountain Standard Time", "MST7MDT");
        // America/Guatemala comes first, so "Central America Standard Time" converts to it.
        // America/Costa_Rica and Pacific/Galapagos both convert back to this Windows name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Guatemala");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Belize");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Costa_Rica");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "Pacific/Galapagos");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Guatemala");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Tegucigalpa");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/Managua");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "America/El_Salvador");
        // Etc/GMT+6 is six hours behind UTC under the inverted Etc sign convention. It is listed
        // last, so it converts to "Central America Standard Time" but is never that name's toIana
        // result.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central America Standard Time", "Etc/GMT+6");
        // Exact matching keeps "Central Standard Time" apart from "Central Standard Time (Mexico)"
        // and "Central America Standard Time". This one converts to America/Chicago.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Chicago");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Winnipeg");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Rainy_River");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Rankin_Inlet");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Resolute");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Matamoros");
        // Multi-level names such as America/Indiana/Knox are matched as whole strings.
        // Iana.isOk("America/Indiana/Knox") is true, but "Indiana/Knox" without its prefix is
        // unknown.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Indiana/Knox");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Indiana/Tell_City");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/Menominee");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/North_Dakota/Beulah");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/North_Dakota/Center");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "America/North_Dakota/New_Salem");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time", "CST6CDT");
        // Pacific/Easter is the only zone under its Windows name, so the two conversions are
        // inverses of each other.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Easter Island Standard Time", "Pacific/Easter");
        // America/Mexico_City is first under "Central Standard Time (Mexico)", so it is that
        // name's toIana result. America/Monterrey and the others convert only toward the Windows
        // name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time (Mexico)", "America/Mexico_City");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time (Mexico)", "America/Bahia_Banderas");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time (Mexico)", "America/Merida");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Standard Time (Mexico)", "America/Monterrey");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Canada Central Standard Time", "America/Regina");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Canada Central Standard Time", "America/Swift_Current");
        // America/Bogota comes first under "SA Pacific Standard Time", so Windows.newInstance("SA
        // Pacific Standard Time").toIana() returns it, not America/Lima or Etc/GMT+5.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Bogota");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Rio_Branco");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Eirunepe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Coral_Harbour");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Guayaquil");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Jamaica");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Cayman");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Panama");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "America/Lima");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Pacific Standard Time", "Etc/GMT+5");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time (Mexico)", "America/Cancun");
        // America/New_York is the toIana result for "Eastern Standard Time". America/Toronto,
        // America/Detroit and EST5EDT all convert to the same shared Windows object.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/New_York");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Nassau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Toronto");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Iqaluit");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Montreal");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Nipigon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Pangnirtung");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Thunder_Bay");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Detroit");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Indiana/Petersburg");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Indiana/Vincennes");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Indiana/Winamac");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Kentucky/Monticello");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "America/Louisville");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Eastern Standard Time", "EST5EDT");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Haiti Standard Time", "America/Port-au-Prince");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Cuba Standard Time", "America/Havana");
        // "US Eastern Standard Time" is a different key from "Eastern Standard Time".
        // America/Indianapolis and America/Indiana/Marengo convert to this name, while
        // America/Indiana/Petersburg converts to "Eastern Standard Time".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Eastern Standard Time", "America/Indianapolis");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Eastern Standard Time", "America/Indiana/Marengo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "US Eastern Standard Time", "America/Indiana/Vevay");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Paraguay Standard Time", "America/Asuncion");
        // America/Halifax comes first, so "Atlantic/Bermuda" converts to "Atlantic Standard Time",
        // but that name converts back to America/Halifax rather than to Bermuda.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "America/Halifax");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "Atlantic/Bermuda");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "America/Glace_Bay");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "America/Goose_Bay");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "America/Moncton");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Atlantic Standard Time", "America/Thule");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Venezuela Standard Time", "America/Caracas");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Brazilian Standard Time", "America/Cuiaba");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Brazilian Standard Time", "America/Campo_Grande");
        // America/La_Paz is first in the longest run under a single Windows name, so it is the one
        // IANA zone that "SA Western Standard Time" converts to. The rest of the run converts only
        // toward the Windows name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/La_Paz");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Antigua");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Anguilla");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Aruba");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Barbados");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/St_Barthelemy");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Kralendijk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Manaus");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Boa_Vista");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Porto_Velho");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Blanc-Sablon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Curacao");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Dominica");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Santo_Domingo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Grenada");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Guadeloupe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Guyana");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/St_Kitts");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/St_Lucia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Marigot");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Martinique");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Montserrat");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Puerto_Rico");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Lower_Princes");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Port_of_Spain");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/St_Vincent");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/Tortola");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "America/St_Thomas");
        // Etc/GMT+4 closes the "SA Western Standard Time" run. Its toWindows result is that name,
        // and converting back gives America/La_Paz.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Western Standard Time", "Etc/GMT+4");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pacific SA Standard Time", "America/Santiago");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Turks And Caicos Standard Time", "America/Grand_Turk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Newfoundland Standard Time", "America/St_Johns");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tocantins Standard Time", "America/Araguaina");
        // America/Sao_Paulo is the only IANA name under its Windows name, so the conversion is
        // one-to-one.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. South America Standard Time", "America/Sao_Paulo");
        // America/Cayenne comes first under "SA Eastern Standard Time", so converting
        // America/Fortaleza to Windows and back returns America/Cayenne.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Cayenne");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "Antarctica/Rothera");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Fortaleza");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Belem");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Maceio");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Recife");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Santarem");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "Atlantic/Stanley");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "America/Paramaribo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SA Eastern Standard Time", "Etc/GMT+3");
        // America/Buenos_Aires is first, so it is the toIana result. The three-part names such as
        // America/Argentina/Salta convert to "Argentina Standard Time" and are matched only as
        // complete strings.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Buenos_Aires");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/La_Rioja");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/Rio_Gallegos");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/Salta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/San_Juan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/San_Luis");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/Tucuman");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Argentina/Ushuaia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Catamarca");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Cordoba");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Jujuy");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Argentina Standard Time", "America/Mendoza");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenland Standard Time", "America/Godthab");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Montevideo Standard Time", "America/Montevideo");
        // America/Punta_Arenas comes before Antarctica/Palmer, so "Magallanes Standard Time"
        // converts to America/Punta_Arenas.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Magallanes Standard Time", "America/Punta_Arenas");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Magallanes Standard Time", "Antarctica/Palmer");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Saint Pierre Standard Time", "America/Miquelon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Bahia Standard Time", "America/Bahia");
        // America/Noronha is the first entry for "UTC-02", so that name converts to it and not to
        // Etc/GMT+2.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-02", "America/Noronha");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-02", "Atlantic/South_Georgia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC-02", "Etc/GMT+2");
        // Atlantic/Azores is first, so America/Scoresbysund converts to "Azores Standard Time" but
        // does not come back to itself.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Azores Standard Time", "Atlantic/Azores");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Azores Standard Time", "America/Scoresbysund");
        // Atlantic/Cape_Verde comes before Etc/GMT+1, so Windows.newInstance("Cape Verde Standard
        // Time").toIana() returns the named zone.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Cape Verde Standard Time", "Atlantic/Cape_Verde");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Cape Verde Standard Time", "Etc/GMT+1");
        // Because this line comes before "Etc/UTC", Windows.getUtcInstance().toIana() yields
        // "America/Danmarkshavn", not Iana.getUtcInstance().
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC", "America/Danmarkshavn");
        // Etc/GMT is created here and points to the shared "UTC" Windows object.
        // Iana.newInstance("Etc/GMT").toWindows() is therefore the same object that
        // Windows.getUtcInstance() returns.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC", "Etc/GMT");
        // Iana.getUtcInstance() reads the object created here. A round trip does not come back to
        // it: Iana.getUtcInstance().toWindows().toIana() returns America/Danmarkshavn, because the
        // "UTC" name was already linked when this line ran.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC", "Etc/UTC");
        // Africa/Casablanca is first under "Morocco Standard Time", so Africa/El_Aaiun converts
        // only toward that Windows name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Morocco Standard Time", "Africa/Casablanca");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Morocco Standard Time", "Africa/El_Aaiun");
        // Europe/London is first, so "GMT Standard Time" converts to it. Europe/Dublin,
        // Europe/Lisbon and Atlantic/Canary each convert to "GMT Standard Time" and come back as
        // Europe/London.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/London");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Atlantic/Canary");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Atlantic/Faeroe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/London");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/Guernsey");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/Dublin");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/Isle_of_Man");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/Jersey");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Europe/Lisbon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GMT Standard Time", "Atlantic/Madeira");
        // "Greenwich Standard Time" is a separate key from "GMT Standard Time" and converts to
        // Atlantic/Reykjavik. The Africa entries below convert to this name and not to "GMT
        // Standard Time".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Atlantic/Reykjavik");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Ouagadougou");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Abidjan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Accra");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Banjul");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Conakry");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Bissau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Monrovia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Bamako");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Nouakchott");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Atlantic/St_Helena");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Freetown");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Dakar");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Sao_Tome");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Greenwich Standard Time", "Africa/Lome");
        // The period and the space in "W. Europe Standard Time" are part of the key, and "W Europe
        // Standard Time" would be unknown. Europe/Berlin is this name's toIana result.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Berlin");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Andorra");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Vienna");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Zurich");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Busingen");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Gibraltar");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Rome");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Vaduz");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Luxembourg");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Monaco");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Malta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Amsterdam");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Oslo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Stockholm");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Arctic/Longyearbyen");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/San_Marino");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Europe Standard Time", "Europe/Vatican");
        // Europe/Budapest opens this group, while Europe/Warsaw opens the similarly worded
        // "Central European Standard Time" group. They are different strings and therefore
        // different Windows objects.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Budapest");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Tirane");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Prague");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Podgorica");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Belgrade");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Ljubljana");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Europe Standard Time", "Europe/Bratislava");
        // Europe/Paris is first under "Romance Standard Time", so converting Europe/Madrid to
        // Windows and back returns Europe/Paris.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Romance Standard Time", "Europe/Paris");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Romance Standard Time", "Europe/Brussels");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Romance Standard Time", "Europe/Copenhagen");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Romance Standard Time", "Europe/Madrid");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Romance Standard Time", "Africa/Ceuta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central European Standard Time", "Europe/Warsaw");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central European Standard Time", "Europe/Sarajevo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central European Standard Time", "Europe/Zagreb");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central European Standard Time", "Europe/Skopje");
        // Africa/Lagos is the toIana result for "W. Central Africa Standard Time". Etc/GMT-1,
        // listed last, is one hour ahead of UTC under the inverted Etc sign convention.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Lagos");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Luanda");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Porto-Novo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Kinshasa");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Bangui");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Brazzaville");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Douala");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Algiers");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Libreville");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Malabo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Niamey");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Ndjamena");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Africa/Tunis");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Central Africa Standard Time", "Etc/GMT-1");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Namibia Standard Time", "Africa/Windhoek");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Jordan Standard Time", "Asia/Amman");
        // Europe/Bucharest comes first, so Europe/Athens and Asia/Nicosia convert to "GTB Standard
        // Time" and come back as Europe/Bucharest.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GTB Standard Time", "Europe/Bucharest");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GTB Standard Time", "Asia/Nicosia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "GTB Standard Time", "Europe/Athens");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Middle East Standard Time", "Asia/Beirut");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Egypt Standard Time", "Africa/Cairo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Europe Standard Time", "Europe/Chisinau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Syria Standard Time", "Asia/Damascus");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Bank Standard Time", "Asia/Hebron");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Bank Standard Time", "Asia/Gaza");
        // Africa/Johannesburg is first in this group, so it is the result of converting "South
        // Africa Standard Time". Etc/GMT-2 at the end converts to this name as well.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Johannesburg");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Bujumbura");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Gaborone");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Lubumbashi");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Maseru");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Blantyre");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Maputo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Kigali");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Mbabane");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Lusaka");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Africa/Harare");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "South Africa Standard Time", "Etc/GMT-2");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Kiev");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Mariehamn");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Sofia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Tallinn");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Helsinki");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Vilnius");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Riga");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Uzhgorod");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "aaa", "Europe/Zaporozhye");
        // Asia/Jerusalem is the only zone under "Israel Standard Time", so the two conversions are
        // exact inverses here.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Israel Standard Time", "Asia/Jerusalem");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Kaliningrad Standard Time", "Europe/Kaliningrad");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Libya Standard Time", "Africa/Tripoli");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arabic Standard Time", "Asia/Baghdad");
        // Europe/Istanbul is first, so Asia/Famagusta converts to "Turkey Standard Time" and comes
        // back as Europe/Istanbul.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Turkey Standard Time", "Europe/Istanbul");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Turkey Standard Time", "Asia/Famagusta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arab Standard Time", "Asia/Riyadh");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arab Standard Time", "Asia/Bahrain");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arab Standard Time", "Asia/Kuwait");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arab Standard Time", "Asia/Qatar");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arab Standard Time", "Asia/Aden");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Belarus Standard Time", "Europe/Minsk");
        // Europe/Moscow is the toIana result for "Russian Standard Time". Europe/Volgograd and
        // Europe/Simferopol convert only toward the Windows name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russian Standard Time", "Europe/Moscow");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russian Standard Time", "Europe/Kirov");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russian Standard Time", "Europe/Volgograd");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russian Standard Time", "Europe/Simferopol");
        // Africa/Nairobi is first under "E. Africa Standard Time". Etc/GMT-3, three hours ahead of
        // UTC, closes the group and converts to the same Windows object.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Nairobi");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Antarctica/Syowa");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Djibouti");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Asmera");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Addis_Ababa");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Indian/Comoro");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Indian/Antananarivo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Khartoum");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Mogadishu");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Juba");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Dar_es_Salaam");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Africa/Kampala");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Indian/Mayotte");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Africa Standard Time", "Etc/GMT-3");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Iran Standard Time", "Asia/Tehran");
        // Asia/Dubai comes before Asia/Muscat and Etc/GMT-4, so "Arabian Standard Time" converts
        // to Asia/Dubai. "Arabic Standard Time" and "Arab Standard Time" above are separate keys.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arabian Standard Time", "Asia/Dubai");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arabian Standard Time", "Asia/Muscat");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Arabian Standard Time", "Etc/GMT-4");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Astrakhan Standard Time", "Europe/Astrakhan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Astrakhan Standard Time", "Europe/Ulyanovsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Azerbaijan Standard Time", "Asia/Baku");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russia Time Zone 3", "Europe/Samara");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mauritius Standard Time", "Indian/Mauritius");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mauritius Standard Time", "Indian/Reunion");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Mauritius Standard Time", "Indian/Mahe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Saratov Standard Time", "Europe/Saratov");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Georgian Standard Time", "Asia/Tbilisi");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Caucasus Standard Time", "Asia/Yerevan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Afghanistan Standard Time", "Asia/Kabul");
        // Asia/Tashkent is the first of the many zones under "West Asia Standard Time", so it is
        // the only one that name converts to.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Tashkent");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Antarctica/Mawson");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Oral");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Aqtau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Aqtobe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Atyrau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Indian/Maldives");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Indian/Kerguelen");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Dushanbe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Ashgabat");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Asia/Samarkand");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Asia Standard Time", "Etc/GMT-5");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Pakistan Standard Time", "Asia/Karachi");
        // Only the spelling listed here is registered. Iana.isOk("Asia/Calcutta") is true, but no
        // line registers "Asia/Kolkata", so Iana.fromString("Asia/Kolkata") returns an empty
        // optional and Iana.newInstance with that string throws.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "India Standard Time", "Asia/Calcutta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Sri Lanka Standard Time", "Asia/Colombo");
        // Asia/Katmandu is matched exactly as written here. Any other spelling is an unknown IANA
        // name and has no Windows counterpart in this table.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Nepal Standard Time", "Asia/Katmandu");
        // Asia/Almaty is first under "Central Asia Standard Time", so Asia/Bishkek converts to
        // that Windows name and comes back as Asia/Almaty.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Asia/Almaty");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Antarctica/Vostok");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Asia/Urumqi");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Indian/Chagos");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Asia/Bishkek");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Asia/Qyzylorda");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Asia Standard Time", "Etc/GMT-6");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Bangladesh Standard Time", "Asia/Dhaka");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Bangladesh Standard Time", "Asia/Thimphu");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Omsk Standard Time", "Asia/Omsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Myanmar Standard Time", "Asia/Rangoon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Myanmar Standard Time", "Indian/Cocos");
        // Asia/Bangkok heads "SE Asia Standard Time", so Asia/Jakarta and Asia/Saigon both come
        // back as Asia/Bangkok after a round trip.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Bangkok");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Antarctica/Davis");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Indian/Christmas");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Jakarta");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Pontianak");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Phnom_Penh");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Vientiane");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Asia/Saigon");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "SE Asia Standard Time", "Etc/GMT-7");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Altai Standard Time", "Asia/Barnaul");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Mongolia Standard Time", "Asia/Hovd");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "North Asia Standard Time", "Asia/Krasnoyarsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "North Asia Standard Time", "Asia/Novokuznetsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "N. Central Asia Standard Time", "Asia/Novosibirsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tomsk Standard Time", "Asia/Tomsk");
        // Asia/Shanghai is first, so "China Standard Time" converts to it. Asia/Hong_Kong and
        // Asia/Macau convert to "China Standard Time".
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "China Standard Time", "Asia/Shanghai");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "China Standard Time", "Asia/Hong_Kong");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "China Standard Time", "Asia/Macau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "North Asia East Standard Time", "Asia/Irkutsk");
        // Asia/Singapore is the toIana result for "Singapore Standard Time". Asia/Manila and
        // Etc/GMT-8 convert only toward that name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Singapore");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Brunei");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Makassar");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Kuala_Lumpur");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Kuching");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Asia/Manila");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Singapore Standard Time", "Etc/GMT-8");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "W. Australia Standard Time", "Australia/Perth");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Taipei Standard Time", "Asia/Taipei");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "North Korea Standard Time", "Asia/Pyongyang");
        // Keys are case-sensitive. "Aus Central W. Standard Time" here and "AUS Central Standard
        // Time" below are different strings, and a lookup with the wrong case is unknown.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Aus Central W. Standard Time", "Australia/Eucla");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Transbaikal Standard Time", "Asia/Chita");
        // Asia/Tokyo comes first, so Pacific/Palau and Asia/Dili convert to "Tokyo Standard Time"
        // and come back as Asia/Tokyo.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tokyo Standard Time", "Asia/Tokyo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tokyo Standard Time", "Asia/Jayapura");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tokyo Standard Time", "Pacific/Palau");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tokyo Standard Time", "Asia/Dili");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tokyo Standard Time", "Etc/GMT-9");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Korea Standard Time", "Asia/Seoul");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Yakutsk Standard Time", "Asia/Yakutsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Yakutsk Standard Time", "Asia/Khandyga");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Cen. Australia Standard Time", "Australia/Adelaide");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Cen. Australia Standard Time", "Australia/Broken_Hill");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "AUS Central Standard Time", "Australia/Darwin");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Australia Standard Time", "Australia/Brisbane");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "E. Australia Standard Time", "Australia/Lindeman");
        // Australia/Sydney is first under "AUS Eastern Standard Time", so converting
        // Australia/Melbourne to Windows and back returns Australia/Sydney.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "AUS Eastern Standard Time", "Australia/Sydney");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "AUS Eastern Standard Time", "Australia/Melbourne");
        // Pacific/Port_Moresby heads "West Pacific Standard Time". Pacific/Guam and Etc/GMT-10
        // convert to that name but are never its toIana result.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Pacific/Port_Moresby");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Antarctica/DumontDUrville");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Pacific/Truk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Pacific/Guam");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Pacific/Saipan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "West Pacific Standard Time", "Etc/GMT-10");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tasmania Standard Time", "Australia/Hobart");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tasmania Standard Time", "Australia/Currie");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Vladivostok Standard Time", "Asia/Vladivostok");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Vladivostok Standard Time", "Asia/Ust-Nera");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Lord Howe Standard Time", "Australia/Lord_Howe");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Bougainville Standard Time", "Pacific/Bougainville");
        // The digits in "Russia Time Zone 10" are part of the exact key. "Russia Time Zone 3" and
        // "Russia Time Zone 11" elsewhere in the table are separate Windows objects.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russia Time Zone 10", "Asia/Srednekolymsk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Magadan Standard Time", "Asia/Magadan");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Norfolk Standard Time", "Pacific/Norfolk");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Sakhalin Standard Time", "Asia/Sakhalin");
        // Pacific/Guadalcanal is first, so "Central Pacific Standard Time" converts to it, even
        // though Antarctica/Casey and Etc/GMT-11 are also listed under that name.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Pacific/Guadalcanal");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Antarctica/Casey");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Antarctica/Macquarie");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Pacific/Ponape");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Pacific/Kosrae");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Pacific/Noumea");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Pacific/Efate");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Central Pacific Standard Time", "Etc/GMT-11");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russia Time Zone 11", "Asia/Kamchatka");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Russia Time Zone 11", "Asia/Anadyr");
        // Pacific/Auckland comes before Antarctica/McMurdo, so "New Zealand Standard Time"
        // converts to Pacific/Auckland.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "New Zealand Standard Time", "Pacific/Auckland");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "New Zealand Standard Time", "Antarctica/McMurdo");
        // Pacific/Tarawa is first under "UTC+12", so that name converts to it rather than to
        // Etc/GMT-12, which comes last in the group.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Tarawa");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Majuro");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Kwajalein");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Nauru");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Funafuti");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Wake");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Pacific/Wallis");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+12", "Etc/GMT-12");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Fiji Standard Time", "Pacific/Fiji");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Chatham Islands Standard Time", "Pacific/Chatham");
        // Pacific/Enderbury is the toIana result for "UTC+13". Etc/GMT-13 is thirteen hours ahead
        // of UTC under the inverted Etc sign convention.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+13", "Pacific/Enderbury");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+13", "Pacific/Fakaofo");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "UTC+13", "Etc/GMT-13");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Tonga Standard Time", "Pacific/Tongatapu");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Samoa Standard Time", "Pacific/Apia");
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Line Islands Standard Time", "Pacific/Kiritimati");
        // Etc/GMT-14 is the last entry. It converts to "Line Islands Standard Time", whose toIana
        // result is Pacific/Kiritimati from the line before.
        addMapping(ianaInstances, windowsInstances, ianaToWindowsMap, windowsToIanaMap, "Line Islands Standard Time", "Etc/GMT-14");

        // The immutable copies keep the HashMap's iteration order, not the order of the calls
        // above. Callers of getInstances must not rely on any particular ordering.
        IANA_INSTANCES = ImmutableMap.copyOf(ianaInstances);
        // Guava's ImmutableMap.copyOf rejects null keys and values. addMapping only ever stores
        // the non-null objects it creates or finds, so these copies succeed, and later changes to
        // the local maps could not reach them.
        WINDOWS_INSTANCES = ImmutableMap.copyOf(windowsInstances);
        // The copy hashes its Iana keys with Iana.hashCode. toWindows finds an entry because its
        // receiver is the very object stored here, or an equal one with the same name string.
        IANA_TO_WINDOWS_MAP = ImmutableMap.copyOf(ianaToWindowsMap);
        // This is the last field assigned. After it, all four static maps are fixed, and every
        // later call only reads them.
        WINDOWS_TO_IANA_MAP = ImmutableMap.copyOf(windowsToIanaMap);
    }

    // The first mapping registered for a zone is the one used when converting it.
    private static void addMapping(
            HashMap<String, Iana> ianaInstances,
            HashMap<String, Windows> windowsInstances,
            HashMap<Iana, Windows> ianaToWindowsMap,
            HashMap<Windows, Iana> windowsToIanaMap,
            String windowsTimezoneStr,
            String ianaTimezoneStr
    ) {

        // Instances are interned per string, so each IANA name has a single object that is shared
        // by the instance map and both direction maps.
        Iana ianaTimezone = ianaInstances.get(ianaTimezoneStr);
        // get returns null only when the name has not been seen, because no null value is ever
        // stored. A null result therefore means this is the first line that uses this IANA string.
        if (ianaTimezone == null) {
            // The private constructor is callable here because the nested class belongs to this
            // outer class. Outside the table, instances can only be fetched, never created.
            ianaTimezone = new Iana(ianaTimezoneStr);
            // Storing the new object before any direction map is updated lets later lines with the
            // same string, such as a second listing of a zone, reuse this object instead of
            // creating an equal copy.
            ianaInstances.put(ianaTimezoneStr, ianaTimezone);
        }

        // Windows instances are interned the same way, one object per distinct Windows name.
        Windows windowsTimezone = windowsInstances.get(windowsTimezoneStr);
        // A null result here likewise means the Windows string is new. For "UTC-11", only the
        // first line creates an object; the later "UTC-11" lines get that same object.
        if (windowsTimezone == null) {
            windowsTimezone = new Windows(windowsTimezoneStr);
            // The shared Windows object is the one that all IANA names under this key point to, so
            // comparing two toWindows results with == works whenever equals would.
            windowsInstances.put(windowsTimezoneStr, windowsTimezone);
        }

        // An IANA name keeps the Windows name it was first registered with. Each IANA name in the
        // table gets exactly one entry here, because every call that creates an Iana also reaches
        // this put.
        if (!ianaToWindowsMap.containsKey(ianaTimezone)) {
            // The put is guarded so a later line naming this IANA string under any Windows name
            // cannot overwrite the first link. For example, Etc/GMT gets "UTC" the first time it
            // appears, and that link stays fixed.
            ianaToWindowsMap.put(ianaTimezone, windowsTimezone);
        }

        // A Windows name converts to the first IANA name listed under it. For example, "UTC-11"
        // converts to "Pacific/Pago_Pago", and "UTC" converts to "America/Danmarkshavn" rather
        // than "Etc/UTC", because that line comes first.
        if (!windowsToIanaMap.containsKey(windowsTimezone)) {
            // Only the first IANA name seen for a Windows name is stored. Later lines with the
            // same Windows key skip this put, and their IANA names still gain an entry in the
            // opposite map.
            windowsToIanaMap.put(windowsTimezone, ianaTimezone);
        }
    }

    /**
     * An IANA zone name. Instances can only be obtained from the fixed table, so every Iana has a
     * Windows counterpart. Equality, hashing and ordering all go by the name string.
     */
    public final static class Iana implements Comparable<Iana> {
        /**
         * The name is set once in the constructor and read by every method below. toString returns
         * it unchanged, so it is the exact string that the table registered.
         */
        private String timezone;

        /**
         * This returns every registered IANA zone, once each, in no guaranteed order.
         */
        public static ImmutableCollection<Iana> getInstances() {
            // The returned view belongs to an immutable map, so callers cannot add or remove zones
            // through it. Its size is the number of distinct IANA strings in the table.
            return IANA_INSTANCES.values();
        }

        /**
         * This depends on "Etc/UTC" being registered in the static block. Without that line, it
         * would return null.
         */
        public static Iana getUtcInstance() {
            // The result is the shared object created for "Etc/UTC", so it is the same reference
            // that Iana.newInstance("Etc/UTC") returns.
            return IANA_INSTANCES.get("Etc/UTC");
        }

        /**
         * An unknown name throws IllegalArgumentException. Use fromString or isOk when the input
         * may not be in the table. A null argument is rejected by checkNotNull.
         */
        public static Iana newInstance(String timezoneStr) {
            // The null check comes before the map lookup, so a null name fails in checkNotNull
            // rather than being treated as an unknown zone.
            checkNotNull(timezoneStr, "timezoneStr");

            // The lookup returns the existing shared object rather than a new one, so
            // newInstance("Europe/Berlin") called twice gives the same reference.
            Iana timezone = IANA_INSTANCES.get(timezoneStr);
            if (timezone == null) {
                // The message includes the rejected string, which helps spot case or spacing
                // differences, because lookups are exact.
                throw new IllegalArgumentException("Illegal timezone: " + timezoneStr);
            } else {
                return timezone;
            }
        }

        /**
         * Unlike newInstance, this never throws for an unknown name. It returns an empty optional
         * instead, but null is still rejected.
         */
        public static PbOptional<Iana> fromString(String timezoneStr) {
            // A null argument is passed to checkNotNull before the membership test, so null is
            // handled differently from an unknown name, which yields an empty optional.
            checkNotNull(timezoneStr, "timezoneStr");

            if (isOk(timezoneStr)) {
                // newInstance cannot throw here, because isOk has just confirmed the key and the
                // map it reads cannot change.
                return PbOptional.of(newInstance(timezoneStr));
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * An empty input yields an empty result. A present value follows the same rules as the
         * String overload.
         */
        public static PbOptional<Iana> fromString(PbOptional<String> timezoneStr) {
            // The check is on the optional wrapper itself. An empty optional is valid input and
            // leads to the empty branch below.
            checkNotNull(timezoneStr, "timezoneStr");

            if (timezoneStr.isPresent()) {
                // The present value goes through the String overload, so it gets the same null
                // check and the same empty result for an unknown name.
                return Iana.fromString(timezoneStr.get());
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * The match must be exact. Case or whitespace differences make a name count as unknown.
         */
        public static boolean isOk(String timezoneStr) {
            checkNotNull(timezoneStr, "timezoneStr");

            // The map is keyed by raw strings, so "europe/berlin" or "Europe/Berlin " with a
            // trailing space returns false.
            return IANA_INSTANCES.containsKey(timezoneStr);
        }

        /**
         * The constructor is private, so the only instances are those created by addMapping.
         */
        private Iana(String timezone) {
            // Every call comes from addMapping with a literal from the table, so this check only
            // guards the constructor's contract.
            checkNotNull(timezone, "timezone");

            this.timezone = timezone;
        }

        /**
         * The lookup cannot miss for any Iana that exists, because addMapping enters every created
         * Iana into IANA_TO_WINDOWS_MAP.
         */
        public Windows toWindows() {
            // The lookup uses this object's name-based hashCode and equals. Since addMapping
            // entered each created Iana as a key, the result is the Windows name that this zone
            // was first listed under.
            Windows result = IANA_TO_WINDOWS_MAP.get(this);
            // assertNotNull checks the invariant that every Iana has a counterpart. It can only
            // fail if the table-building code is changed so that an Iana is created without an
            // entry in IANA_TO_WINDOWS_MAP.
            assertNotNull(result, "result");

            return result;
        }

        /**
         * Hashing by name matches equals, so the objects work as map keys even without relying on
         * interning.
         */
        @Override
        public int hashCode() {
            // String.hashCode depends only on the characters, so two Iana objects with the same
            // name hash alike, which the HashMap staging and the immutable maps both depend on.
            return timezone.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Because instances are shared per name, most comparisons end at this identity test.
            if (this == obj)
                return true;

            // instanceof is false for null, so equals(null) returns false here without touching
            // the name field.
            if (!(obj instanceof Iana))
                return false;

            final Iana other = (Iana) obj;

            // String.equals compares character by character and is case-sensitive, matching how
            // the maps look names up.
            if (!timezone.equals(other.timezone))
                return false;

            return true;
        }

        @Override
        public String toString() {
            // The returned string is the registered key, so Iana.newInstance(x.toString()) returns
            // x itself for any existing instance.
            return timezone;
        }

        /**
         * Ordering is by plain String order of the name, which agrees with equals.
         */
        @Override
        public int compareTo(final Iana other) {
            // String.compareTo orders by UTF-16 code units, not by numbers. "Etc/GMT+1" sorts
            // before "Etc/GMT-1" because '+' precedes '-', and "Etc/GMT-10" sorts before
            // "Etc/GMT-2" because '1' precedes '2'. A null argument throws NullPointerException
            // when its field is read.
            return timezone.compareTo(other.timezone);
        }
    }

    /**
     * A Windows zone name. Instances come only from the fixed table, and each one has an IANA
     * counterpart. Equality, hashing and ordering go by the name string.
     */
    public final static class Windows implements Comparable<Windows> {
        /**
         * The name is assigned once in the constructor and used by hashing, equality, ordering and
         * toString.
         */
        private String timezone;

        /**
         * This returns every registered Windows zone, once each, in no guaranteed order.
         */
        public static ImmutableCollection<Windows> getInstances() {
            // Because the backing map is immutable, the returned values cannot be changed. There
            // is one element per distinct Windows string in the table.
            return WINDOWS_INSTANCES.values();
        }

        /**
         * This depends on "UTC" being registered in the static block. Without that line, it would
         * return null.
         */
        public static Windows getUtcInstance() {
            // The object returned is the one shared by every IANA name listed under "UTC", so
            // Iana.newInstance("Etc/GMT").toWindows() returns this same reference.
            return WINDOWS_INSTANCES.get("UTC");
        }

        /**
         * An unknown name throws IllegalArgumentException, and null is rejected by checkNotNull.
         */
        public static Windows newInstance(String timezoneStr) {
            // Null goes to checkNotNull before any lookup, so it never reaches the exception path
            // used for unknown names.
            checkNotNull(timezoneStr, "timezoneStr");

            // The lookup hands back the shared object for the name, so repeated calls with equal
            // strings return the same reference.
            Windows timezone = WINDOWS_INSTANCES.get(timezoneStr);
            if (timezone == null) {
                // An unknown name, including a differently cased one such as "utc", ends here with
                // the offending string in the message.
                throw new IllegalArgumentException("Illegal timezone: " + timezoneStr);
            } else {
                return timezone;
            }
        }

        /**
         * This returns an empty optional for an unknown name instead of throwing.
         */
        public static PbOptional<Windows> fromString(String timezoneStr) {
            // As in Iana, null goes to checkNotNull while an unknown but non-null string produces
            // an empty optional.
            checkNotNull(timezoneStr, "timezoneStr");

            if (isOk(timezoneStr)) {
                // isOk has just confirmed the key in an immutable map, so this newInstance call
                // cannot reach its exception branch.
                return PbOptional.of(newInstance(timezoneStr));
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * An empty input yields an empty result. A present value follows the same rules as the
         * String overload.
         */
        public static PbOptional<Windows> fromString(PbOptional<String> timezoneStr) {
            checkNotNull(timezoneStr, "timezoneStr");

            if (timezoneStr.isPresent()) {
                // The unwrapped value goes through the String overload, so it gets the same exact
                // matching and the same empty result for unknown names.
                return Windows.fromString(timezoneStr.get());
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * The match must be exact, so names are not normalized in any way.
         */
        public static boolean isOk(String timezoneStr) {
            checkNotNull(timezoneStr, "timezoneStr");

            // Because keys are raw strings, "Central Standard Time (Mexico)" and "Central Standard
            // Time" are both valid, while a shortened form such as "Central Standard" is not.
            return WINDOWS_INSTANCES.containsKey(timezoneStr);
        }

        /**
         * The constructor is private, so the only instances are those created by addMapping.
         */
        private Windows(String timezone) {
            // Only addMapping calls this constructor, with string literals from the table, so the
            // check documents the expectation more than it filters input.
            checkNotNull(timezone, "timezone");

            this.timezone = timezone;
        }

        /**
         * The lookup cannot miss for an existing Windows, because the first addMapping call for
         * each name fills WINDOWS_TO_IANA_MAP. The result is the first IANA zone listed for this
         * name.
         */
        public Iana toIana() {
            // The result is the first IANA name listed for this Windows name. For example,
            // Windows.newInstance("Pacific Standard Time").toIana() returns America/Los_Angeles,
            // and "UTC-09" returns Etc/GMT+9.
            Iana result = WINDOWS_TO_IANA_MAP.get(this);
            // The assertion holds as long as every Windows object is created by addMapping, whose
            // first call for a name always fills WINDOWS_TO_IANA_MAP.
            assertNotNull(result, "result");

            return result;
        }

        /**
         * Hashing by name matches equals.
         */
        @Override
        public int hashCode() {
            // String.hashCode makes equal names hash alike, which the Windows-keyed direction map
            // depends on.
            return timezone.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Shared instances make this identity check the usual path to a true result.
            if (this == obj)
                return true;

            // A null argument or an Iana with the same text both give false, so a Windows object
            // never equals an Iana object.
            if (!(obj instanceof Windows))
                return false;

            final Windows other = (Windows) obj;

            // The comparison is exact and case-sensitive, so equality agrees with the keys used in
            // WINDOWS_INSTANCES.
            if (!timezone.equals(other.timezone))
                return false;

            return true;
        }

        @Override
        public String toString() {
            // The registered name is returned unchanged, so Windows.newInstance(w.toString())
            // returns w for any existing instance.
            return timezone;
        }

        /**
         * Ordering is by plain String order of the name, which agrees with equals.
         */
        @Override
        public int compareTo(final Windows other) {
            // String order puts uppercase letters before lowercase ones, so "AUS Central Standard
            // Time" sorts before "Afghanistan Standard Time". Because '+' precedes '-', "UTC+12"
            // sorts before "UTC-02", and the shorter "UTC" sorts before both.
            return timezone.compareTo(other.timezone);
        }
    }
}
