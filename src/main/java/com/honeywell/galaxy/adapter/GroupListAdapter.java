package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.util.List;

/**
 * This adapter to bind the data to the list view representing the groups list
 * 
 */
public class GroupListAdapter extends ArrayAdapter<Group> {
	private List<Group> list;
	private Context context;
	private final LayoutInflater layoutInflater;
	/**
	 * The group number of the site's favourite group. It is kept equal to the stored site value by
	 * the click handler.
	 */
	private int favorite;
	private GalaxySiteManagerDao siteManagerDao;
	Site site;

	public GroupListAdapter(Context context, LayoutInflater layoutInflater,
			List<Group> list) {
		super(context, R.layout.listitem_group, list);
		this.context = context;
		this.layoutInflater = layoutInflater;
		this.list = list;
		siteManagerDao = GalaxySiteManagerDaoImpl
				.getSiteManagerDaoImpl(context);
		// The site is loaded only when a current site id is set (not -1).
		if (GalaxyPanelConstants.currentSiteId != -1) {
			site = siteManagerDao.getSite(GalaxyPanelConstants.currentSiteId);
		}
		// The favourite is read once here; afterwards it changes only through the favourite click
		// handler. A site that was not stored has group 0, as the home screen takes it.
		favorite = site != null ? site.getFavGroup() : 0;
	}

	/**
	 * @return the list
	 */
	public List<Group> getList() {
		return list;
	}

	/**
	 * @param list
	 *            Set the group list.
	 */
	public void setList(List<Group> list) {
		this.list = list;
	}

	/** Rows and items come from the list set last. */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Group getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.listitem_group, parent,
					false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view
					.findViewById(R.id.grplist_name);
			viewHolder.status = (ImageView) view
					.findViewById(R.id.grplist_statusimg);
			viewHolder.favorite = (ImageView) view
					.findViewById(R.id.grplist_favorite);
			viewHolder.favLayout = (RelativeLayout) view
					.findViewById(R.id.layout_fav);
			viewHolder.statusName = (TextView) view
					.findViewById(R.id.grplist_status);

			// The listener is attached once per inflated view. It reads the group number from the
			// clicked view's tag, not from a captured position, so it stays correct after the view
			// is recycled.
			viewHolder.favLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tag is set on every bind to the row's group number as an Integer, which
					// the cast unboxes.
					int groupId = (int) v.getTag();
					// The site is saved before the field changes and the list redraws. The redraw
					// clears the star from the previous favourite row. A site that was not stored
					// has nowhere to keep it.
					if (site != null) {
						site.setFavGroup(groupId);
						siteManagerDao.updateSite(site);
					}
					favorite = groupId;
					notifyDataSetChanged();
					v.setBackground(GalaxyPanelUtils
							.getDrawableImageFromCache(
									context.getResources(),
									R.drawable.ic_fav_selected));
				}
			});

			view.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) view.getTag();

		// The grey highlight is matched on list position, not on group number.
		if (GalaxyPanelConstants.currentGroupNumber == position) {
			view.setBackgroundResource(R.color.grey);
			holder.favLayout.setBackgroundResource(R.color.grey);
		} else {
			view.setBackgroundResource(R.color.white);
			holder.favLayout.setBackgroundResource(R.color.white);
		}

		Group group = list.get(position);
		
		holder.groupId = group.getGroupNumber();

		// Filling in the list item controls
		holder.name.setText(GalaxyPanelUtils.getGroupName(
				group.getGroupNumber(), context.getString(R.string.text_group),
				context.getString(R.string.unknown)));
		setStatus(holder, group.getStatus());

		// Tags are reset on every bind so a recycled row reports the group it now shows.
		holder.favLayout.setTag(holder.groupId);
		holder.favorite.setTag(holder.groupId);

		if (holder.groupId == favorite) {
			holder.favorite.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_fav_selected));
		} else {
			holder.favorite.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_fav));
		}

		return view;
	}

	/**
	 * Fills the list item's status controls
	 * 
	 * @param holder
	 *            View holder for containing the view references of the list
	 *            items.
	 * @param currentPanelStatus
	 *            Current panel status for determining the current alarm status
	 *            of the panel.
	 */
	private void setStatus(ViewHolder holder, int currentPanelStatus) {
		Drawable resultImage = null;
		int panelStatus = currentPanelStatus;
		int faultId = 0;
		// Values of 10 and above pack two numbers: the ones digit is the status and the rest is
		// the fault id. For example, 23 gives status 3 and fault id 2. Values below 10 are used as
		// they are.
		if (panelStatus >= 10) {
			panelStatus = panelStatus % 10;
			faultId = currentPanelStatus / 10;
			resultImage = GalaxyPanelUtils.getPanelStatusImage(
					context.getResources(), panelStatus);
			if (resultImage != null) {
				holder.status.setImageDrawable(resultImage);
			}

			holder.statusName.setText(GalaxyPanelUtils.getPanelStatusText(
					context, panelStatus));
			holder.statusName.setTextColor(GalaxyPanelUtils
					.getPanelStatusTextColor(context.getResources(),
							panelStatus));

		} else {
			resultImage = GalaxyPanelUtils.getPanelStatusImage(
					context.getResources(), panelStatus);
			if (resultImage != null) {
				holder.status.setImageDrawable(resultImage);
			}

			holder.statusName.setText(GalaxyPanelUtils.getPanelStatusText(
					context, currentPanelStatus));
			holder.statusName.setTextColor(GalaxyPanelUtils
					.getPanelStatusTextColor(context.getResources(),
							currentPanelStatus));
		}
	}

	/**
	 * View holder object which holds the instance of controls of the list view
	 * items
	 */
	static class ViewHolder {
		protected TextView name;
		protected TextView faultStatus;
		protected TextView statusName;
		protected ImageView status;
		protected ImageView favorite;
		protected RelativeLayout favLayout;
		protected int groupId;
	}
}
