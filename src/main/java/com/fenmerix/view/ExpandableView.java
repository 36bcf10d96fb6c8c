/*
 * Header row with an icon, a title and an expand indicator; each header click shows or hides a
 * content view below it. The constructor inflates and wires the header, setViewRes sets its
 * resources, and addContentView supplies the view to toggle. The click handler dereferences that
 * view, so it must be added before the header is clicked.
 */
package com.fenmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.R;

public class ExpandableView extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout mLayout;
	private TextView titleView;
	private ImageView iconView;
	private ImageView expandView;
	private View contentView;
	/**
	 * Selects the branch taken by the next header click and flips after every click.
	 */
	private boolean expanded = false;

	public ExpandableView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) mInflater.inflate(R.layout.expand_item, null);
		addView(mLayout);
		initViews();
		addListeners();
	}
	
	private void addListeners() {
		mLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When expanded, the indicator goes to level 0 and the content goes away;
				// otherwise it goes to level 1 and the content shows.
				if (expanded) {
					expandView.setImageLevel(0);
					contentView.setVisibility(View.GONE);
				} else {
					expandView.setImageLevel(1);
					contentView.setVisibility(View.VISIBLE);
				}
				invalidate();
				expanded  = !expanded;
			}
		});
		
	}

	private void initViews() {
		titleView = (TextView) mLayout.findViewById(R.id.expand_item_title);
		iconView = (ImageView) mLayout.findViewById(R.id.expand_item_icon);
		expandView = (ImageView) mLayout.findViewById(R.id.expand_item_expand);
	}
	
	public void setViewRes(int iconResId, int titleResId, int bgResId, int expandResId) {
		mLayout.setBackgroundResource(bgResId);
		iconView.setImageResource(iconResId);
		titleView.setText(titleResId);
		expandView.setImageResource(expandResId);
	}
	
	/**
	 * Each call appends another child and retargets the toggle, so only the newest content view is
	 * shown or hidden; that view also gets a fade-in animation.
	 */
	public void addContentView(View view) {
		LinearLayout.LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		contentView = view;
		Animation animation = AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_in);
		contentView.setAnimation(animation);
		invalidate();
	}
}
