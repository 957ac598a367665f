package app.backup

import com.obralix.music.data.models.Playlist

class PlaylistAlreadyExistComparator : Comparator<Playlist> {

    /**
     * Compares isAlreadyExist alone, so a stable sort keeps input order among ties.
     */
    override fun compare(first: Playlist, second: Playlist): Int {
        // Sort by isAlreadyExist: false items first, true items last
        return first.isAlreadyExist.compareTo(second.isAlreadyExist)
    }
}
