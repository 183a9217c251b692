package com.elrinix.planningcenteronline.views;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
* Pauses the image loader while the RecyclerView is dragged or settling and resumes it when idle
* */
public class RecyclerViewUILPauseOnScrollListener extends RecyclerView.OnScrollListener {

	private final boolean pauseOnScroll;

	private ImageLoader pauseHandler;

	public RecyclerViewUILPauseOnScrollListener(ImageLoader imageLoaderInstance, boolean pauseOnScroll) {
		this.pauseHandler = imageLoaderInstance;
		this.pauseOnScroll = pauseOnScroll;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
		// resume() runs on every idle even when pauseOnScroll is false. pause() runs on both drag and
		// settle, only when pauseOnScroll is true. Other states do nothing.
		switch (scrollState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				pauseHandler.resume();
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (pauseOnScroll) {
					pauseHandler.pause();
				}
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				if (pauseOnScroll) {
					pauseHandler.pause();
				}
		}
	}
}
