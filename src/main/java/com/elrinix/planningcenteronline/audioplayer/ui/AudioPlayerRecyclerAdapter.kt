/*
 * Shows an audio playlist as a RecyclerView list of section header rows and item rows, and lets
 * item rows be swiped left to toggle skipping. Lists come in through submitList, which copies each
 * item, stamps it with the adapter's active flag and hands the copies to an AsyncListDiffer; once
 * the diff is applied, every row is rebound. Binding pushes the shared listeners, colours, texts
 * and image options into the holders, and stores positions in view tags and in boundPosition. One
 * touch listener reads a row's holder from its tag, looks the item up in the differ's current
 * list, slides the row by changing padding, and on release reports a full slide through
 * ToggleSkipItemInterface.
 */
package com.elrinix.planningcenteronline.audioplayer.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.media.AudioPlayListItem
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader
import com.elrinix.planningcenteronline.views.AudioVisualizerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Each of the four click listeners is handed unchanged to the holders on every bind;
 * skipItemListener may be null, in which case a full swipe still animates but toggles nothing.
 */
class AudioPlayerRecyclerAdapter(
    val context: Context,
    val skipItemListener: ToggleSkipItemInterface?,
    val recyclerView: RecyclerView,
    private val itemOnClickListener: View.OnClickListener,
    private val downloadAudioFileOnClickListener: View.OnClickListener,
    private val albumArtOnClickListener: View.OnClickListener,
    private val headerOptionsOnClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter-wide flag copied into each submitted item's isActive; it changes only through
     * updateActive, and item rows pass it to the playing indicator's setInputActive.
     */
    private var active = false

    /**
     * Both option sets below are built once from this drawable and shared by every row's artwork
     * load.
     */
    private val defaultAlbumArt: Drawable? = ContextCompat.getDrawable(context, R.drawable.audio_default_album_art)
    private val albumArtOptions = AlbumArtworkHelper.createPlaceholderOptions(defaultAlbumArt)
    /**
     * Passed as the last argument of every loadArtworkIntoImageView call, alongside
     * albumArtOptions.
     */
    private val fallbackAlbumArtOptions = AlbumArtworkHelper.createPlaceholderAndEmptyOptions(
        defaultAlbumArt
    )
    private val imageLoader: ImageLoader = AlbumArtworkImageLoader.getInstance()

    private val playingTextColor: Int = ContextCompat.getColor(context, R.color.audio_player_item_text_color)
    private val skippedTextColor: Int = ContextCompat.getColor(context, R.color.audio_player_item_skipped_text_color)
    /**
     * Slide limit in pixels, truncated from the dimension resource; the touch listener clamps the
     * leftward slide to it and uses it as the skip container's resting padding offset.
     */
    val skipSlideThreshold: Int = context.resources.getDimension(R.dimen.audio_player_skip_playlist_item_slide_threshold).toInt()
    private val skipItemText: String = context.resources.getString(R.string.skip_audio_item_text)
    private val playItemText: String = context.resources.getString(R.string.play_audio_item_text)

    /**
     * Counts header and item rows together, since both live in the differ's current list.
     */
    override fun getItemCount() = differ.currentList.size


    // View type 0 is a header row, 1 an item row
    override fun getItemViewType(position: Int): Int {
        val item = differ.currentList[position]
        return if (!item.isHeader) {
            1
        } else {
            0
        }
    }

    /**
     * Rows match only when both id and isHeader agree, so a header and an item sharing an id stay
     * separate rows; contents compare the fields the holders display, the flags that drive their
     * indicators, and isActive, which submitList stamps.
     */
    private val differCallback = object: DiffUtil.ItemCallback<AudioPlayListItem>() {
        override fun areItemsTheSame(oldItem: AudioPlayListItem, newItem: AudioPlayListItem) = (
                oldItem.id == newItem.id && oldItem.isHeader == newItem.isHeader
        )
        override fun areContentsTheSame(oldItem: AudioPlayListItem, newItem: AudioPlayListItem) = (
                oldItem.playListId == newItem.playListId
                        && oldItem.attachment?.filename == newItem.attachment?.filename
                        && oldItem.isSkip == newItem.isSkip
                        && oldItem.isPlaying == newItem.isPlaying
                        && oldItem.isPreparing == newItem.isPreparing
                        && oldItem.isYouTubeItem == newItem.isYouTubeItem
                        && oldItem.isCached == newItem.isCached
                        && oldItem.attachment?.isRehearsalMix == newItem.attachment?.isRehearsalMix
                        && oldItem.attachment?.partImageUrl == newItem.attachment?.partImageUrl
                        && oldItem.isCaching == newItem.isCaching
                        && oldItem.isQueuedForCaching == newItem.isQueuedForCaching
                        && oldItem.playListSectionName == newItem.playListSectionName
                        && oldItem.arrangementBpm == newItem.arrangementBpm
                        && oldItem.playListSectionName == newItem.playListSectionName
                        && oldItem.songKeyName == newItem.songKeyName
                        && oldItem.artworkUrl == newItem.artworkUrl
                        && oldItem.isActive == newItem.isActive
        )
    }

    /**
     * Built from differCallback, which must be initialised above it; diffs each submitted list in
     * the background and applies inserts, moves and removals to this adapter on the main thread.
     */
    private val differ = AsyncListDiffer(this, differCallback)

    /**
     * Position indexes the differ's current list, so an index outside it throws.
     */
    fun getItem(position: Int): AudioPlayListItem {
        return differ.currentList[position]
    }

    /**
     * Resubmits only when the flag flips, because isActive is stamped into copies at submission
     * time. Example: calling updateActive(true, items) twice does nothing the second time. The
     * list passed replaces what is shown, so it should be the current playlist.
     */
    fun updateActive(active: Boolean, audioPlayListItems: List<AudioPlayListItem>) {
        if (this.active != active) {
            this.active = active
            submitList(audioPlayListItems)
        }
    }

    /**
     * Each item is cloned before isActive is set, so the differ keeps its own snapshot and the
     * next diff compares against the state at this submission.
     */
    fun submitList(list: List<AudioPlayListItem>) {
        val newList = arrayListOf<AudioPlayListItem>()
        for (item in list) {
            val newItem = item.clone() as AudioPlayListItem
            newItem.isActive = active
            newList.add(newItem)
        }
        // The differ leaves a row that only shifted unbound, with the position that bind gave its
        // swipe and tags, so every row is rebound once the list is in. The payload keeps each row
        // in its holder, with no change animation.
        differ.submitList(newList) { notifyItemRangeChanged(0, itemCount, newList) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The cast matches the holder created in onCreateViewHolder for this view type; a header
        // holder gets only the options listener, while an item holder gets all shared listeners,
        // colours, texts and image settings.
        if (getItemViewType(position) == 0) {
            (holder as HeaderViewHolder).bind(
                item,
                position,
                headerOptionsOnClickListener
            )
        } else {
            (holder as ViewHolder).bind(
                item,
                position,
                itemOnClickListener,
                downloadAudioFileOnClickListener,
                albumArtOnClickListener,
                skippedTextColor,
                playingTextColor,
                itemSlideOnTouchListener,
                playItemText,
                skipItemText,
                imageLoader,
                albumArtOptions,
                fallbackAlbumArtOptions
            )
        }
    }

    /**
     * Inflates the header layout for view type 0 and the item layout for any other type, so the
     * holder class always matches what getItemViewType reports for the position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.audio_file_header_row, parent, false)
            holder = HeaderViewHolder(
                view
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.audio_file_detail, parent, false)
            holder = ViewHolder(
                view
            )
        }
        return holder
    }

    /**
     * // Just cache any and all views that are used, so the get() doesn't have to be called each time
     * // and instead cache the reference
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Public, like the skip indicator views below, so the touch listener can slide this
         * container and emphasize the indicator; the other views stay private to bind.
         */
        val skipItemContainer: View = itemView.findViewById<View>(R.id.skip_item_container)!!

        private val itemContentContainer: View = itemView.findViewById<View>(R.id.item_content_container)!!
        private val downloadButton: View = itemView.findViewById<View>(R.id.audio_file_download)!!
        private val downloadingIndicator: View = itemView.findViewById<View>(R.id.audio_file_downloading)!!
        private val albumArtView: ImageView = itemView.findViewById<ImageView>(R.id.album_art)!!
        private val youTubeLogo: View = itemView.findViewById<View>(R.id.you_tube_logo)!!
        private val filenameView: TextView = itemView.findViewById<TextView>(R.id.filename)!!
        private val currentlyPlayingIndicator: AudioVisualizerView = itemView.findViewById<AudioVisualizerView>(R.id.currentlyPlayingIndicator)!!
        private val preparingIndicator: View = itemView.findViewById<View>(R.id.preparingIndicator)!!

        val skipIndicator: View = itemView.findViewById<View>(R.id.skip_item_indicator)!!
        val skipIndicatorText: TextView = itemView.findViewById<TextView>(R.id.skip_item_indicator_text)!!
        /**
         * Position from the last bind, read by the touch listener to find the item and to report
         * it in onSkipToggled; -1 until the first bind.
         */
        var boundPosition = -1

        /**
         * Holders are recycled between items, so each path through this method sets every view's
         * visibility and resets colours, alpha and listeners, so that no state carries over from
         * the row the holder showed before.
         */
        fun bind(
            audioPlayListItem: AudioPlayListItem,
            position: Int,
            itemOnClickListener: View.OnClickListener,
            downloadAudioFileOnClickListener: View.OnClickListener,
            albumArtOnClickListener: View.OnClickListener,
            skippedTextColor: Int,
            playingTextColor: Int,
            itemSlideOnTouchListener: View.OnTouchListener,
            playItemText: String,
            skipItemText: String,
            imageLoader: ImageLoader,
            options: DisplayImageOptions,
            fallbackOptions: DisplayImageOptions
        ) {
            itemContentContainer.setOnClickListener(itemOnClickListener)
            downloadButton.setOnClickListener(downloadAudioFileOnClickListener)
            albumArtView.setOnClickListener(albumArtOnClickListener)
            this.boundPosition = position
            // The container's tag is the holder itself, which the touch listener casts back to
            // reach boundPosition and the skip views; the download and artwork views carry the
            // plain position for their click listeners.
            itemContentContainer.setTag(this)
            downloadButton.setTag(position)
            albumArtView.setTag(position)
            // Rows whose playListId is -2 get no touch listener and cannot be swiped; clearing it
            // matters because a recycled holder may still carry the listener from an earlier row.
            if (audioPlayListItem.playListId == -2) {
                itemContentContainer.setOnTouchListener(null)
            } else {
                itemContentContainer.setOnTouchListener(itemSlideOnTouchListener)
            }
            filenameView.text = audioPlayListItem.attachment.filenameWithoutExtension
            // Skipped rows are dimmed to 0.4 alpha and take the skipped colour; the else branch
            // restores full alpha on recycled holders.
            if (audioPlayListItem.isSkip) {
                filenameView.setTextColor(skippedTextColor)
                albumArtView.alpha = 0.4f
                youTubeLogo.alpha = 0.4f
            } else {
                filenameView.setTextColor(playingTextColor)
                albumArtView.alpha = 1.0f
                youTubeLogo.alpha = 1.0f
            }
            // The indicator is enabled only for skipped items, and its text names what a full
            // swipe would do: play for a skipped item, skip otherwise.
            skipIndicator.isEnabled = audioPlayListItem.isSkip
            if (audioPlayListItem.isSkip) {
                skipIndicatorText.text = playItemText
            } else {
                skipIndicatorText.text = skipItemText
            }
            // INVISIBLE rather than GONE keeps both indicators' layout space, so the row does not
            // reflow as playback state changes.
            currentlyPlayingIndicator.setInputActive(audioPlayListItem.isActive)
            if (audioPlayListItem.isPlaying) {
                currentlyPlayingIndicator.visibility = View.VISIBLE
            } else {
                currentlyPlayingIndicator.visibility = View.INVISIBLE
            }
            if (audioPlayListItem.isPreparing) {
                preparingIndicator.visibility = View.VISIBLE
            } else {
                preparingIndicator.visibility = View.INVISIBLE
            }
            // YouTube rows show only the logo in place of the artwork and never offer a download.
            if (audioPlayListItem.isYouTubeItem) {
                downloadButton.visibility = View.INVISIBLE
                downloadingIndicator.visibility = View.INVISIBLE
                albumArtView.visibility = View.INVISIBLE
                youTubeLogo.visibility = View.VISIBLE
            } else {
                youTubeLogo.visibility = View.INVISIBLE
                albumArtView.visibility = View.VISIBLE
                if (audioPlayListItem.isCached) {
                    downloadButton.visibility = View.INVISIBLE
                    downloadingIndicator.visibility = View.INVISIBLE
                    AlbumArtworkHelper
                        .loadArtworkIntoImageView(
                            imageLoader,
                            "cache://" + audioPlayListItem.attachment.generateCacheKey(),
                            albumArtView,
                            options,
                            audioPlayListItem.artworkUrl,
                            fallbackOptions
                        );
                } else {
                    AlbumArtworkHelper
                        .loadArtworkIntoImageView(
                            imageLoader,
                            audioPlayListItem.artworkUrl,
                            albumArtView, options,
                            null,
                            fallbackOptions
                        );

                    // While caching or queued, the downloading indicator replaces the download
                    // button; otherwise the button shows only for items that are not skipped.
                    if (audioPlayListItem.isCaching || audioPlayListItem.isQueuedForCaching) {
                        downloadButton.visibility = View.INVISIBLE
                        if (downloadingIndicator.visibility != View.VISIBLE) {
                            downloadingIndicator.visibility = View.VISIBLE
                        }
                    } else {
                        downloadingIndicator.visibility = View.INVISIBLE
                        downloadButton.visibility =
                            if (audioPlayListItem.isSkip) {
                                View.INVISIBLE
                            } else {
                                View.VISIBLE
                            }
                    }
                }
            }
        }
    }

    /**
     * // Just cache any and all views that are used, so the get() doesn't have to be called each time
     * // and instead cache the reference
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topDivider: View = itemView.findViewById<View>(R.id.header_top_divider)!!
        private val titleView: TextView = itemView.findViewById<TextView>(R.id.header_title)!!
        private val songKeyView: TextView = itemView.findViewById<TextView>(R.id.header_title_song_key)!!
        private val bpmView: TextView = itemView.findViewById<TextView>(R.id.header_sub_title)!!
        private val optionsButton: View = itemView.findViewById<View>(R.id.header_options_button)!!
        private var position = -1
        fun bind(
            audioPlayListItem: AudioPlayListItem,
            position: Int,
            headerOptionsOnClickListener: View.OnClickListener
        ) {
            // The first row in the list shows no divider above it.
            topDivider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            // A null section name becomes an empty title, so a recycled header does not keep the
            // previous row's title.
            titleView.text = if (audioPlayListItem.playListSectionName != null) audioPlayListItem.playListSectionName else ""
            // The key appears only when non-empty; GONE removes its space from the layout.
            if (audioPlayListItem.songKeyName != null && audioPlayListItem.songKeyName.length > 0) {
                songKeyView.text = audioPlayListItem.songKeyName
                songKeyView.visibility = View.VISIBLE
            } else {
                songKeyView.text = null
                songKeyView.visibility = View.GONE
            }
            // Shown through Float.toString, so 120f appears as "120.0"; zero or a negative value
            // hides the view.
            if (audioPlayListItem.arrangementBpm > 0.0f) {
                bpmView.text = audioPlayListItem.arrangementBpm.toString()
                bpmView.visibility = View.VISIBLE
            } else {
                bpmView.visibility = View.GONE
            }
            // The options button carries the position as its tag for headerOptionsOnClickListener.
            this.position = position
            optionsButton.setOnClickListener(headerOptionsOnClickListener)
            optionsButton.tag = this.position
        }
    }

    /**
     * Custom on touch listener for the item views, so that they can be swiped side to side
     * in order to skip or unskip the item
     */
    private val itemSlideOnTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        // The system's scaled touch slop in pixels; horizontal movement within it does not start a
        // swipe, and skipped rows are nudged left by it on touch down.
        private val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        // One listener instance serves every item row, so these fields describe the gesture in
        // progress and are reset on each ACTION_DOWN.
        private var touchDownX = 0
        private var touchDownY = 0
        private var isSwiping = false
        private var fullySlid = false
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Relies on bind having stored the holder as this view's tag; the item is looked up
            // fresh from the differ's current list at the holder's boundPosition.
            val viewHolder = view.tag as ViewHolder
            val item = differ.currentList[viewHolder.boundPosition]
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.x.toInt()
                    touchDownY = event.y.toInt()
                    fullySlid = false
                    isSwiping = false
                    // Unskipped items pass the down event to the view so its normal press and
                    // click handling starts; skipped items instead slide left by the touch slop at
                    // once. Returning true keeps the rest of the gesture coming here.
                    if (!item.isSkip) {
                        view.onTouchEvent(event)
                    } else {
                        slideItem(view, viewHolder.skipItemContainer, -touchSlop.toInt())
                    }
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    var deltaX = x - touchDownX
                    var deltaY = y - touchDownY
                    // Example with a slop of 16: a move of deltaX -30 and deltaY 10 starts a
                    // swipe, since 10 is under 15, but deltaY 20 does not. Once started, the
                    // RecyclerView is told not to intercept, so it will not scroll, and the press
                    // highlight is dropped.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        isSwiping = true
                        recyclerView.requestDisallowInterceptTouchEvent(true)
                        view.isPressed = false
                    }
                    if (isSwiping) {
                        // Make sure the view is never slid more than skipSlideThreshold
                        if (deltaX < 0) {
                            // Past the limit, the anchor moves so that the finger's current x sits
                            // exactly at the limit. Example: threshold 100, touchDownX 300, x 180
                            // gives deltaX -120, so touchDownX becomes 280 and deltaX -100; moving
                            // back to x 190 then reduces the slide to 90 at once.
                            if (deltaX <= -skipSlideThreshold) {
                                touchDownX += deltaX + skipSlideThreshold
                                deltaX = -skipSlideThreshold
                            }
                            slideItem(view, viewHolder.skipItemContainer, deltaX)
                            // The emphasis plays only the first time the limit is reached in a
                            // gesture; fullySlid then stays true, so releasing toggles the skip
                            // even if the finger moved back.
                            if (deltaX == -skipSlideThreshold) {
                                if (!fullySlid) {
                                    fullySlid = true
                                    emphasizeViews(viewHolder.skipIndicator, viewHolder.skipIndicatorText)
                                }
                            }
                        } else {
                            // Moving right drags the anchor along with the finger, so the row
                            // never slides right and a later leftward move counts from the
                            // rightmost point reached.
                            touchDownX += deltaX
                        }
                    }
                    view.onTouchEvent(event)
                    return true
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    if (isSwiping) {
                        // The view is disabled before the up event is forwarded, so the end of a
                        // swipe does not register as a click; it is re-enabled after forwarding.
                        view.isEnabled = false

                        if (fullySlid) {
                            // The listener gets the holder's boundPosition; with a null listener
                            // the row still slides back but nothing toggles.
                            skipItemListener?.onSkipToggled(viewHolder.boundPosition)
                        }

                        slideBack(view, viewHolder.skipItemContainer, viewHolder.skipIndicator, viewHolder.skipIndicatorText)

                        recyclerView.requestDisallowInterceptTouchEvent(false)
                    } else if (item.isSkip) {
                        slideBack(view, viewHolder.skipItemContainer, viewHolder.skipIndicator, viewHolder.skipIndicatorText)
                    }
                    view.onTouchEvent(event)
                    view.isEnabled = true
                    return true
                }
                else -> return false
            }
        }

        // Animates the row's left padding from its current value back to 0 over 150 ms, mirrors it
        // in the right padding and offsets the skip container by the threshold, then clears the
        // emphasis on the given views when the animation ends; without view animation support it
        // jumps there directly.
        private fun slideBack(itemView: View, contentView: View, vararg views: View) {
            if (AndroidRuntimeUtils.supportsViewAnimations()) {
                val animator = ValueAnimator.ofInt(itemView.paddingLeft, 0)
                animator.addUpdateListener { valueAnimator ->
                    itemView.setPadding(valueAnimator.animatedValue as Int, itemView.paddingTop, -(valueAnimator.animatedValue as Int), itemView.paddingBottom)
                    contentView.setPadding(
                        skipSlideThreshold + (valueAnimator.animatedValue as Int),
                        itemView.paddingTop, -skipSlideThreshold - (valueAnimator.animatedValue as Int),
                        itemView.paddingBottom
                    )
                }
                animator.duration = 150
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationStart(animation: android.animation.Animator) {}
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        resetViews(*views)
                    }

                    override fun onAnimationCancel(animation: android.animation.Animator) {}
                    override fun onAnimationRepeat(animation: android.animation.Animator) {}
                })
                animator.start()
            } else {
                itemView.setPadding(0, itemView.paddingTop, 0, itemView.paddingBottom)
                contentView.setPadding(
                    skipSlideThreshold,
                    itemView.paddingTop,
                    -skipSlideThreshold,
                    itemView.paddingBottom
                )
                resetViews(*views)
            }
        }

        // Example with threshold 100 and deltaX -40: the row gets paddings -40 and 40, and the
        // skip container gets 60 and -60. At deltaX -100 the container's paddings reach 0, and at
        // deltaX 0 they are back to 100 and -100.
        private fun slideItem(itemView: View, contentView: View, deltaX: Int) {
            itemView.setPadding(deltaX, itemView.paddingTop, -deltaX, itemView.paddingBottom)
            contentView.setPadding(
                skipSlideThreshold + deltaX,
                itemView.paddingTop,
                -skipSlideThreshold - deltaX,
                itemView.paddingBottom
            )
        }

        // Undoes emphasizeViews by restoring scale 1, or, without animation support, the normal
        // typeface on text views.
        private fun resetViews(vararg views: View) {
            for (view in views) {
                if (AndroidRuntimeUtils.supportsViewAnimations()) {
                    view.scaleX = 1f
                    view.scaleY = 1f
                } else if (view is TextView) {
                    view.setTypeface(null, Typeface.NORMAL)
                }
            }
        }

        // Grows each view from scale 1 to 1.3 over 150 ms with an overshoot; without animation
        // support only TextViews react, by turning bold.
        private fun emphasizeViews(vararg views: View) {
            for (view in views) {
                if (AndroidRuntimeUtils.supportsViewAnimations()) {
                    val animator: ValueAnimator = ValueAnimator.ofFloat(1f, 1.3f)
                    animator.addUpdateListener { animation ->
                        view.scaleX = animation.animatedValue as Float
                        view.scaleY = animation.animatedValue as Float
                    }
                    animator.interpolator = OvershootInterpolator()
                    animator.duration = 150
                    animator.start()
                } else if (view is TextView) {
                    view.setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    /**
     * Receives the adapter position of an item row whose swipe reached skipSlideThreshold before
     * the gesture ended.
     */
    interface ToggleSkipItemInterface {
        fun onSkipToggled(position: Int)
    }

    companion object {
        private val TAG = AudioPlayerRecyclerAdapter::class.simpleName
    }

}
