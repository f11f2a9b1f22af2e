package framework.helper.youtube

/** What YouTubeExtractor found for one video: the streams a player can open, best first. */
class YouTubeExtraction(val videoStreams: List<VideoStream>)

/** One stream with video and sound together. */
class VideoStream(val url: String)
