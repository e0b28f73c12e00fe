/*
 * Keeps the presenter and navigator across configuration changes; both stay null until the
 * fragment first creates them.
 */
package com.dradario.moreapps.android

import android.arch.lifecycle.ViewModel
import com.dradario.moreapps.MoreAppsContract

class MoreAppsViewModel : ViewModel() {

    var presenter: MoreAppsContract.Controller? = null
    var host: BaseNavigator? = null
}
