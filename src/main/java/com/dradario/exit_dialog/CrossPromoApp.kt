/*
 * Catalogue of the apps promoted in the exit dialog: each entry holds a package name per store, a
 * referrer key and a drawable per store. getPackageFor picks the package for a Market, and
 * BaseExitDialogPresenter formats that package and "%3D" + key into Market.appUrlScheme to build
 * the banner link. key and the five text properties are vars on enum singletons, so any assignment
 * is shared by every user of that entry for the life of the process.
 */
package com.dradario.exit_dialog

/**
 * Cross promo App names, packages and image resources
 */
enum class CrossPromoApp(private val pkgGoogle: String,
                         private val pkgAmazon: String,
                         var key: String?,
                         val googleImageRes: Int,
                         val amazonImageRes: Int) {
    /**
     * Fields: Google package, Amazon package, referrer key sent on a banner tap, then Google and
     * Amazon image drawables.
     */
    GUITAR_FREE("com.dradario.guitar",
                "com.dradario.guitar",
                "guitar_free",
                R.drawable.exit_dialog_image_guitar_google_free,
                R.drawable.exit_dialog_image_guitar_amazon_free),

    /**
     * Paid entries use the bare instrument as the key while free ones add "_free", so the two
     * versions report different referrers, for example guitar and guitar_free.
     */
    GUITAR_PAID("com.dradario.realguitar",
                "com.dradario.realguitar",
                "guitar",
                R.drawable.exit_dialog_image_guitar_google_paid,
                R.drawable.exit_dialog_image_guitar_amazon_paid),

    DRUMS_FREE( "com.dradario.realdrum2free",
                "com.dradario.realdrumfree",
                "drums_free",
                R.drawable.exit_dialog_image_drums_google_free,
                R.drawable.exit_dialog_image_drums_amazon_free),

    /**
     * The packages differ by store here too: GOOGLE_PLAY yields com.dradario.realdrum2 and AMAZON
     * yields com.dradario.realdrum.
     */
    DRUMS_PAID("com.dradario.realdrum2",
                "com.dradario.realdrum",
                "drums",
                R.drawable.exit_dialog_image_drums_google_paid,
                R.drawable.exit_dialog_image_drums_amazon_paid),


    TUNER_FREE("com.dradario.guitar.tuner",
               "com.dradario.guitar.tuner",
               "tuner_free",
                R.drawable.exit_dialog_image_tuner_google_free,
                R.drawable.exit_dialog_image_tuner_amazon_free),

    TUNER_PAID( "com.dradario.guitar.tunerpro",
                "",
                "tuner",
                R.drawable.exit_dialog_image_tuner_google_paid,
                R.drawable.exit_dialog_image_tuner_amazon_paid),


    METRONOME_FREE("com.dradario.metronomefree",
                   "com.dradario.metronomefree",
                   "metronome_free",
                    R.drawable.exit_dialog_image_metronome_google_free,
                    R.drawable.exit_dialog_image_metronome_amazon_free),

    METRONOME_PAID( "com.dradario.metronome",
                    "com.dradario.metronome",
                    "metronome",
                    R.drawable.exit_dialog_image_metronome_google_paid,
                    R.drawable.exit_dialog_image_metronome_amazon_paid),


    UKULELE_FREE("com.dradario.ukulelefree",
                 "com.dradario.ukulelefree",
                 "ukulele_free",
                 R.drawable.exit_dialog_image_ukulele_google_free,
                 R.drawable.exit_dialog_image_ukulele_amazon_free),

    UKULELE_PAID("com.dradario.ukulele.pro",
                 "com.dradario.ukulele.pro",
                 "ukulele",
                 R.drawable.exit_dialog_image_ukulele_google_paid,
                 R.drawable.exit_dialog_image_ukulele_amazon_paid),


    PIANO_FREE("com.dradario.realpianofree",
               "com.dradario.realpianofree",
               "piano_free",
                R.drawable.exit_dialog_image_piano_google_free,
                R.drawable.exit_dialog_image_piano_amazon_free),

    PIANO_PAID("com.dradario.realpiano",
               "com.dradario.realpiano",
               "piano",
                R.drawable.exit_dialog_image_piano_google_paid,
                R.drawable.exit_dialog_image_piano_amazon_paid),


    XYLOPHONE_FREE("com.dradario.xylophonefree",
                   "com.dradario.xylophonefree",
                   "xylophone_free",
                    R.drawable.exit_dialog_image_xylophone_google_free,
                    R.drawable.exit_dialog_image_xylophone_amazon_free),

    XYLOPHONE_PAID("com.dradario.xylophone",
                   "com.dradario.xylophone",
                   "xylophone",
                    R.drawable.exit_dialog_image_xylophone_google_paid,
                    R.drawable.exit_dialog_image_xylophone_amazon_paid),


    /**
     * This entry has no paid counterpart in the enum.
     */
    BEATMAKER_FREE("com.dradario.drum.pads.machine",
                   "com.dradario.drum.pads.machine",
                   "beatmaker_free",
                    R.drawable.exit_dialog_image_beatmaker_google_free,
                    R.drawable.exit_dialog_image_beatmaker_amazon_free),


    /**
     * An image of 0 is not a valid resource id, so this entry has no image for either store.
     */
    KARAOKE_FREE(  "com.dradario.karaoke",
                   "com.dradario.karaoke",
                   "karaoke",
                   0,
                   0),

    /**
     * This entry has a Google image but none for Amazon.
     */
    PIANO_CRUSH(   "com.dradario.piano.games.music.keyboard",
            "com.dradario.piano.games.music.keyboard",
            "piano_crush",
            R.drawable.exit_dialog_image_piano_crush_google_free,
            0    );

    /**
     * The when is used as an expression, so it must cover every Market entry; adding a store to
     * Market stops this compiling until a branch is added here.
     */
    fun getPackageFor(market: Market): String {
        return when(market) {
            Market.GOOGLE_PLAY -> pkgGoogle
            Market.AMAZON -> pkgAmazon
        }
    }

    /**
     * These start as null for every entry, and nothing in this enum assigns them.
     */
    var description: String? = null
    var headerUrl: String? = null
    var positiveText: String? = null
    var negativeText: String? = null
    var neutralText: String? = null
}
