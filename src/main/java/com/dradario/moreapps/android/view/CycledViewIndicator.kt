/*
 * Declares a CircleIndicator subclass whose constructors pass every view argument straight to the
 * base class, one overloaded for Java callers and the other adding a default style resource.
 */
package com.dradario.moreapps.android.view

import android.content.Context
import android.util.AttributeSet

class CycledViewIndicator : CircleIndicator {

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
            defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getCurrentPosition(): Int {
        return super.getCurrentPosition()
    }
}
