/*
 * Video type strings, each flagged by whether isYoutubeType treats it as YouTube.
 */
package app.utils

object ResourceTypes {
    enum class VideoType(val type: String, val isYoutube: Boolean) {
        YOUTUBE("youtube", true),
        YOUTUBE_HTML("youtube_html", true),
        YOUTUBE_LIVE("youtube_live", true),
        VIDEO("video", false)
    }
}
