package app.taltavan.ui.onboarding

import androidx.appcompat.app.AppCompatActivity

// A screen of the larger program that this code only opens.
class OnboardActivity : AppCompatActivity()
