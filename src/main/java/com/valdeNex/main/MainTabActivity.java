/*
 * Hosts four bottom tabs, each running its own activity from a prepared Intent, and switches among
 * them when one of four radio buttons becomes checked. onCreate builds the four intents before
 * setupIntent, which reads them to make the tab specs and is also where mTabHost is first
 * assigned. Radio-button checks are mapped to tab tags that must match the tags given in
 * setupIntent. On each creation it also compares local and server versions, either offering an
 * update or deleting a leftover update file, and then starts the Baidu push service with the
 * manifest's api_key.
 */
package com.valdeNex.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;
import com.valdeNex.bottom.DepthActivity;
import com.valdeNex.bottom.MyPlaceActivity;
import com.valdeNex.bottom.SquareActivity;
import com.valdeNex.channel.bean.IntroManage;
import com.valdeNex.crash.CrashApplication;
import com.valdeNex.push.Utils;
import com.valdeNex.shishi.ShishiMainActivity;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.DataCleanManager;
import com.valdeNex.update.UpdateService;

import java.io.File;

/*
 * 主界面的底部tabActivity
 */
public class MainTabActivity extends TabActivity  implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Content intents for the four tabs. They must be set before setupIntent runs, because
	 * buildTabSpec passes them to setContent.
	 */
	private Intent newsIntent , squareIntent, myplaceIntent, depthIntent;

	/**
	 * Null until setupIntent runs. onCheckedChanged relies on it being assigned by then.
	 */
	private TabHost mTabHost;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.maintabs);
	    
	    newsIntent = new Intent(this, ShishiMainActivity.class);
	    depthIntent = new Intent(this, DepthActivity.class);
	    squareIntent = new Intent(this, SquareActivity.class);
	    myplaceIntent = new Intent(this, MyPlaceActivity.class);
	   
	    RadioButton news_button=((RadioButton)findViewById(R.id.news_button));
		news_button.setOnCheckedChangeListener(this);
		
		RadioButton depth_button=((RadioButton)findViewById(R.id.depth_button));
		depth_button.setOnCheckedChangeListener(this);
		
		RadioButton square_button=((RadioButton)findViewById(R.id.square_button));
		square_button.setOnCheckedChangeListener(this);
		
		RadioButton myplace_button=((RadioButton)findViewById(R.id.myplace_button));
		myplace_button.setOnCheckedChangeListener(this);
		
		checkVersion();
	    
	    setupIntent();
	    
	    PushManager.startWork(getApplicationContext(),
		                0, 
		                Utils.getMetaValue(this, "api_key")); 
	    
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts, so the unchecked partner's callback is ignored. Tag
		// strings here must equal those in setupIntent, or setCurrentTabByTag finds no tab.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.news_button:
				mTabHost.setCurrentTabByTag("NEWS_TAB");
				break;
			case R.id.depth_button:
				mTabHost.setCurrentTabByTag("DEPTH_TAB");
				break;
			case R.id.square_button:
				mTabHost.setCurrentTabByTag("SQUARE_TAB");
				break;
			case R.id.myplace_button:
				mTabHost.setCurrentTabByTag("MYPLACE_TAB");
				break;
			default:
				break;
			}
		}
	}           
	
	private void setupIntent() 
	{
	    mTabHost = getTabHost();

	    // Tabs are added in bottom-bar order, and each tag pairs with a radio button id in
	    // onCheckedChanged.
	    mTabHost.addTab(buildTabSpec("NEWS_TAB", R.string.main_news, R.drawable.news_bottom, newsIntent));
	    mTabHost.addTab(buildTabSpec("DEPTH_TAB", R.string.main_depth , R.drawable.relation_bottom, depthIntent));
	    
	    mTabHost.addTab(buildTabSpec("SQUARE_TAB", R.string.main_square , R.drawable.square_bottom, squareIntent));
	    mTabHost.addTab(buildTabSpec("MYPLACE_TAB", R.string.main_myplace, R.drawable.mypalace_bottom, myplaceIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) 
	{
	    return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content) ;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
	}
	
	public void checkVersion(){
		// 检查版本更新,升级
		ConfigUtil.readVersions(this);
		// Versions are loaded by readVersions just above. An update is offered only when the
		// server number is strictly greater; equal versions take the cleanup branch.
		if(ConfigUtil.localVersion<ConfigUtil.serverVersion){//需要升级
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("软件升级");
			builder.setMessage("发现新版本,建议立即更新使用.");
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//清空缓存
					DataCleanManager.clearAllCache(getApplicationContext());
					// Before the service starts, cached files and every stored intro row are
					// removed. UpdateService receives the app-name string id as titleId.
					IntroManage.getManage(CrashApplication.getApp().getSQLHelper()).deleteAllIntro();
					
					Intent updateIntent = new Intent(MainTabActivity.this,UpdateService.class);
					updateIntent.putExtra("titleId",R.string.app_name);
					startService(updateIntent);
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			cheanUpdateFile();
		}
	}
	// 不需要升级时,将升级文件清除掉
	public void cheanUpdateFile(){
		// The leftover package is named after the app_name string plus ".apk" in
		// ConfigUtil.downloadDir, and it is deleted only if present.
		File file=new File(ConfigUtil.downloadDir,getResources().getString(R.string.app_name)+".apk");
		if(file.exists()){
			file.delete();
		}
	}
}
