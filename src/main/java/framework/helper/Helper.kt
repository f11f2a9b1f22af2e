package framework.helper

/**
 * The resource name for an image named in the app config: without its extension, lowercase, and
 * with every character a resource name cannot hold as "_" ("Tile-News@3x.png" -> "tile_news_3x").
 */
fun getCleanImageName(name: String): String =
    name.substringBeforeLast('.').toLowerCase().replace(Regex("[^a-z0-9_]"), "_")
