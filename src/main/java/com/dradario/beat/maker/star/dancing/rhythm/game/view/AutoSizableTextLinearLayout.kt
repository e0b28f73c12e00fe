/*
 * Lays out its children as a normal LinearLayout, then picks one text size shared by every direct
 * TextView child so that each child's text fits the width left after this layout's horizontal
 * padding. The starting size comes from the first TextView's paint and can only shrink, one pixel
 * per step. The floor comes from the minTextSize attribute, or 14sp when no attributes are given.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.R

class AutoSizableTextLinearLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attr, defStyleAttr, defStyleRes) {

    private val textPaint = Paint()
    private val textBounds: Rect = Rect()
    /**
     * Held in pixels. The loop checks the floor before each decrement, so the final size can end
     * up to one pixel below it: with a floor of 42 and a start of 42.5, one step gives 41.5 and
     * then the loop stops.
     */
    private val minTextSize: Float

    init {
        minTextSize = if (attr == null) {
            getDefaultMinTextSize()
        } else {
            val styledAttributes =
                resources.obtainAttributes(attr, R.styleable.AutoSizableTextLinearLayout)
            val result =
                styledAttributes.getDimension(R.styleable.AutoSizableTextLinearLayout_minTextSize, getDefaultMinTextSize())
            styledAttributes.recycle()

            result
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val children = getChildTextViews()

        if (children.isEmpty()) return

        // Copying the first child's paint keeps its typeface and current size, so measurements
        // match how the children draw.
        textPaint.set(
            children.first()
                .paint
        )
        // textSize carries over from one child to the next, so a later child starts from any size
        // already shrunk for an earlier one, and all children end up sharing the smallest size
        // reached.
        var textSize = textPaint.textSize
        val allowedWidth = width - paddingStart - paddingEnd
        // Shrinks one shared text size until every child's text fits the available width
        children.forEach {
            val horizontalPadding = it.compoundPaddingStart + it.compoundPaddingEnd

            measureTextBounds(textPaint, it.text)
            while (textBounds.width() + horizontalPadding > allowedWidth) {
                if (textSize < minTextSize) break
                textSize -= 1.0f
                textPaint.textSize = textSize

                measureTextBounds(textPaint, it.text)
            }
        }
        children.forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }

    private fun getChildTextViews(): List<TextView> {
        val result = mutableListOf<TextView>()
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is TextView) result.add(child)
        }
        return result
    }

    private fun measureTextBounds(paint: Paint, charSequence: CharSequence) {
        paint.getTextBounds(charSequence.toString(), 0, charSequence.length, textBounds)
    }

    /**
     * scaledDensity turns sp into pixels, so a scaledDensity of 3 gives a 42px floor.
     */
    private fun getDefaultMinTextSize(): Float {
        @Suppress("MagicNumber")
        val defaultTextSizeSp = 14f
        return resources.displayMetrics.scaledDensity * defaultTextSizeSp
    }
}
