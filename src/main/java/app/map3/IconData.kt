package app.map3

/**
 * Pin icon definition: image source, size in dp and anchor.
 */
data class IconData(
    val id: String,
    val url: String?,
    val data: String?,
    val widthDp: Double,
    val heightDp: Double,
    val anchorX: Float,
    val anchorY: Float
) {
    /**
     * Prints with the short name Icon instead of IconData.
     */
    override fun toString(): String =
        "Icon(id=$id, url=$url, data=$data, widthDp=$widthDp, heightDp=$heightDp, anchorX=$anchorX, anchorY=$anchorY)"
}
