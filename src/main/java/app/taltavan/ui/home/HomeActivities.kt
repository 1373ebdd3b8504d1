/*
 * Empty home screens that login and splash route to according to the user's role.
 */
package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

// Screens of the larger program that this code only opens.
class HomeActivity : AppCompatActivity()

class StreamerHomeActivity : AppCompatActivity()
