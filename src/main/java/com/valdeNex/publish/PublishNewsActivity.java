/*
 * Lets the user compose a news post as a list of paragraphs, each pairing text with pictures from
 * the device album, and then save it as a draft or publish it. The paragraphs are ImageBucket
 * objects in the static totalList, with firstBucket kept at index 0; Init rebuilds that list from
 * the launching intent's extras when an existing post is reopened. saveDraft and goSubmit read the
 * list on the main thread and fill the shared args object and the path and name lists. They then
 * start a background Runnable that uploads pictures through clickUploadImg and posts args. The
 * Runnable reports back through MyHandler or DraftHandler, which close the loading screen and show
 * the outcome.
 */
package com.valdeNex.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valdeNex.channel.bean.UserItem;
import com.valdeNex.general.DraftActivity;
import com.valdeNex.main.R;
import com.valdeNex.main.ShowNewsActivity;
import com.valdeNex.photo.util.AlbumHelper;
import com.valdeNex.photo.util.ImageBucket;
import com.valdeNex.photo.util.ImageItem;
import com.valdeNex.photo.util.PublicWay;
import com.valdeNex.tool.ConfigUtil;
import com.valdeNex.tool.ImageUtil;
import com.valdeNex.tool.PostJsonDataToPhpService;
import com.valdeNex.tool.UploadFileToPhp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class PublishNewsActivity extends Activity{
	/**
	 * Paragraphs in display order: bucketName holds a paragraph's text and imageList its pictures.
	 * Being static, the list outlives this activity until clear empties it.
	 */
	public static List<ImageBucket> totalList = new ArrayList<ImageBucket>();
	/**
	 * Pinned at index 0 of totalList by Init and initNewIntent, so clear resets the first
	 * paragraph through this reference instead of removing it.
	 */
	public static ImageBucket firstBucket = new ImageBucket();
	public static ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();

	
	private EditText titleText;

	private ListView listView;
	private ListAdapter listAdapter;
	private Button addButton;
	
	/**
	 * Decoded again from the drawable on every onCreate and kept statically.
	 */
	public static Bitmap bimap;
	public static String pnewsId;
	public static String link;

	private Dialog noticeDialog;
	/**
	 * Assigned after Init returns, so nothing called from Init can use it yet.
	 */
	private PublishNewsActivity instance;
	
	private String editNewsType;
	private String mynewsid;
	
	/**
	 * Written by the background Runnables and read only inside them.
	 */
	boolean isSuccess = false;
	private Handler mHandler = new MyHandler();
	private Handler draftHandler = new DraftHandler();
	
	/**
	 * One object is reused for every send: each save or publish overwrites the keys it sets before
	 * the Runnable reads them.
	 */
	private final JSONObject args = new JSONObject();
	/**
	 * Local picture paths for publishing, in the same order as newnamelist, because clickUploadImg
	 * pairs the two lists by index.
	 */
	private final ArrayList content = new ArrayList<String>();
	/**
	 * Server-side file names, one per entry in content or draftimagelist at the same index.
	 */
	private final ArrayList newnamelist = new ArrayList<String>();
	/**
	 * For drafts this holds at most one path, the first picture found across all paragraphs.
	 */
	private final ArrayList draftimagelist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bimap = BitmapFactory.decodeResource(
				getResources(), 
				R.drawable.paizhao);
		// Registering here lets clear(2) finish this screen along with the others in the list.
		PublicWay.activityList.add(this);
		setContentView(R.layout.edit_news);
		Init();
		instance = PublishNewsActivity.this;
	}
	
	 @SuppressWarnings("unchecked")
	public void Init() {
		titleText = (EditText) findViewById(R.id.news_edit_title);
		listView = (ListView) findViewById(R.id.editlistView);
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View footer = inflater.inflate(R.layout.edit_news_footer, null);
		listView.addFooterView(footer);
		listAdapter = new ListAdapter(PublishNewsActivity.this);
		
		// The launching intent must carry extras: getExtras() returning null would make the next
		// line throw.
		Bundle bundle = getIntent().getExtras();
		editNewsType = bundle.getString("editNewsType");
		mynewsid = bundle.getString("newsid");
		String title = bundle.getString("title");
		String[] mcontentList = bundle.getStringArray("content");
		String[] resoureList = bundle.getStringArray("resoureList");
		if (title!= null && title.length()>0) {
			titleText.setText(title);
		}
		
		// firstBucket shares the static imageList, so pictures added to that list appear in the
		// first paragraph.
		firstBucket.imageList = imageList;
		if (!totalList.contains(firstBucket)) {
			totalList.add(firstBucket);
		}
		// Each content entry is URL-decoded into the bucketName of the paragraph with the same
		// index. Entry 0 reuses firstBucket, and every later entry appends a fresh bucket.
		if(mcontentList!=null) {
			try {
				for (int i = 0; i < mcontentList.length; i++) {
					if(i ==0 ) {
						totalList.set(i, firstBucket);
					}else {
						ImageBucket myBucket = new ImageBucket();
						ArrayList<ImageItem> myimageList = new ArrayList<ImageItem>();
						myBucket.imageList = myimageList;
						totalList.add(myBucket);
					}
					totalList.get(i).bucketName = URLDecoder.decode(mcontentList[i],"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		if(resoureList !=null) {
			Map<String,ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
			for (int i = 0; i < resoureList.length; i++) {
				// Each entry must have the form "path,sequence". An entry without a comma throws
				// at index [1]. For "/sdcard/DCIM/Camera/a.jpg,0" the path is
				// "/sdcard/DCIM/Camera/a.jpg" and the sequence is "0"; the LinkedHashMap keeps
				// sequences in first-seen order.
				String mlpath = resoureList[i].trim().split(",")[0].trim();
				String mysequen = resoureList[i].trim().split(",")[1].trim();
				if(!map.containsKey(mysequen)) {
					ArrayList< String> aplist = new ArrayList<String>();
					aplist.add(mlpath);
					map.put(mysequen, aplist);
				}else {
					map.get(mysequen).add(mlpath);
				}
			}
			// AlbumHelper must be initialised with a context before getPathBucketList can look up
			// album folders.
			AlbumHelper ahelper = AlbumHelper.getHelper();
			ahelper.init(getApplicationContext());
			
			ArrayList<ImageItem> ilist ;
			// Each group goes to the bucket that its sequence value names (0-based).
			Iterator<Map.Entry<String, ArrayList<String>>> myi = map.entrySet().iterator();
	    	while(myi.hasNext()) {
	    		Map.Entry<String, ArrayList<String>> entry1 = myi.next();
	    		
	    		ilist = new ArrayList<ImageItem>();
	    		Map<String,ArrayList<String>> map1 = new LinkedHashMap<String, ArrayList<String>>();
	    		ArrayList<String> stringpathlist = map.get(entry1.getKey());
	    		for (int m = 0; m < stringpathlist.size(); m++) {
					String lpath = stringpathlist.get(m).trim();
					//截取出bucketId
					int lastx = lpath.lastIndexOf("/");
					// For "/sdcard/DCIM/Camera/a.jpg" this first cuts to "/sdcard/DCIM/Camera",
					// and the next line keeps "Camera", the folder name that groups paths for the
					// album lookup.
					String ipath = lpath.substring(0,lastx);
					ipath = ipath.substring(ipath.lastIndexOf("/")+1);
					if(!map1.containsKey(ipath)) {
						ArrayList< String> aplist = new ArrayList<String>();
						aplist.add(lpath);
						map1.put(ipath, aplist);
					}else {
						map1.get(ipath).add(lpath);
					}
				}
	    		
	    		Iterator<Map.Entry<String, ArrayList<String>>> m = map1.entrySet().iterator();
		    	while(m.hasNext()){
		    		Map.Entry<String, ArrayList<String>> entry2 = m.next();
					// Looks up the album folder once per folder rather than once per picture. A
					// null result drops every path in that folder.
					List<ImageItem> clist = ahelper.getPathBucketList(entry2.getKey());
					if(clist!=null) {
						ArrayList<String> arraylist = map1.get(entry2.getKey());
						for (int i = 0; i < arraylist.size(); i++) {
							for (int j = 0; j < clist.size(); j++) {
								// Only paths that exactly equal an album item's imagePath survive.
								// Matches are marked selected so the picker shows them ticked, and
								// a path the album lacks is silently left out.
								if(arraylist.get(i).equals(clist.get(j).imagePath)) {
									ImageItem it = clist.get(j);
									it.setSelected(true);
									ilist.add(it);
									break;
								}
							}
						}
					}
		    	}
		    	// The sequence must parse as an int, or NumberFormatException escapes Init.
		    	int c = Integer.parseInt(entry1.getKey());
		    	// A sequence past the last paragraph gets empty paragraphs up to it.
		    	while (totalList.size() <= c) {
		    		ImageBucket bkt = new ImageBucket();
		    		bkt.init();
		    		totalList.add(bkt);
		    	}
		    	// Replaces the bucket's picture list outright and keeps count in step with it.
		    	totalList.get(c).imageList = ilist;
		    	totalList.get(c).count = ilist.size();
	    	}
			
		}
		listView.setAdapter(listAdapter);

		addButton = (Button) findViewById(R.id.addbtn);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap appends an empty paragraph; notifyDataSetChanged makes the list show
				// it.
				ImageBucket bkt = new ImageBucket();
				bkt.init();
				totalList.add(bkt);
				listAdapter.notifyDataSetChanged();
				
			}
		});
		listAdapter.notifyDataSetChanged();
	}
	 
	 /**
	  * Rebinds the list and button for an intent delivered to the running activity. totalList must
	  * already hold at least one bucket, or get(0) throws.
	  */
	 public void initNewIntent() {
		 listView = (ListView) findViewById(R.id.editlistView);
		 LayoutInflater.from(getApplicationContext());
		 listAdapter = new ListAdapter(PublishNewsActivity.this);
		 // firstBucket adopts the pictures of whatever bucket is at index 0 before it is placed
		 // back there.
		 firstBucket.imageList = totalList.get(0).imageList;
			if (!totalList.contains(firstBucket)) {
				totalList.add(firstBucket);
			}
			totalList.set(0, firstBucket);
		 listView.setAdapter(listAdapter);
		 addButton = (Button) findViewById(R.id.addbtn);
		 addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageBucket bkt = new ImageBucket();
					bkt.init();
					totalList.add(bkt);
					listAdapter.notifyDataSetChanged();
				}
			});
		 listAdapter.notifyDataSetChanged();
	 }
	 
	 
	public  String getString(String URL) {
	   	String urlString=null;
	   	if(URL==null){
	   		urlString="";
	   	}else{
	   		char b=':';
	   		for(int i=URL.length()-1;i>0;i--){
	   			b=URL.charAt(i);
	   		}
	   	}
	   	return urlString;  
	}
	
	 protected void onRestart() {
	// Refreshes the adapter before the activity is shown again, so picture changes made on other
	// screens appear.
	listAdapter.update();
	super.onRestart();

}
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	 @Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			initNewIntent();
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loading screen opened by saveDraft or goSubmit is closed first, whatever the
			// outcome.
			if (null != LoadingActivity.instance) {
				LoadingActivity.instance.finish();
			}
			// what is 0 when the post was accepted, 1 when it was refused, and 2 when the Runnable
			// threw.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext() ,"发稿成功",
					Toast.LENGTH_SHORT).show();
				// Passes the static pnewsId and link fields as they stand when the message
				// arrives.
				goToSeeNews(pnewsId,link);
				break;
			case 1:
				Toast.makeText(getApplicationContext() ,"发稿失败",
					Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getApplicationContext() ,"发稿出错",
				Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	class DraftHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (null != LoadingActivity.instance) {
				LoadingActivity.instance.finish();
			}
			switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext() ,"存稿成功",Toast.LENGTH_SHORT).show();
					// After a saved draft, the draft list is told to reload.
					DraftActivity.reloadDraftUrl();
					break;
				case 1:
					Toast.makeText(getApplicationContext() ,"存稿失败",Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext() ,"存稿出错",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	class postRunnableDraft implements Runnable{
		/**
		 * Obtained when the Runnable is constructed in saveDraft, and sent exactly once from
		 * run().
		 */
		Message message = draftHandler.obtainMessage();
		public void run() {
			try {
				clickUploadImg(draftimagelist,newnamelist,"saveDraft");
				// The draft is posted whether or not its picture uploaded.
				isSuccess = PostJsonDataToPhpService.postJson2PhpSaveDrafe(args);
				if (isSuccess) {
					message.what=0;
				}else {
					message.what=1;
				}
				draftHandler.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what=2;
				draftHandler.sendMessage(message);
			}
		}
	}
	class postRunnable implements Runnable{
		Message message = mHandler.obtainMessage();
		public void run() {
			try { 
				// clickUploadImg replaces entries of content in place with the paths of processed
				// copies.
				// A picture that did not upload stops the post, which then counts as refused.
				boolean uploaded = clickUploadImg(content,newnamelist,"savePublish");
				isSuccess = uploaded && PostJsonDataToPhpService.postJson2Php(args);
				if (isSuccess) {
					message.what=0;
				}else {
					message.what=1;
				}
				mHandler.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what=2;
				mHandler.sendMessage(message);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the save prompt instead of leaving directly.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			showNoticeDialog();
		}
		// Returning true for every key consumes all key presses, so none reach the default
		// handling.
		return true;
	}
	/**
	 * 位1:清空图文数据
	 * 位2:finish所有的Activity
	 * @param dataType
	 */
	public static void clear(int dataType){
		// Bit 1, e.g. clear(1) or clear(3): buckets are cleared from the end so removal does not
		// shift indexes still to visit. Index 0 is never removed; firstBucket is cleared instead.
		if ((dataType & 1) > 0) {
			if (totalList.size() > 0) {
				for (int i = totalList.size()-1; i >= 0; i--) {
					if (i > 0) {
						totalList.get(i).clear();
						totalList.remove(i);
					}else {
						firstBucket.clear();
					}
				}
			}else {
				firstBucket.clear();
			}
		}
		// Bit 2 finishes every registered activity, this one included. The entries stay in
		// activityList.
		if ((dataType & 2) > 0) {
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
		}
	}
	
	public void goBack(View view) {
		showNoticeDialog();
	}
	
	/**
	 * position must be a valid index into totalList.
	 */
	public static int getListLength(int position) {
		return totalList.get(position).imageList.size();
	}

	
	/**
	 * A title is required. Text and pictures are optional. Returns whether the draft is being sent.
	 */
	public boolean saveDraft() {
		String newsTitle = titleText.getText().toString().trim();
		String newsContent="";
		int totolImageCount=0;
		for (int i = 0; i < totalList.size(); i++) {
			// Texts are joined with "@xian@yu@", so paragraphs "a", "b" and "c" become
			// "a@xian@yu@b@xian@yu@c".
			if (i+1 != totalList.size()) {
				newsContent+=totalList.get(i).bucketName+"@xian@yu@";
			}else{
				newsContent+=totalList.get(i).bucketName;
			}
			totolImageCount +=totalList.get(i).imageList.size();
		}
		// Only the title is checked here; a draft with no text and no pictures is still sent.
		if(newsTitle.length() >= 1){
			Intent intent = new Intent();
			intent.setClass(PublishNewsActivity.this, LoadingActivity.class);
			Bundle mbundle = new Bundle();
			mbundle.putString("showmessage", "正在存稿");
			intent.putExtras(mbundle);

			startActivity(intent);			

			List<ImageItem> imageList;
			ArrayList newurllist = new ArrayList<String>();
			
			//本地imagePath
			String localPath;
			boolean cango = true;
			String nalist ="";
			// Only this draft's picture and name: a failed publish left its own in the name list.
			draftimagelist.clear();
			newnamelist.clear();
			// Every paragraph's local paths go into nalist, while only the first picture overall
			// is queued for upload. cango turns false after that picture.
			for (int m = 0; m < totalList.size(); m++) {
				imageList = totalList.get(m).imageList;
				ArrayList<String> npathlist = new ArrayList<String>();
				
				for (int i = 0; i < imageList.size(); i++) {
					localPath = imageList.get(i).getImagePath();
					npathlist.add(localPath);
					if (i == 0) {
						if (cango) {
							draftimagelist.add(localPath);
							int lastx = localPath.lastIndexOf("/");
							int lastd = localPath.lastIndexOf(".");
							@SuppressWarnings("unused")
							String iname = localPath.substring(lastx +1,lastd);
							String itype = localPath.substring(lastd);
							// hh is the 12-hour field, so the name's time part repeats across
							// morning and afternoon.
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
							SimpleDateFormat mdf = new SimpleDateFormat("yyyyMMdd");
							Date myDate=new Date();
							String nowStr=df.format(myDate);
							String newpath = mdf.format(myDate);
							long sjs;
							// Math.random() lies in [0,1), so this yields 1000 to 9999; 0.5 gives
							// 0.5*8999+1000 = 5499.5, rounded to 5500. The name is the timestamp,
							// then these digits, then the original extension.
							sjs=Math.round(Math.random()*8999+1000);
							String nname=nowStr+sjs+itype;
							// The URL places the file in a per-day folder named yyyyMMdd under
							// ConfigUtil.ipconfig.
							String newurl = ConfigUtil.ipconfig+"UserMedia/newsimage/"+newpath+"/"+nname;
							newnamelist.add(nname);
							newurllist.add(newurl);
							cango = false;
						}
						
					}
					
				}
				// Each paragraph's paths appear in List.toString() form, so two paragraphs give
				// "[p1, p2]@xian@yu@[]" when the second has no pictures.
				if (m != totalList.size()-1) {
					nalist +=npathlist.toString()+"@xian@yu@";
				}else {
					nalist +=npathlist.toString();
				}
				
				
			}
			UserItem userItem = ConfigUtil.getUserItem();
			String uname = null;
			String surllist = newurllist.toString();
			// Strips the brackets from List.toString(): "[u1, u2]" becomes "u1, u2", and an empty
			// list gives "".
			surllist=surllist.substring(1, surllist.length()-1);
			//草稿的照片本地路径列表
			String draftimglist=nalist;
			// If UTF-8 encoding throws, fields encoded before the failure stay encoded and the
			// rest stay raw. uname stays null if the first call fails.
			try {
				uname = URLEncoder.encode(userItem.getName(), "UTF-8");
				newsTitle = URLEncoder.encode(newsTitle, "UTF-8");
				newsContent = URLEncoder.encode(newsContent, "UTF-8");
				surllist = URLEncoder.encode(surllist, "UTF-8");
				draftimglist = URLEncoder.encode(draftimglist, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			args.put("uid", userItem.getUid());
			args.put("uname", uname);
			args.put("title", newsTitle);
			args.put("content", newsContent);
			args.put("picnum", totolImageCount);
			args.put("picture", surllist);
			args.put("editNewsType", editNewsType);
			args.put("draftpicture", draftimglist);
			args.put("mynewsid", mynewsid);
			// args is complete before the thread starts; the thread uploads the queued picture and
			// then posts args.
			new Thread(new postRunnableDraft()).start();
			return true;
		}else {
			Toast.makeText(getApplicationContext(), R.string.no_news_title, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	public void goSubmit(View view) {
		String newsTitle = titleText.getText().toString().trim();
		String newsContent="";
		int totolImageCount=0;
		for (int i = 0; i < totalList.size(); i++) {
			// Texts are joined only to test whether any paragraph has text. bucketName must not be
			// null here.
			newsContent +=totalList.get(i).bucketName.trim();
			totolImageCount +=totalList.get(i).imageList.size();
		}
		if(newsTitle.length() < 1){
			Toast.makeText(getApplicationContext(), R.string.no_news_title, Toast.LENGTH_SHORT).show();
		}else{
			if (newsContent.trim().length() < 1) {
				Toast.makeText(getApplicationContext(), R.string.no_news_content, Toast.LENGTH_SHORT).show();
				
			} else {
				// Publishing needs a title, some text and at least one picture, checked in that
				// order, each with its own toast.
				if(totolImageCount >= 1){
					Intent intent = new Intent();
					intent.setClass(PublishNewsActivity.this, LoadingActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("showmessage", "正在发稿");
					intent.putExtras(mbundle);
					startActivity(intent);
					
					List<ImageItem> imageList;
					String paraContent;
					String innerImage;
					ArrayList newurllist=new ArrayList<String>();
					String localPath;
					String newNewsContent = "";
					// Only this send's pictures and names: a failed send left its own in the lists.
					content.clear();
					newnamelist.clear();
					for (int m = 0; m < totalList.size(); m++) {
						imageList = totalList.get(m).imageList;
						paraContent = totalList.get(m).bucketName;
						// Each paragraph becomes a div of img tags pointing at the new server
						// URLs, followed by a p element with its text.
						innerImage = "<div id=\"imageContent\">";
						for (int i = 0; i < imageList.size(); i++) {
							localPath = imageList.get(i).getImagePath();
							content.add(localPath);
							int lastx = localPath.lastIndexOf("/");
							int lastd = localPath.lastIndexOf(".");
							@SuppressWarnings("unused")
							String iname = localPath.substring(lastx +1,lastd);
							String itype = localPath.substring(lastd);
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
							SimpleDateFormat mdf = new SimpleDateFormat("yyyyMMdd");
							Date myDate=new Date();
							String nowStr=df.format(myDate);
							String newpath = mdf.format(myDate);
							long sjs;
							sjs=Math.round(Math.random()*8999+1000);
							String nname=nowStr+sjs+itype;
							String newurl = ConfigUtil.ipconfig+"UserMedia/newsimage/"+newpath+"/"+nname;
							newnamelist.add(nname);
							newurllist.add(newurl);
							innerImage += "<img src=\"" + newurl + "\"/>"; 
						}
						innerImage += "</div>";
						// Escaping comes before the newline swap, so the inserted <br> tags are
						// not themselves escaped.
						paraContent = TextUtils.htmlEncode(paraContent).replaceAll("\n", "<br>");
						newNewsContent+=innerImage+"<p>"+paraContent+"</p>";
					}
					
					UserItem userItem = ConfigUtil.getUserItem();
					String uname = null;
					String surllist = newurllist.toString();
					// Same bracket stripping as in saveDraft: "[u1, u2]" becomes "u1, u2".
					surllist=surllist.substring(1, surllist.length()-1);
					try {
						uname = URLEncoder.encode(userItem.getName(), "UTF-8");
						newsTitle = URLEncoder.encode(newsTitle, "UTF-8");
						newNewsContent = URLEncoder.encode(newNewsContent, "UTF-8");
						surllist = URLEncoder.encode(surllist, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					args.put("uid", userItem.getUid());
					args.put("uname", uname);
					args.put("title", newsTitle);
					args.put("content", newNewsContent);
					args.put("picnum", totolImageCount);
					args.put("picture", surllist);
					args.put("editNewsType", editNewsType);
					args.put("mynewsid", mynewsid);
					// content and newnamelist now hold one entry per picture in the same order, as
					// clickUploadImg requires.
					new Thread(new postRunnable()).start();
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_news_picture, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	public void goToSeeNews(String pnewsId,String link){
		Intent intent = new Intent(this, ShowNewsActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putString("pnewsid", pnewsId);
		mbundle.putString("link", link);
		mbundle.putString("gotoPublish", "YES");
		mbundle.putString("editNewsType", editNewsType);
		intent.putExtras(mbundle);
		startActivity(intent);
		// This local Handler shadows the field and is bound to the main thread's looper. The
		// posted reload runs after the current message finishes.
		Handler mHandler = new Handler();
		final Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				DraftActivity.reloadDraftUrl();
			}
		};
		mHandler.post(mRunnable);
		// Finishes every registered activity, this one included, and empties the paragraphs once
		// the news screen has been started.
		clear(3);
	}
	
	 /**
	  * newnamelist must hold at least as many entries as content, or get(index) throws. A path
	  * with no "." throws at substring. Returns whether every file was uploaded.
	  */
	 public boolean clickUploadImg(ArrayList<String> content,ArrayList<String> newnamelist,String saveType){
		 List<File> flist = new ArrayList<File>();
		 File file ;
		 String newpath;
		 for (int i = 0; i < content.size(); i++) {
			 // The extension is taken from the last ".", e.g. ".jpg" from "a.jpg".
			 newpath = content.get(i).substring(content.get(i).lastIndexOf("."));
			 // The comparison is case-sensitive, so ".GIF" files are processed like other images.
			 // Non-gif entries are replaced in place by the path ImageUtil returns.
			 if (!".gif".equals(newpath)) {
				content.set(i, ImageUtil.getSmallPicPathWithWaterMaskImage(content.get(i),true,getResources()));	
			 }
			 file = new File(content.get(i));
			 flist.add(file);
		 }
		 boolean res;
		 boolean allUploaded = true;
		 for (int i = 0; i < flist.size(); i++) {
			 // The i-th file is uploaded under the i-th name into the "newsimage" target.
			 res = UploadFileToPhp.uploadFile(flist.get(i),newnamelist.get(i),"newsimage");
			 System.out.println("res="+res);
			 // A failed upload is not retried; the result says so. After a successful publish, the
			 // non-gif copy is deleted. Drafts keep every file.
			 allUploaded = allUploaded && res;
			 if (res) {
				if (flist.get(i).exists()) {
					 String path = flist.get(i).getAbsolutePath();
					 newpath = path.substring(path.lastIndexOf("."));
					 if (!"saveDraft".equals(saveType)) {
						if(!".gif".equals(newpath)){
							flist.get(i).delete();
						}
					 }
				}
				
			}
		 }
		 return allUploaded;
	 }
		
	private void showNoticeDialog() {
		int totolImageCount = 0;
		String newsContent = "";
		for (int i = 0; i < totalList.size(); i++) {
			if (null != totalList.get(i).bucketName) {
				newsContent += totalList.get(i).bucketName.trim();
			}
			if (null != totalList.get(i).imageList) {
				totolImageCount += totalList.get(i).imageList.size();
			}
		}
		//如果不是新录的内容,在这里要做出是不是存稿的选择
		if (titleText.getText().toString().trim().length() < 1 &&
				newsContent.length() < 1 &&
				totolImageCount < 1) {
			// Nothing was entered, so the editor closes without asking.
			clear(3);
			instance.finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否保存草稿");
			builder.setMessage("是否保存草稿");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// saveDraft starts its thread before clear(3) empties the buckets.
							// When the title is empty, no draft is sent and the editor stays open
							// with its data.
							boolean sent = saveDraft();
							dialog.dismiss();
							if (sent) {
								clear(3);
							}
						}

					});

			// Declining discards the post: clear(3) empties the paragraphs and finishes the
			// registered screens without sending anything.
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							clear(3);
						}
					});

			noticeDialog = builder.create();
			noticeDialog.show();
		}
	}
}
