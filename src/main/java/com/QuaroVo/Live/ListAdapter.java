/*
 * Shows the live resource list in a ListView by filling each row of the list_item layout from one
 * ListItemData: the icon, name, size and intro. Child views are looked up once per inflated row
 * and kept in a ViewHolder stored as the row's tag, then reused when the row is recycled. Tapping
 * a row builds a download link and hands it to LiveApi.browserInterface. Every row is given the
 * same height, computed once from the icon's layout height.
 */
package com.QuaroVo.Live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quarovo.ui.R;

import java.util.List;

/**
 * Adapter over the list owned by the running LiveService. It holds a copy taken when it is made,
 * so getCount shows what the service had loaded then. LiveService must already be created, since
 * getServiceContext is null before onCreate.
 */
public class ListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ListItemData> mDatas;
	
	/**
	 * Row height in pixels, cached by getListHeight; a value of zero or less means it has not been
	 * computed yet.
	 */
	private int mListHeight = 0;
	
	private class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		TextView tagView;
	}
	
	public ListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		mDatas = ((LiveService)LiveService.getServiceContext()).getDatas();
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only for
		// newly inflated rows.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			convertView = findViews((LinearLayout)convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		bindView((LinearLayout)convertView, position, holder);

		return convertView;
	}
	
	public int getListHeight(){
		if(mListHeight<=0){
			View itemView = mInflater.inflate(R.layout.list_item, null);
			ImageView iconView = itemView.findViewById(R.id.gameIcon);
			// Icon height scaled by 5/4 with integer division: 80 gives 100 and 70 gives 87. If
			// the icon height is a negative layout constant such as wrap_content, the result stays
			// non-positive and is recomputed on each call.
			mListHeight = iconView.getLayoutParams().height*5/4;
		}
		return mListHeight;
	}

	private View findViews(LinearLayout rowLayout, ViewHolder holder) {
		holder.iconView = rowLayout.findViewById(R.id.gameIcon);
		holder.nameView = rowLayout.findViewById(R.id.gameName);
		holder.sizeView = rowLayout.findViewById(R.id.gameSize);
		holder.tagView = rowLayout.findViewById(R.id.gameTag);
		return rowLayout;
	}

	private void bindView(LinearLayout rowLayout, int position, ViewHolder holder) {
		final ListItemData itemData = mDatas.get(position);
		// The icon is read from the local file LiveService downloaded, named after the last path
		// segment of iconUrl; nothing is fetched here.
		Drawable image = LiveApi.getImageDrawable(itemData.getString(itemData.ICON_URL));
		holder.iconView.setImageDrawable(image);
		holder.nameView.setText(itemData.getString(itemData.RESOURCE_NAME));
		holder.sizeView.setText(itemData.getString(itemData.SIZE));
		holder.tagView.setText(itemData.getString(itemData.INTRO));
		
		rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String downloadPath = itemData.getString(itemData.DOWN_URL) + "?";
				downloadPath += LiveApi.getLiveInfo();
				String resourceId = itemData.getString(itemData.RESOURCE_ID);
				
				downloadPath += ("&resourceId=" + resourceId);
				downloadPath += ("&resourceType=" + itemData.getString(itemData.TYPE_ID));
				LiveApi.browserInterface(downloadPath);
			}
			
		});
		// This changes the row's existing layout params, so recycled rows also keep the same
		// height.
		rowLayout.getLayoutParams().height = getListHeight();
	}
}
