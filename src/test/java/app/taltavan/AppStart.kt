/*
 * A Robolectric run of the launch path. It lists every shown view that has an id under the login
 * screen's binding root, then saves a native-graphics screenshot of the window.
 */
package app.taltavan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (see README): the app from its launcher under Robolectric, with the backend stand-in
 * listening. Prints the login controls that show and saves target/login-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
  @Test
  fun start() {
    val activity = startLoginScreen().get()
    val shown = mutableListOf<String>()
    // Depth-first walk that skips a hidden view and its whole subtree, since isShown is false
    // under any hidden ancestor.
    fun walk(view: View) {
      if (!view.isShown) return
      if (view.id != View.NO_ID) shown += activity.resources.getResourceEntryName(view.id)
      if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(activity.binding.root)
    println("${activity.javaClass.simpleName} shows: ${shown.joinToString()}")
    val root = activity.window.decorView
    // The decor view must already be laid out, because a zero width or height makes createBitmap
    // throw.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/login-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("saved target/login-screen.png")
  }
}
