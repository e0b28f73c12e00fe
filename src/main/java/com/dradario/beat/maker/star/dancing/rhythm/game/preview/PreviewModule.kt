/*
 * Registers the preview feature in Kodein around one shared MediaPreviewPlayer. The player reads
 * through a PreviewFileSource, which combines the app Context and the ContentRepository. Each use
 * case, the holder and the presenter receive that same player. All other bindings are providers,
 * so each request yields fresh wrappers, but playback state and errors are common to all of them.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.preview

import android.content.Context
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.ObserveCurrentPlayingPreviewUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.ObservePreviewPlayingErrorsUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PlayPreviewUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPlayerHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPresenter
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.StopPreviewPlayingUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

object PreviewModule {

    val module = Kodein.Module("PreviewModule") {
        // Needs a Context binding in the same container, or resolving anything that depends on
        // PreviewContext fails at retrieval time.
        bind<PreviewContext>() with provider {
            PreviewContext(context = instance<Context>())
        }
        // Within this module only the singleton player asks for it, so in effect it is built once,
        // when the player is first resolved.
        bind<PreviewFileSource>() with provider {
            PreviewFileSource(previewContext = instance<PreviewContext>(), packsRepository = instance<ContentRepository>())
        }
        // A single player instance is shared by all preview use cases
        bind<PreviewPlayer>() with singleton {
            // Created lazily on the first request and then reused for the life of the container.
            MediaPreviewPlayer(previewFileSource = instance<PreviewFileSource>())
        }
        bind<ObserveCurrentPlayingPreviewUseCase>() with provider {
            ObserveCurrentPlayingPreviewUseCase(previewPlayer = instance<PreviewPlayer>())
        }
        bind<ObservePreviewPlayingErrorsUseCase>() with provider {
            ObservePreviewPlayingErrorsUseCase(player = instance<PreviewPlayer>())
        }
        bind<PlayPreviewUseCase>() with provider {
            PlayPreviewUseCase(previewPlayer = instance<PreviewPlayer>())
        }
        bind<StopPreviewPlayingUseCase>() with provider {
            StopPreviewPlayingUseCase(previewPlayer = instance<PreviewPlayer>())
        }
        bind<PreviewPlayerHolder>() with provider {
            PreviewPlayerHolder(previewPlayer = instance<PreviewPlayer>())
        }
        // Each new presenter gets new use case objects, yet they all drive the same player, so
        // separate presenters observe the same current preview and errors.
        bind<PreviewPresenter>() with provider {
            PreviewPresenter(playPreviewUseCase = instance<PlayPreviewUseCase>(), stopPreviewPlayingUseCase = instance<StopPreviewPlayingUseCase>(), observeCurrentPlayingPreviewUseCase = instance<ObserveCurrentPlayingPreviewUseCase>(), observePreviewPlayingErrorsUseCase = instance<ObservePreviewPlayingErrorsUseCase>())
        }
    }
}
