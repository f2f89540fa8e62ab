/*
 * Shows a three-page swipeable introduction and sends the user to MainActivity once they finish it
 * or skip it. initViews inflates the pages, hands them to the inner ViewPagerAdapter and installs
 * a touch listener that drags the current page's text image and scrolls the bottom strip along
 * with the finger. initDots must run after initViews, because it sizes the dot array from the
 * inflated page list. The pager's page-change callback feeds setCurrentDot, which keeps
 * currentIndex in step with the visible page. The touch listener and the adapter both read
 * currentIndex. Leaving the guide records a "not first start" flag in shared preferences, then
 * finishes this activity.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 此activity 提供了导航页面功能的实现，引导用户一步一步使用APP
 *
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{

    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    
    /**
     * Skip button found on the first page's layout; the adapter gives it a listener that leaves
     * the guide.
     */
    private ImageView skip_guide;
    
    // 底部小点图片
    private ImageView[] dots;
    
    // 记录当前选中位置
    private int currentIndex;
    /**
     * One text image per page, each found by the same id in a different inflated page, so the
     * touch code can move the image that matches currentIndex.
     */
    private ImageView img_text_id1;
    private ImageView img_text_id2;
    private ImageView img_text_id3;
    /**
     * Bottom strip that is scrolled horizontally, to an offset per page, while the user drags.
     */
    private HorizontalScrollView img_bottom_id;
    
    /**
     * X position of the latest ACTION_DOWN; each move measures its drag distance from it.
     */
    private float mEx = 0;
    private int mstart = 0;
    /**
     * True between a finger going down and coming up, so only moves inside a gesture drag the
     * image.
     */
    private boolean flagmove = false;
    
    /**
     * Resting bounds of the text images, captured on the first touch and used to snap an image
     * back after a drag or a page change. A value of 0 means "not captured yet".
     */
    private int img1_L = 0;
    private int img1_R = 0;
    private int img1_T = 0;
    private int img1_B = 0;
    
    private int img2_L = 0;
    private int img2_R = 0;
    private int img2_T = 0;
    private int img2_B = 0;
    
    private int img3_L = 0;
    private int img3_R = 0;
    private int img3_T = 0;
    private int img3_B = 0;
    
    /**
     * Scroll x of the bottom strip at rest for pages 0, 1 and 2; a drag scrolls to this value
     * minus the drag distance.
     */
    private int bottom_x1 = 0;
    private int bottom_x2 = 300;
    private int bottom_x3 = 500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        
        initViews();
        initDots();
    }

    /**
     * Builds the three pages in order, so list index 0–2 is both the pager position and the value
     * currentIndex takes.
     */
    private void initViews() {
    	img_bottom_id = (HorizontalScrollView) findViewById(R.id.img_bottom_id);
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.yindao_new_one, null));
        views.add(inflater.inflate(R.layout.yindao_new_two, null));
        views.add(inflater.inflate(R.layout.yindao_new_three, null));
        
        skip_guide = (ImageView) views.get(0).findViewById(R.id.skip_guide);
        
        this.img_text_id1 = (ImageView) views.get(0).findViewById(R.id.img_text_id);
        this.img_text_id2 = (ImageView) views.get(1).findViewById(R.id.img_text_id);
        this.img_text_id3 = (ImageView) views.get(2).findViewById(R.id.img_text_id);
        vpAdapter = new ViewPagerAdapter(views,this);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        // The listener returns false, so the ViewPager still receives every event and performs its
        // own page swipe while this code moves the image.
        vp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on each touch until img1_L is nonzero, which records the resting bounds
				// after layout. All three saved rectangles are read from the first page's image.
				if(img1_L == 0) {
					img1_L = img_text_id1.getLeft();
					img1_R = img_text_id1.getRight();
					img1_T = img_text_id1.getTop();
					img1_B = img_text_id1.getBottom();
					
					img2_L = img_text_id1.getLeft();
					img2_R = img_text_id1.getRight();
					img2_T = img_text_id1.getTop();
					img2_B = img_text_id1.getBottom();
					
					img3_L = img_text_id1.getLeft();
					img3_R = img_text_id1.getRight();
					img3_T = img_text_id1.getTop();
					img3_B = img_text_id1.getBottom();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://手指按下
					mEx = event.getX();
					flagmove = true;
					break;
				case MotionEvent.ACTION_MOVE://手指移动
					int mmx = (int)(event.getX() - mEx);
					// Drags of -3 to 3 pixels are ignored, so small jitter does not move anything.
					if((mmx >= 0 && mmx <= 3) || (mmx < 0 && mmx > -4)) {
						// 移动距离过小，忽略
					}else {
						
						// Does not drag right on the first page or left on the last page, where
						// the pager cannot move.
						if(flagmove && ! (mmx > 0 && currentIndex == 0)
								&& ! (mmx < 0 && currentIndex == 2)) {
							
							int mflag = mmx;
							
							// Moves the image one pixel further than the finger. Example: a 10 px
							// drag to the right lays the image out with its left edge at 11.
							if(mmx > 0) {
								mflag = mmx + 1;
							}else if(mmx < 0){
								mflag = mmx - 1;
							}
							
							int mflagx = 0;
							if(currentIndex == 0) {
								img_text_id1.layout(mflag, img_text_id1.getTop(), 
										img_text_id1.getWidth() + mflag, img_text_id1.getBottom());
								mflagx = bottom_x1;
							}else if(currentIndex == 1) {
								img_text_id2.layout(mflag, img_text_id2.getTop(), 
										img_text_id2.getWidth() + mflag, img_text_id2.getBottom());
								mflagx = bottom_x2;
							}else if(currentIndex == 2) {
								img_text_id3.layout(mflag, img_text_id3.getTop(), 
										img_text_id3.getWidth() + mflag, img_text_id3.getBottom());
								mflagx = bottom_x3;
							}
							
							// Example: on page 1 a 10 px right drag scrolls the strip to 300 - 10
							// = 290.
							img_bottom_id.scrollTo(mflagx - mmx, 0);
							
							
						}
						
					}
					
					break;
				case MotionEvent.ACTION_UP://手指抬起
					// On lift, puts the current image back at its saved bounds. A top of 0 is
					// taken as "bounds not captured", so nothing is restored then.
					if(currentIndex == 0 && img1_T != 0) {
						img_text_id1.layout(img1_L, img1_T, img1_R, img1_B);
					}else if(currentIndex == 1 && img2_T != 0) {
						img_text_id2.layout(img2_L, img2_T, img2_R, img2_B);
					}else if(currentIndex == 2 && img3_T != 0) {
						img_text_id3.layout(img3_L, img3_T, img3_R, img3_B);
					}
					
					flagmove = false;
					break;	
				case MotionEvent.ACTION_CANCEL:
					System.out.println("hhhhcancel");
					break;
				}
				// Returning false leaves the event unconsumed, so the pager's swipe and fling
				// still work.
				return false;//此处注意！
			}
		});
    }

    /**
     * Needs the "ll" layout to hold at least as many child ImageViews as there are pages.
     * Otherwise getChildAt returns null and setEnabled fails.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
 
        dots = new ImageView[views.size()];
 
        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
 
        currentIndex = 0;
        // A disabled dot marks the selected page; all others stay enabled.
        dots[currentIndex].setEnabled(false);
    }

    /**
     * Ignores out-of-range positions and reselection of the current page, then swaps the enabled
     * state of the old and new dots.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }
 
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
 
        currentIndex = position;
        // Snaps the newly selected page's image back to its saved bounds, in case the page changed
        // mid-drag.
        if(currentIndex == 0 && img1_T != 0) {
			img_text_id1.layout(img1_L, img1_T, img1_R, img1_B);
		}else if(currentIndex == 1 && img2_T != 0) {
			img_text_id2.layout(img2_L, img2_T, img2_R, img2_B);
		}else if(currentIndex == 2 && img3_T != 0) {
			img_text_id3.layout(img3_L, img3_T, img3_R, img3_B);
		}
    }
 /**
  * Inner, non-static class, so it can reach the activity's skip_guide field and MODE_PRIVATE.
  */
 class ViewPagerAdapter extends PagerAdapter{
        
        /**
         * Preferences file that holds the "isFirstIn" flag written by setGuided.
         */
        private static final String SHAREDPREFERENCES_NAME = "first_pref";
        
        private List<View> views;
        private Activity activity;
        
        public ViewPagerAdapter(List<View> views,Activity activity){
            this.views = views;
            this.activity = activity;
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }
 
        @Override
        public void finishUpdate(View arg0) {}
 
        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return views != null ? views.size() : 0 ;
        }
        
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // Only the last page gets the start button listener; the lookup goes through the
            // container, where that page has just been added.
            if (position == views.size() - 1) {
            	ImageView startButton = (ImageView) container
                        .findViewById(R.id.iv_start_in);
                startButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						setGuided();
	                    goHome();
					}
                });
            }
            // Runs for every page instantiated, so the same first-page skip button is given a
            // fresh listener each time.
            skip_guide.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					setGuided();
                    goHome();
				}
            });
 
            return views.get(position);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key object.
            return arg0 == arg1;
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}
 
        @Override
        public Parcelable saveState() {
            // Returns null, so the pager keeps no adapter state across recreation.
            return null;
        }
 
        @Override
        public void startUpdate(View arg0) {}
        
        /**
         * 跳转到主Activity
         */
        private void goHome() {
        	// Finishes the guide after starting MainActivity, so Back from the main screen does
        	// not return here.
        	Intent intent = new Intent(activity,MainActivity.class);
        	activity.startActivity(intent);
        	activity.finish();
        }
        
        /**
         * method desc：设置已经引导
         */
        private void setGuided() {
        	// commit() writes synchronously before goHome runs, so the flag is already stored when
        	// the main activity starts.
        	SharedPreferences preferences = activity.getSharedPreferences(
        			SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        	SharedPreferences.Editor editor = preferences.edit();
        	// 存入数据
        	editor.putBoolean("isFirstIn", false);
        	// 提交修改
        	editor.commit();
        }
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Forwards every page selection, so currentIndex follows the swipe.
		setCurrentDot(arg0);
	}
}
