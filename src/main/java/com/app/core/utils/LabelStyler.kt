/*
 * Applies server-supplied colours and icon URLs to views, falling back to a given colour string or
 * drawable when the value is missing or unusable.
 */
package com.app.core.utils

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

object LabelStyler {
    fun styleText(view: TextView, color: String?, fallback: String) = view.setTextColor(parse(color, fallback))

    fun styleBackground(view: View, color: String?, fallback: String) = view.setBackgroundColor(parse(color, fallback))

    fun styleIcon(view: ImageView, url: String?, fallbackRes: Int) {
        if (url.isNullOrEmpty()) view.setImageResource(fallbackRes)
        else Glide.with(view).load(url).placeholder(fallbackRes).error(fallbackRes).into(view)
    }

    /**
     * A null or unparsable colour uses the fallback, which must itself parse or parseColor throws.
     */
    private fun parse(color: String?, fallback: String): Int =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.parseColor(fallback)
}
