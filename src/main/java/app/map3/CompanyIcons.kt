/*
 * Looks up a location's company in the shared card data. While cardData is still null the result
 * is null as well.
 */
package app.map3

import app.map.model.SmallAddress

/**
 * The company icon of a location, from the company_icons of setCompanyIcons keyed by the
 * location's company; null when the location has no company or no icon is set for it.
 */
fun MapState.companyIcon(address: SmallAddress): MapCompanyIcon? {
    val company = address.company ?: return null
    return cardData?.companyIcons?.get(company)
}
