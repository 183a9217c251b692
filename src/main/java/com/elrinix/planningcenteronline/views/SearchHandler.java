/*
 * Puts a search card in the action bar while a search is open and restores the normal home, up and
 * title layout when it closes. The search menu item opens it, the back arrow cancels it and the
 * clear icon empties the field. Each text change updates the stored query and passes it to the
 * SearchHandlerAware listener; after enableSubmitOnEnter, a non-empty query is sent only when the
 * search or Enter key is pressed. On Lollipop and later, while the card is attached, opening and
 * closing run a circular reveal centred on the position stored by measureSearchAnchor; until that
 * runs, the centre uses zero x and zero height.
 */
package com.elrinix.planningcenteronline.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class SearchHandler implements TextWatcher {

    /**
     * Called back when search opens (with the edit text), for each dispatched query, and when
     * cancelSearch closes the search.
     */
    public interface SearchHandlerAware {
        void onSearchFieldFocused(View view);

        void onQueryChanged(String newQuery);

        void onSearchClosed();
    }

    private ActionBar actionBar;
    private CardView searchBar;
    private EditText editText;
    private ImageView clearIcon;
    private MenuItem searchMenuItem;

    /**
     * Last text seen by onTextChanged; openSearch writes it back into the field, and the Enter
     * handler sends it.
     */
    private String query;
    /**
     * True from openSearch until cancelSearch and reported by isSearchActive; hideSearchBar alone
     * leaves it set.
     */
    private boolean expanded = false;
    /**
     * Kept in step with window attachment by the listener added in the constructor; open and close
     * use it to choose between the reveal and an instant change.
     */
    boolean attached;
    private final SearchHandlerAware listener;

    private boolean submitOnEnter = false;

    /**
     * Both set by measureSearchAnchor and used to place the centre of the reveal.
     */
    private int revealX;
    private int searchBarHeight;


    /**
     * The context must be an AppCompatActivity because of the cast used to get the inflater. The
     * card is inflated without a parent and set as the action bar's custom view, which shows only
     * once openSearch sets DISPLAY_SHOW_CUSTOM.
     */
    public SearchHandler(Context context, String initialQuery, ActionBar actionBar, MenuItem searchMenuItem, SearchHandlerAware listener, String searchType) {
        this.actionBar = actionBar;
        this.searchMenuItem = searchMenuItem;
        this.listener = listener;

        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openSearch(true);
                // The click is not consumed, so the activity's normal menu handling still receives
                // it after the search opens.
                return false;
            }
        });

        searchBar = (CardView) ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.search_bar_layout, null, false);
        searchBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
        ImageView backArrow = ViewUtils.findView(searchBar, R.id.search_back_icon);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });

        editText = ViewUtils.findView(searchBar, R.id.search_edit_text);
        // Registered before setInitialQuery so the initial text passes through onTextChanged and
        // fills query.
        editText.addTextChangedListener(this);

        if (searchType != null && searchType.length() > 0) {
            editText.setHint(context.getString(R.string.default_search_hint) + " " + searchType);
        }

        clearIcon = ViewUtils.findView(searchBar, R.id.search_x_icon);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        setInitialQuery(initialQuery);

        if (this.actionBar != null) {
            this.actionBar.setCustomView(searchBar);
        }
    }

    private void dispatchSearch(String query) {
        listener.onQueryChanged(query);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealSearchBar() {
        // Posted so it runs after the pending layout gives the card its size and position;
        // attachment is checked again because the card may have been detached in the meantime.
        searchBar.post(new Runnable() {
            @Override
            public void run() {

                if (searchBar.isAttachedToWindow()) {

                    // Centre x is shifted into the card's own coordinates and the end radius is
                    // the diagonal, so the circle covers the whole card: revealX 900, height 56
                    // and card x 0 give centre (928, 28), and a 1080 by 56 card gives radius about
                    // 1081.5.
                    Animator animator = ViewAnimationUtils.createCircularReveal(
                            searchBar,
                            revealX + searchBarHeight / 2 - Math.round(searchBar.getX()),
                            searchBarHeight / 2,
                            0,
                            (float) Math.hypot(searchBar.getWidth(), searchBar.getHeight()));

                    // Made visible right after the animator is created so the growing circle is
                    // drawn on a visible card.
                    showSearchBar();

                    animator.setDuration(300);
                    animator.start();
                } else {
                    showSearchBar();
                }
            }
        });
    }

    private void showSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setEnabled(true);
    }

    private void openSearch(boolean callTextChangeListener) {
        expanded = true;
        editText.requestFocus();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        searchMenuItem.setVisible(false);
        listener.onSearchFieldFocused(editText);
        // With false, the watcher is detached while the stored query is written back, so neither
        // the clear icon nor a dispatch is triggered.
        if (callTextChangeListener) {
            editText.setText(query);
        } else {
            editText.removeTextChangedListener(this);
            editText.setText(query);
            editText.addTextChangedListener(this);
        }
        // Puts the cursor after the restored text.
        editText.setSelection(editText.getText().length());

        // On older platforms, or before the card is attached, it appears at once.
        if (AndroidRuntimeUtils.isLollipopOrHigher() && attached) {
            revealSearchBar();
        } else {
            showSearchBar();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeWithReveal() {
        if (searchBar.isAttachedToWindow()) {
            Animator animator = ViewAnimationUtils.createCircularReveal(
                    searchBar,
                    revealX + searchBarHeight / 2 - Math.round(searchBar.getX()),
                    searchBarHeight / 2,
                    (float) Math.hypot(searchBar.getWidth(), searchBar.getHeight()),
                    0);

            // The card is hidden only when the shrinking circle finishes; a cancelled animation
            // leaves it visible.
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideSearchBar();
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });

            animator.setDuration(300);
            animator.start();
        } else {
            hideSearchBar();
        }
    }

    private void setInitialQuery(String initialQuery) {
        editText.setText(initialQuery);
        // A non-empty query opens search silently, because the setText above has already
        // dispatched it through onTextChanged.
        if (!TextUtils.isEmpty(initialQuery)) {
            openSearch(false);
        }
        editText.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    public void clearFocus() {
        editText.clearFocus();
    }

    public void cancelSearch() {
        expanded = false;
        // Skipped when already empty, so no extra text-change dispatch happens.
        if (!editText.getText().toString().equals("")) {
            editText.setText("");
        }
        editText.clearFocus();
        if (AndroidRuntimeUtils.isLollipopOrHigher() && attached) {
            closeWithReveal();
        } else {
            hideSearchBar();
        }
        listener.onSearchClosed();
        // In submit mode this sends an empty query to the listener even when the field was already
        // empty and no text change fired.
        if (submitOnEnter) {
            dispatchSearch("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is shown only while there is text.
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
        query = String.valueOf(s);
        // Without submit mode every change is sent; with it, only clearing is sent at once, e.g.
        // typing "ab" sends nothing until Enter, while deleting back to "" sends "".
        if (!submitOnEnter || TextUtils.isEmpty(s)) {
            dispatchSearch(query);
        }
    }

    public void enableSubmitOnEnter() {
        submitOnEnter = true;
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The IME search action arrives with a null event; a hardware Enter arrives as a
                // down event and then an up event.
                if (i == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) {

                    // Sending only on key down or on a null event means one press sends the query
                    // once; returning true consumes both key events.
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        listener.onQueryChanged(query);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    public void hideSearchBar() {
        // INVISIBLE keeps the card in place as the custom view; the display options bring back
        // home, up and title.
        searchBar.setVisibility(View.INVISIBLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        searchMenuItem.setVisible(true);
    }

    public boolean isSearchActive() {
        return expanded;
    }

    // Measures the search menu item's position, used as the center of the reveal animation
    public void measureSearchAnchor(final Activity activity, View anchorView) {
        if (anchorView != null) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    // The menu item is hidden while search is open, so it is shown briefly to find
                    // and measure its view, then hidden again below.
                    boolean searchMenuWasInvisible = false;
                    if (!searchMenuItem.isVisible()) {
                        searchMenuItem.setVisible(true);
                        searchMenuWasInvisible = true;
                    }
                    View anchor = activity.findViewById(R.id.search);
                    if (anchor != null) {
                        int[] loc = new int[2];
                        anchor.getLocationOnScreen(loc);
                        if (searchMenuWasInvisible) {
                            // If the item had to be shown for measuring, revealX is moved one item
                            // width left of the measured x, e.g. x 900 and width 48 give 852;
                            // otherwise the measured x is used.
                            revealX = loc[0] - anchor.getWidth();
                        } else {
                            revealX = loc[0];
                        }
                        // The item's height stands in for the card height in the reveal centre,
                        // both for y and as half a height added to x.
                        searchBarHeight = anchor.getHeight();
                    }
                    if (searchMenuWasInvisible) {
                        searchMenuItem.setVisible(false);
                    }
                }
            });
        }
    }
}
