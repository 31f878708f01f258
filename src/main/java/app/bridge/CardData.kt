package app.bridge

import app.map3.MapAddressIcon
import app.map3.MapCompanyIcon
import app.map3.MapServiceIcon

/** The icon sets of setCompanyIcons, keyed by company, service and address id. */
class CardData(
    val companyIcons: Map<String, MapCompanyIcon>,
    val serviceIcons: Map<String, MapServiceIcon>,
    val addressIcons: Map<String, MapAddressIcon>
)
