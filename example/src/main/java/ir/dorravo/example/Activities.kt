/*
 * Empty activities the example opens and closes to switch foreground.
 */
package ir.dorravo.example

import android.app.Activity

class MainActivity : Activity()

class SecondActivity : Activity()
