/*
 * Pairs an Android context with a working directory.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data

import android.content.Context

import java.io.File

class WorkspaceConfig(
        val context: Context,
        val workingSpace: File
)
