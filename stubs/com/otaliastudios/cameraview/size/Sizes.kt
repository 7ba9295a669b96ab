/* Stand-in for CameraView's sizes (com.otaliastudios:cameraview): capture sizes and the selectors that pick them. */
package com.otaliastudios.cameraview.size

class Size(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"
}

/** Keeps the sizes it accepts, in their order. */
fun interface SizeSelector {
    fun select(source: List<Size>): List<Size>
}

object SizeSelectors {
    fun maxWidth(width: Int) = SizeSelector { s -> s.filter { it.width <= width } }

    fun maxHeight(height: Int) = SizeSelector { s -> s.filter { it.height <= height } }

    /** The sizes that every selector accepts. */
    fun and(vararg selectors: SizeSelector) = SizeSelector { s -> selectors.fold(s) { kept, it -> it.select(kept) } }
}
