package com.takwene.masterPackage.utils

import com.takwene.masterPackage.models.Language
import java.util.Locale

object LanguageStore {
    // The saved language is selected, else the device's when the app has it, else English
    var languages = (PreferenceHelper.getString("AppDefaultLanguage", null) ?: Locale.getDefault().language).let {
        listOf(Language("English", "en", it != "ar"), Language("العربية", "ar", it == "ar"))
    }
}
