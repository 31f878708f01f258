package app.overlay

/** One connector type of a station card: its counts from cstats and its filter's name. */
class ConnectorRow(
    val id: Any?,
    val firstCount: Int,
    val secondCount: Int,
    val thirdCount: Int,
    val free: Int,
    val maxPower: Int,
    val name: String,
    val isDc: Boolean
)
