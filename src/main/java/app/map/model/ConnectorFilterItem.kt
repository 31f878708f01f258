/*
 * Holds a connector filter entry whose equality and hash cover all three fields, using the usual
 * multiply-by-31 scheme, so two items with the same id but a different name or isDc flag count as
 * distinct in sets and maps.
 */
package app.map.model

class ConnectorFilterItem(
    @JvmField val connectorId: Int,
    @JvmField val name: String,
    @JvmField val isDc: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ConnectorFilterItem) {
            return false
        }

        if (this.connectorId != other.connectorId) {
            return false
        }

        if (this.name != other.name) {
            return false
        }

        return this.isDc == other.isDc
    }

    override fun hashCode(): Int {
        return (this.connectorId.hashCode() * 31 + this.name.hashCode()) * 31 + this.isDc.hashCode()
    }

    override fun toString(): String {
        return "ConnectorFilterItem(id=" + this.connectorId + ", name=" + this.name + ", isDc=" + this.isDc + ")"
    }
}
