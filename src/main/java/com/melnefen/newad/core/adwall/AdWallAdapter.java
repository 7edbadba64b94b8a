/*
 * Supplies AdItemView rows for one pager page. The constructor starts a LoadAdsTask for the page,
 * and that task later fills items and calls notifyDataSetChanged. Until then the list has no rows.
 * Each row is filled from an AdTag. The action button's state comes from the wall's downloads map,
 * keyed by aid, and its rewards map, keyed by the tag's data string. AdWallReceiver refreshes both
 * maps before asking for a redraw.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnefen.newad.core.image.ImageLoader;
import com.melnefen.newad.core.model.AdDownload;
import com.melnefen.newad.core.model.AdTag;

import java.util.ArrayList;

class AdWallAdapter extends BaseAdapter {
	String pointsFormat;
	ImageLoader imageLoader;
	Context context;
	ArrayList items;
	final AdWallView wall;

	AdWallAdapter(AdWallView wall, int page,
			ListLoadingView loadingView) {
		this.wall = wall;
		context = wall.getContext();
		// The task's onPreExecute runs here at once and shows the loading state, before the rest
		// of the fields are set.
		new LoadAdsTask(wall, this, page, loadingView).execute();
		imageLoader = ImageLoader.getInstance(context);
		pointsFormat = "+%s积分";
		loadingView.listView.setOnItemClickListener(new AdItemClickListener(this));
	}

	@Override
	public int getCount() {
		// items stays null until the load finishes, so the list reports no rows until then.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {

		return getCount() > i ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		AdItemView itemView = null;
		// Rows are reused. Every branch below sets the button state and bonus text again, so a
		// reused row shows no values from its previous ad.
		if (view == null) {
			itemView = new AdItemView(context);
		} else {
			itemView = (AdItemView) view;
		}
		AdTag tag = (AdTag) items.get(i);

		imageLoader.display(null, tag.iconUrl, itemView.icon, null);

		itemView.title.setText(tag.title);

		itemView.subtitle.setText(tag.subtitle);

		itemView.description.setText(tag.description);
		itemView.bonusText.setText(String.format(pointsFormat, tag.points));


		itemView.actionButton.setTag(tag);
		itemView.actionButton.setOnClickListener(wall.itemClickListener);

		AdDownload download = (AdDownload) wall.downloads
				.get(tag.aid);
		if (download != null) {
			itemView.actionButton.setState(download.state);
			// A true entry means the service reports this download as running, so the label shows
			// progress. For example, 512 of 2048 gives round(25.0) = 25, shown as "25%". With size
			// 0 the ratio is infinite or NaN, so Math.round gives Integer.MAX_VALUE, which is
			// capped to 100, or 0.
			Boolean reward = (Boolean) wall.rewards.get(tag.data);
			if (reward != null) {
				if (reward.booleanValue()) {
					int percent = Math
							.round(((float) (download.progress) / (float) (download.size)) * 100);
					itemView.actionButton.setText(Math.min(100, percent) + "%");
				} else {
					// A false entry overrides the stored state and shows the row as paused.
					itemView.actionButton.setState(StateButton.STATE_PAUSED);
				}
			} else if (download.state == StateButton.STATE_OPEN) {
				// An opened app shows its bonusPoints instead of the install points written above.
				itemView.bonusText.setText(String.format(pointsFormat, tag.bonusPoints));
			}

		} else {
			// An ad with no record offers a fresh download.
			itemView.actionButton.setState(StateButton.STATE_DOWNLOAD);
		}
		if (!wall.showBonus) {
			itemView.hideBonus();
		}

		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
