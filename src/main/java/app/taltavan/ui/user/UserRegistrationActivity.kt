package app.taltavan.ui.user

import androidx.appcompat.app.AppCompatActivity

// A screen of the larger program that this code only opens.
class UserRegistrationActivity : AppCompatActivity()
