/*
 * Runs the app's activities on a back stack of Shown records and follows the platform's lifecycle.
 * open pauses the activity below and stops it once the new one is running, and close restarts and
 * resumes it, handing over a result when one was requested. A schedule handler counts running
 * RxJava tasks, and settle advances the main looper in real time until that count is zero and the
 * printed screen has stayed the same for a second. Each action reads the top activity's windows,
 * then show prints them and draws them all into one numbered PNG. follow runs after every tick,
 * which is how started and finishing activities are noticed.
 */
package framework.host

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import framework.StandIn
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * The start (./start): runs the app under Robolectric as Android's host does, against the stand-in backend.
 * Launches the manifest's launcher activity or the one named by -Dstart.activity with the extras
 * -Dstart.extra.0, .1, ... (name=value String, name:int=, name:long=, name:bool=, name:class=), follows each
 * started activity and finish/back, plays the actions of -Dstart.actions, and after each one prints the screen
 * and writes target/screens/NN-action.png. Not a test: `mvn test` leaves it out (its name has no "Test").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    /**
     * One activity on the stack. The controller drives its lifecycle, and the intent and
     * requestCode it was started with let close return its result to the activity below; -1 means
     * no result was asked for.
     */
    private class Shown(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The back stack, bottom first; its last element is the activity on screen.
     */
    private val stack = mutableListOf<Shown>()
    /**
     * How many RxJava tasks are running right now; settle treats any value above zero as not
     * settled.
     */
    private val running = AtomicInteger()
    private val screens = File("target/screens")
    /**
     * Toasts already reported, so show prints only a toast that appeared since the previous
     * action.
     */
    private var toasts = 0
    /**
     * Numbers the screenshots in order from 00, so the file names sort in the order the screens
     * were taken.
     */
    private var step = 0
    /**
     * The wall-clock time the main looper was last advanced to; tick advances the looper by the
     * real time since then.
     */
    private var clock = System.currentTimeMillis()

    @Test
    fun start() {
        StandIn.start()
        // background work in progress (RxJava tasks running) counts as not settled
        RxJavaPlugins.setScheduleHandler { task -> Runnable { running.incrementAndGet(); try { task.run() } finally { running.decrementAndGet() } } }
        // Screenshots of an earlier run are removed, so the folder holds only this run's numbered
        // files.
        screens.deleteRecursively()
        screens.mkdirs()
        // Android creates the manifest's content providers when the app starts; Robolectric does not
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>).create(it)
        }
        // the device's map app: it answers VIEW geo: intents, so the app's resolveActivity finds it (its intent is printed)
        val maps = ComponentName("maps.example", "maps.example.Maps")
        // The map component is in another package, so open prints geo: intents instead of starting
        // them.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        // Reads start.extra.0, .1 and so on, stopping at the first missing index: with only .0 and
        // .2 set, only .0 is used.
        val extras = generateSequence(0) { it + 1 }.map { System.getProperty("start.extra.$it") }.takeWhile { it != null }.map { it!! }
        // A request code of -1 marks the launch as not waiting for a result.
        open(launchIntent(System.getProperty("start.activity").orEmpty(), extras.toList()), -1)
        show("start")
        // Without start.actions the run ends after the first screen.
        val actions = System.getProperty("start.actions")?.let { File(it).readLines() } ?: emptyList()
        for (line in actions.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // Once the last activity has closed, no further actions are played.
            if (stack.isEmpty()) break
            val name = line.substringBefore(' ')
            // The action word is the text before the first space and the trimmed rest is its
            // argument, empty when there is no space: "wait 500" gives wait and 500.
            val arg = line.substringAfter(' ', "").trim()
            println()
            println("> $line")
            // tap first looks for an exact text match and only then for a case-insensitive partial
            // one; swipe takes up and down as scrolls and anything else as a pager swipe, where
            // only left moves forward; wait throws on a non-numeric argument.
            when (name) {
                "tap" -> tap(find { v -> v.matches(unquote(arg)) } ?: find { v -> v.matches(unquote(arg), true) })
                "tapid" -> tap(byId(arg))
                "type" -> type(arg)
                "back" -> key(KeyEvent.KEYCODE_BACK)
                "menu" -> menu()
                "swipe" -> if (arg == "up" || arg == "down") scroll(arg == "up") else swipe(arg == "left")
                "wait" -> pump(arg.toLong())
                "screenshot" -> {}
                "start" -> open(launchIntent(arg.substringBefore(' '), arg.substringAfter(' ', "").split(' ').filter { it.isNotEmpty() }), -1)
                else -> println("unknown action: $line")
            }
            // A screenshot action names its file after its argument, and every other action names
            // the file after its whole line.
            show(if (name == "screenshot") arg else line)
        }
        if (stack.isEmpty()) println("the app has closed")
    }

    private fun launchIntent(name: String, extras: List<String>): Intent {
        // An empty name falls back to the manifest's launcher activity.
        if (name.isEmpty()) {
            return app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest names no MAIN/LAUNCHER activity: name one, e.g. ./start framework.base.DetailActivity")
        }
        // A name containing a dot, and not starting with one, is a full class name; otherwise it
        // is taken relative to the package, so ".DetailActivity" and "DetailActivity" both become
        // the package name plus ".DetailActivity".
        val intent = Intent().setClassName(app, if (name.contains('.') && !name.startsWith(".")) name else app.packageName + "." + name.removePrefix("."))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        extras.forEach {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=')
            // The value is split off at the first = and the type is whatever follows the first
            // colon in the key, so "count:int=3" puts the int 3 under count and "title=a=b" puts
            // the String "a=b" under title; a value that cannot be parsed throws.
            when (key.substringAfter(':', "")) {
                "" -> intent.putExtra(key, value)
                "int" -> intent.putExtra(key.substringBefore(':'), value.toInt())
                "long" -> intent.putExtra(key.substringBefore(':'), value.toLong())
                "bool" -> intent.putExtra(key.substringBefore(':'), value.toBoolean())
                "class" -> intent.putExtra(key.substringBefore(':'), Class.forName(value))
                else -> error("unknown extra type in $it: use name=, name:int=, name:long=, name:bool=, name:class=")
            }
        }
        return intent
    }

    // --- the activities, as Android's host runs them

    private fun open(intent: Intent, requestCode: Int) {
        // A chooser wraps the real request, so the inner intent is the one described and answered;
        // the outer one is still resolved and passed back with results.
        val inner = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent else intent
        // An explicit component is used as given; otherwise the package manager resolves the
        // intent, which finds the map component for geo: views.
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        // An intent that does not resolve, or resolves to another package, never enters the stack:
        // it is printed, and permission, camera and gallery requests are answered in place.
        if (component == null || component.packageName != app.packageName) {
            // Each extra prints as key=value, using the Bundle value's toString.
            val extras = inner.extras?.let { b -> b.keySet().map { "$it=${b.get(it)}" } }.orEmpty()
            println("intent for another app: " + (listOfNotNull(inner.action, inner.dataString, inner.type) + extras).joinToString(" "))
            // a permission request: the user allows it in the system's dialog, which pauses the activity until answered
            if (inner.action == PackageManager.ACTION_REQUEST_PERMISSIONS) stack.lastOrNull()?.run { val names = inner.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!; controller.pause(); shadowOf(app).grantPermissions(*names); activity.onRequestPermissionsResult(requestCode, names, IntArray(names.size)); controller.resume() }
            // the camera or the gallery: the user takes or picks a picture, a plain one made here
            if (inner.action == MediaStore.ACTION_IMAGE_CAPTURE || inner.action == Intent.ACTION_PICK) stack.lastOrNull()?.run {
                // The camera and gallery paths get the same bytes: a 640 by 480 bitmap in a single
                // colour, compressed as JPEG.
                val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                    .apply { eraseColor(Color.rgb(0x15, 0x65, 0xC0)) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                val output = inner.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                // With EXTRA_OUTPUT the app asked for the picture to be written to its own Uri, so
                // the result carries no data; without it, a fixed media Uri is registered and
                // returned as the result's data.
                val picked = if (output != null) null else Uri.parse("content://media/external/images/media/1")
                // The output file is opened for writing through the app's own provider, created in
                // start; the !! calls throw if no local provider serves that Uri.
                if (output != null) app.contentResolver.acquireContentProviderClient(output)!!.run {
                    ParcelFileDescriptor.AutoCloseOutputStream(localContentProvider!!.openFile(output, "w")).use { it.write(jpeg) }; close() }
                else shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(jpeg))
                // The activity is paused while the picker is in front and gets the result before
                // resuming; passing the outer intent lets Robolectric find the request code it was
                // started with.
                controller.pause(); shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, picked?.let { Intent().setData(it) }); controller.resume()
            }
            return
        }
        try {
            // getActivityInfo throws for a class in this package that the manifest does not
            // declare; the error is printed and nothing opens.
            app.packageManager.getActivityInfo(component, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            println("ActivityNotFoundException: ${component.className} is not in the manifest")
            return
        }
        val below = stack.lastOrNull()
        // As on a device, the activity below is paused, the new one runs through create, start and
        // resume in setup, and only then is the one below stopped and its state saved.
        below?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        // The component is set on a copy, so the stored intent stays as the app passed it, which
        // result delivery needs for matching.
        stack.add(Shown(Robolectric.buildActivity(type, Intent(intent).setComponent(component)).setup(), intent, requestCode))
        below?.controller?.stop()?.saveInstanceState(Bundle())
    }

    private fun close(shown: Shown) {
        // Only closing the top activity pauses it and brings the one below back; an activity
        // finishing lower in the stack is simply destroyed.
        val top = shown === stack.last()
        stack.remove(shown)
        if (top) {
            shown.controller.pause()
            stack.lastOrNull()?.let { below ->
                below.controller.restart()
                // When a result was requested, the closing activity's result code and data reach
                // the one below before it resumes, as onActivityResult comes before onResume.
                if (shown.requestCode >= 0) {
                    val result = shadowOf(shown.activity)
                    shadowOf(below.activity).receiveResult(shown.intent, result.resultCode, result.resultIntent)
                }
                below.controller.resume()
            }
            // The closed activity is stopped only after the one below has resumed.
            shown.controller.stop()
        }
        shown.controller.destroy()
    }

    /** Takes up the activities that were started or finished since the last call. */
    private fun follow() {
        // Pending starts are drained with their request codes until the shadow returns null, then
        // opened in reversed order.
        val started = generateSequence { shadowOf(app).nextStartedActivityForResult }.toList().reversed()
        // Clearing as well means a later call sees only starts made after this one.
        shadowOf(app).clearNextStartedActivities()
        started.forEach { open(it.intent, it.requestCode) }
        // Finishing activities are closed from the top down, so each one hands its result to the
        // activity that is on top when it closes; filter works on a copy, so removing from the
        // stack while iterating is safe.
        stack.filter { it.activity.isFinishing }.reversed().forEach { close(it) }
    }

    /** Lets real time pass: the main looper runs what is due while background threads work. */
    private fun tick() {
        // The sleep lets background threads work, and the looper is then advanced by the wall time
        // that actually passed, so posted delays fire as they would on a device.
        Thread.sleep(20)
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        clock = now
        // An activity started or finished by a message that just ran is taken up within the same
        // tick.
        follow()
    }

    private fun pump(ms: Long) {
        // Ticks until the given wall time has passed, or until the app closes; "wait 500" runs at
        // most about 25 ticks of 20 ms.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && stack.isNotEmpty()) tick()
    }

    /** Until nothing has changed on the screen and no background task has run for a second (at most 30 s). */
    private fun settle() {
        val start = System.currentTimeMillis()
        var quiet = start
        // quiet is the last moment the text changed or a task was running; seen starts empty, so
        // the first description counts as a change.
        var seen = ""
        while (stack.isNotEmpty()) {
            tick()
            val now = System.currentTimeMillis()
            val state = describe()
            if (state != seen || running.get() > 0) {
                seen = state
                quiet = now
            }
            // If the text last changed at 2.3 s and no task ran afterwards, the first tick at or
            // after 3.3 s returns.
            if (now - quiet >= 1000) return
            // A screen that never stops changing ends the wait after 30 s, with a note, instead of
            // blocking the run.
            if (now - start > 30_000) return println("(still changing after 30 s)")
        }
    }

    // --- what the user sees

    /** The top activity's windows, bottom first: its own, then its dialogs and popups (by their window token). */
    private fun windows(): List<View> {
        // Only the top activity's windows count, and an empty stack gives none.
        val top = stack.lastOrNull()?.activity ?: return emptyList()
        // The token set starts with the activity window's token; a decor view without window
        // layout params gives no windows.
        val tokens = mutableSetOf((top.window.decorView.layoutParams as? WindowManager.LayoutParams)?.token ?: return emptyList())
        // A visible window whose token is in the set is kept and adds its own token, so a popup
        // anchored to a dialog is found as well, provided the dialog is listed before it.
        return WindowManagerGlobal.getInstance().windowViews.filter { w ->
            (w.visibility == View.VISIBLE && (w.layoutParams as WindowManager.LayoutParams).token in tokens).also { if (it) tokens.add(w.windowToken) }
        }
    }

    private fun visible(view: View): Boolean {
        val r = Rect()
        // Visible means that the view and all its ancestors are shown, it is not fully
        // transparent, part of it is on screen and its centre is not covered.
        return view.isShown && view.alpha > 0f && view.getGlobalVisibleRect(r) && !covered(view, r.centerX(), r.centerY())
    }

    /** Whether the view lies under an open side menu, or a view drawn later with an opaque background lies over the point. */
    private fun covered(view: View, x: Int, y: Int): Boolean {
        // Walks up the tree; at each level only later siblings, which draw on top, can cover the
        // view, and reaching the root, whose parent is no ViewGroup, ends the walk.
        val parent = view.parent as? ViewGroup ?: return false
        val r = Rect()
        // The content child of a DrawerLayout has no gravity, and it counts as covered whenever
        // any other child, a drawer, is even partly visible.
        if (parent is DrawerLayout && (view.layoutParams as DrawerLayout.LayoutParams).gravity == Gravity.NO_GRAVITY &&
            (0 until parent.childCount).any { parent.getChildAt(it) !== view && parent.isDrawerVisible(parent.getChildAt(it)) }) return true
        return (parent.indexOfChild(view) + 1 until parent.childCount).map { parent.getChildAt(it) }.any {
            // A later sibling covers the point only if it is visible, its background reports
            // OPAQUE and its on-screen rectangle holds the point; a sibling without a background
            // never covers anything.
            it.visibility == View.VISIBLE && it.background?.opacity == PixelFormat.OPAQUE && it.getGlobalVisibleRect(r) && r.contains(x, y)
        } || covered(parent, x, y)
    }

    /**
     * Depth-first, each parent before its children; a view that is not VISIBLE hides its whole
     * subtree.
     */
    private fun views(view: View): Sequence<View> =
        if (view.visibility != View.VISIBLE) emptySequence()
        else sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    private fun label(view: TextView): String? = when {
        // A text field appears in braces with its text, or else its hint, so a field with neither
        // still prints as {}.
        view is EditText -> "{" + (view.text.takeIf { it.isNotEmpty() } ?: view.hint ?: "") + "}"
        // Any other view with blank text is left out.
        view.text.isNullOrBlank() -> null
        // CompoundButton is a subclass of Button, so it is checked first: a checked switch
        // labelled Sound prints as [x Sound] and an unchecked one as [  Sound].
        view is CompoundButton -> "[" + (if (view.isChecked) "x " else "  ") + view.text + "]"
        view is android.widget.Button -> "[" + view.text + "]"
        else -> view.text.toString()
    }

    /**
     * Labels are sorted by the top, then the left, of their on-screen rectangles, so the printout
     * reads row by row whatever order the views are in.
     */
    private fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { visible(it) }
        .mapNotNull { v -> label(v)?.let { Rect().apply { v.getGlobalVisibleRect(this) } to it } }
        .sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }.toList()

    /**
     * Lists only fragments that are visible with a view on screen, with their children nested in
     * parentheses, as "Outer (InnerA, InnerB)".
     */
    private fun fragments(fragments: List<Fragment>): String = fragments
        .filter { it.isVisible && it.view?.getGlobalVisibleRect(Rect()) == true }
        .joinToString(", ") { f -> f.javaClass.simpleName + fragments(f.childFragmentManager.fragments).let { if (it.isEmpty()) "" else " ($it)" } }

    private fun describe(): String {
        val top = stack.lastOrNull()?.activity ?: return "(no activity)"
        // The first line names the whole stack from bottom to top, joined with >.
        val out = StringBuilder("activity: " + stack.joinToString(" > ") { it.activity.javaClass.name })
        if (top is FragmentActivity) fragments(top.supportFragmentManager.fragments).takeIf { it.isNotEmpty() }?.let { out.append("\nfragments: $it") }
        // The first window is the activity's own, and each later dialog or popup starts with a "--
        // dialog:" line.
        windows().forEachIndexed { i, w ->
            if (i > 0) out.append("\n-- dialog:")
            texts(w).forEach { out.append("\n  ").append(it) }
        }
        return out.toString()
    }

    private fun show(action: String) {
        // Settling first means the printed text and the picture show the screen once it has
        // stopped changing.
        settle()
        // Only the latest toast text is printed, so when one action shows several toasts the
        // earlier ones are not listed.
        if (ShadowToast.shownToastCount() > toasts) println("toast: " + ShadowToast.getTextOfLatestToast())
        toasts = ShadowToast.shownToastCount()
        if (stack.isEmpty()) return
        println(describe())
        // A file name is the two-digit step followed by the action, with every run of other
        // characters replaced by a hyphen and the result cut to 40 characters: tap "Save" at step
        // 3 gives 03-tap-Save-.png.
        val file = File(screens, "%02d-%s.png".format(step++, action.replace(Regex("[^A-Za-z0-9.]+"), "-").take(40)))
        val screen = windows()
        // The picture takes the size of the first window, the activity's own, which fills the
        // screen.
        val bitmap = Bitmap.createBitmap(screen[0].width, screen[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.forEachIndexed { i, w ->
            val params = w.layoutParams as? WindowManager.LayoutParams
            // A later window with FLAG_DIM_BEHIND darkens everything drawn so far by its
            // dimAmount: 0.6 draws black at alpha 153.
            if (i > 0 && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // a window smaller than the screen (a dialog) sits where its gravity puts it
            val at = Rect()
            // Places the window inside the screen by its gravity and x, y offsets: a centred 300
            // by 200 dialog on the 720 by 1280 picture lands at left 210, top 540, and gravity 0
            // puts it at the top left.
            Gravity.apply(params?.gravity ?: 0, w.width, w.height, Rect(0, 0, bitmap.width, bitmap.height), params?.x ?: 0, params?.y ?: 0, at)
            // save and restore keep one window's translation from shifting the next.
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality argument has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }

    // --- the user's actions

    private fun View.matches(text: String, loosely: Boolean = false): Boolean {
        // A view matches on its text if it is a TextView and on its content description, both
        // trimmed; the match is exact by default and a case-insensitive containment when loosely
        // is set.
        val shown = listOfNotNull((this as? TextView)?.text?.toString(), contentDescription?.toString()).map { it.trim() }
        // Hidden or covered views never match.
        return visible(this) && shown.any { if (loosely) it.contains(text, true) else it == text }
    }

    /** The first view that matches, in the topmost window first. */
    private fun find(test: (View) -> Boolean): View? = windows().reversed().firstNotNullOfOrNull { w -> views(w).firstOrNull(test) }

    private fun byId(name: String): View? {
        // The id name is looked up in the app's package first and then in android's, so framework
        // ids work too; an unknown name gives 0 for both and null here.
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 } ?: return null
        return find { it.id == id && visible(it) }
    }

    /**
     * Quotes are removed only as a pair around the whole argument, so a lone leading quote stays.
     */
    private fun unquote(s: String) = s.removeSurrounding("\"")

    /** A finger's tap at the middle of the view's visible part, through the window as a touch screen sends it. */
    private fun tap(view: View?) {
        // A missing view is reported rather than failing the run, and the following actions still
        // play.
        if (view == null) return println("not on the screen")
        val r = Rect().also { view.getGlobalVisibleRect(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one time and the centre of the visible rectangle in root-view
            // coordinates; sending them through the root view lets the hierarchy route the touch,
            // so a view lying on top receives it.
            val event = MotionEvent.obtain(time, time, action, r.exactCenterX(), r.exactCenterY(), 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun type(arg: String) {
        // A quoted field name may contain spaces, as in "First name" abc, which types abc;
        // otherwise the first word names the field and the rest is the text.
        val (field, text) = if (arg.startsWith("\"")) arg.substring(1).substringBefore('"') to arg.substring(1).substringAfter('"').trim()
        else arg.substringBefore(' ') to arg.substringAfter(' ', "")
        // The field is found by id first, then as a visible EditText whose hint equals the name; a
        // view found by id that is not an EditText is reported as no field.
        val edit = (byId(field) ?: find { it is EditText && visible(it) && it.hint?.toString() == field }) as? EditText
            ?: return println("no field $field")
        edit.requestFocus()
        edit.setText(text)
        // The field takes focus first, as it would when tapped, and the cursor ends up after the
        // new text.
        edit.setSelection(edit.text.length)
    }

    private fun key(code: Int) {
        // The key goes to the topmost window, so back reaches an open dialog rather than the
        // activity under it.
        val root = windows().lastOrNull() ?: return
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun menu() {
        // Only the activity's own window is searched, and only its first DrawerLayout is used.
        val drawer = windows().firstOrNull()?.let { w -> views(w).filterIsInstance<DrawerLayout>().firstOrNull() }
            ?: return println("no side menu here")
        // A side menu locked closed is not opened, just as an edge swipe would not open it.
        if (drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) return println("the side menu is locked")
        // The drawer opens without animation, so the next picture already shows it fully open.
        drawer.openDrawer(GravityCompat.START, false)
    }

    /** A finger moving up (down) scrolls the topmost visible list or scroll view by two thirds of its height. */
    private fun scroll(up: Boolean) {
        // dir follows canScrollVertically, where 1 asks whether content further down can come into
        // view; the view then scrolls by two thirds of its height, 600 px for a 900 px list.
        val dir = if (up) 1 else -1
        val view = find { visible(it) && it.canScrollVertically(dir) } ?: return println("nothing scrolls here")
        view.scrollBy(0, dir * view.height * 2 / 3)
    }

    private fun swipe(left: Boolean) {
        // A left swipe goes to the next page and a right swipe to the previous one; without smooth
        // scrolling the pager jumps straight there, and both pager types clamp an index that is
        // out of range.
        val step = if (left) 1 else -1
        // The topmost visible pager is used; the two branches are separate because ViewPager and
        // ViewPager2 share no type that declares setCurrentItem.
        when (val pager = find { (it is ViewPager || it is ViewPager2) && visible(it) }) {
            is ViewPager -> pager.setCurrentItem(pager.currentItem + step, false)
            is ViewPager2 -> pager.setCurrentItem(pager.currentItem + step, false)
            else -> println("no pager here")
        }
    }
}
