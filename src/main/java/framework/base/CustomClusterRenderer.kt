/*
 * Extends the map library's default cluster renderer and derives both the marker icon and its
 * title from the cluster's items. The icon is built in getDescriptorForCluster. The title is set
 * when a marker is first built and set again whenever its cluster changes.
 */
package framework.base

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import framework.base.rest.Model

/**
 * Draws the participants on the map: a lone participant as a label with their name, participants close
 * together as one label with their number; the marker's title names them all.
 */
class CustomClusterRenderer(context: Context, map: GoogleMap, clusterManager: ClusterManager<Model.Car>) :
    DefaultClusterRenderer<Model.Car>(context, map, clusterManager) {

    /**
     * One generator draws every label; makeIcon renders the text in its default bubble style.
     */
    private val iconGenerator = IconGenerator(context)

    override fun getDescriptorForCluster(cluster: Cluster<Model.Car>): BitmapDescriptor {
        // A cluster of one item shows that item's UserName; a cluster of 3 items shows "3".
        val label = if (cluster.size == 1) cluster.items.first().UserName else cluster.size.toString()
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(label))
    }

    override fun onBeforeClusterRendered(cluster: Cluster<Model.Car>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // joinToString uses ", " by default, so two items named A and B give the title "A, B".
        markerOptions.title(cluster.items.joinToString { it.UserName })
    }

    override fun onClusterUpdated(cluster: Cluster<Model.Car>, marker: Marker) {
        super.onClusterUpdated(cluster, marker)
        // The title is set again on update, so a marker reused for a changed cluster does not keep
        // the old names.
        marker.title = cluster.items.joinToString { it.UserName }
    }
}
