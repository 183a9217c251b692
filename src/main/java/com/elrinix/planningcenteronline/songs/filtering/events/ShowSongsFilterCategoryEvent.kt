/*
 * Event carrying an Int category code, which toString includes. The companion object is empty.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

class ShowSongsFilterCategoryEvent(val category: Int) {
    override fun toString(): String {
        return "ShowSongsFilterCategoryEvent(category=$category)"
    }


    companion object

}
