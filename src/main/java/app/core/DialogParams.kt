package app.core

/** The Kotlin callers' name for the dialog builders' [AlertParams]. */
typealias DialogParams = AlertParams
