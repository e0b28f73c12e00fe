/*
 * Draws a fixed number of distinct entries from a built-in list of display names, using a seeded
 * java.util.Random. A new picker built from a given seed returns the same names, in the same
 * order, on its first call. Each call makes a fresh working copy of the list and removes each pick
 * from it, so one draw never repeats a name.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import java.util.Random

class RandomNamePicker(seed: Long) {

    /**
     * Kept across calls, so a second call on the same picker continues the sequence rather than
     * restarting it, and usually returns different names.
     */
    private val random = Random(seed)
    /**
     * Pool to draw from; it must hold at least as many entries as pickRandomNames draws.
     */
    private val names = listOf(
            "Park Sun",
            "Fifine Barjavel",
            "Burkett Auberjonois",
            "Tristan Lampron",
            "Mayhew Paquet",
            "Christine Shafer",
            "Guan-yin",
            "Brandon Forsyth",
            "Pierpont Faucher",
            "Michael Jones",
            "Xiong Shen",
            "Scott Wells",
            "Virginia Soliz",
            "Lei Liao",
            "Jian Hsieh",
            "Leroy Austin",
            "Honore Dostie",
            "Elita Brodeur",
            "Jie Yao",
            "John Schwartz",
            "Chan Wan",
            "Anthony Jones",
            "Aubrey Lagrange",
            "Huan Ko",
            "Kevin Keene",
            "Emmanuel Beaulieu",
            "Li Ku",
            "Clifton Spencer",
            "Li Tuan",
            "William Mahoney",
            "Lian T\'",
            "Sying Yang",
            "Pamela Tanaka",
            "Vivienne",
            "Roslyn Morton",
            "Yi Hou",
            "Tristan de",
            "Jose Bell",
            "Jie Ch\'",
            "Troy Rivie\u0300re",
            "Michael Bell",
            "Xiong Liao",
            "Senapus Saurel",
            "Yi Hsia",
            "Beaufort Parmentier",
            "Ronald Hobbs",
            "Shaiming Huang",
            "Edmund Banuelos",
            "Wang Chao",
            "Cheng Yu\u0308an",
            "Paquet Shafer",
            "Cheng Hu",
            "Sun Lo",
            "Carl Harrison",
            "Gaetan Desroches",
            "Qing Yuan",
            "Edward Talbot",
            "Parfait Mailloux",
            "Blanche Melanson",
            "Wang Lin",
            "Ralph Knox",
            "Aya Beaudoin",
            "Carl McDonald",
            "Lian Ch\'",
            "Charles Hamilton",
            "Alaine Devoe",
            "Raul Linder",
            "Shen Shao",
            "Ming Hsu\u0308eh",
            "Dominique Auger",
            "Halette Gauthier",
            "Aloin Mercier",
            "Gre\u0301goire Allaire",
            "Linda Johnson",
            "Paul Wood",
            "Stephanie Byers",
            "Guerin Marcoux",
            "Dorthy Money",
            "Chan Juan",
            "Steve Brewer",
            "Fletcher Gaillard",
            "David Tabor",
            "James Perez",
            "Tabor Guimond",
            "William Alvarez",
            "Michael Dudley",
            "William Casey",
            "Zhen Chiu",
            "Sargent Turgeon",
            "Cheney Grondin",
            "William Braxton",
            "Audric Desche\u0302nes",
            "Xue Fang",
            "Edwin Cole",
            "Wei P",
            "Dona Jones"
    )

    fun pickRandomNames(): Array<String> {
        // Fixed at four, which matches the four score fractions that the results screen pairs with
        // these names by index.
        val count = 4
        // Guards the draw below: without it, removeAt would run out of entries and nextInt would
        // be called with zero, which throws.
        if (count > names.size) {
            throw IllegalArgumentException("Count mustn't be larger than ${names.size}")
        }

        // Works on a copy so that removals never touch names, and each call starts from the full
        // pool.
        val randomSource = names.toMutableList()
        // Each slot picks a random index in the shrinking copy and removes that entry. With n
        // entries, the first draw uses nextInt(n), the second nextInt(n - 1), and so on.
        return Array(count) { randomSource.removeAt(random.nextInt(randomSource.size)) }
    }
}
