/*
 * ArrayAdapter that renders each ComputerListInfo as a row with a name, an icon chosen by whether
 * the entry is saved, and Connect and Edit buttons. Both buttons carry the row's uuid as their tag
 * and forward clicks to the ComputerListListener given at construction, so the listener receives
 * an identifier rather than a list position.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.crazyremotelite.R;

import java.util.ArrayList;

public class ComputerListAdapter extends ArrayAdapter<ComputerListInfo> {
	private Context mContext = null;
	private int mLayout = 0;
	private ComputerListListener mComputerListListener = null;

	public ComputerListAdapter(Activity context, int layout, ArrayList<ComputerListInfo> objects, ComputerListListener listener) {
		super(context, layout, objects);

		mComputerListListener = listener;
		mContext = context;
		mLayout = layout;
	}

	/**
	 * Reuses convertView when the list supplies one and inflates the row layout only otherwise;
	 * the text, icon, tags and click listeners are then set on every call, because a recycled view
	 * still holds the previous row's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = convertView;
		if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        itemview = inflater.inflate(mLayout, null);
		}
	
		// get information
		final ComputerListInfo info = getItem(position);
		
		// name
		TextView nameview = (TextView)itemview.findViewById(R.id.ComputerItemNameView);
		nameview.setText(info.mName);
		
		// icon
		ImageView imageview = (ImageView)itemview.findViewById(R.id.ComputerItemIconView);
		if (info.mSavedPC) {
			imageview.setImageResource(R.drawable.computeritem_pc);
		} else {
			imageview.setImageResource(R.drawable.computeritem_searched);
		}
		 
		// connect button
		Button connectButton = (Button) itemview.findViewById(R.id.ComputerItemConnectButton);
		// The click handler reads the id back from the clicked view's tag, so the value passed on
		// is the uuid of the item bound to this row at the time of the click.
		connectButton.setTag(info.uuid);
		connectButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
					// With a null listener the buttons do nothing.
					if (mComputerListListener != null)
						mComputerListListener.onConnectComputer((String)v.getTag());
				}
		 	}
		);

		// edit button
		Button editButton = (Button) itemview.findViewById(R.id.ComputerItemEditButton);
		editButton.setTag(info.uuid);
		editButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
					if (mComputerListListener != null)
						mComputerListListener.onEditComputer((String)v.getTag());
				}
		 	}
		);
		
		return itemview;
	}	
}
