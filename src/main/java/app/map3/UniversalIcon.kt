package app.map3

/** The icon a location is drawn with in place of its plain pin: its company's icon. */
typealias UniversalIcon = MapCompanyIcon
