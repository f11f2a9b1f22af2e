package framework.base.fragment

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * A note the server did not take is neither stored nor closed: the screen stays open with the
 * text, so the user can save again.
 */
object NoteUploadErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Handling the error here keeps RxJava from treating it as unhandled.
        Log.d("note_upload", "error", error)
    }
}
