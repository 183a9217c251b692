package com.elrinix.planningcenteronline.views;

import androidx.recyclerview.widget.RecyclerView;

import pf.d_2;

/*
* Pauses the image loader while the RecyclerView is dragged or settling and resumes it when idle
* */
public class RecyclerViewUILPauseOnScrollListener extends RecyclerView.OnScrollListener {

	private final boolean pauseOnScroll;

	private d_2 pauseHandler;

	public RecyclerViewUILPauseOnScrollListener(d_2 imageLoaderInstance, boolean pauseOnScroll) {
		this.pauseHandler = imageLoaderInstance;
		this.pauseOnScroll = pauseOnScroll;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
		// t() runs on every idle even when pauseOnScroll is false. s() runs on both drag and
		// settle, only when pauseOnScroll is true. Other states do nothing.
		switch (scrollState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				pauseHandler.t();
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (pauseOnScroll) {
					pauseHandler.s();
				}
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				if (pauseOnScroll) {
					pauseHandler.s();
				}
		}
	}
}
