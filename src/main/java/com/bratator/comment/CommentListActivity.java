/*
 * Shows one station's comments as four tabs, each running the activity class named in its intent
 * with the same "gasId" extra taken from the launching intent. onCreate reads that id before
 * initview and inittab. initview must run first because it looks up mTabHost and calls setup,
 * which addTab depends on. The title bar's right button opens CommentActivity for the same
 * station, and the left button closes this screen.
 */
package com.bratator.comment;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bratator.igas.R;

public class CommentListActivity extends TabActivity{
	private TabHost mTabHost;
	private String gasid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentlist);
		Intent intent = getIntent();
		gasid=intent.getStringExtra("gasId");
		initview();
		inittab();
	}

	private void initview() 
	{
		TextView title_txt=(TextView) findViewById(R.id.topcenter_txt);
		title_txt.setText("用户评论");
		ImageButton leftimg=(ImageButton) findViewById(R.id.topleft_imgbtn);
		leftimg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton rightimg=(ImageButton) findViewById(R.id.topright_imgbtn);
		rightimg.setVisibility(View.VISIBLE);
		rightimg.setImageResource(R.drawable.edit_icon);
		rightimg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentListActivity.this,
						CommentActivity.class);
				intent.putExtra("gasId", gasid);
				startActivity(intent);
			}
		});
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
	}
	/**
	 * Each tab indicator is inflated from its own layout; adding Tab1 to Tab4 in this order fixes
	 * the indices 0 to 3 that the click listeners below select.
	 */
	private void inittab() 
	{
		 LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
	       View view1=inflater.inflate(R.layout.commentall_tab, null);
	       View view2=inflater.inflate(R.layout.commentcategory_tab, null);
	       View view3=inflater.inflate(R.layout.commentcategory_tab2, null);
	       View view4=inflater.inflate(R.layout.commentcategory_tab3, null);
		 	 
		 	final  Intent intent1 = new Intent(this, AllCommentListFragment.class);
		 	final  Intent intent2= new Intent(this, GreatCommentFragment.class);
		 	final  Intent intent3 = new Intent(this, GoodCommentFragment.class);
		 	final  Intent intent4 = new Intent(this, BadCommentFragment.class);
			intent1.putExtra("gasId", gasid); 
			intent2.putExtra("gasId", gasid);
			intent3.putExtra("gasId", gasid);
			intent4.putExtra("gasId", gasid);
		
		
		mTabHost.addTab(mTabHost.newTabSpec("Tab1")
				.setIndicator(view1)
				.setContent(intent1));
		
		mTabHost.addTab(mTabHost.newTabSpec("Tab2")
				.setIndicator(view2)
				.setContent(intent2));
		mTabHost.addTab(mTabHost.newTabSpec("Tab3")
				.setIndicator(view3)
				.setContent(intent3));
		mTabHost.addTab(mTabHost.newTabSpec("Tab4")
				.setIndicator(view4)
				.setContent(intent4));
		
		TabWidget tabWidget= mTabHost.getTabWidget(); 
		int count = tabWidget.getChildCount();
		// Each indicator gets a listener that switches by its captured position, so the indicator
		// at position i selects tab i; i is copied into a final local because the anonymous class
		// cannot capture the changing loop variable.
		for(int i=0;i!=count;++i){    
			  final int index=i;    
			  tabWidget.getChildAt(i).setOnClickListener(new View.OnClickListener() {    
			   
			   @Override    
			   public void onClick(View v) 
			   {    
				   mTabHost.setCurrentTab(index); 
			    
			   }    
			  });    
			 }
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			
			}
		});
	}
}
