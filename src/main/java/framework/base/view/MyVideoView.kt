package framework.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that, once setVideoSize has given it the video's size, fits the video into the space it
 * has while keeping its aspect ratio; until then it measures like a VideoView.
 */
class MyVideoView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {

    private var videoWidth = 0
    private var videoHeight = 0

    constructor(context: Context) : this(context, null)

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        // Measures again with the new size.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a positive video size, measuring is left to VideoView.
        if (videoWidth <= 0 || videoHeight <= 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = getDefaultSize(videoWidth, widthMeasureSpec)
        var height = getDefaultSize(videoHeight, heightMeasureSpec)
        // Aspect ratios are compared by cross-multiplying. For example, a 1920x1080 video in
        // 1080x1920 space takes the first branch: height = 1080*1080/1920 = 607.
        if (videoWidth * height > width * videoHeight) height = width * videoHeight / videoWidth
        else width = height * videoWidth / videoHeight
        setMeasuredDimension(width, height)
    }
}
