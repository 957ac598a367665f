package search

/** The search view models' name for the type of a search: the same thing as MediaType. */
typealias SearchType = MediaType
