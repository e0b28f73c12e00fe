/*
 * Shows the packs of one category as a vertical, bordered list and connects it to a
 * PackListController. A child Kodein container adds the category taken from the fragment arguments
 * and then imports module. The controller is resolved from that container. In onCreateView the
 * adapter's clicks are forwarded into the controller's subjects, and its item lists and click
 * results are rendered or turned into navigation. All of those subscriptions are cleared in
 * onDestroyView. The controller is told about onCreate, onStart and every onResume, and the saved
 * scroll position is restored once, when the first list arrives.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PackListController.PackClickResult.PackLocked
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PackListController.PackClickResult.PackOpened
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PackListController.PackClickResult.PackPurchaseRequired
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.level.SelectLevelBaseActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.AnyKodeinContext
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.KodeinTrigger
import org.kodein.di.android.support.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class PacksFragment : Fragment(), KodeinAware {

	private val parentKodein by closestKodein()

	/**
	 * Built lazily, so parentKodein and the arguments are only read on first use, which happens
	 * when pm is first accessed in onCreate.
	 */
	override val kodein = Kodein.lazy {
		extend(parentKodein)
		// A provider runs its lambda on each resolution, so the category is read from the
		// arguments at that moment. It falls back to an empty string when no arguments were set.
		bind<String>(tag = "category") with provider { category }
		import(module)
	}

	override val kodeinContext: KodeinContext<*> = AnyKodeinContext
	override val kodeinTrigger: KodeinTrigger? = null


	private val pm: PackListController by instance()

	private val adapter = PackListAdapter()
	private val disposables = CompositeDisposable()
	/**
	 * Holds the list's scroll state from onCreate or onDestroyView until the next list emission
	 * consumes it.
	 */
	private var savedLayoutState: Parcelable? = null

	/**
	 * Null when there is no view yet, or when the view is not a RecyclerView.
	 */
	private val layoutManagerState: Parcelable?
		get() = (view as? RecyclerView)?.layoutManager?.onSaveInstanceState()

	private val category: String
		get() = arguments?.getString(ARGS_CATEGORY) ?: ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState != null) {
			savedLayoutState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER_STATE)
			savedInstanceState.remove(SAVED_LAYOUT_MANAGER_STATE)
		}
		pm.onCreate()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val recyclerView = RecyclerView(inflater.context)
		recyclerView.setHasFixedSize(true)
		val context = activity as Context
		recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		recyclerView.adapter = adapter
		recyclerView.addItemDecoration(PackItemDecoration(recyclerView.context))

		disposables.add(
			pm.packViewItems.observeOnMainThread()
				.subscribeNext {
					adapter.packViewItems = it
					// restore the scroll position once the list has been filled
					recyclerView.layoutManager?.onRestoreInstanceState(savedLayoutState)
					// Cleared after the first restore, so later list updates keep the user's
					// current scroll position instead of jumping back.
					savedLayoutState = null
				}
		)

		// Results that arrive while the fragment has no activity are dropped. PackLocked does
		// nothing, and any other result type throws.
		pm.clickResults.observeOnMainThread().subscribeNext { action ->
			activity?.let {
				when (action) {
					is PackPurchaseRequired -> {
						PremiumActivity.start(it, PurchaseSource.PRESETS_LIST, PremiumActivity.Companion.Named(action.samplepack))
					}
					is PackOpened -> {
						SelectLevelBaseActivity.start(it, action.samplepack)
					}
					is PackLocked -> Unit
					else -> throw IllegalArgumentException("Not implemented for this action: $action")
				}
			}
		}.addTo(disposables)

		// The adapter only reports clicks; deciding between purchase, open and locked is left to
		// the controller, whose answer comes back through clickResults above.
		disposables.add(adapter.packClicks.subscribeNext { pm.itemClicks.onNext(it) })
		adapter.previewClicks.subscribeNext { pm.previewClicks.onNext(it) }.addTo(disposables)
		return recyclerView
	}

	override fun onResume() {
		super.onResume()
		// Emits on every resume, including a return from PremiumActivity or
		// SelectLevelBaseActivity started above.
		pm.premiumStatusTrigger.onNext(Unit)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Nothing is written when no view exists, for example while the fragment sits on the back
		// stack.
		layoutManagerState?.let { outState.putParcelable(SAVED_LAYOUT_MANAGER_STATE, it) }
	}

	override fun onDestroyView() {
		// Captured before the view is torn down, so a recreated view can restore the scroll
		// position once its first list arrives.
		savedLayoutState = layoutManagerState
		super.onDestroyView()
		// Clearing stops emissions to the destroyed RecyclerView; onCreateView subscribes again.
		disposables.clear()
	}

	override fun onStart() {
		super.onStart()
		pm.start()
	}

	companion object {
		private const val ARGS_CATEGORY = "category"
		private const val SAVED_LAYOUT_MANAGER_STATE = "layoutManagerState"

		/**
		 * The category stored here is what the category getter and the Kodein binding read.
		 */
		fun create(category: String) = PacksFragment().apply {
			arguments = Bundle().apply { putString(ARGS_CATEGORY, category) }
		}
	}

	/**
	 * Draws a border around each item and adds a bottom margin after the last one.
	 */
	private class PackItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

		private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.item_pack_margin)
		private val borderPaint = Paint().apply {
			style = Paint.Style.STROKE
			color = ContextCompat.getColor(context, R.color.pack_item_border_color)
			strokeWidth = context.resources.getDimensionPixelSize(R.dimen.item_pack_border_width).toFloat()
		}

		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			val position = parent.getChildAdapterPosition(view)
			val itemCount = parent.adapter?.itemCount ?: 0
			// Only the last adapter position gets extra space. For example, with 5 items, position
			// 4 gets itemMargin below it and all the others get no offset.
			if (position == itemCount - 1) {
				outRect.bottom = itemMargin
			}
		}

		/**
		 * Runs before the children are drawn, so each border lies under the item content and
		 * follows the current bounds of each attached child.
		 */
		override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			(0 until parent.childCount)
				.map { parent.getChildAt(it) }
				.forEach {
					canvas.drawRect(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat(), borderPaint)
				}
		}


	}
}
