/*
 * Shows four song filter properties (lyrics, themes, arrangement title and author) as rows, and
 * keeps them matched to a SongsFilter from a view model owned by the parent fragment. onCreate
 * reads the organization id from the arguments and starts observing that view model's filter. Each
 * delivered filter is cached in currentSongsFilter and bound to the rows. onCreateView inflates
 * and binds the rows, and wires their tap and clear buttons to post events on scopedBus. It then
 * binds whatever filter is already cached. The rows never edit the filter themselves; they only
 * display it and announce taps and clear requests as numbered events.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import butterknife.BindView
import butterknife.ButterKnife

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySelectedEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySetEvent
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow

class SongsFilterContentDetailsFragment : PlanningCenterOnlineBaseFragment() {

    /**
     * These four rows are assigned by ButterKnife in onCreateView; reading any of them before that
     * throws, because they are lateinit.
     */
    @BindView(R.id.arrangement_name_song_filter_property)
    lateinit var arrangementNameSongFilterProperty: FilterTitleWithDetailInfoListRow

    @BindView(R.id.author_song_filter_property)
    lateinit var authorSongFilterProperty: FilterTitleWithDetailInfoListRow

    @BindView(R.id.lyrics_song_filter_property)
    lateinit var lyricsSongFilterProperty: FilterTitleWithDetailInfoListRow

    @BindView(R.id.themes_song_filter_property)
    lateinit var themesSongFilterProperty: FilterTitleWithDetailInfoListRow

    private var organizationId = -1

    /**
     * Latest filter delivered by the observer, kept so that a newly inflated view can be filled at
     * once; it is null until the first delivery.
     */
    private var currentSongsFilter: SongsFilter? = null

    /**
     * Created along with the fragment and handed to the view model on the getSongsFilter call in
     * onCreate.
     */
    private val songsDataHelper: SongsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0, not -1, when arguments exist but lack the key. So -1 appears
        // only when arguments is null, and newInstance always sets the key.
        organizationId = arguments?.getInt("organization_id") ?: -1
        // Shared with the parent fragment so the summary and details stay in sync
        val songsFilterSummaryViewModel : SongsFilterSummaryViewModel by viewModels (
            ownerProducer = { requireParentFragment() }
        )
        // The observer is tied to the fragment's own lifecycle rather than its view's, so this one
        // registration outlives view recreation. Each delivery overwrites the cache and rebinds
        // all four rows.
        songsFilterSummaryViewModel.getSongsFilter(organizationId, songsDataHelper)
                .observe(this,
                        { songsFilter ->
                            currentSongsFilter = songsFilter
                            bindFilter(songsFilter)
                        })
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.songs_filter_content_details, container, false)
        // Must run before any row is touched below, since it is what assigns the lateinit row
        // fields.
        ButterKnife.bind(this, view)

        lyricsSongFilterProperty.setTitle("Lyrics")
        lyricsSongFilterProperty.setDetailInfoHint("Lyrics")
        // Each row posts the same number in both of its events: 3 for Lyrics, 4 for Themes, 0 for
        // Arrangement Title and 1 for Author. The label travels only with the selected event.
        lyricsSongFilterProperty.setDetailOnClickListener {
            scopedBus.post(
                    SongsFilterSinglePropertySelectedEvent(
                            3,
                            "Lyrics")
            )
        }
        lyricsSongFilterProperty
                .setClearDetailButtonOnClickListener {
                    // TextUtils.isEmpty is true for both null and "", so clearing a row that shows
                    // nothing posts no event. Otherwise a set event carrying null is posted, and
                    // the row itself changes only when a new filter is bound.
                    if (!TextUtils.isEmpty(lyricsSongFilterProperty.getDetailInfo())) {
                        scopedBus.post(
                                SongsFilterSinglePropertySetEvent(
                                        3,
                                        null)
                        )
                    }
                }

        themesSongFilterProperty.setTitle("Themes")
        themesSongFilterProperty.setDetailInfoHint("Themes")
        themesSongFilterProperty.setDetailOnClickListener {
            scopedBus.post(
                    SongsFilterSinglePropertySelectedEvent(
                            4,
                            "Themes")
            )
        }
        themesSongFilterProperty
                .setClearDetailButtonOnClickListener {
                    if (!TextUtils.isEmpty(themesSongFilterProperty.getDetailInfo())) {
                        scopedBus.post(
                                SongsFilterSinglePropertySetEvent(
                                        4,
                                        null)
                        )
                    }
                }

        arrangementNameSongFilterProperty.setTitle("Arrangement Title")
        arrangementNameSongFilterProperty.setDetailInfoHint("Arrangement Title")
        arrangementNameSongFilterProperty.setDetailOnClickListener {
            scopedBus.post(
                    SongsFilterSinglePropertySelectedEvent(
                            0,
                            "Arrangement Title")
            )
        }
        arrangementNameSongFilterProperty
                .setClearDetailButtonOnClickListener {
                    if (!TextUtils.isEmpty(arrangementNameSongFilterProperty.getDetailInfo())) {
                        scopedBus.post(
                                SongsFilterSinglePropertySetEvent(
                                        0,
                                        null)
                        )
                    }
                }

        authorSongFilterProperty.setTitle("Author")
        authorSongFilterProperty.setDetailInfoHint("Author")
        authorSongFilterProperty.setDetailOnClickListener {
            scopedBus.post(
                    SongsFilterSinglePropertySelectedEvent(
                            1,
                            "Author")
            )
        }
        authorSongFilterProperty
                .setClearDetailButtonOnClickListener {
                    if (!TextUtils.isEmpty(authorSongFilterProperty.getDetailInfo())) {
                        scopedBus.post(
                                SongsFilterSinglePropertySetEvent(
                                        1,
                                        null)
                        )
                    }
                }

        // Fills the fresh rows from the cached filter straight away; if nothing has been delivered
        // yet, passing null leaves every row cleared.
        bindFilter(currentSongsFilter)

        return view
    }

    /**
     * All four bind methods follow this pattern: a null filter and a null property both end in
     * setDetailInfo(null). For example, a filter with author "A" and null lyrics shows A in the
     * author row and clears the lyrics row.
     */
    private fun bindArrangementName(filter: SongsFilter?) {
        if (filter != null && filter.getArrangementName() != null) {
            arrangementNameSongFilterProperty.setDetailInfo(filter.getArrangementName())
        } else {
            arrangementNameSongFilterProperty.setDetailInfo(null)
        }
    }

    private fun bindAuthor(filter: SongsFilter?) {
        if (filter != null && filter.getAuthor() != null) {
            authorSongFilterProperty.setDetailInfo(filter.getAuthor())
        } else {
            authorSongFilterProperty.setDetailInfo(null)
        }
    }

    private fun bindLyrics(filter: SongsFilter?) {
        if (filter != null && filter.getLyrics() != null) {
            lyricsSongFilterProperty.setDetailInfo(filter.getLyrics())
        } else {
            lyricsSongFilterProperty.setDetailInfo(null)
        }
    }

    /**
     * Each call touches only its own row, so their order has no effect on the result.
     */
    private fun bindFilter(filter: SongsFilter?) {
        bindLyrics(filter)
        bindThemes(filter)
        bindArrangementName(filter)
        bindAuthor(filter)
    }

    private fun bindThemes(filter: SongsFilter?) {
        if (filter != null && filter.getThemes() != null) {
            themesSongFilterProperty.setDetailInfo(filter.getThemes())
        } else {
            themesSongFilterProperty.setDetailInfo(null)
        }
    }

    companion object {
        private val TAG = SongsFilterContentDetailsFragment::class.simpleName

        @JvmStatic
        fun newInstance(organizationId: Int): SongsFilterContentDetailsFragment {
            val fragment = SongsFilterContentDetailsFragment()
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            fragment.arguments = args
            return fragment
        }
    }

}
