/*
 * Shows ringtones as a sectioned list and keeps a single selected row. Clicking a normal row moves
 * the check mark and reports the choice to the listener. The load row (R.string.g_) switches
 * itself to a loading row (R.string.gb) and starts an SD card scan, asking for storage permission
 * on API 23 and above. The scan calls back into reloadRingtones, which rebuilds the section at
 * index 2 from the media ringtones plus a new load row and swaps it in on the UI thread.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.framework.views.editor.RingToneView;
import com.elmevik.alarmclock.framework.views.editor.RingtoneSelectorView;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RingtoneAdapter extends SectionAdapter<RingtoneAdapter.HeaderHolder, RingtoneAdapter.ItemHolder> implements View.OnClickListener, LoadListener {

	private Context context;
	private RingToneView.Listener listener;
	/**
	 * Selection is by display name, so every row whose name equals this key shows the check mark.
	 */
	private String selectedKey;
	/**
	 * The row view last shown as selected; its check mark is hidden when another row is clicked.
	 */
	private View selectedView;
	private LayoutInflater inflater;
	
	public RingtoneAdapter(Context context,List<SectionItem> items,String selectedKey) {
		super(items);
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.selectedKey=selectedKey;
	}

	public void setListener(RingToneView.Listener listener) {
		this.listener = listener;
	}

	@Override
	public HeaderHolder createHeaderHolder(ViewGroup parent) {
		View headerView = inflater.inflate(R.layout.c0, parent, false);
		return new HeaderHolder(headerView);
	}

	@Override
	public ItemHolder createItemHolder(ViewGroup parent) {
		// The root view of R.layout.bz must be a RippleRelativeLayout, or this cast throws
		// ClassCastException.
		View itemView = inflater.inflate(R.layout.bz, parent, false);
		((RippleRelativeLayout)itemView).getEffect().setColor(context.getResources().getColor(R.color.as));
		// One listener serves all rows; onClick finds the row's item through the tag set in
		// onBindItemViewHolder.
		itemView.setOnClickListener(this);
		return new ItemHolder(itemView);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderHolder holder, int position,
									   ListEntry entry) {
		SectionItem sectionItem=(SectionItem) entry;
		holder.titleView.setText(sectionItem.title);
		// A header titled with R.string.g5 hides its divider; every other header shows one.
		if (sectionItem.title.equals(context.getResources().getString(R.string.g5))){
			holder.itemView.findViewById(R.id.iv_list_divider).setVisibility(View.GONE);
		}else {
			holder.itemView.findViewById(R.id.iv_list_divider).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBindItemViewHolder(ItemHolder holder, int position,
			Object entry) {
		RingtoneItem item=(RingtoneItem) entry;
		holder.title.setText(item.getName());
		if(item.getName().equals(context.getResources().getString(R.string.g_)))
		{
			holder.description.setVisibility(View.VISIBLE);
			// Section 2 is taken to hold the custom ringtones with the load row last, so size - 1
			// counts only real entries. With 4 entries the count is 3 and the plural text is used;
			// with 2 entries it is 1, and R.string.ga_by_one is used.
			int custom_count=getItems().get(2).getItems().size()-1;
			String desc=context.getResources().getString(custom_count == 1 ? R.string.ga_by_one : R.string.ga);
			holder.description.setText(String.format(desc, custom_count));
			holder.selectedIcon.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
		}else if(item.getName().equals(context.getResources().getString(R.string.gb))){
			holder.description.setVisibility(View.VISIBLE);
			int custom_count=getItems().get(2).getItems().size()-1;
			String desc=context.getResources().getString(custom_count == 1 ? R.string.ga_by_one : R.string.ga);
			holder.description.setText(String.format(desc, custom_count));
			holder.selectedIcon.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.description.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			if(item.getName().equals(selectedKey)){
				holder.selectedIcon.setVisibility(View.VISIBLE);	
				selectedView=holder.itemView;
			}
			else
			{
				holder.selectedIcon.setVisibility(View.GONE);	
			}
		}
		holder.itemView.setTag(item);
	}

	@Override
	public void onClick(View v) {
		RingtoneItem item=(RingtoneItem) v.getTag();
		// Clicks on the row while it is loading are ignored.
		if(item.getName().equals(context.getResources().getString(R.string.gb)))
		{
			
			return;
		}
		if(item.getName().equals(context.getResources().getString(R.string.g_)))
		{
			// Renaming the item itself keeps the loading state if the row is rebound before the
			// scan finishes.
			String string=context.getResources().getString(R.string.gb);
			item.setName(string);
			TextView nameView=(TextView) v.findViewById(R.id.tv_item_name);
			nameView.setText(string);
			v.findViewById(R.id.progress_item).setVisibility(View.VISIBLE);		
			
			// Below API 23 storage permission is granted at install time, so loading starts at
			// once.
			if(Build.VERSION.SDK_INT>=23) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// The context must be an Activity for these casts. The rationale toast is only
					// extra; the permission request is made either way.
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(context, "please give me the permission", Toast.LENGTH_SHORT).show();
					}
					// The answer reaches the picker, which loads on a grant and restores the row's
					// load text on a refusal.
					ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RingtoneSelectorView.RingtoneFragment.REQUEST_STORAGE);
				} else {
					// The adapter is passed in as the LoadListener, so the result arrives in
					// reloadRingtones.
					SdcardRingtones.loadRingtones(context, this);
				}
			}else {
				SdcardRingtones.loadRingtones(context, this);
			}
		}
		else
		{
			// The previous check mark is cleared first, so only one row shows it.
			if(selectedView!=null)
			{
				selectedView.findViewById(R.id.iv_item_selected).setVisibility(View.GONE);
			}
			v.findViewById(R.id.iv_item_selected).setVisibility(View.VISIBLE);
			selectedView=v;
			selectedKey=item.getName();
			// setListener must be called before any row can be clicked, or this throws
			// NullPointerException.
			listener.onRingtoneSelected(context,item.getName(), item.getUri());
		}	
	}

	public  class HeaderHolder extends HeaderViewHolder {

		public TextView titleView;
		public ImageView collectIcon;

		public HeaderHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			collectIcon=(ImageView) itemView.findViewById(R.id.iv_collect);
		}
		@Override
		public void setExpanded(boolean expanded)
		{
			// Swaps the collapse icon as the header's section is expanded or collapsed.
			if(expanded)
			{
				collectIcon.setImageResource(R.drawable.fh);
			}	
			else
			{
				collectIcon.setImageResource(R.drawable.fj);
			}
		}
	}
	
	public class ItemHolder extends ItemViewHolder {
	    
	    public TextView title;
	    public TextView description;
	    public ImageView selectedIcon;
	    public View progress;
	    public ItemHolder(View itemView) {
	        super(itemView);
	        title=(TextView) itemView.findViewById(R.id.tv_item_name);
	        description=(TextView) itemView.findViewById(R.id.tv_item_desc);
	        selectedIcon = (ImageView)itemView.findViewById(R.id.iv_item_selected);
	        progress=itemView.findViewById(R.id.progress_item);
	    }

	}

	@Override
	public void reloadRingtones(int position) {
		// The position argument is not used; the section is rebuilt entirely from
		// AlarmUtils.getMediaRingtones, with capacity for one extra load row whose uri is null.
		Map<Uri, String> map= AlarmUtils.getMediaRingtones(context);
		final List<?extends ListEntry>  list=getItems();
		List<RingtoneItem> mediaItems = new ArrayList<RingtoneItem>(map.size()+1);
		for (Map.Entry<Uri, String> entry : map.entrySet()) {
			mediaItems.add(new RingtoneItem(entry.getValue(), entry.getKey()));
		}
		mediaItems.add(new RingtoneItem(context.getResources().getString(R.string.g_), null));
		final SectionItem item=new SectionItem(true, context.getResources().getString(R.string.g7), mediaItems);
		// The list is changed and the adapter notified through ThreadUtils.runOnUiThread, so this
		// callback can arrive from any thread.
		ThreadUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Removing index 2 and appending puts the new section at the end, so it stays at
				// index 2 only while the list holds exactly three sections.
				list.remove(2);
				((List) list).add(item);
				notifyDataSetChanged();
			}
		});
	}
}
