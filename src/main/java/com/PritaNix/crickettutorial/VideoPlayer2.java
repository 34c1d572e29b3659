/*
 * Plays one video record, picked by the launching intent's "itemID" and "category" extras, inside
 * a retained fragment that owns the MediaPlayer, its controller bar and the screen's buttons. The
 * activity stores the extras in static fields and adds the fragment once. The fragment reads the
 * row from the local "records" table, marks it seen, and picks the next unseen record. It then
 * plays a known source at once, or starts a ParseVideo task, since createMediaPlayer also accepts
 * a source URL passed in. When playback is prepared, the controller starts and the next video's
 * lookup is prefetched. Completion shows a next/replay panel and may show an interstitial ad, and
 * the download, share and favourite buttons update the same row.
 */
package com.PritaNix.crickettutorial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Hosts the player screen: it reads which record to show and adds MainFragment, which does all the
 * playback and database work.
 */
public class VideoPlayer2  extends Activity {

	 /**
	  * Set only when the intent has an "external" extra. It makes Back open VideoMainActivity
	  * instead of just closing this screen.
	  */
	 private static boolean openMainActivity=false;
	 public Fragment fragment;
	 private static final String FRAGMENT_TAG = "main_fragment";
	 static String TAG ="videoplayer2";
	 /**
	  * Static so that the static nested MainFragment can read it in getListingfromDB and in the
	  * download check. Each new instance of the activity overwrites it.
	  */
	 private static String itemId;
	 private static String categoryId; 
	 /**
	  * Set when download is pressed before any source URL is known. onPrepared then starts the
	  * download once and clears the flag.
	  */
	 private static boolean autoDownload= false;
	 /**
	  * Filled by showNextVideoDB. They are read by the next-video prefetch in onPrepared and by
	  * loadNextVideo when it starts the following screen.
	  */
	 public static String _NextvidoeCode; 
	 public static String nextId; 
	 public static String nextCategory; 
	 
		
	@Override
		protected void onCreate(Bundle savedInstanceState) {			
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.player_activity);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        Intent intent = getIntent();
		        // Both extras are read unconditionally. They give the row id in records and the
		        // category used to find the next video.
		        itemId = intent.getStringExtra("itemID").toString();
		        categoryId=intent.getStringExtra("category").toString();
		        // The field is static and outlives earlier instances, so it is cleared before the
		        // check. Otherwise one external launch would keep redirecting Back on later
		        // screens.
		        openMainActivity=false;
		        if(intent.getStringExtra("external")!=null)
		        {
		        	openMainActivity=true;
		        }
				Log.e(TAG,categoryId+" Selected Id is :"+itemId);			
				FragmentManager fm = getFragmentManager();
				fragment = fm.findFragmentByTag(FRAGMENT_TAG);
				    // If non-null, we can just use the Fragment directly: no need
					// to re-add it.
				if (fragment == null) 
				{
				   // The fragment is added with no container view. It reaches its views through
				   // getActivity().findViewById, so player_activity must already be set, as the
				   // line above it does.
				   fm.beginTransaction().add(new MainFragment(), FRAGMENT_TAG).commit();
				}     
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
	    // On Back after an external launch, the list activity starts in a new task and this one
	    // finishes. super is skipped, so the default Back handling does not run as well.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&openMainActivity){
	        Intent i = new Intent(this, VideoMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
	            this.finish();
	            return false;}
	    else {
	        return super.onKeyDown(keyCode, event);
	    }
	} 
	/**
	 * A single object is the player's listener, the surface callback, the click handler and the
	 * controller's MediaPlayerControl, so all playback state lives in these fields.
	 */
	public static class MainFragment extends Fragment implements MediaPlayer.OnCompletionListener,View.OnClickListener,
	VideoControllerView.MediaPlayerControl,SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnErrorListener {
	    private MediaPlayer mediaPlayer;
	    SurfaceView surfaceView;
	    /**
	     * Holds the most recently started ParseVideo task, which is either the current-video
	     * lookup or the next-video prefetch. Only isAsyncTaskPendingOrRunning reads it.
	     */
	    private WeakReference asyncTaskWeakRef;	
	    /**
	     * The playable source, either an absolute path to a downloaded file or an online URL. It
	     * stays null until one is known, and createMediaPlayer refuses to run without it.
	     */
	    private String videoDownlodURL;	
	    /**
	     * The downloaded file's name, relative to the crickettutorial folder on external storage.
	     * An empty value means no download is recorded.
	     */
	    private String videoDownlodedURL="";	    	    
	    VideoControllerView controller = null;
	    private int bufferPercent = 0;	    
	    private Handler handler = null;	    
	    /**
	     * True while the next toggle should request landscape. setFullScreen flips it at each
	     * request.
	     */
	    private boolean mFullScreen = true;
	    private String dbID;
	    private String _url;
	    private String _Nexturl;
	    private String title;
	    private TextView videoTitle;
	    private String desc;
	    private TextView videoDesc;
	    private String serverID;
	    private TextView videoURL;
	    private String vidoeCode;
	    
	    /**
	     * Copied from the favourite column. "1" means the record is a favourite.
	     */
	    private String is_favourite;
	    private ProgressBar progressBar;
	    private Button downloadBtn;
	    private Button favouriteBtn;
	    private Config config;
	    private DatabaseHandler dbHelper;
	    private ParseVideo parse=null;
	    private SurfaceHolder surfaceHolder;
	    private InterstitialAd interstitial;
	    private DisplayImageOptions options;
	    private AdView adView;
	    private RelativeLayout Rl;
	    private RelativeLayout RetryL;
	    

	    @Override
	    public void onCreate(Bundle savedInstanceState) {	    	
	        super.onCreate(savedInstanceState);
	        // Keeps this fragment, and so the MediaPlayer, across rotation. onStop uses
	        // isChangingConfigurations to avoid releasing the player in that case.
	        setRetainInstance(true);
	        dbHelper = new DatabaseHandler(this.getActivity().getApplicationContext());
	        config			=	new 	Config(getActivity());	    		   	    
		    parse=new ParseVideo(MainFragment.this);
			// The row is read before updateUI so the views get the title, description and button
			// states. This works because the activity sets its layout before adding the fragment.
			getListingfromDB();
		    updateUI();
		    // Used only for the next-video thumbnail. RGB_565 stores 2 bytes per pixel instead of
		    // the 4 of ARGB_8888.
		    options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.tile_blank)
            .showImageForEmptyUri(R.drawable.loading)
            .showImageOnFail(R.drawable.noimage)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
		    // With no known source, a ParseVideo task is started with the page URL, row id, flag
		    // "1" and video code. The prefetch in onPrepared passes "0" in that place instead.
		    // When a local file or an earlier online source was found, playback starts right away.
		    if(((videoDownlodURL==null)||(videoDownlodURL.matches(""))))
		    {    
			parse	=	new ParseVideo(MainFragment.this);
			asyncTaskWeakRef	=	new WeakReference(parse);	
			parse.execute(_url,dbID,"1",vidoeCode);
		    }
		    else
		    {
		    	createMediaPlayer(null);
		    }
	    }
	    
	    /**
	     * True only when a task was recorded, has not been collected, and its status is PENDING or
	     * RUNNING rather than FINISHED.
	     */
	    private boolean isAsyncTaskPendingOrRunning() {
	        return this.asyncTaskWeakRef !=   null &&
	            this.asyncTaskWeakRef.get() != null &&
	            !((AsyncTask)this.asyncTaskWeakRef.get()).getStatus().equals(AsyncTask.Status.FINISHED);
	    }
	    
	    
	    @Override
		public void onStart() {
	    	
			super.onStart();
		     // Re-reading the row on each start picks up download or favourite changes made while
		     // the screen was stopped.
		     getListingfromDB();
		    updateUI();
		    progressBar=(ProgressBar) getActivity().findViewById(R.id.progressBar1);
		    // Created on the main thread. onPrepared and the surface click post the controller's
		    // show and hide through it.
		    handler = new Handler();
		    // A player that onStop released is made again when the screen comes back.
		    if((mediaPlayer==null)&&(videoDownlodURL!=null))
		    createMediaPlayer(null);
		}
	    @Override
	    public void onStop() {
	    	super.onStop();
	    	 // During rotation the retained player keeps playing and only the controller bar is
	    	 // hidden. Any other stop releases the player, and onStart recreates it from
	    	 // videoDownlodURL.
	    	 if (getActivity().isChangingConfigurations()) {
	              Log.e(getTag(), "configuration is changing: keep playing");
	              if(controller!=null){
	            	  controller.hide();
	              }
	          } else {
	              destroyMediaPlayer();
	          }
	    }
	    /**
	     * Views are looked up again on every call because, after rotation, the retained fragment
	     * is attached to a new activity with new views.
	     */
	    private void updateUI()
	    {	Log.e(TAG,dbID+"|"+videoDownlodURL+"|"+_url+"|"+title+"|"+desc);
	    
	    	videoTitle= (TextView) getActivity().findViewById(R.id.videoTitle);    
	    	videoDesc= (TextView) getActivity().findViewById(R.id.videoDesc); 
	    	 videoURL= (TextView) getActivity().findViewById(R.id.videoURL);
	    	progressBar=(ProgressBar) getActivity().findViewById(R.id.progressBar1);
	    	downloadBtn=(Button) getActivity().findViewById(R.id.downloadBtn);
	    	favouriteBtn=(Button) getActivity().findViewById(R.id.favBtn);
	    	downloadBtn.setOnClickListener(this);
	    	favouriteBtn.setOnClickListener(this);
	         videoTitle.setText(title);
			 videoDesc.setText(desc);
			 // The displayed link is built from the record's video code.
			 videoURL.setText("https://www.youpak.com/watch?v="+vidoeCode);
			 // An empty or null downloaded name makes the button offer download. Otherwise it
			 // offers sharing, with the active background.
			 if((videoDownlodedURL==null)||(videoDownlodedURL.matches("")))
				{
				 Log.e(TAG,"downloaded vid:"+videoDownlodedURL);
				 downloadBtn.setText(R.string.download_share);
				 downloadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
				}
				else
				{
					downloadBtn.setText(R.string.share);
					downloadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_active));
				}
			 // The favourite button text and background follow is_favourite, which
			 // getListingfromDB refreshes before each call.
			 if(is_favourite.matches("1"))
				{
				favouriteBtn.setText(R.string.make_favourite);
				favouriteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_active));
				}
				else
				{
				favouriteBtn.setText(R.string.favourite);
				favouriteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
				
				}
		   
			 // Called on each updateUI, which runs from onCreate, onStart and after a favourite
			 // click.
			 initAds();	
	    }
	    public void getListingfromDB()
		{try{
			// itemId passes through sqlEscapeString, so it goes into the query as a quoted SQL
			// literal.
			String q="select * from records where _id="+DatabaseUtils.sqlEscapeString(itemId);
		     Cursor cursor=dbHelper.query(q);
		     if(cursor==null){return;}
			Log.e(TAG, "Cursor : "+cursor.getCount());
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				ContentValues map=new ContentValues();
				dbID=cursor.getString(cursor.getColumnIndex("_id"));
				// The embed value is replaced just below by a URL built from the video code.
				_url	=	cursor.getString(cursor.getColumnIndex("embed"));				
				title	=	cursor.getString(cursor.getColumnIndex("title"));
				desc	=	cursor.getString(cursor.getColumnIndex("textlong"));
				serverID=cursor.getString(cursor.getColumnIndex("serverId"));
				is_favourite=cursor.getString(cursor.getColumnIndex("favourite"));
				vidoeCode	=	cursor.getString(cursor.getColumnIndex("videoId"));
				videoDownlodedURL=cursor.getString(cursor.getColumnIndex("downloadedVid"));
				// When a base URL is stored under "imageurl", the source lookup URL is that base
				// plus "vid/<code>/". Otherwise a fixed download-page URL built from the code is
				// used.
				if(config.getLocal("imageurl")!=null)
				{
				_url=config.getLocal("imageurl")+"vid/"+vidoeCode+"/";
				}
				else
				{
				_url="http://www.ytdown.ml/getvideo.php?videoid="+vidoeCode+"&type=Download";	
				}
				
				//Check File in SDcard
				if(cursor.getString(cursor.getColumnIndex("downloadedVid")).length()>4){
				File	localF=new	File(Environment.getExternalStorageDirectory() + "/crickettutorial/"+cursor.getString(cursor.getColumnIndex("downloadedVid")));
				// When the recorded file is gone, the column is cleared in the update below and
				// the field is emptied, so updateUI offers download again.
				if(localF.exists())
				{
					videoDownlodURL=localF.getAbsolutePath();
				}
				else
				{
					//Remove File from DB field.
					map.put("downloadedVid", "");
					videoDownlodedURL="";
					
				}
				}
				else if((cursor.getString(cursor.getColumnIndex("onlineVidSource")).length()>4)&&((videoDownlodURL==null)||(videoDownlodURL.matches(""))))
				{
					Log.e(TAG,"Video not downloaded, But found previous url");
					videoDownlodURL=cursor.getString(cursor.getColumnIndex("onlineVidSource"));
				}
				// The same update clears downloadedVid when the file was missing. It also marks
				// the row seen, which removes it from the next-video queries.
				map.put("is_seen", "1");
				dbHelper.update("records", map, "_id="+dbID);
			}
			else
			{
				Log.e(TAG, "Press Back Button");
			}
		cursor.close();
		
		}
		catch(Exception e){}
		showNextVideoDB(false);
		}
	    /**
	     * With rand false, the query takes the unseen record in the same category with the highest
	     * serverId below the current one. For example, with serverIds 10, 7 and 5 and the current
	     * one at 10, it picks 7 if 7 is unseen, otherwise 5. With rand true, it takes any unseen
	     * record at random.
	     */
	    public void showNextVideoDB(boolean rand)
		{try{
			Cursor cursor=null;
			String q="";
			 if(rand)
				{
				 q="select * from records where is_seen='0' ORDER BY RANDOM() LIMIT 1";
				}
				else
				{
			    // The current row was just marked seen, so it can never match itself here.
			    q="select * from records where serverId<"+serverID+" and category="+DatabaseUtils.sqlEscapeString(categoryId)+" and is_seen='0' order by serverId DESC limit 1";
				}
			    Log.e(TAG, "Next App DB Query");  
			    Log.e(TAG, ""+q);  
		      
			    cursor=dbHelper.query(q);
			 if(cursor!=null){
			Log.e(TAG, "Cursor : "+cursor.getCount());
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				nextId=cursor.getString(cursor.getColumnIndex("_id"));
				nextCategory=cursor.getString(cursor.getColumnIndex("category"));
				_NextvidoeCode=cursor.getString(cursor.getColumnIndex("videoId"));
				// The same base-URL choice as for the current video, applied to the next video's
				// code.
				if(config.getLocal("imageurl")!=null)
				{
				_Nexturl=config.getLocal("imageurl")+"vid/"+_NextvidoeCode+"/";
				}
				else
				{
				_Nexturl="http://www.ytdown.ml/getvideo.php?videoid="+_NextvidoeCode+"&type=Download";	
				}
				
				Log.e(TAG,nextId+": Next Vid :"+cursor.getString(cursor.getColumnIndex("serverId")));
				// The replay and next buttons on the end-of-video panel get their listeners only
				// here, once a next record has been found.
				ImageView replayBtn=(ImageView) getActivity().findViewById(R.id.replay);
		    	replayBtn.setOnClickListener(this);		    	
		    	LinearLayout NextVideoBtn=(LinearLayout)getActivity().findViewById(R.id.building);
		    	NextVideoBtn.setOnClickListener(this);
		    	TextView nextVidTitle=(TextView) getActivity().findViewById(R.id.nextVidTitle);
		    	nextVidTitle.setText(getSummery(cursor.getString(cursor.getColumnIndex("title"))));
		    	ImageView nextVid = (ImageView) getActivity().findViewById(R.id.nextVideo);	            		
        		// The thumbnail URL is built from the next record's videoId.
        		String url="https://i.ytimg.com/vi/"+cursor.getString(cursor.getColumnIndex("videoId"))+"/hqdefault.jpg";
        		ImageLoader.getInstance().displayImage(url,nextVid, options,
	                    new SimpleImageLoadingListener() {
	                        @Override
	                        public void onLoadingStarted(String imageUri, View view) {
	                        }
	                        // Failures are only logged. The noimage drawable from options is shown
	                        // in the view.
	                        @Override
	                        public void onLoadingFailed(String imageUri, View view,
	                                FailReason failReason) {
	                            String message = null;
	                            switch (failReason.getType()) {
									case IO_ERROR:
									    message = "Input/Output error";
										break;
									case DECODING_ERROR:
									    message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
									    message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
									    message = "Out Of Memory error";
										break;
									case UNKNOWN:
									    message = "Unknown error";
										break;
	                            }	                            
	                            Log.e(TAG, "Cannot Display Image -"+message);
	                        }
	                        @Override
	                        public void onLoadingComplete(String imageUri, View view,
		                            Bitmap loadedImage) { 
	                        	
		                    }	                        
	                    },
	                    new ImageLoadingProgressListener() {
	                        @Override
	                        public void onProgressUpdate(String imageUri, View view,
	                                int current, int total) {
	                        }
	                    });		    	
				
			}
			else
			{
				Log.e(TAG, "Press Back Button");
				// If nothing unseen is left in the category, a random unseen item from any
				// category is tried instead, once.
				if(!rand)
				showNextVideoDB(true);
			}
			cursor.close();
			 }
		}
		catch(Exception e){}		
		}
	    /**
	     * Cuts a title to its first 48 characters. A 60-character title becomes 48 characters, and
	     * shorter titles come back unchanged.
	     */
	    public String getSummery(String txt)
	    {
	     String out=txt;  
	    	
	    	if(txt.length()>48)
	    	{out=txt.substring(0, 48);}
	    	
	    	return out;
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);	        		
	        // The views are looked up once the activity's content exists. Registering the callback
	        // lets surfaceCreated hand over the holder when the surface appears.
	        surfaceView = (SurfaceView) getActivity().findViewById(R.id.videoPlay);
	        surfaceView.getHolder().addCallback(this);
	        surfaceView.setOnClickListener(this);
	        Rl = (RelativeLayout)getActivity().findViewById(R.id.nextVideoAction);
	        // Both overlays start hidden. Completion shows the next-video panel, and playback
	        // failures show the retry panel.
	        Rl.setVisibility(View.INVISIBLE);
	        RetryL=(RelativeLayout) getActivity().findViewById(R.id.tryAgainAction);
	        RetryL.setVisibility(View.INVISIBLE);
	        Log.e(TAG, "onActivityCreated");
	    }
	    /**
	     * A non-null URL replaces the stored source, and a null URL reuses videoDownlodURL. With
	     * both null it logs and returns. For example, (null, "y") plays "y", and ("x", anything)
	     * plays "x".
	     */
	    public void createMediaPlayer(String URL)
	    {	    	
	    	if((URL!=null)||(videoDownlodURL==null)){
	    	if(URL!=null)
	    	{videoDownlodURL=URL;}
	    	else
	    	{Log.e(TAG,"Video URL not provided");
	    		return;
	    	}
	    	}
	    	
	        try {
	        	Log.e(TAG,"Play Video:"+videoDownlodURL);
	        		        		        		
	        		// The bar of a player made before goes with it.
	        		if(controller!=null)
	        		controller.hide();
	        		controller = new VideoControllerView(this.getActivity().getApplicationContext());
	        	        mediaPlayer = new MediaPlayer();
	        	        Uri videoUri = Uri.parse(videoDownlodURL);
	        	        Log.e(TAG,"After URI.parse("+videoUri.getPath());
	        	        
	        	         mediaPlayer.setDataSource(this.getActivity(),videoUri);
	        	         // prepare() blocks until the source is ready. A bad URL or an unreachable
	        	         // file throws into the catch blocks below.
	        	         mediaPlayer.prepare(); 
	        	         mediaPlayer.setOnBufferingUpdateListener(this);
	        	         mediaPlayer.setOnPreparedListener(this);
	        	         mediaPlayer.setOnCompletionListener(this);
	        	         
	        	         progressBar.setVisibility(View.VISIBLE);
	        	         if(Rl!=null)
	        	         Rl.setVisibility(View.INVISIBLE);
	        	         // If the surface already exists, this attaches the display and sizes it
	        	         // now. Otherwise surfaceCreated does it when the surface arrives.
	        	         if(surfaceHolder!=null)
	        	         surfaceCreated(surfaceHolder);
	        	       	        	
	        } catch (IllegalArgumentException e) {
	        	 // Each specific failure releases the player and shows the retry panel. Only
	        	 // unexpected exceptions fall through to the general catch below.
	        	 showPlayAgain();
	        	 Log.e("myApp", "1");
	            e.printStackTrace();
	        } catch (SecurityException e) {
	        	showPlayAgain();
	            Log.e("myApp", "2");
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	        	showPlayAgain();
	            Log.e("myApp", "3");
	            e.printStackTrace();
	        } catch (IOException e) {
	        	Log.e("myApp", "4");
	        	showPlayAgain();
	        	
	            e.printStackTrace();
	        }
	        catch (Exception e) {         	 
	            e.printStackTrace();
	            Log.e(TAG, "Found Error with Player - ");
	            destroyMediaPlayer();
	            if((parse==null)){
				parse=new ParseVideo(MainFragment.this);
				asyncTaskWeakRef=new WeakReference(parse);	
				parse.execute(_url,dbID,"1",vidoeCode);
				}
	        	            	            
	        }	        
	        
	        	        
	    }
	    private void showPlayAgain()
	    {
	    	// The failed player is let go, so that Try again creates a new one.
	    	destroyMediaPlayer();
	    	// The progress bar and the next panel are hidden so the retry panel is the only
	    	// overlay.
	    	progressBar.setVisibility(View.INVISIBLE);
	    	Rl.setVisibility(View.INVISIBLE);
	    	RetryL.setVisibility(View.VISIBLE);	    	
	    	LinearLayout retryBtn=(LinearLayout)getActivity().findViewById(R.id.retryButton);
	    	retryBtn.setOnClickListener(this);
	    }
	    /**
	     * The player is stopped, reset and released, then nulled. The null checks throughout the
	     * class treat that as no player, and onStart or replay create a new one.
	     */
	    private void destroyMediaPlayer() {	
	    	Log.i(getTag(), "destroyMediaPlayer");
	        if (mediaPlayer != null) {	     	
	        	mediaPlayer.stop();
	            mediaPlayer.reset();
	            mediaPlayer.release();
	            mediaPlayer = null;	            
	        }	       
	       
	    }

	 
	    /**
	     * Fits the video into the container without distortion. For a 1080x1920 container and a
	     * 1280x720 video, wr is 0.84 and hr is 2.67, so the height becomes 1080/1.78, about 607,
	     * giving 1080x607.
	     */
	    private void setSurfaceSize() {
	        float videoWidth = mediaPlayer.getVideoWidth();
	        float videoHeight = mediaPlayer.getVideoHeight();
	        View container = (View) surfaceView.getParent();
	        int containerWidth = container.getWidth();
	        int containerHeight = container.getHeight();
	        float wr = containerWidth / videoWidth;
	        float hr = containerHeight / videoHeight;
	        float ar = videoWidth / videoHeight;

	        if (wr > hr) {
	        	containerWidth = (int) (containerHeight * ar); }
	        else{
	            containerHeight = (int) (containerWidth / ar);
	        }

	        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
	        lp.width = containerWidth;
	        lp.height = containerHeight;
	        Log.e(TAG, "setSurfaceSize " + lp.width +"X"+lp.height);
	        // The progress bar is hidden here because sizing happens only after a player has a
	        // display.
	        progressBar.setVisibility(View.INVISIBLE);
	        surfaceView.setLayoutParams(lp);	        
	    }	
	    
	   @Override
		public void	onBufferingUpdate(MediaPlayer mp, int percent)
		{
		   
	    	// Kept so that getBufferPercentage can answer the controller.
	    	bufferPercent = percent;
		    
		}
	    
	    //--MediaPlayerControl methods----------------------------------------------------
	    public void	 start() {
	    	if(mediaPlayer != null){
	    		mediaPlayer.start();
	        }
	    }
	    public void	 pause(){
	    	if(mediaPlayer != null){
	    		mediaPlayer.pause();
	        }
	    }
	    public int getDuration() {
	    	// Each control method treats a released or not-yet-created player as stopped at 0.
	    	return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	    }
	    public int getCurrentPosition(){
	    	return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	    }
	    public void	 seekTo(int i){
	    	if(mediaPlayer != null){
	    		mediaPlayer.seekTo(i);
	        }
	    }
	    public boolean isPlaying() {
	    	return mediaPlayer != null && mediaPlayer.isPlaying();
	    }
	    public int getBufferPercentage(){
	    	return bufferPercent;
	    }
	    public boolean canPause(){
	    	// These three always return true, with no check of the media.
	    	return true;
	    }
	    public boolean  canSeekBackward(){
	    	return true;
	    }
	    public boolean canSeekForward(){
	    	return true;
	    }

	    @Override
	    public boolean isFullScreen() { 
	    	// Returns the inverse of mFullScreen. toggleFullScreen passes that value on, but
	    	// setFullScreen decides only from mFullScreen.
	    	boolean currentScreen=false;
	        if (mFullScreen) {
	            Log.v("FullScreen", "--set icon full screen--");
	            currentScreen=false;
	        } else {
	            Log.v("FullScreen", "--set icon small full screen--");
	            currentScreen=true;
	        }

	        return currentScreen;
	    }

	    @Override
	    public void toggleFullScreen() {
	        Log.v("FullScreen", "-----------------click toggleFullScreen-----------");
	        setFullScreen(isFullScreen());
	    }

	    public void setFullScreen(boolean fullScreen) {
	    
	        if(mFullScreen){
	            Log.v("FullScreen", "-----------Set full screen SCREEN_ORIENTATION_LANDSCAPE------------");
	            // Requesting a new orientation recreates the activity. onStop sees
	            // isChangingConfigurations and keeps the retained player running.
	            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            mFullScreen=false;
	        }else{
	            Log.v("FullScreen", "-----------Set small screen SCREEN_ORIENTATION_PORTRAIT------------");
	            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            mFullScreen=true;
	        }    
	        
	    }

	    //--end MediaPlayerControl methods------------------------------------------------


	    //--SurfaceHolderCallback methods-------------------------------------------------
	    public void surfaceCreated(SurfaceHolder surfaceholder) {
	        // The surface can appear before the player exists. In that case createMediaPlayer
	        // attaches the display once there is a player to attach it to.
	        surfaceHolder = surfaceholder;
	        if(mediaPlayer != null){
	            mediaPlayer.setDisplay(surfaceholder);
	            setSurfaceSize();
		        	        
		        controller.setAnchorView((FrameLayout) this.getActivity().findViewById(R.id.videoSurfaceContainer));
		        
	           
	        } 
	        
	    }

	    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	    }

	    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	        // The holder is cleared so createMediaPlayer will not attach a dead surface. Detaching
	        // the display stops the player from drawing to it.
	        surfaceHolder = null;
	        if(mediaPlayer != null){
	            mediaPlayer.setDisplay(null);
	        }
	    }
	    //--end SurfaceHolderCallback methods---------------------------------------------
	    
	 
	    @Override
	    public void onPrepared(MediaPlayer mediaplayer) { 
	    	// The controller is enabled and bound to this fragment as the player starts. Showing
	    	// it is posted to the handler, which runs it after this callback returns.
	    	controller.setEnabled(true);
	    	mediaPlayer.start();
	    	controller.setMediaPlayer(MainFragment.this);
	    	handler.post(new Runnable() {
	            public void run() {
	            	controller.show();              
	            }
	        });
	    	ParseVideo parse2=new ParseVideo(MainFragment.this);
			// The weak reference now points at the prefetch task and no longer at the
			// current-video lookup.
			asyncTaskWeakRef=new WeakReference(parse2);	
			parse2.execute(_Nexturl,nextId,"0",_NextvidoeCode);
			// Honours a download press made before the source was known, then clears the request.
			if(autoDownload)
			{
				new DownloadTask(getActivity().getApplicationContext()).execute(videoDownlodURL,dbID);
		    	autoDownload=false;
			
			}
	    }
	    
	    public void showNextVideo()
	    {
	    	Rl.setVisibility(View.VISIBLE);
	    }
	   
	public void replayVideo(View v)
	{
		 Log.e(TAG, "Replay Clicked" );
		 
		  if(mediaPlayer!=null)
		  {
		    Log.e(TAG, "Replay Video");	   
		    Rl.setVisibility(View.INVISIBLE);		   
		    // The player has reached its end, so seeking to 1 ms and starting replays from the
		    // beginning.
		    mediaPlayer.seekTo(1);
		    mediaPlayer.start();
         }
		 else
		 {
			 // The player was released, by a failure or by onStop, so a new one is built from the
			 // stored source.
			 Log.e(TAG, "Replay with NULL Value");
			 Rl.setVisibility(View.INVISIBLE); 
			 RetryL.setVisibility(View.INVISIBLE);
			 createMediaPlayer(null);
		    
		 }
	
	}
	public void loadNextVideo()
	{
		// The next record starts in a new instance of this activity. The new-task flag is required
		// when starting an activity from the application context. Finishing this screen stops Back
		// from returning to the finished video.
		Intent activity = new Intent(getActivity().getApplicationContext(), VideoPlayer2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	activity.putExtra("itemID", nextId);
    	activity.putExtra("category", nextCategory);
        getActivity().getApplicationContext().startActivity(activity);
        getActivity().finish();
        
	}
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		Log.e(TAG, "Video Complete Called");
		// The stored "addPeriod" count goes up by one each time an interstitial is shown at the
		// end of a video.
		int duration=config.getInterval("addPeriod");
		if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            config.setInterVal("addPeriod",(duration+1));
        }
		  	     
        // The player is rewound to the start, so the Replay button only needs to call start.
        mediaPlayer.seekTo(1);
		    
		    showNextVideo(); 
	    
	    

	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {		
		case R.id.videoPlay:		
		{
			// Before a source is there, there is no controller to show.
			if(controller!=null)
			handler.post(new Runnable() {
		            public void run() {
		            	if(controller.isShowing())
		            	{controller.hide();}
		            	else{controller.show();}              
		            }
		        });
			
			
		}
		
		break;
		case R.id.replay:
		{
			
			replayVideo(v);
		}
		break;
		case R.id.building:
		{
		       loadNextVideo();
		}
		break;
		case R.id.retryButton:
		{
			replayVideo(v);
		}
		break;
		case R.id.downloadBtn:
		{
		if((videoDownlodedURL!=null)&&(!videoDownlodedURL.matches("")))
		{
			//** share file
			Log.e(TAG, "Sharing File:("+"file://"+ videoDownlodedURL+")"); 
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);        
          
    		sharingIntent.setType("video/*");
    		
    		Uri uri =Uri.parse("file://"+ Environment.getExternalStorageDirectory() + "/crickettutorial/" + videoDownlodedURL);
    		Log.e(TAG,"After URi:"+uri.getPath());
    		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.putExtra(Intent.EXTRA_TEXT ,title);
            sharingIntent.putExtra(Intent.EXTRA_TITLE ,title);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT ,title);
            
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent,"Share video"));
			//share end
		}
		else
		{
			Log.e(TAG, videoDownlodedURL+"=(Before Download)="+videoDownlodedURL);
			// With no source yet, the download is deferred until onPrepared and the user is told
			// to wait.
			if(videoDownlodURL==null)
			{
				
				autoDownload=true;
			    Toast.makeText(getActivity(),"Please Wait..",Toast.LENGTH_SHORT).show();
			}
			else
			{
			boolean YesDownload=true;
			String q="select downloadedVid from records where _id="+DatabaseUtils.sqlEscapeString(itemId);
			// The column is re-read from the database here, not taken from the field.
			String _file=dbHelper.queryValue(q);
			// If the recorded file still exists on external storage, the download is skipped. A
			// null or empty value means nothing is recorded, so the download goes ahead.
			if((_file!=null)&&(!_file.matches("")))
			{
				File localF = new File(Environment.getExternalStorageDirectory() + "/crickettutorial/"+_file);
					if(localF.exists())
					{YesDownload=false;}
			}
			if(YesDownload)
			{
		    new DownloadTask(this.getActivity().getApplicationContext()).execute(videoDownlodURL,dbID);
		    autoDownload=false;
			
			}
			}
		}
	    }
		break;
		case R.id.favBtn:
		{
			Log.e(TAG, "Successfully marked favourite! of "+dbID);
			ContentValues map=new ContentValues();
			if(is_favourite.matches("1"))
			{
				map.put("favourite", "0");
			}
			else
			{
				map.put("favourite", "1");
			}
			// SQLite's datetime() with no arguments returns the current UTC time as "YYYY-MM-DD
			// HH:MM:SS".
			map.put("fav_date", dbHelper.queryValue("select datetime()"));
			dbHelper.update("records", map, "_id="+dbID);
			// Records in config that favourites have changed.
			config.setLocal("updateFav", "1");
			// Reloading the row and redrawing makes the button show the new favourite state.
			getListingfromDB();
			updateUI();
		}
		break;
		default:break;
		}
	}
	 @Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, what+"what, when:"+extra);
				// Returning false makes MediaPlayer call onCompletion next, so a playback error
				// ends on the next-video panel.
				return false;
			}
			/**
			 * Maps the four known ad error codes to text. Any other code gives an empty string.
			 */
			final String getErrorReason(int errorCode) {     
		        String errorReason = "";
		        switch(errorCode) {
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		                errorReason = "Internal error";
		                break;
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		                errorReason = "Invalid request";
		                break;
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		                errorReason = "Network Error";
		                break;
		            case AdRequest.ERROR_CODE_NO_FILL:
		                errorReason = "No fill";
		                break;
		        }
		        return errorReason;
		    }
			private void initAds()
			{
				// A banner is set up only when an "admobFooter" unit id is stored. It is added to
				// the ad layout, and then the interstitial is loaded.
				if(config.getLocal("admobFooter") != null)
				{				
				LinearLayout ll	=	(LinearLayout) getActivity().findViewById(R.id.ad);
				adView=new AdView(getActivity());
					adView.setAdUnitId(config.getLocal("admobFooter"));
					adView.setAdSize(AdSize.SMART_BANNER);
					AdRequest adRequest = new AdRequest.Builder().build();
					if((adView.getAdSize() != null) || (adView.getAdUnitId() != null)){
					adView.loadAd(adRequest);}
					ll.addView(adView);
					loadInterstitial();
					
				}					
			}
			public void loadInterstitial() {
				// onAdLoaded only calls displayInterstitial, which logs. The ad itself is shown in
				// onCompletion once it is loaded.
				if(config.getLocal("admobFullscreen") != null)
				{				
					interstitial = new InterstitialAd(getActivity());			
					interstitial.setAdUnitId(config.getLocal("admobFullscreen"));
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							displayInterstitial();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							String message = getErrorReason(errorCode);
							Log.e(TAG, "Interstitial error: " + message);
						}
					});
					AdRequest adRequestInt = new AdRequest.Builder().build();
					if (interstitial.getAdUnitId() != null){
						interstitial.loadAd(adRequestInt);
					}
				}
			}

			public void displayInterstitial() {
		        // Reports whether the interstitial has finished loading.
		        if (interstitial.isLoaded()) {
		        Log.e(TAG, "Show Ad");
		        
		        } else {
		        	Log.e(TAG, "Show Not ready");
		        	
		        }
		    }

}
}
