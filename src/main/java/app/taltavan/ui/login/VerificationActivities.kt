/*
 * Empty screens in the login package, with no behavior of their own.
 */
package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

// Screens of the larger program that this code only opens.
class PhoneVerificationActivity : AppCompatActivity()

class AgentRegistrationActivity : AppCompatActivity()
