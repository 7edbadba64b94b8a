/*
 * Loads one page of ads for an AdWallAdapter off the UI thread. onPreExecute shows the loading
 * state, doInBackground reads cached items from AdStore, and onPostExecute shows the list and
 * gives the items to the adapter only when some were found. With nothing cached it starts fetchAds
 * instead, and AdsLoadedCallback completes the update later.
 */
package com.melnefen.newad.core.adwall;

import android.os.AsyncTask;

import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

import java.util.ArrayList;

class LoadAdsTask extends AsyncTask<Void, Void, Void> {
	final AdWallView wall;

	int page;
	AdWallAdapter adapter;
	ArrayList items;
	ListLoadingView loadingView;
	/**
	 * Set only on the background thread and read in onPostExecute. The AsyncTask ordering makes
	 * the value visible there.
	 */
	boolean hasData = false;

	LoadAdsTask(AdWallView wall, AdWallAdapter adapter, int page,
			ListLoadingView loadingView) {
		this.wall = wall;
		this.adapter = adapter;
		this.page = page;
		this.loadingView = loadingView;
	}

	protected Void loadInBackground(Void... params) {

		items = AdStore.loadItems(wall.getContext(), page);
		if (items == null || items.size() == 0) {
			// nothing cached for this page yet: fetch and reload when done
			CoreUtils.fetchAds(wall.getContext(), new AdsLoadedCallback(this), true);
		} else {
			hasData = true;
		}
		return null;
	}

	protected void finishLoad(Void i) {
		super.onPostExecute(i);
		// With no cached data the view stays in its loading state until AdsLoadedCallback posts
		// its update.
		if (hasData) {
			loadingView.showList();
			if (adapter != null) {
				adapter.items = items;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return loadInBackground(voids);
	}

	@Override
	protected void onPostExecute(Void data) {
		finishLoad(data);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		loadingView.showLoading();
	}

}
