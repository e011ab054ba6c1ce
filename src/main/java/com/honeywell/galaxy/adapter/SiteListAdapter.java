/*
 * Draws the site list: every row gets the site name and a favourite icon on a black background.
 * The row whose name equals GalaxyPanelConstants.currentSitename is highlighted with a white icon
 * and white text, plus a group count. The count comes from pollRepPanelInfo when that is set and
 * otherwise from txRepPanelInfo. setList swaps the list that getCount and getItem read without
 * calling notifyDataSetChanged, so callers must trigger the redraw, while the ArrayAdapter base
 * keeps the constructor's list.
 */
package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.util.List;

public class SiteListAdapter extends ArrayAdapter<Site> {
	private List<Site> siteList;
	/**
	 * Though held as fields, these point only at the views of the row being bound and are
	 * reassigned on every getView call.
	 */
	private ImageView slidingMenuItemIcon;
	private TextView slidingMenuItemName;
	private Context context;

	public SiteListAdapter(Context context, LayoutInflater inflater,
			List<Site> myList) {
		super(context, R.layout.listitem_site, myList);
		this.siteList = myList;
		this.context=context;
	}

	/**
	 * method returns count.
	 */
	public int getCount() {

		return siteList.size();
	}
	public void setList(List<Site> list)
	{
		this.siteList = list;
		
	}

	/**
	 * method returns current list item
	 */
	public Site getItem(int position) {
		return siteList.get(position);
	}

	/**
	 * returns view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View sliderRowView = convertView;
		// reuse views
		if (sliderRowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sliderRowView = inflater.inflate(R.layout.listitem_site, parent, false);
		}
		// Background, icon, text colour and group label are reset on every bind so that a recycled
		// row that was highlighted does not keep that look.
		sliderRowView.setBackgroundResource(R.color.black);

		// get current item
		final Site slidingMenuListItem = getItem(position);

		// set item properties to list_items
		slidingMenuItemIcon = (ImageView) sliderRowView
				.findViewById(R.id.site_icon);
		slidingMenuItemName = (TextView) sliderRowView
				.findViewById(R.id.site_name);
		slidingMenuItemName.setText(slidingMenuListItem.getName());
		slidingMenuItemName.setTextColor(context.getResources().getColor(R.color.dullwhite));

		slidingMenuItemIcon
				.setImageResource(R.drawable.ic_fav_site);
		final TextView noOFGroups=(TextView) sliderRowView.findViewById(R.id.site_group);
		noOFGroups.setVisibility(View.INVISIBLE);

		// Rows are matched to the current site by name, so sites sharing a name would all be
		// highlighted.
		if (slidingMenuListItem.getName().equals(GalaxyPanelConstants.currentSitename)) {
			sliderRowView.setBackgroundResource(R.color.Elephantblack);
			slidingMenuItemIcon
			.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_site_white));
			String groupMsg="";
			int groupSize=0;
			// pollRepPanelInfo wins whenever it is non-null, even if it reports zero groups;
			// txRepPanelInfo is read only when it is null.
			if(GalaxyPanelConstants.pollRepPanelInfo != null)
			{
				if(GalaxyPanelConstants.pollRepPanelInfo.getNumberOfGroups()>0){
					if(GalaxyPanelConstants.pollRepPanelInfo.getGropus()!=null){
						groupSize=GalaxyPanelConstants.pollRepPanelInfo.getGropus().size();
					}
				}
			}
			else if(GalaxyPanelConstants.txRepPanelInfo != null)
			{
				if(GalaxyPanelConstants.txRepPanelInfo.getNumberOfGroups()>0){
					groupSize=GalaxyPanelConstants.txRepPanelInfo.getGropus().size();
				}

			}
			if(groupSize>0){
				noOFGroups.setVisibility(View.VISIBLE);
				// For example, a group list of size 3 gives "3 " followed by the R.string.group
				// message from I18nResource.
				groupMsg= groupSize+" "+I18nResource.getMessage(context.getApplicationContext(), R.string.group, "Group");
				noOFGroups.setText(groupMsg);

			}
			else
			{
				// Zero groups, or no panel info at all, keeps the label hidden.
				noOFGroups.setVisibility(View.INVISIBLE);
			}

			slidingMenuItemName.setTextColor(context.getResources().getColor(R.color.white));
		}	
		return sliderRowView;
	}
}
