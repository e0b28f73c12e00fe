/*
 * Shows the levels of one pack as rows and starts the game for a tapped level. The pack name is
 * read from the launching intent and also bound into this screen's Kodein scope, from which the
 * LevelsViewModel is taken. onCreate connects the view model to the pack's content item and level
 * results. Each list the view model emits on levels rebuilds every row in a LinearLayout. A tap on
 * an enabled row reports the choice to the view model and opens GameActivity; back presses and
 * destruction are passed on to the view model too.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.level

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseFullscreenActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.images.LevelBinding
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GameActivity
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

abstract class SelectLevelBaseActivity : BaseFullscreenActivity(), KodeinAware {

    private val parentKodein by closestKodein()

    // Screen scope: parent bindings plus the selected pack name and the level screen module.
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<String>(tag = "packName") with provider { getPackName() }
        import(selectLevelModule)
    }

    private val pm: LevelsViewModel by instance()
    /**
     * Starts as an already-disposed handle so the property is never null; onCreate replaces it
     * with the real subscription.
     */
    private var levelsSubscription: Disposable = Disposables.disposed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<LevelBinding>(this, R.layout.activity_select_level)
        findViewById<ImageButton>(R.id.ibTopBackButton).setOnClickListener { onBackPressed() }
        binding.setLevel(pm)
        // The pack's content item from the repository goes to the view model through
        // ProgressUpdater.
        pm.subscribeTo(pm.observePackUseCase.repository.getContentItem(pm.packName), LevelsViewModel.ProgressUpdater(pm))
        // The pack's saved level results go to the view model through LevelsMapper.
        pm.subscribeTo(pm.observeLevelsResults.levelResultRepository.getLevelResults(pm.packName), LevelsViewModel.LevelsMapper(pm))
        // Rows are built only in this callback, on the main thread, so the screen shows nothing
        // until levels first emits.
        levelsSubscription = pm.levels
            .observeOnMainThread()
            .subscribeNext { levels ->
                val context: Context = this
                val inflater = LayoutInflater.from(context)
                val llSelectLevelLevelsContainer = findViewById<LinearLayout>(R.id.llSelectLevelLevelsContainer)
                // Each emission rebuilds the whole list, so old rows are removed first; without
                // this every update would add a second copy of all rows.
                llSelectLevelLevelsContainer.removeAllViews()
                val levelNames = context.resources.getStringArray(R.array.level_names)

                levels.forEachIndexed { index, levelState ->

                    fun inflateLevelItem(): View {
                        // The row is not attached here (false), so the container only supplies
                        // layout params; it is added once, at the end of the loop body.
                        return inflater.inflate(R.layout.item_level, llSelectLevelLevelsContainer, false)
                    }

                    fun bindLevelItem(view: View) {
                        view.apply {
                            val ivItemLevelStar1 = findViewById<ImageView>(R.id.ivItemLevelStar1)
                            val ivItemLevelStar2 = findViewById<ImageView>(R.id.ivItemLevelStar2)
                            val ivItemLevelStar3 = findViewById<ImageView>(R.id.ivItemLevelStar3)
                            findViewById<TextView>(R.id.tvItemLevelNumber).text = (index + 1).toString()
                            // When the names array is shorter than the list, the level number is
                            // shown instead. For example, with four names the fifth level shows
                            // "5".
                            findViewById<TextView>(R.id.tvItemLevelTitle).text = levelNames.getOrElse(index) { (it + 1).toString() }
                            // Each value fills that many stars from the left. Values outside 1 to
                            // 3, such as 0, leave all three stars as the layout draws them.
                            when (levelState.stars) {
                                1 -> ivItemLevelStar1.setImageResource(R.drawable.ic_results_star_filled)
                                2 -> {
                                    ivItemLevelStar1.setImageResource(R.drawable.ic_results_star_filled)
                                    ivItemLevelStar2.setImageResource(R.drawable.ic_results_star_filled)
                                }
                                3 -> {
                                    ivItemLevelStar1.setImageResource(R.drawable.ic_results_star_filled)
                                    ivItemLevelStar2.setImageResource(R.drawable.ic_results_star_filled)
                                    ivItemLevelStar3.setImageResource(R.drawable.ic_results_star_filled)
                                }
                            }
                            setOnClickListener {
                                // The choice is reported to the view model before the game is
                                // launched with the zero-based index.
                                pm.onLevelSelected(index, levelState.stars, levelState.alreadySelected)
                                GameActivity.launch(this@SelectLevelBaseActivity, index, getPackName())
                            }
                            // A disabled view does not run its click listener, so a locked row
                            // can't start the game; its stars and play label are hidden and the
                            // lock button is shown.
                            if (levelState.locked) {
                                ivItemLevelStar1.visibility = View.GONE
                                ivItemLevelStar2.visibility = View.GONE
                                ivItemLevelStar3.visibility = View.GONE
                                findViewById<TextView>(R.id.tvItemLevelPlay).visibility = View.INVISIBLE
                                findViewById<Button>(R.id.btnItemLevelLocked).visibility = View.VISIBLE
                                isEnabled = false
                            }
                        }
                    }

                    val view = inflateLevelItem()
                    bindLevelItem(view)
                    llSelectLevelLevelsContainer.addView(view)
                }
            }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed, so the event is logged even though the screen is already
        // finishing.
        pm.logPresetsFromLevels()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops row rebuilding before the view model is cleared.
        levelsSubscription.dispose()
        pm.clear()
    }

    protected fun getPackName(): String = intent.getStringExtra(PACK_NAME_EXTRA)

    companion object {
        // The same key is written by start() and read by getPackName().
        const val PACK_NAME_EXTRA = "packName"

        // Always opens the concrete SelectLevelActivity, never this abstract base.
        fun start(context: Context, packName: String) {
            context.startActivity(Intent(context, SelectLevelActivity::class.java).putExtra(PACK_NAME_EXTRA, packName))
        }
    }
}
