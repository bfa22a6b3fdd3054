/*
 * Shows a promotional banner in an ImageView and opens the promoted app's store page when the
 * banner is tapped. The constructor records the screen width and package suffix and installs the
 * click listener. loadBanner then fetches an ad list on a worker thread, picks one ad, and
 * downloads, scales and caches its image as a JPEG in the app's files directory. After that it
 * posts back to the UI thread to display the cached file, or a bundled drawable if there is none.
 * setOrientation must be called before loadBanner, because the banner variant and aspect ratio
 * depend on it.
 */
package com.weldevo.metronomedemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeldevoAdds
{
	public static final String MARKET_NOT_FOUND="Market not found";
	private static final String TEXT_TAG="text";
	private static final String BANNERS_TAG="banners";
	private static final String LANDSCAPE_TAG="horizontal";
	private static final String PORTRAIT_TAG="vertical";
	private static final String MINI_TAG="_mini";
	private static final String TARGET_TAG="target";
	/**
	 * Width-to-height ratios for the cached banner: a 720-pixel-wide screen gets a 160-pixel
	 * portrait banner (720 / 4.5) or a 67-pixel landscape one (720 / 10.67, truncated).
	 */
	private static final float PORTRAIT_SCALE=4.5F;
	private static final float LANDSCAPE_SCALE=10.67F;
	/**
	 * Screens narrower than these widths get the "_mini" banner variant for the current
	 * orientation.
	 */
	private static final int SIZE_LIMIT_LANDSCAPE=1000;	
	private static final int SIZE_LIMIT_PORTRAIT=600;
    /**
     * Text after the last dot of the app's package name, appended to the ad request path; with no
     * dot, lastIndexOf gives -1, so the whole name is used.
     */
    String packageNameId;

	private static final String IMAGE_JPEG_FILE_NAME = "image.jpeg";
	public static int INITIAL_DRAWABLE_ID=R.drawable.zajaczek_baner;
	public static String INITIAL_TARGET_PACKAGE="pl.weldevo.skiingrabbit";
	public static String INITIAL_ADD_NAME="Skiing Rabbit";
	public static String INITIAL_ADD_STRING="Skiing Rabbit\n, Get for free!!!";
	/**
	 * Chooses the store URI scheme used on click: true builds a Play market link, false a Samsung
	 * apps link.
	 */
	private boolean versionPlay=true;
	
	private Context context;
	private String errorString;
	private String addText;
	private int orientation;
	
	private ImageView imageView;
	private TextView textView;

    private int screenWidth;
    private String targetPackage;
    /**
     * Set by onStop; once true, loadBannerFromFile shows the bundled drawable instead of the
     * cached banner.
     */
    private boolean stopped;
    private String applicationPackage;
    private int mode=0;
    
    public void setModePlay()
    {
    	versionPlay=true;
    }
    public void setModeSamsung()
    {
    	versionPlay=false;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Installs the tap handler, so the context must be set before any tap; the constructor sets it
     * first.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnClickListener(new View.OnClickListener() 
        {
        	
          @Override
          public void onClick(View view) 
          {
        	Intent rateIntent = new Intent(android.content.Intent.ACTION_VIEW);
    	  	
        	String market="market://details?id=";
        	String samsung = "samsungapps://ProductDetail/";
        	
        	String url;
        	// The target package is read at tap time, so a target loaded later by loadBanner is
        	// used.
        	if(versionPlay)
        		url=market;
        	else
        		url=samsung;
        	url+=getTargetPackage();
        	Uri u=Uri.parse(url);
            rateIntent.setData(u);
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles the URI, startActivity throws, the tracking event is skipped,
            // and the error string is shown as a toast instead.
            try
            {
            	context.startActivity(rateIntent);
            	Tracker myTracker = EasyTracker.getTracker();
                myTracker.sendEvent(
                        "klikinieto nasza reklame",
                        "Klikinieto nasza reklame",
                        url,
                        0L);            	
            }
            catch(Exception e)
            {

                Toast.makeText(context,
                   getErrorString(),
                   Toast.LENGTH_SHORT).show();
            }
          	
          }
        });
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Screen width is captured once here, so a later rotation does not change the cached banner's
     * size.
     */
    public WeldevoAdds(Context context, ImageView imageView)
    {
    	this.context=context;
    	stopped=false;
    	applicationPackage=context.getPackageName();

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // For example, "a.b.metronome" gives index 4 and packageNameId "metronome".
        int index = context.getPackageName().lastIndexOf(".") + 1;
        packageNameId = context.getPackageName().substring(index);
        Log.d("http_tag", "banner_url " + packageNameId);

        screenWidth = displaymetrics.widthPixels;
        setImageView(imageView);
    }

    /**
     * Falls back lazily to the initial target package until one is set or loaded.
     */
    public String getTargetPackage()
    {
    	if(targetPackage==null)
    	{
    		targetPackage=INITIAL_TARGET_PACKAGE;
    	}
		return targetPackage;
	}

	public void setTargetPackage(String packageName) 
	{
		targetPackage = packageName;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * The network and file work runs on a new thread; only the final display step is posted to the
	 * view's thread.
	 */
	public void loadBanner() {
        Runnable runnable = new Runnable()
        {

            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
                // The stored target identifies whose banner is in the cached file; an empty string
                // means nothing has been cached yet.
                String oldPackage = sharedPreferences.getString(TARGET_TAG, "");
                Log.d("http_tag", "oldPackage: " + oldPackage);
                JSONObject jsonObject = null;

                try {
                    jsonObject = getAddsJsonObject();
                   targetPackage = jsonObject.get(TARGET_TAG).toString();
                    Log.d("http_tag", "targetPackage: " + targetPackage);
                    // The image is downloaded only when the chosen ad targets a different package,
                    // so repeated launches with the same ad reuse the cached file.
                    if(!oldPackage.equals(targetPackage))
                    {
                        loadBannerToFile(jsonObject);
                        Log.d("http_tag", "loaded");
                        // The target is stored only after the file was written, because an
                        // exception in loadBannerToFile skips this line.
                        sharedPreferences.edit().putString(TARGET_TAG,targetPackage).commit();
                    }

                } catch (Exception e1) {
                    // fall back to the cached or default banner below, and to its target
                    targetPackage = oldPackage.length() > 0 ? oldPackage : null;
                }
                finally
                {
                    // the banner's view may be changed only on the UI thread
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBannerFromFile();
                        }
                    });
                }
            }

        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void loadBannerToFile(JSONObject jsonObject) throws JSONException, IOException {
        File file = new File(context.getFilesDir(),IMAGE_JPEG_FILE_NAME);
        // called only for a new target, so a banner cached for the old one is replaced
        JSONObject banners = (JSONObject) jsonObject.get(BANNERS_TAG);
        float scale;
        int limit;
        String targetOrientation;
        // Any orientation other than portrait, including undefined or 0, takes the landscape
        // settings.
        if(getOrientation()== Configuration.ORIENTATION_PORTRAIT)
        {
            scale=PORTRAIT_SCALE ;
            limit=SIZE_LIMIT_PORTRAIT;
            targetOrientation=PORTRAIT_TAG;
        }
        else
        {
            scale=LANDSCAPE_SCALE;
            limit=SIZE_LIMIT_LANDSCAPE;
            targetOrientation=LANDSCAPE_TAG;
        }
        // For example, a 480-pixel-wide portrait screen is under 600, so the key becomes
        // "vertical_mini".
        if(screenWidth<limit)
        {
            targetOrientation+=MINI_TAG;
        }
        // getString throws JSONException if the ad lacks this variant, which aborts the download
        // and leaves the previous file in place.
        String banner_url = banners.getString(targetOrientation);
        InputStream is = fetch(banner_url);

        BitmapFactory.Options options = new	BitmapFactory.Options();
        options.inSampleSize=1;
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        // The decoded image is stretched to exactly the screen width and width / scale high,
        // whatever its source aspect ratio.
        bitmap = 	Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (screenWidth / scale), true);

        // The FileOutputStream truncates any existing file before the new JPEG, at quality 90, is
        // written.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if(out!=null)
            out.close();
        is.close();
    }

    /**
     * Must run on the UI thread because it changes the ImageView; loadBanner posts it there.
     */
    private void loadBannerFromFile() {
        File file = new File(context.getFilesDir(),IMAGE_JPEG_FILE_NAME);
        Bitmap bitmap=null;
        if(file.exists())
        {
            BitmapFactory.Options options = new	BitmapFactory.Options();
            options.inPreferredConfig=Bitmap.Config.ARGB_8888;
            bitmap=BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        try
        {
            // A missing file, or one that fails to decode, leaves bitmap null and also shows the
            // default drawable.
            if(!stopped&&bitmap!=null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(INITIAL_DRAWABLE_ID);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Buffers the whole response body in memory, so the returned stream can be read after the
     * request completes.
     */
    private InputStream fetch(String urlString) throws IOException {
		HttpGet httpRequest = new HttpGet(URI.create(urlString) );

        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(httpRequest);

        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        return bufHttpEntity.getContent();
    }

	private void iconMode(JSONObject jsonObject) throws JSONException 
	{
		addText= jsonObject.get(TEXT_TAG).toString();
		String iconName = jsonObject.get("icon").toString();
	}

	/**
	 * Only the first line of the response is parsed, and it must hold a JSON array of ad objects.
	 */
	private JSONObject getAddsJsonObject() throws URISyntaxException,IOException, JSONException
  {
      HttpClient httpclient = new DefaultHttpClient();
      HttpGet request = new HttpGet();
      URI website = new URI("http://ads.example/ads/getAd/"+packageNameId);
      request.setURI(website);
      HttpResponse response = httpclient.execute(request);

      BufferedReader in=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      String firstAdd=in.readLine();
      JSONArray jsonArray=new JSONArray(firstAdd);
      int index=0;
      // With several ads, one is picked uniformly at random; with one, index 0 is used; with an
      // empty array, get(0) throws JSONException, which loadBanner catches.
      if(jsonArray.length()>1)
      {
        Random random =new Random();
        index=random.nextInt(jsonArray.length());
      }
      return (JSONObject)jsonArray.get(index);
  }

		
  public void setErrorString(String errorString) 
  {
		this.errorString = errorString;
	}

  /**
   * Lazily defaults to MARKET_NOT_FOUND when no message was set.
   */
  public String getErrorString()
  {
		if(errorString==null)
		{
			errorString=MARKET_NOT_FOUND;
		}
		return errorString;
	}

	/**
	 * Only affects later display calls; a banner already shown stays, and a running fetch is not
	 * cancelled.
	 */
	public void onStop() 
	{
		stopped=true;		
	}

}
