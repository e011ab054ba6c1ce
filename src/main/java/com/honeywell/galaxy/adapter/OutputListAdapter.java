/*
 * Shows one row per panel output with its type label, name, a per-site icon and an on/off toggle,
 * and turns taps on the row into panel actions. getView fills a cached ViewHolder from the Output
 * at that position and looks the icon up through the site manager DAO by current site id and
 * output index. It also wires two listeners. The toggle sends the new status to the panel through
 * GalaxyOutputsActivity and writes it back into the Output. The icon opens the icon grid when
 * CheckAllOutputsSetInPanelSide returns true, and otherwise shows a wait toast.
 */
package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.honeywell.galaxy.activity.GalaxyOutputIconsGridActivity;
import com.honeywell.galaxy.activity.GalaxyOutputsActivity;
import com.honeywell.galaxy.activity.Global;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Output;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;

public class OutputListAdapter extends ArrayAdapter<Output> {


	/**
	 * refill clears and refills this list in place, and the constructor hands the base class the
	 * same object, so both this class and ArrayAdapter see the change.
	 */
	private List<Output> list = new ArrayList<Output>();
	private Context mContext;
	private GalaxySiteManagerDao siteManagerDao;
	/**
	 * Held as a field, so its value carries from one getView call to the next; it is only
	 * overwritten when siteManagerDao is non-null.
	 */
	String imageName;
	public OutputListAdapter(Context context, LayoutInflater inflater,
			List<Output> myOutputList) {
		super(context, R.layout.listitem_outputs, myOutputList);
		this.list=myOutputList;
		mContext=context;

		siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public Output getItem(int pos) {
		return list.get(pos);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an output across refill.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			// reuse views

			if (convertView == null) {
				// A fresh row is inflated without attaching it to parent, which the list view does
				// itself. Its child views are cached in a ViewHolder tag so that recycled rows
				// skip the lookups.
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				rowView = inflater.inflate(R.layout.listitem_outputs, parent,
						false);
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.outputType = (TextView) rowView
						.findViewById(R.id.output_type);
				viewHolder.icon = (ImageView) rowView.findViewById(R.id.output_image);
				viewHolder.outputdescription=(TextView) rowView.findViewById(R.id.output_description);
				viewHolder.toggleSwitch=(ToggleButton) rowView.findViewById(R.id.toggle);
				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();

			final Output outputObj = list.get(position);

			holder.outputId = outputObj.getOutputNumber();
			holder.outputType.setText(getOutputTypeString(outputObj
					.getOutputType()));
			holder.outputdescription.setText(outputObj.getOutputName());
			if(siteManagerDao!=null)
			{
				imageName = siteManagerDao.getOutputImageDetails(GalaxyPanelConstants.currentSiteId, String.valueOf(outputObj.getOutputIndex()));
			}
			// "N/A" and null show the layout's default icon, also on a recycled row. Any other
			// value is parsed as an int resource id, and text that is not a number throws into the
			// catch below.
			if(imageName!=null && !imageName.equals("N/A"))
			{
				holder.icon.setImageResource(Integer.valueOf(imageName));
			}
			else
			{
				holder.icon.setImageResource(android.R.drawable.ic_menu_gallery);
			}

			// Only these two statuses set the toggle; any other status leaves whatever checked
			// state the recycled toggle already had.
			if ((outputObj.getStatus()) ==GalaxyPanelConstants.OutputStatusEnum.ACTIVATED)
			{
				holder.toggleSwitch.setChecked(true);
			}
			if ((outputObj.getStatus()) ==GalaxyPanelConstants.OutputStatusEnum.DEACTIVATED)
			{
				holder.toggleSwitch.setChecked(false);
			}
			// The position goes on the toggle's tag so the click handler can fetch the row's
			// Output from the shared list at click time.
			holder.toggleSwitch.setTag(position);
			// Outputs with controllable 0 get a disabled toggle, so the click listener below does
			// not fire for them.
			if((outputObj.getControllable())==0){
				holder.toggleSwitch.setEnabled(false);
			}else{
				holder.toggleSwitch.setEnabled(true);
			}
			holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle has already flipped when onClick runs, so isChecked is the state
					// the user asked for. It is sent to the panel first and then stored on the
					// Output so that a later rebind shows it.
					boolean status=((ToggleButton)v).isChecked();
					int index=(int) ((ToggleButton)v).getTag();
					Output op=list.get(index);
					if(status){
						new GalaxyOutputsActivity().setOutputStatusInFirmware(GalaxyPanelConstants.OutputStatusEnum.ACTIVATED,outputObj.getOutputIndex());
						op.setStatus(GalaxyPanelConstants.OutputStatusEnum.ACTIVATED);
					}
					else{
						new GalaxyOutputsActivity().setOutputStatusInFirmware(GalaxyPanelConstants.OutputStatusEnum.DEACTIVATED,outputObj.getOutputIndex());

						op.setStatus(GalaxyPanelConstants.OutputStatusEnum.DEACTIVATED);
					}
				}
			});
			holder.icon.setTag(position);
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(new GalaxyOutputsActivity().CheckAllOutputsSetInPanelSide()){
					Intent i=new Intent(mContext,GalaxyOutputIconsGridActivity.class);
					i.putExtra("output_index", outputObj.getOutputIndex());
					// NEW_TASK lets startActivity work when mContext is not an Activity context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
					}
					else{
						//show toast
						new GalaxyWidgets().customToast(mContext, mContext.getString(R.string.wait_previous_action));
					}
				}
			});

		} catch (Exception e) {
			// Any failure while binding is logged and the partly filled row is still returned.
			// Examples are an icon name that is not a number or a type index outside the label
			// array.
			e.printStackTrace();
		}

		return rowView;
	}

	static class ViewHolder {
		protected TextView outputType;
		protected ImageView icon;
		protected TextView outputdescription;
		protected int outputId;
		protected ToggleButton toggleSwitch;
	}

	/**
	 * Maps a numeric output type to its label by indexing one of two Global arrays, chosen by
	 * checkDimension; type 3 returns element 3 of the chosen array. An index outside the array
	 * throws, and getView's catch absorbs it.
	 */
	private String getOutputTypeString(int nOutputType) {

		String strOutputType = null;

		if(GalaxyPanelConstants.checkDimension())
		{
			strOutputType = Global.OutputTypeArrayDimension[nOutputType];
		}
		else
		{
			strOutputType = Global.OutputTypeArrayFlex[nOutputType];
		}
		return strOutputType;

	}
	public void refill(List<Output> outputList) {
	{
		Log.i("OUTPUT_FLAG adapter refill method before clear list size ...",list.size()+"");
		// outputList must be non-null, because its size is read here before the null check below,
		// which guards only the debug loop.
		Log.i("OUTPUT_FLAG adapter refill method before clear outputList size ...",outputList.size()+"");
		if(outputList!=null && outputList.size()>0){
			for(Output ob:outputList){
				Log.i("OUTPUT_FLAG op index to update in adapter..","index "+ob.getOutputIndex());
				Log.i("OUTPUT_FLAG op staus to update in adapter..","status "+ob.getStatus());
			}
		}
     // Clearing and then copying keeps the same list object. Passing the adapter's own list here
     // would empty it before the copy.
     list.clear();
     list.addAll(outputList);
     this.notifyDataSetChanged();
}
  }

}
