/*
 * Holds package-style identifier strings as mutable String properties of a companion object, so
 * code reads or reassigns them as App.NAME without an instance.
 */
package framework.base.constant

class App {
    companion object {
        var TAKEAWAY: String = "com.event360app.takeaway"
        var TAKEAWAYSUMMER: String = "app.event360.takeawaysummer"

        /**
         * HORIZONT and SNOWMASTERS hold the same string, so comparing an identifier against either
         * one matches both.
         */
        var HORIZONT: String = "io.whagoo.horizontsnowmasters"
        var MOTORSPORT: String = "com.sportsfan_app.mueckemotorsport"
        var SNOWMASTERS: String = "io.whagoo.horizontsnowmasters"

        var LNVTV: String = "com.sportsfan_app.lnvtv"
        var DBSYSTEL: String = "com.conferenceapp.dbsystel"
        var ALLGAEUCLASSICS: String = "io.whagoo.allgaeuclassics"

        var BELGIANVOLLEYLEAGUE: String = "com.sportsfan_app.belgianvolleyleague"
        var SCHOOLANDO: String = "com.campus365app.schoolando"
        var NVAUSA: String = "com.sportsfan_app.nvausa"
        var DVVPOKAL: String = "com.sportsfan_app.dvvpokal"
        var VBLSUPERCUP: String = "com.sportsfan_app.vblsupercup"

        /* General Business*/
        var ALLIANZGS_POTSDAM: String = "application.business.allianzgs_potsdam"
        /**
         * Entries in this group share the application.business prefix, unlike the reverse-domain
         * identifiers above.
         */
        var ESB_EVENTS: String = "application.business.esb_events"
        var KNOW_HOW_BOERSE: String = "application.business.know_how_boerse"
        /**
         * The property name need not match the identifier's last segment, as BUDENZAUBER_EMSLAND
         * maps to budenzauber.
         */
        var BUDENZAUBER_EMSLAND: String = "application.business.budenzauber"
        var AOK_TRADITIONSMASTERS: String = "application.business.traditionsmasters"
        var LG_CONVENTION: String = "application.business.lgconvention"
    }
}
