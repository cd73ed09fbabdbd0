/*
 * Small extensions for view visibility and for checks on Boolean, String and Int values that
 * tolerate null.
 */
package app.ui.common.utils

import android.view.View
import app.utils.ResourceTypes

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Null counts as false.
 */
fun Boolean?.isTrueValue(): Boolean = this == true

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/**
 * True only when the string equals the type of a VideoType flagged isYoutube; null never matches.
 */
fun String?.isYoutubeType(): Boolean = ResourceTypes.VideoType.values().any { it.isYoutube && it.type == this }

fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

fun Int?.isEqualTo(value: Int): Boolean = this == value

/**
 * A null receiver is never greater than anything.
 */
fun Int?.isGreaterThan(value: Int): Boolean = this != null && this > value
