package framework.base.fragment

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.adapter.OTTAdapter
import framework.base.rest.Model

import io.reactivex.functions.Consumer

/**
 * Shows the loaded movie catalogue in the fragment's list; a tap on a movie goes to MovieSelectedAction.
 */
internal class MovieListConsumer(private val fragment: OTTCFragment) : Consumer<List<Model.OTTMovie>> {
    override fun accept(movies: List<Model.OTTMovie>) {
        // The adapter gets its own mutable copy, so the emitted list is never changed.
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewOttc).adapter =
            OTTAdapter(movies.toMutableList(), MovieSelectedAction(fragment))
    }
}
