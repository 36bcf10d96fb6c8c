/*
 * Centred wrapper around an inflated progress layout whose label text and colour callers can set.
 * When built from XML, the label's colour and size also come from styleable attributes.
 */
package com.fenmerix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.R;

public class ProgressView extends LinearLayout{
	private LinearLayout mLayout;
	private LayoutInflater mInflater;
	private TextView titleView;
	int size, color;
	
	public ProgressView(Context context) {
		super(context);		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added, so this view holds the layout as its single
		// child.
		mLayout = (LinearLayout) mInflater.inflate(R.layout.progress_view, null);
		addView(mLayout);
		initViews();
	}
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (LinearLayout) mInflater.inflate(R.layout.progress_view, null);
		titleView = (TextView) mLayout.findViewById(R.id.progress_view_text);
		// Index 0 is the text colour and index 1 the size, read in pixels. A missing size falls back to 16sp.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
		ColorStateList color = t.getColorStateList(0);
		float textSize = t.getDimension(1, 16);
		if (color != null) {
			titleView.setTextColor(color);
		}
		// getDimension converts a set size to pixels, so the PX unit avoids scaling it twice.
		titleView.setTextSize(t.hasValue(1) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, textSize);
		// Recycled only after both reads, since the TypedArray must not be used afterwards.
		t.recycle();
		addView(mLayout);
		setGravity(Gravity.CENTER);
	}
	
	private void initViews() {
		titleView = (TextView) mLayout.findViewById(R.id.progress_view_text);
	}
	
	/**
	 * Both setters need titleView, which both constructors assign.
	 */
	public void setText(String str) {
		titleView.setText(str);
	}
	
	public void setText(int strResId) {
		titleView.setText(strResId);
	}
	
	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}
}
