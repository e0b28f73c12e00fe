/*
 * Feeds the dashboard from three sources through BaseRxController. Category names go to
 * categories, preview playing errors become refresh signals, and stop requests stop preview
 * playback. Each attach call adds one subscription to the shared disposables. The controller's
 * stop or clear drops all three at once, and calling the attach methods again afterwards
 * resubscribes.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.ObservePreviewPlayingErrorsUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.StopPreviewPlayingUseCase
import io.reactivex.Observable
import io.reactivex.functions.BiPredicate
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class DashboardViewModel(
    private val observeCategoriesUseCase: ObserveCategoriesUseCase,
    private val observePreviewPlayingErrorsUseCase: ObservePreviewPlayingErrorsUseCase,
    private val stopPreviewPlayingUseCase: StopPreviewPlayingUseCase

) : BaseRxController() {

    /**
     * BehaviorSubject replays the latest category list to each new subscriber.
     */
    private val categoriesSubject = BehaviorSubject.create<List<String>>()
    /**
     * Exposed as an Observable, so outside code can read the categories but cannot push them.
     */
    val categories: Observable<List<String>> = categoriesSubject

    private val refreshSubject = PublishSubject.create<Unit>()
    /**
     * A PublishSubject, so refreshes emitted while nobody listens are lost, unlike categories.
     */
    val refreshes: Observable<Unit> = refreshSubject

    /**
     * Public PublishSubject: any caller can push, and requests sent before a subscriber attaches
     * are lost.
     */
    val stopPreviewRequests: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * Category names reach categories only when they change and are not empty.
     */
    fun attachCategories() = subscribe(
        observeCategoriesUseCase.packsRepository.getCategoryNames()
            .distinctUntilChanged(SameItemsPredicate)
            .filter(NotEmptyPredicate),
        CategoriesEmitter(this)
    )

    /**
     * Each preview playing error is passed on to refreshes.
     */
    fun attachConfigError() = subscribe(observePreviewPlayingErrorsUseCase.player.observePlayingErrors(), UnitEmitter(this))

    /**
     * Each call adds another subscription, so after two calls one push would run the stop use case
     * twice.
     */
    fun attachStopPreviewRequest() = subscribe(stopPreviewRequests, StopPreviewAction(this))

    /**
     * Lists match only when they have the same size and equal items in the same order; two empty
     * lists match.
     */
    private object SameItemsPredicate : BiPredicate<List<String>, List<String>> {
        override fun test(old: List<String>, new: List<String>): Boolean {
            // The size check comes first, which keeps the index access in the loop in range. For
            // example, [a,b] against [a,b,c] returns false here.
            if (old.size != new.size) return false
            for ((index, item) in old.withIndex()) {
                // For example, [rock,pop] against [rock,jazz] differs at index 1, so the new list
                // passes distinctUntilChanged.
                if (item != new[index]) return false
            }
            return true
        }
    }

    /**
     * Rejects empty lists and passes any list with at least one item.
     */
    private object NotEmptyPredicate : Predicate<List<String>> {
        override fun test(list: List<String>): Boolean = list.isNotEmpty()
    }

    /**
     * Each handler is a named class holding the view model, so it can reach the private subjects
     * and use case.
     */
    private class CategoriesEmitter(private val viewModel: DashboardViewModel) : (List<String>) -> Unit {
        override fun invoke(categories: List<String>) {
            // Writing into the subject is the only way categories receives values.
            viewModel.categoriesSubject.onNext(categories)
        }
    }

    private class UnitEmitter(private val viewModel: DashboardViewModel) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            viewModel.refreshSubject.onNext(unit)
        }
    }

    private class StopPreviewAction(private val viewModel: DashboardViewModel) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            viewModel.stopPreviewPlayingUseCase.buildUseCase(Unit)
        }
    }
}
