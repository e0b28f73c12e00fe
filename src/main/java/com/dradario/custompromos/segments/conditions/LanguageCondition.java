/*
 * Matches when the current language equals any listed language, ignoring case; an empty list never
 * matches. Example: current "EN" against ["de","en"] gives true.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

import java.util.ArrayList;
import java.util.List;

class LanguageCondition implements Condition {

    private String currentLanguage;
    private List<String> languages;

    LanguageCondition(String currentLanguage, List<String> languages) {
        this.currentLanguage = currentLanguage;
        this.languages = new ArrayList<>(languages);
    }

    @Override
    public boolean check() {
        for (String lang : languages) {
            if (lang.equalsIgnoreCase(currentLanguage)) {
                return true;
            }
        }
        return false;
    }
}
