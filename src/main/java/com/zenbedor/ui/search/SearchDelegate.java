package com.zenbedor.ui.search;

/**
 * Receives a search text picked outside the search bar (history, channel panel).
 */
public interface SearchDelegate {
    void search(String key);
}
