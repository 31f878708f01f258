package app.bridge

/** A no-argument callback kept in a field and run later (the map refresh hooks). */
interface Action : () -> Any?
