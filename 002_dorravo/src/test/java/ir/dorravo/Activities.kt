/*
 * Two empty activities whose class names the tests can tell apart in screen flows.
 */
package ir.dorravo

import android.app.Activity

class MainActivity : Activity()

class SecondActivity : Activity()
