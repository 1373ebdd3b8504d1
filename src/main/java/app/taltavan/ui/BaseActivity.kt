/*
 * Generic base of view-binding screens: a subclass supplies inflateLayout, and onCreate fills
 * binding before any subclass code that follows super.onCreate.
 */
package app.taltavan.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/** Inflates the screen's view binding in onCreate and shows it. */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
  /**
   * Reading binding before onCreate throws, because it is lateinit.
   */
  lateinit var binding: VB

  abstract fun inflateLayout(layoutInflater: LayoutInflater): VB

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = inflateLayout(layoutInflater)
    setContentView(binding.root)
  }
}
