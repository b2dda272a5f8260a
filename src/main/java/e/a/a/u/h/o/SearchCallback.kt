package e.a.a.u.h.o

/**
 * A home page that filters what it shows by the home screen's search box.
 */
interface SearchCallback {
    fun onSearchQueryChanged(pageTitle: String, query: String)
}
