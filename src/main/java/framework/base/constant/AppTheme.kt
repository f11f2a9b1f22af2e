package framework.base.constant

/**
 * Holds only string keys in a companion object; no instance state, so creating an AppTheme
 * instance gives access to nothing these keys do not already provide.
 */
class AppTheme{
    /*
* Theme elements:
*/
    companion object {
        /**
         * Declared var, unlike most keys here, so any code can reassign it at runtime and every
         * later lookup with this key reads the new string.
         */
        var COMPONENTS: String = "Components"
        var FRAMEWORKCOLORS: String = "FrameworkColors"
        var THEME_ASSETS: String = "ThemeAssets"
        var THEMEDEFAULTS: String = "ThemeDefaults"
        /**
         * Declared val, while the neighbouring keys are var, so this one cannot be reassigned at
         * runtime.
         */
        val DEFAULT: String = "Default"
        var LEGALVIEW: String = "LegalView"
        var TOOLBAR: String = "ToolBar"
        var NAVIGATIONBAR: String = "NavigationBar"
        var SPLASHSCREEN: String = "SplashScreen"

        /*
* Specific theme elements:
*/
        val CONTENTHUB: String = "ContentHub"
        /**
         * From here on the keys are val and fixed at compile time, unlike the reassignable vars
         * above.
         */
        val TABBAR: String = "TabBar"
        val SEGMENTEDCONTROL: String = "SegmentedControl"

        val RSSREADER: String = "RssReader"
        val RSSCONNECTOR: String = "RssConnector"
        /**
         * The keys "List" and "Cell" are short, generic words; nothing here keeps them unique, so
         * reusing the same string for another meaning makes the two lookups collide.
         */
        val LIST: String = "List"
        val SETTINGSVIEW: String = "SettingsView"
        val STREAMSLIST: String = "StreamsList"
        val CELL: String = "Cell"

        /**
         * Separated from the other component names only by a blank line; the grouping has no
         * effect in code.
         */
        val TWITTERCONNECTOR: String = "TwitterConnector"

        val SLIDEVIEW: String = "SlideView"
        val SECTIONHEADER: String = "SectionHeader"
        val MAINVIEW: String = "MainView"
        val TILES: String = "Tiles"
        val TILE: String = "Tile"

        /*
* Attributes:
*/
        val BACKGROUNDCOLOR: String = "BackgroundColor"
        val FOREGROUNDCOLOR: String = "ForegroundColor"
        val BACKGROUNDIMAGE: String = "BackgroundImage"
        val BACKGROUNDIMAGENAME: String = "BackgroundImageName"
        val TEXTCOLOR: String = "TextColor"

        /**
         * These four values start with a lowercase letter while the other keys are capitalised;
         * string keys match case-sensitively, so "primaryColor" and "PrimaryColor" are different
         * keys.
         */
        val PRIMARYCOLOR: String = "primaryColor"
        val SECONDARYCOLOR: String = "secondaryColor"
        val THIRDCOLOR: String = "thirdColor"
        val FOURTHCOLOR: String = "fourthColor"
        /**
         * Matched exactly as written, so renaming a value without updating the theme data makes
         * lookups with that key find nothing.
         */
        val HEADERLABELCOLOR: String = "HeaderLabelColor"

        /*
* Specific attributes:
*/
        /**
         * Image that is displayed within a header.
         */
        val HEADERIMAGE: String = "HeaderImage"
        /**
         * "Selected" and "Unselected" differ only by a prefix; swapping the two constants compiles
         * without error but swaps the colours.
         */
        val SELECTEDITEMCOLOR: String = "SelectedItemColor"
        val UNSELECTEDITEMCOLOR: String = "UnselectedItemColor"
        /**
         * Border color.
         */
        val BORDERCOLOR: String = "BorderColor"
        /**
         * Tint color of the items.
         */
        val ITEMSTINTCOLOR: String = "ItemsTintColor"
        /**
         * Tint color of the title.
         */
        val TITLETINTCOLOR: String = "TitleTintColor"
        /**
         * Color to be applied to highlighted content.
         */
        val HIGHLIGHTCOLOR: String = "HighlightColor"
        /**
         * Color associated with the headline.
         */
        val HEADLINECOLOR: String = "HeadlineColor"
        /**
         * Color associated with the subtitle.
         */
        val SUBTITLECOLOR: String = "SubTitleColor"
        /**
         * Color of the table cell background.
         */
        val TABLECELLBACKGROUNDCOLOR: String = "TableCellBackgroundColor"
        /**
         * Color of the table cell title text.
         */
        val TABLECELLTITLETEXTCOLOR: String = "TableCellTitleTextColor"
        /**
         * Color of the table cell subtitle text.
         */
        val TABLECELLSUBTITLETEXTCOLOR: String = "TableCellSubtitleTextColor"
        /**
         * Color of the indicator.
         */
        val INDICATORCOLOR: String = "IndicatorColor"
        /**
         * Images that are displayed within the views.
         */
        val VIEWSBACKGROUNDIMAGE: String = "ViewsBackgroundImage"
        /**
         * Key of the media viewer.
         */
        val MEDIAVIEWER: String = "MediaViewer"
        /**
         * Color of the text within a tweet's main text.
         */
        val TWEETCOLOR: String = "TweetColor"
        /**
         * Color of the tweet profile account name text.
         */
        val TWEETPROFILEACCOUNTCOLOR: String = "TweetProfileAccountColor"
        /**
         * Color of the tweet profile real name text.
         */
        val TWEETPROFILENAMECOLOR: String = "TweetProfileNameColor"
        /**
         * Color of the links within a tweet's text.
         */
        val LINKCOLOR: String = "LinkColor"
        /**
         * Color of accessory item (ex. ">").
         */
        val ACCESSORYITEMCOLOR: String = "AccessoryItemColor"
        /**
         * Color of the text within a table cell.
         */
        val TABLECELLTEXTCOLOR: String = "TableCellTextColor"
        /**
         * Image to be used as logo in relevant components (LogoImageName).
         */
        val LOGOIMAGENAME: String = "LogoImageName"
        /**
         * Color of the background of a view.
         */
        val VIEWBACKGROUNDCOLOR: String = "ViewBackgroundColor"
        /**
         * Color of the background of a collection.
         */
        val COLLECTIONBACKGROUNDCOLOR: String = "CollectionBackgroundColor"
        /**
         * Amount of spacing between elements within a view.
         */
        val SPACING: String = "Spacing"
        /**
         * Tint color of an active item.
         */
        val ACTIVETINTCOLOR: String = "ActiveTintColor"
        /**
         * Background color of an active item.
         */
        val ACTIVEBACKGROUNDCOLOR: String = "ActiveBackgroundColor"
        /**
         * Tint color of an disabled item.
         */
        val DISABLEDTINTCOLOR: String = "DisabledTintColor"
        /**
         * Background color of an disabled item.
         */
        val DISABLEDBACKGROUNDCOLOR: String = "DisabledBackgroundColor"
        /**
         * Width of a border.
         */
        val BORDERWIDTH: String = "BorderWidth"
        /**
         * Radius of a corner.
         */
        val CORNERRADIUS: String = "CornerRadius"
        /**
         * Tint color of an item that overlays the underbar of a component.
         */
        val OVERLAYUNDERBARTINTCOLOR: String = "OverlayUnderBarTintColor"
        /**
         * Image that overlays the underbar of a component.
         */
        val OVERLAYUNDERBARIMAGE: String = "OverlayUnderBarImage"
        /**
         * Placeholder image to use for a thumbnail.
         */
        val THUMBNAILPLACEHOLDERIMAGE: String = "ThumbnailPlaceholderImage"
        /**
         * Color of the text within a cell where a value is set.
         */
        val CELLVALUETEXTCOLOR: String = "CellValueTextColor"
        /**
         * Color of the item used as accessory within a cell.
         */
        val CELLACCESSORYITEMCOLOR: String = "CellAccessoryItemColor"
        /**
         * Image that is used as camera button.
         */
        val CAMERA_BUTTON_IMAGE: String = "CameraButtonImage"
    }
}
