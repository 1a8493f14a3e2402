/*
 * Adds the suggestion list to PlacesResponse; the list stays null unless something fills it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Places matching a typed text.
 */
public class AutocompleteResponse extends PlacesResponse {
    private ArrayList<AutocompleteItem> autocompleteList;

    public ArrayList<AutocompleteItem> getAutocompleteList() {
        return autocompleteList;
    }
}
