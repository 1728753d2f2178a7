/*
 * Renders a list of Try entries. Each row shows the entry's number in bold and four small images
 * marking on-spot, off-spot and empty counts. Rows are inflated once and then recycled, and every
 * image slot is reassigned on each call, so a reused row carries no stale marks. Optional note and
 * pen colours apply to all rows, and 0 means the layout's own colour is kept.
 */
package com.galronex.android.safebreaker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galronex.android.safebreaker.model.Try;

import java.util.List;

public class TryAdapter extends ArrayAdapter<Try> {
    private Context mContext;
    private List<Try> mItems;
    /**
     * The typeface is shared by all adapters and is loaded again from assets by each constructor.
     */
    private static Typeface schoolbellTypeFace;
    /**
     * There are four image slots, so getOnSpot plus getOffSpot must not exceed four.
     */
    private static final int[] mImages = new int[] {
    	R.id.img1, R.id.img2, R.id.img3, R.id.img4
    };
    private int mNoteColor;
    private int mPenColor;
 
    public TryAdapter(Context context, int resource, int textViewResourceId, List<Try> items) { 
         super(context, resource, textViewResourceId, items);
         mContext = context;
         // getView reads rows from this same list by position.
         mItems = items;
         schoolbellTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Schoolbell.ttf");
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
 
         if (v == null) {
             LayoutInflater vi;
             vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.list_item, null);
         }
 
         Try item = mItems.get(position);
 
         // A null entry leaves the view as it was given.
         if (item!= null) {
        	 	// Because 0 marks the colour as unset, a fully transparent colour cannot be
        	 	// chosen.
        	 	if (mNoteColor != 0)
        	 		v.setBackgroundColor(mNoteColor);
        	 	
        	 	TextView txtTry = (TextView)v.findViewById(R.id.txtTry);
        	 	/*---------- Applies font and sets the try number ----------*/
        	 	txtTry.setTypeface(schoolbellTypeFace, Typeface.BOLD);
        	 	txtTry.setText(item.getNumber());
        	 	
        	 	if (mPenColor != 0) 
        	 		txtTry.setTextColor(mPenColor);

        	 	/*---------- Fill in the small images of the tries ----------*/
        	 	int i=0;
        	 	// Three passes fill the slots in order. For example, two on-spot and one off-spot
        	 	// give slots 0 and 1 on-spot, slot 2 off-spot and slot 3 empty.
        	 	for(; i<item.getOnSpot(); i++)
        	 		((ImageView)v.findViewById(mImages[i])).setImageResource(R.drawable.on_spot);
        	 	for(; i<item.getOnSpot() + item.getOffSpot(); i++)
        	 		((ImageView)v.findViewById(mImages[i])).setImageResource(R.drawable.off_spot);
        	 	for(; i<mImages.length; i++)
        	 		((ImageView)v.findViewById(mImages[i])).setImageResource(R.drawable.empty_spot);
         }
         
         return v;
    }

	public void setNoteColor(int mNoteColor) {
		this.mNoteColor = mNoteColor;
	}

	public int getNoteColor() {
		return mNoteColor;
	}

	public void setPenColor(int mPenColor) {
		this.mPenColor = mPenColor;
	}

	public int getPenColor() {
		return mPenColor;
	}    
}
