package com.elrinix.planningcenteronline.views

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the first visible item pinned at the top padding, pushed up by the next
 * header. isHeader is called for positions from the top item down to 0. With fadeOverlap the
 * pushed header fades out instead of being clipped.
 */
class StickyHeaderItemDecoration(
    parent: RecyclerView,
    private val fadeOverlap: Boolean,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {
    /**
     * Values are a tuple of sticky header for an item position, and its associated cached ViewHolder
     * The cache is invalidated when the adapter data or the layout changes
     */
    private var currentHeader : Pair<Int, RecyclerView.ViewHolder>? = null

    init {
        // Clear the sticky header cache when data updates
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                currentHeader = null
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                currentHeader = null
            }
        })
        // Clear the sticky header cache when layout changes
        parent.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                currentHeader = null
            }
        })

        parent.addOnItemTouchListener(object: RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // nop - interception eats the touch
            }

            override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {
                // nop
            }

            // Takes a down touch at or above the cached header's bottom, so taps on the drawn
            // header do not reach the items beneath. With no cached header, bottom is 0 and only y
            // <= 0 is taken.
            override fun onInterceptTouchEvent(parent: RecyclerView, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    val y = motionEvent.y
                    val bottom = currentHeader?.second?.itemView?.bottom ?: 0
                    val yWithinHeader = y <= bottom
                    return yWithinHeader
                }
                return false
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Get first visible view
        val topChild = parent.findChildViewUnder(
            parent.paddingLeft.toFloat(),
            parent.paddingTop.toFloat()
        ) ?: return

        // Get adapter position for first visible view
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        // Get the sticky header for first visible view
        val currentHeader = getHeaderView(topChildPosition, parent) ?: return


        // Get the next child
        val childAtBottomOfHeader = findChildAt(parent, currentHeader.bottom + parent.paddingTop)
            ?: return // If the child is null we've reached the end of the list
        // If the child is a header, it pushes the current header up
        val isNextHeader = isHeader(parent.getChildAdapterPosition(childAtBottomOfHeader))

        if (isNextHeader) {
            drawPushedHeader(c, currentHeader, childAtBottomOfHeader, parent.paddingTop)
        } else {
            // If not, just draw the header at the top
            drawHeaderAt(c, currentHeader, parent.paddingTop)
        }
    }

    private fun drawHeaderAt(c: Canvas, header: View, top: Int) {
        // Move the canvas and draw the view
        c.save()
        c.translate(0F, top.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun drawPushedHeader(
        c: Canvas,
        currentHeader: View,
        childInContact: View,
        top: Int) {
        c.save()
        // Clip the canvas to the header size, anything drawn above will be hidden
        if (!fadeOverlap) {
            // Clipping to the header's pinned slot hides the part translated above the top
            // padding.
            c.clipRect(0, top, c.width, top + currentHeader.height)
        } else {
            // Alpha follows how far the incoming header is from the top. For example, top 40 px
            // below the padding with height 80 gives 40 / 80 × 255 = 127.
            c.saveLayerAlpha(RectF(0F, 0F, c.width.toFloat(), c.height.toFloat()),
                (((childInContact.top - top).toFloat() / childInContact.height) * 255).toInt())
        }
        // Draw the header at an offset, when it's about to be "pushed off" the top
        c.translate(0F, (childInContact.top - currentHeader.height).toFloat())
        currentHeader.draw(c)
        // saveLayerAlpha pushed a second save level, which needs its own restore.
        if (fadeOverlap) {
            c.restore()
        }
        c.restore()
    }

    private fun getHeaderView(position: Int, recyclerView: RecyclerView): View? {
        recyclerView.adapter?.let {
            val headerPosition = findHeaderPosition(position)
            if (headerPosition != RecyclerView.NO_POSITION) {
                val headerType = it.getItemViewType(headerPosition)

                // Use the cached ViewHolder if we can
                val currentHeader = currentHeader
                // Reuse only when both position and view type match. Otherwise a fresh holder is
                // bound.
                if (currentHeader != null && currentHeader.first == headerPosition && currentHeader.second.itemViewType == headerType) {
                    return this.currentHeader?.second?.itemView
                }

                // Create, bind, and measure/layout a new View for this ViewHolder
                val viewHolder = recyclerView.adapter?.createViewHolder(recyclerView, headerType)

                if (viewHolder != null) {
                    recyclerView.adapter?.onBindViewHolder(viewHolder, headerPosition)
                    measureAndLayout(recyclerView, viewHolder.itemView)
                    // Cache it (may be invalidated later)
                    this.currentHeader = Pair(headerPosition, viewHolder)
                    return viewHolder.itemView
                }
            }
        }
        return null
    }

    private fun measureAndLayout(recyclerView: ViewGroup, view: View) {
        // Specs for parent (RecyclerView)
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        // An UNSPECIFIED height lets a wrap-content header take its natural height.
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)
        // Specs for children (headers)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            recyclerView.paddingLeft + recyclerView.paddingRight,
            view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            recyclerView.paddingTop + recyclerView.paddingBottom,
            view.layoutParams.height
        )
        view.measure(childWidthSpec, childHeightSpec)
        // Laid out at the origin. Placement on screen comes only from the canvas translation.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Walks back from position, inclusive, to the nearest header, and returns NO_POSITION if there
     * is none. Cost grows with the distance to the previous header.
     */
    private fun findHeaderPosition(position: Int): Int {
        var initialPosition = position
        while (!isHeader(initialPosition)) {
            if (--initialPosition < 0) {
                initialPosition = RecyclerView.NO_POSITION
                break
            }
        }
        return initialPosition
    }

    private fun findChildAt(parent: RecyclerView, top: Int): View? {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val bounds = Rect()
            parent.getDecoratedBoundsWithMargins(view, bounds)
            // Matches the child whose decorated bounds contain top. A child ending exactly at top
            // is excluded.
            if (bounds.bottom > top && bounds.top <= top) {
                return view
            }
        }
        return null
    }
}
