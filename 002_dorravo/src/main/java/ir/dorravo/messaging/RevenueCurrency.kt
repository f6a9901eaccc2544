/*
 * Lists the three currencies a revenue event can carry. Renaming a constant changes the value
 * sent.
 */
package ir.dorravo.messaging

/**
 * Currency of a revenue event. The constant name is the value sent to the server.
 */
enum class RevenueCurrency {
    IRR,
    USD,
    EUR
}
