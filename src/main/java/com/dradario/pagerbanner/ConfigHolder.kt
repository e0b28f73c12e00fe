/*
 * Wraps a ConfigHelper in one read-only property.
 */
package com.dradario.pagerbanner

import com.dradario.custompromos.helper.ConfigHelper

class ConfigHolder (val configHelper: ConfigHelper)
