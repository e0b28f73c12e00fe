/*
 * Draws a rhythm-game HUD in a fixed camera world: gradient panels, a hit bar, a lane grid, a
 * progress bar, a pause button, a score label, an effect layer and a multiplier panel. The
 * constructor builds the fonts, lays the elements out from the camera size, routes input to the
 * key pad and pause button, and subscribes to the score and multiplier streams. The grid and tick
 * source arrive later through GridSetupTask; until then render skips the grid and the progress
 * bar. Each frame advances the animations, draws every shape in one blended ShapeRenderer pass and
 * then text in one SpriteBatch pass.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.jakewharton.rxrelay2.PublishRelay
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.module.*
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.Box
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.ColorProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.LevelProgressBar
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.DefaultColorProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.EffectLayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.GradientRect
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.GridRenderer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.PadInput
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.PauseButton
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.ScoreLabel
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.MultiplierPanel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale


/**
 * The three hit texts are used only to choose which glyphs hitFont contains.
 */
class GamingScreen(
        scoreObservable: Observable<HitStatistics>,
        multiplierObservable: Observable<Int>,
        perfectHitText: String,
        goodHitText: String,
        missHitText: String,
        currentLocale: Locale
) : ScreenAdapter() {

    /**
     * Null until GridSetupTask runs; it gates the progress bar in render and the reset in dispose.
     */
    private var tickSource: TickSource? = null
    /**
     * Handed to PauseButton and exposed to the module; this class never reads it.
     */
    internal val paused = PublishRelay.create<Boolean>()

    // The HUD is laid out in a 1080 × 1920 portrait world, stretched to the screen.
    private val camera = OrthographicCamera(1080f, 1920f)
    /**
     * Auto shape type lets elements drawing inside the single begin/end pass switch shape type
     * without restarting it.
     */
    private val shapeRenderer = ShapeRenderer().apply { setAutoShapeType(true) }
    private val spriteBatch = SpriteBatch()
    private val theme: ColorProvider = DefaultColorProvider()
    /**
     * Null until GridSetupTask assigns it, so every use is null-safe.
     */
    private var playingGrid: GridRenderer? = null

    /**
     * Holds both stream subscriptions so dispose can end them together.
     */
    private val disposables = CompositeDisposable()

    /* Fonts */

    private val hitFont: BitmapFont
    private val multiplierFont: BitmapFont

    /* HUD elements */

    private val topPanel: GradientRect
    private val bottomPanel: GradientRect
    internal val keyPad: PadInput
    private val gridBottom: Float
    private val cellHeight: Float
    private val hitBar: Box
    private val progressBar: LevelProgressBar
    private val pauseButton: PauseButton
    private val scoreLabel: ScoreLabel
    internal val noteBoard: EffectLayer
    private val multiplierPanel: MultiplierPanel

    init {
        val fontProvider = FontProvider(currentLocale)
        hitFont = fontProvider.getFont("+0123456789" +
                perfectHitText + goodHitText + missHitText)
        multiplierFont = fontProvider.getMultiplierFont("x0123456789")
        // The generator is released only when the provider reports creating it, after both fonts
        // are built.
        if (fontProvider.generatorCreated) fontProvider.generator.dispose()

        // Gradient background panels
        topPanel = GradientRect(
                y = camera.viewportHeight - 220f,
                width = camera.viewportWidth,
                height = 220f,
                startColor = background,
                endColor = backgroundClear
        )
        bottomPanel = GradientRect(
                y = 0f,
                width = camera.viewportWidth,
                height = 588f,
                startColor = backgroundClear,
                endColor = background
        )
        // Game area, which consists of lanes separated by offset
        keyPad = PadInput(camera)
        // The grid starts directly on top of the key pad.
        gridBottom = keyPad.height
        // Eighteen equal slots, each less the 6-unit gap; with a viewport height of 1920 and
        // gridBottom of 120, (1920 - 120) / 18 - 6 = 94.
        cellHeight = (camera.viewportHeight - gridBottom) / 18f - 6f

        // Hit bar
        hitBar =
                Box(gridBottom + cellHeight * 2f + 6f, camera.viewportWidth, cellHeight)

        // Sits 28 units below the top edge and is 32 units narrower than the world.
        progressBar = LevelProgressBar(camera.viewportHeight - 28f, camera.viewportWidth - 32f)

        // Placed 88 units below the progress bar.
        pauseButton = PauseButton(camera,
                progressBar.y - 76f - 12f, paused)
        // Anchored 16 units from the right edge, level with the pause button.
        scoreLabel = ScoreLabel(
                camera.viewportWidth - 16f, pauseButton.y, hitFont)

        // Covers exactly the hit bar's rectangle.
        noteBoard = EffectLayer(
                hitBar.y, camera.viewportWidth, hitBar.height, theme,
                hitFont)

        // Placed 94 units below the pause button.
        multiplierPanel = MultiplierPanel(
                pauseButton.y - 54f - 40f,
                camera.viewportWidth,
                violetFaint,
                clearCyan,
                neutral,
                multiplierFont
        )
        // The multiplexer offers each event to the key pad first, and the pause button sees only
        // what the key pad does not handle.
        Gdx.input.inputProcessor = InputMultiplexer(keyPad, pauseButton)

        // The label only relayouts its text when the value changes
        scoreObservable.subscribeNext {
            scoreLabel.text = it.score.toString()
        }.addTo(disposables)
        multiplierObservable.subscribeNext {
            multiplierPanel.animate("x$it")
        }.addTo(disposables)
    }

    override fun show() {
        with(camera) {
            // Centring the camera on half its viewport puts world (0, 0) at the screen's
            // bottom-left corner.
            position.set(viewportWidth * 0.5f, viewportHeight * 0.5f, 0f)
            update()
        }
        // Matrices are set here, so show must run before the first render.
        shapeRenderer.projectionMatrix = camera.combined
        spriteBatch.projectionMatrix = camera.combined
    }

    /**
     * Writes the screen's private fields in a single run call, and playingGrid is assigned last,
     * after the note board offsets are ready.
     */
    internal class GridSetupTask(
            private val gaming: GamingScreen,
            private val pattern: PatternGrid,
            private val tickSource: TickSource
    ) : Runnable {
        override fun run() {
            // The bar's length is the pattern's total ticks, compared each frame with the current
            // tick.
            gaming.progressBar.duration = pattern.totalTicks
            gaming.tickSource = tickSource
            // The hit line offset is measured from the grid bottom; with the numbers above, 314 -
            // 120 = 194.
            val grid = GridRenderer(gaming.gridBottom, gaming.camera.viewportWidth - 30f,
                    gaming.camera.viewportHeight - gaming.gridBottom, gaming.cellHeight,
                    gaming.hitBar.y - gaming.gridBottom,
                    tickSource, pattern, gaming.theme)

            // Centres of the four cells, spaced by cellSize plus the 6-unit gap; with cellWidth 90
            // and x 120 they are 165, 261, 357, 453.
            gaming.noteBoard.cellOffsets = (0 until 4)
                    .map { it * (grid.cellWidth + 6f) + grid.x + grid.cellWidth / 2f }
                    .toFloatArray()
            gaming.playingGrid = grid
        }
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(background.r, background.g, background.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // State is advanced before anything is drawn, so every element renders the same frame.
        playingGrid?.update()
        noteBoard.advance(delta)
        multiplierPanel.advance(delta)

        with(Gdx.gl) {
            glEnable(GL20.GL_BLEND)
            glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        }

        // Later draws paint over earlier ones: active lanes go under the bottom panel, inactive
        // lanes over the hit bar, and the top panel over the grid's top.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        playingGrid?.run { renderActiveBackground(shapeRenderer) }

        bottomPanel.draw(shapeRenderer)

        with (hitBar) {
            shapeRenderer.color = slatePurple
            shapeRenderer.rect(x, y, width, height)
            with(shapeRenderer) {
                color = cyanBright
                rect(x, y + height * 0.5f, width, 2f)
            }
        }

        playingGrid?.run { renderInactiveBackground(shapeRenderer) }

        topPanel.draw(shapeRenderer)

        multiplierPanel.render(shapeRenderer)

        keyPad.render(shapeRenderer)
        // The progress bar stays hidden until a tick source has been set.
        tickSource?.let {
            // Elapsed ticks are refreshed from the tick source every frame.
            progressBar.elapsed = it.currentTick()
            progressBar.render(shapeRenderer)
        }
        pauseButton.render(shapeRenderer)
        scoreLabel.render(shapeRenderer)
        noteBoard.render(shapeRenderer)
        // The shape pass must end before the sprite batch begins, because the two renderers cannot
        // be active together.
        shapeRenderer.end()
        with(Gdx.gl) {
            glDisable(GL20.GL_BLEND)
        }

        // The score label, note board and multiplier panel draw twice, shapes first and text
        // second, so text lands on top.
        with (spriteBatch) {
            begin()
            scoreLabel.render(this)
            noteBoard.draw(this)
            multiplierPanel.render(this)
            end()
        }
    }

    override fun dispose() {
        // Subscriptions end first, so no score or multiplier update reaches the HUD elements while
        // they are being released.
        disposables.dispose()
        shapeRenderer.dispose()
        spriteBatch.dispose()
        hitFont.dispose()
        multiplierFont.dispose()
        // The tick source is reset only if a grid was ever set up.
        tickSource?.reset()
    }
}
