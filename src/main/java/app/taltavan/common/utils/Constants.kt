/*
 * Holds the channels a login code can be asked to come by.
 */
package app.taltavan.common.utils

object Constants {
  enum class SMS_TYPE { WHATSAPP, CALL, SMS }
}
