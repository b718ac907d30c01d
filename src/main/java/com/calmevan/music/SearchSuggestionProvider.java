package com.calmevan.music;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The recent search queries, under the authority that MainActivity saves them to.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.calmevan.music.AdministeredExcludableAccording";

    public SearchSuggestionProvider() {
        // QUERIES mode stores only the query line. The authority must match the provider entry in
        // the manifest.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
