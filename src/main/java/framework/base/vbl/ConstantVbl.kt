/*
 * Holds fixed data for four teams as parallel fields, one set per suffix ONE to FOUR: an id
 * string, a drawable id, a display name and a multi-line info text. CompetitorFragment reads one
 * set per tile. It passes the id and the info text to the detail screen. The team fields are var,
 * so any code can replace a value before the fragment reads it. The remaining fields hold gender
 * labels, two key strings, a request base address and two file names.
 */
package framework.base.vbl

import framework.base.R

class ConstantVbl {
    companion object {

        /**
         * These ids travel as the "data" extra when a team tile is clicked.
         */
        var TEAM_ONE   = "8dff1138-2dba-4c5c-99fe-8997feef2ea2"
        var TEAM_TWO   = "a1525c73-967d-42c0-b4fa-c7b452196803"
        var TEAM_THREE = "62822192-3de6-453e-a1b8-6c50158ec91a"
        var TEAM_FOUR  = "26233ea5-19b3-4752-b35b-9f3c249e5dc2"
        var TEAM_IMAGE_ONE   = R.drawable.dresden
        var TEAM_IMAGE_TWO   = R.drawable.stuttgart
        var TEAM_IMAGE_THREE = R.drawable.dueren
        var TEAM_IMAGE_FOUR  = R.drawable.berlin
        var TEAM_NAME_ONE   = "Dresdner SC"
        var TEAM_NAME_TWO   = "Allianz MTV Stuttgart"
        var TEAM_NAME_THREE = "SWD powervolleys DÜREN"
        var TEAM_NAME_FOUR  = "Berlin Recycling Volleys"
        /**
         * Each info text has two summary lines, a blank line, a heading and three bullet lines,
         * all separated by embedded \n characters.
         */
        var TEAM_INFO_ONE   = "DVV-Pokalsiege: fünf (zuletzt 2018)\nFinalteilnahmen DVV-Pokal: sieben (zuletzt 2018)\n" +
                "\nWeg ins Finale:\n" +
                "• Allianz MTV Stuttgart II (3:0)\n" +
                "• Ladies in Black Aachen (3:0)\n" +
                "• VfB Suhl LOTTO Thüringen (3:1)"
        var TEAM_INFO_TWO   = "DVV-Pokalsiege: drei (zuletzt 2017)\nFinalteilnahmen DVV-Pokal: fünf (zuletzt 2019)\n" +
                "\nWeg ins Finale:\n" +
                "• NAWARO Straubing (3:1)\n" +
                "• Schwarz-Weiss Erfurt (3:0)\n" +
                "• SSC PALMBERG Schwerin (3:2)"
        var TEAM_INFO_THREE = "DVV-Pokalsiege: -\nFinalteilnahmen DVV-Pokal: vier (zuletzt 2010)\n" +
                "\nWeg ins Finale:\n" +
                "• SVG Lüneburg (3:0)\n" +
                "• United Volleys Frankfurt (3:1)\n" +
                "• TV Rottenburg (3:0)"
        var TEAM_INFO_FOUR  = "DVV-Pokalsiege: vier (zuletzt 2016)\nFinalteilnahmen DVV-Pokal: neun (zuletzt 2017)\n" +
                "\nWeg ins Finale:\n" +
                "• Netzhoppers KW-Bestensee (3:0)\n" +
                "• VfB Friedrichshafen (3:0)\n" +
                "• WWK Volleys Herrsching (3:0)"
        var FEMALE_VOTED_2018 = "dvvpokal_2020femaleVoted"
        var MALE_VOTED_2018   = "dvvpokal_2020maleVoted"

        val MALE    = "male"
        val FEMALE  = "female"
        /**
         * The address ends with "/", so callers can append a path segment directly.
         */
        val URL     = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"
        val FILE_DVV = "mvp2020.txt"
        val FILE_VBL = "vbl2018-mvp.txt"
    }
}
