/*
 * Lets the user choose how the current bar's beats are grouped, as an array of group sizes whose
 * sum should equal the bar length. Each resume copies the split and bar length from TickManager,
 * lets calcSplit supply a default grouping, and builds the views with refreshView. Every arrow tap
 * changes one group, calls splitLogic to rebalance the array, then rebuilds all views from
 * scratch. quitSection writes the edited copy back only on approve; back and the surrounding area
 * close without saving.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BarSplitBoxesActivity extends Activity
{
	/**
	 * Lowest and highest group size the arrow buttons allow; MAXBOUND also caps a group in
	 * splitLogic, which moves anything larger into another slot.
	 */
	private static final int MINBOUND = 1;
	private static final int MAXBOUND = 4;
	
	/**
	 * Working copy of the split, replaced rather than resized by calcSplit and splitLogic;
	 * refreshView shows no columns while it is null.
	 */
	int[] currentSplit;
	int barSum;
	
	/**
	 * Tag object shared by a group's two arrow buttons; id is the group's index in currentSplit
	 * when the views were built, which stays in step because every tap rebuilds all views.
	 */
	private static class ViewHolder
	{
		int id;
		TextView value;
		Button valueDown;
		Button valueUp;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {           
	    // Back closes without saving, then the default key handling still runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	quitSection(false);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barsplit_choose);
        
        findViewById(R.id.barsplit_choose_enclosingLayout).setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View v) {
				quitSection(false);
			}
		});
        
		findViewById(R.id.split_approve).setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View v) {
				quitSection(true);
			}
		});
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		// Both values are re-read on every resume, so edits left from an earlier visit are
		// dropped. The split is a copy: edits reach TickManager only on approve. A null split
		// closes the screen at once.
		currentSplit = TickManager.GetInstance().GetBarSplit();
		barSum = TickManager.GetInstance().GetMetrumLength();
		if (currentSplit == null)
			finish();
		else {
			currentSplit = currentSplit.clone();
			calcSplit();
			refreshView();
		}
		
	}
	
	/**
	 * Only a split of zero or one groups is replaced, by a fixed default for bar lengths 1 to 21,
	 * for example 7 gives {4,3} and 16 gives {4,4,3,3,2}. Splits of two or more groups are kept,
	 * and bar lengths of 0 or above 21 keep the existing split.
	 */
	private void calcSplit() {
		
		if (currentSplit.length > 1)
			return;

		switch(barSum)
		{	
			case 0:
				break;
			case 1:
				currentSplit = new int[] {1};
				break;
			case 2:
				currentSplit = new int[] {2};
				break;
			case 3:
				currentSplit = new int[] {3};
				break;
			case 4:
				currentSplit = new int[] {2,2};
				break;
			case 5:
				currentSplit = new int[] {3,2};
				break;
			case 6:
				currentSplit = new int[] {3,3};
				break;
			case 7:
				currentSplit = new int[] {4,3};
				break;
			case 8:
				currentSplit = new int[] {3,3,2};
				break;
			case 9:
				currentSplit = new int[] {3,3,3};
				break;
			case 10:
				currentSplit = new int[] {4,3,3};
				break;
			case 11:
				currentSplit = new int[] {4,4,3};
				break;
			case 12:
				currentSplit = new int[] {3,3,3,3};
				break;
			case 13:
				currentSplit = new int[] {4,3,3,3};
				break;
			case 14:
				currentSplit = new int[] {4,4,3,3};
				break;
			case 15:
				currentSplit = new int[] {4,4,4,3};
				break;
			case 16:
				currentSplit = new int[] {4,4,3,3,2};
				break;
			case 17:
				currentSplit = new int[] {4,4,3,3,3};
				break;
			case 18:
				currentSplit = new int[] {4,4,4,3,3};
				break;
			case 19:
				currentSplit = new int[] {4,4,4,4,3};
				break;
			case 20:
				currentSplit = new int[] {4,4,4,3,3,2};
				break;
			case 21:
				currentSplit = new int[] {4,4,4,3,3,3};
				break;
		}
	}
	
	/**
	 * approve true tries to commit; false just closes. The commit happens only while barSum still
	 * equals TickManager's current bar length; otherwise a toast is shown and the screen stays
	 * open.
	 */
	private void quitSection(boolean approve) {
		if (approve) {
			if (barSum != TickManager.GetInstance().GetMetrumLength())
			{
				// calcSplit has no entry above 21, and that case gets its own message; any other
				// mismatch gets the general one.
				if (barSum > 21)
					Toast.makeText(BarSplitBoxesActivity.this, R.string.toast_barsplit_bigger, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(BarSplitBoxesActivity.this, R.string.toast_barsplit_miss, Toast.LENGTH_LONG).show();
			}
			else 
			{
				TickManager.GetInstance().SetBarSplit(currentSplit);
				Toast.makeText(BarSplitBoxesActivity.this, R.string.toast_barsplit_ok, Toast.LENGTH_LONG).show();
				finish();
			}
		}	
		else
			finish();
	}
	
	// lastChanged is true when the changed box is the last one
	private void splitLogic(Boolean lastChanged) {
    	try {
    		// When the last group changed, no later group can absorb the difference, so the array
    		// itself grows or shrinks.
    		if (lastChanged) {
    			int sum = 0;
    			for (int i=0;i<currentSplit.length;i++) {
    				sum += currentSplit[i];
    			}
    			if (sum > barSum) {

    				for (int i=currentSplit.length - 2;i>=0;i++) {
    					if (currentSplit[i] > 0) {
    						currentSplit[i] = currentSplit[i] - 1;
    						break;
    					}
    				}
    		
    				// Groups that reached zero are dropped by copying the rest into a shorter
    				// array.
    				int emptyAway = 0;
    				for (int i=0;i<currentSplit.length;i++) {
    					if (currentSplit[i] <= 0)
    						emptyAway++;
    				}
    		
    				int[] ret = new int[currentSplit.length - emptyAway];
    		
    				int p=0;
    				for (int i=0;i<currentSplit.length ;i++)
    				{
    					if (currentSplit[i] != 0) {
    						ret[p] = currentSplit[i];
    						p++;
    					}
    				}
    				
    				currentSplit = ret;
    				
    			} else if (sum < barSum) {
    				// Short of barSum, a group of 1 is appended: lowering the last group of
    				// {3,3,2} with barSum 8 gives {3,3,1}, sum 7, then {3,3,1,1}.
    				int[] ret = new int[currentSplit.length + 1];
    				for (int i=0;i<currentSplit.length;i++)
    				{
    					ret[i] = currentSplit[i];
    				}
    				ret[ret.length - 1] = 1;
    				
    				currentSplit = ret;
    				
    			} else {
    				Log.d("?", "How I get fired?");
    				currentSplit = null;
    			}
    			
    		} else {
    			int sum = 0;
    			for (int i=0;i<currentSplit.length;i++)
    			{
    				sum += currentSplit[i];
    			}
    			
    			// An inner group changed, so the last group takes the opposite step: raising the
    			// first group of {3,3,2} with barSum 8 gives {4,3,2}, sum 9, and then {4,3,1}.
    			if (sum > barSum) {
    				currentSplit[currentSplit.length - 1] = currentSplit[currentSplit.length - 1] - 1;
    			} else if (sum < barSum) {
    				currentSplit[currentSplit.length - 1] = currentSplit[currentSplit.length - 1] + 1;
    			} else {
    				Log.d("?", "How I get fired?");
    			}
    			
    			// Counting zeros and oversized groups sizes the result: each zero removes a slot
    			// and each group above MAXBOUND adds one.
    			int buckets = 0;
    			int big = 0;
    			for (int i=0;i<currentSplit.length;i++)
    			{
    				if (currentSplit[i] == 0)
    					buckets++;
    				if (currentSplit[i] > MAXBOUND)
    					big++;
    			}
    			
    			int[] final_split = new int[currentSplit.length - buckets + big];
    			int p = 0;
    			for (int i=0;i<currentSplit.length;i++)
    			{
    				// Zero groups are skipped: raising the middle of {4,3,1} with barSum 8 gives
    				// {4,4,1}, the last drops to 0, and the result is {4,4}.
    				if (currentSplit[i] != 0) {
    					if (currentSplit[i] <= MAXBOUND) {
    						final_split[p] = currentSplit[i];
    						p++;
    					} else {
    						// A group above MAXBOUND is capped and its remainder goes into the
    						// final slot: lowering the first group of {4,4} gives {3,4}, the last
    						// becomes 5, and the result is {3,4,1}.
    						final_split[p] = MAXBOUND;
    						final_split[final_split.length - 1] = currentSplit[i] - MAXBOUND;
    						p++;
    					}
    				}	
    			}
    			
    			currentSplit = final_split;
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	private void refreshView() {
		
		// Sizes come from the screen in pixels: on a 1080-wide screen each arrow is 108 by 77,
		// each column is 135 wide and a third of the height tall, and each value box is 108 by
		// 144.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		
    	LinearLayout lay = BarSplitBoxesActivity.this.findViewById(R.id.barsplit_choose_container);
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(screenWidth/10, screenWidth/14);
    	
    	LinearLayout.LayoutParams plusParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	plusParams.gravity = Gravity.CENTER_VERTICAL;
    	
    	lay.removeAllViews();
    	
    	if (currentSplit == null)
    		return;
    	
        for (int i=0;i<currentSplit.length;i++) {
        	LinearLayout splitItem = new LinearLayout(BarSplitBoxesActivity.this);
        	splitItem.setOrientation(LinearLayout.VERTICAL);
        	splitItem.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/8, screenHeight/3));
        	splitItem.setGravity(Gravity.CENTER);
        	
        	ViewHolder arr = new ViewHolder();
        	
        	final Button valueUp = new Button(BarSplitBoxesActivity.this);
        	valueUp.setLayoutParams(buttonParams);
        	valueUp.setText("");
        	valueUp.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        	valueUp.setBackgroundResource(R.drawable.split_uparrow_background);
        	valueUp.setTextColor(Color.BLACK);
        	valueUp.setTextSize(15);
        	// Up is hidden at MAXBOUND and whenever the split has one group, and down is hidden at
        	// MINBOUND, so a tap never raises a group past 4 or lowers it below 1.
        	if ((currentSplit[i] >= MAXBOUND) || (currentSplit.length == 1)) {
        		valueUp.setVisibility(Button.INVISIBLE);
        	} else {
        		valueUp.setVisibility(Button.VISIBLE);
        	}
        	
        	Button valueDown =  new Button(BarSplitBoxesActivity.this);
        	valueDown.setLayoutParams(buttonParams);
        	valueDown.setText("");
        	valueDown.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        	valueDown.setBackgroundResource(R.drawable.split_downarrow_background);
        	valueDown.setTextColor(Color.BLACK);
        	valueDown.setTextSize(15);
        	if (currentSplit[i] <= MINBOUND) {
        		valueDown.setVisibility(Button.INVISIBLE);
        	} else {
        		valueDown.setVisibility(Button.VISIBLE);
        	}
        	
        	LinearLayout.LayoutParams parbar = new LinearLayout.LayoutParams(screenWidth/10, ((screenWidth/10) * 4)/3);
        	parbar.topMargin = 5;
        	parbar.bottomMargin = 5;
        	
        	TextView tw = new TextView(BarSplitBoxesActivity.this);
        	tw.setLayoutParams(parbar);

        	tw.setBackgroundResource(R.drawable.gold_bcg); 			
        	
        	tw.setPadding(5, 5, 5, 5);
        	tw.setText(String.format("%d", currentSplit[i]));
        	tw.setTextColor(Color.TRANSPARENT);
        	tw.setGravity(Gravity.CENTER);
        	tw.setTextColor(Color.BLACK);
        	tw.setTextSize(20);
        	
        	arr.id = i;
        	arr.value = tw;
        	arr.valueDown = valueDown;
        	arr.valueUp = valueUp;
        	// Both buttons carry the same holder, so each listener reads its index from the tapped
        	// view.
        	valueUp.setTag(arr);
        	valueDown.setTag(arr);
        	
        	
        	valueUp.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				
    				ViewHolder arr = (ViewHolder) v.getTag();
    				
    				// The tapped group changes first, so splitLogic sees the new total and is told
    				// whether this was the last group; refreshView then rebuilds every view with
    				// fresh indices.
    				currentSplit[arr.id] = currentSplit[arr.id] + 1;
    				splitLogic((arr.id + 1) == currentSplit.length);
    				
	        		refreshView();
    			}
    		});
    		
        	valueDown.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
		        	ViewHolder arr = (ViewHolder) v.getTag();
		        	
		        	currentSplit[arr.id] = currentSplit[arr.id] - 1;
		    		splitLogic((arr.id + 1) == currentSplit.length);
	        		
		    		refreshView();
    			}
    		});
        	
        	lay.addView(splitItem);
        	splitItem.addView(valueUp);
        	splitItem.addView(tw);
        	splitItem.addView(valueDown);
        	
        	// A plus sign goes only between columns, not after the last one.
        	if (i+1 < currentSplit.length) {
        		
        		TextView plus = new TextView(BarSplitBoxesActivity.this);
        		plus.setLayoutParams(plusParams);
        		plus.setText("+");
        		
        		lay.addView(plus);
        	}
        }
  		
    }
	
	
}
