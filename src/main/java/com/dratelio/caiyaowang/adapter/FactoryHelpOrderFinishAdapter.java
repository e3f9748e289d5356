/*
 * Shows finished help orders as rows with the requester's name, a year-and-month date, a license
 * text, an avatar and up to three photo thumbnails loaded with Picasso. getView binds one
 * FactoryAllOrder per row and reuses the view holder stored in the row tag. Photo paths pass
 * through Imagerepleace before loading, while the avatar path is only prefixed with the server
 * address. Tapping the image area hands the order's full photo list to ShowImageActivity. setData
 * must be given a non-null list before the list view first asks for the count.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.ShowImageActivity;
import com.dratelio.caiyaowang.model.FactoryAllOrder;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FactoryHelpOrderFinishAdapter extends BaseAdapter{
	List<FactoryAllOrder> list;
	Context context;
	public FactoryHelpOrderFinishAdapter(Context context ){
		this.context=context;
	}
	public void setData(List<FactoryAllOrder> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		// There is no null check here, so a list must have been set before the adapter is
		// attached.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewhoder vh=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.factory_item_help_finish, null);
			vh=new viewhoder();
			vh.applydate = (TextView) convertView.findViewById(R.id.applydate);
			vh.factory_process_image1 = (ImageView) convertView.findViewById(R.id.factory_process_image1);
			vh.factory_process_image2 = (ImageView) convertView.findViewById(R.id.factory_process_image2);
			vh.factory_process_image3 = (ImageView) convertView.findViewById(R.id.factory_process_image3);
			vh.medicine_name_text = (TextView) convertView.findViewById(R.id.medicine_name_text);
			vh.medicineshop_logo = (ImageView) convertView.findViewById(R.id.medicineshop_logo);
			vh.message_text = (TextView) convertView.findViewById(R.id.message_text);
			vh.remaining_imagesize_finish=(TextView)convertView.findViewById(R.id.remaining_imagesize_finish);
			vh.rel_image=(RelativeLayout)convertView.findViewById(R.id.rel_image);
			convertView.setTag(vh);
		}else{
			vh=(viewhoder) convertView.getTag();
		}
		String photo = list.get(position).getPhoto();//用户头像
		final List<String> photos = list.get(position).getPhotos();
		vh.medicine_name_text.setText(list.get(position).getUsername()+"");//名字
		// c_time is turned into text so that YearMon can parse it as a count of seconds.
		vh.applydate.setText(YearMon(list.get(position).getC_time()+""));//时间
		vh.message_text.setText(list.get(position).getLicense());
		// The avatar path is appended to the server prefix without the end-trimming that photo
		// paths get, and it is resized to 21dp square with the same image shown while loading and
		// on error.
		Picasso.with(context).load("http://api.pharma-shop.example:81"+photo).resize(DisplayUtil.dip2px(context, 21),DisplayUtil.dip2px(context, 21)).
		error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(vh.medicineshop_logo);
		// Up to three thumbnails are filled; the "+N" badge is shown only when there are more than
		// three photos. For example, 5 photos shows the first three and "+2".
		loadThumb(photos, 0, vh.factory_process_image1);
		loadThumb(photos, 1, vh.factory_process_image2);
		loadThumb(photos, 2, vh.factory_process_image3);
		if (photos.size()>3) {
			int remaining_imagesize = photos.size()-3;
			vh.remaining_imagesize_finish.setVisibility(View.VISIBLE);
			vh.remaining_imagesize_finish.setText("+"+remaining_imagesize);
		}else {
			vh.remaining_imagesize_finish.setVisibility(View.GONE);
		}
		final List<String> photos1 = list.get(position).getPhotos();
		// A new listener is set on every bind, so a recycled row opens the photos of its current
		// order. The cast needs getPhotos to return an ArrayList, and the viewer starts at index
		// 0.
		vh.rel_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentShowImage = new Intent(context, ShowImageActivity.class);
				intentShowImage.putStringArrayListExtra("list", (ArrayList<String>) photos1);
				intentShowImage.putExtra("currentItem", 0);
				context.startActivity(intentShowImage);
			}
		});
		
		
		
		return convertView;
	}
	/**
	 * Formats a timestamp string in seconds as year and month. Both Long.valueOf and
	 * Integer.parseInt must succeed, so the string has to be an integer within int range.
	 * Multiplying by 1000L does the product in long arithmetic, so "1500000000" becomes
	 * 1500000000000 ms without overflow.
	 */
	public static String YearMon(String cc_time) {
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy年MM月");
		long lcc_time=Long.valueOf(cc_time);
		int i=Integer.parseInt(cc_time);
		return sdf.format(new Date(i* 1000L));
	}
	/**
	 * Drops the first and last character of the path, prefixes the server address and removes
	 * every backslash. For a stored value such as "\"\/img\/a.jpg\"" the quotes go and the escaped
	 * slashes leave "/img/a.jpg". A path shorter than two characters makes substring throw.
	 */
	private String Imagerepleace(String path){
		String url = "http://api.pharma-shop.example:81"+path.substring(1, (path.length()-1));
		return url.replace("\\", "");
	}
	/**
	 * Loads the photo at the index into the view at 90dp square. For an index past the end, it
	 * cancels any pending Picasso request and clears the image, so a recycled row neither keeps a
	 * stale thumbnail nor has one arrive late.
	 */
	private void loadThumb(List<String> photos, int index, ImageView view){
		if (index < photos.size()) {
			Picasso.with(context).load(Imagerepleace(photos.get(index))).resize(DisplayUtil.dip2px(context, 90),DisplayUtil.dip2px(context, 90)).
			error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(view);
		} else {
			Picasso.with(context).cancelRequest(view);
			view.setImageDrawable(null);
		}
	}
	class viewhoder{
		TextView applydate;//申购时间
		public TextView message_text;
		public ImageView factory_process_image1;
		public ImageView factory_process_image2;
		public ImageView factory_process_image3;
		public TextView medicine_name_text;
		public TextView remaining_imagesize_finish;
		public ImageView medicineshop_logo;
		public RelativeLayout rel_image;
	}

}
