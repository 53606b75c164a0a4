/*
 * Fetches an XML document from a URL on a background thread, saves the ad settings it contains and
 * reports whether a newer app version is listed. doInBackground downloads the data and passes it
 * to updateAppInfo, which sends each top-level section to a matching parse method. Ad lists are
 * saved at once, while the version section is kept in mVersionInfo until onPostExecute. On the UI
 * thread, onPostExecute then picks between an app-install dialog and the version callback, and
 * finally calls onFinish. The static checkAppInfo helpers build the task, attach a listener that
 * shows a new-version dialog, and start it now or after a delay.
 */
package com.melrilin.lib.applib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.ui.custom_ui.AppInstallConfirmDialog;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Boolean result only says whether the download returned data, not whether parsing succeeded.
 */
public class CheckAppInfoTask extends AsyncTask<Void, Void, Boolean> 
{
	public interface AppInfoListener
	{
		/**
		 * Function was called when check app info finish
		 */
		void onFinish();
	}
	
	/**
	 * onPostExecute calls this only when hasNewVersion() is true, so the flag it passes is always
	 * true.
	 */
	public interface AppVersionListener
	{
		void onVersion(VersionInfo verionInfo, boolean hasNewVersion);
	}
	
	/**
	 * The address handed to the downloader in doInBackground.
	 */
	protected String mAppInfoUrl = null;
	/**
	 * Written on the background thread by updateAppInfo and read in onPostExecute. It stays null
	 * when the XML has no version element, or the element has no name, description or
	 * lastest-version child.
	 */
	VersionInfo mVersionInfo;
	private AppVersionListener mVersionListener;
	private AppInfoListener mAppInfoListener;
	/**
	 * Used both to save and read settings and to show dialogs, so checkAppInfo passes an Activity
	 * here.
	 */
	private Context mContext;

    public CheckAppInfoTask(Context context, String appInfoUrl)
    {
    	mContext = context;
    	mAppInfoUrl = appInfoUrl;
    }
    
    public AppVersionListener getVersionListener() {
		return mVersionListener;
	}

	public void setVersionListener(AppVersionListener versionListener) {
		this.mVersionListener = versionListener;
	}
	
	public AppInfoListener getAppInfoListener() {
		return mAppInfoListener;
	}

	public void setAppInfoListener(AppInfoListener appInfoListener) {
		this.mAppInfoListener = appInfoListener;
	}

	@Override
    protected void onPreExecute() 
	{
    }
	
    @Override
    protected Boolean doInBackground(Void... params) 
    {
    	HTTPDownloader downloader = new HTTPDownloader();
    	ByteArrayOutputStream data = downloader.downloadData(mAppInfoUrl, null);
    	
    	// True whenever data came back, even if updateAppInfo then fails, because updateAppInfo
    	// catches its own exceptions.
    	Boolean ret = (data != null);
    	if (data != null)
    	{
    		// Runs here, off the UI thread, so the parsed settings are saved before onPostExecute
    		// reads the current MyAdsSetting.
    		updateAppInfo(data);
    		try
    		{
    			data.close();
    		}
    		catch (Exception ex)
    		{	
    		}
    	}
    	
    	return ret;
    }

    @Override
    protected void onPostExecute(Boolean isSucessed) 
    {
    	// Read whatever isSucessed holds, so a failed download still falls back to earlier saved
    	// ad settings.
    	MyAdsSetting myAds = MyAdsSetting.getCurrentMyAdsSetting(mContext);
    	
    	// A high-priority ad that was not dismissed and whose app is not installed comes first;
    	// the version notice waits until the dialog's onCompleted.
    	if (myAds != null && myAds.isHighPriority() && !AppInstallConfirmDialog.isDontShowInstallApp(mContext, myAds.getPackageName()) && !myAds.isAppInstalled(mContext))
    	{
    		GUIUtils.showAppInstallConfirmDialog(mContext, true, myAds, new AppInstallConfirmDialog.EventListener()
    		{

				@Override
				public void onCompleted() 
				{
					if (mVersionInfo != null && mVersionInfo.hasNewVersion())
					{
						if (mVersionListener != null)
							mVersionListener.onVersion(mVersionInfo, mVersionInfo.hasNewVersion());
					}
				}
				
    		});
    	}
    	else if (mVersionInfo != null && mVersionInfo.hasNewVersion())
    	{
    		// Reached when there is no high-priority ad to show but a newer version is listed.
    		if (mVersionListener != null)
    			mVersionListener.onVersion(mVersionInfo, mVersionInfo.hasNewVersion());
    	}
    	else if (myAds != null && !AppInstallConfirmDialog.isDontShowInstallApp(mContext, myAds.getPackageName()) && !myAds.isAppInstalled(mContext))
    	{
    		// A normal-priority ad is shown only when no new version was reported, and with no
    		// listener nothing follows it.
    		GUIUtils.showAppInstallConfirmDialog(mContext, true, myAds, null);
    	}
    	
    	// Runs straight after the branches above, so it can fire while the install dialog from the
    	// first branch is still open.
    	if (mAppInfoListener != null)
    		mAppInfoListener.onFinish();
    	
    }
    
    /**
     * Walks only the root's direct child elements, matching tag names without regard to case. An
     * ad list that parses to empty leaves earlier saved settings alone. Any exception is printed
     * and stops the walk, but sections already saved stay saved.
     */
    private void updateAppInfo(ByteArrayOutputStream data)
    {
    	ByteArrayInputStream inputStream = null;
    	try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations and entity expansion in the downloaded XML
			try
			{
				// Parsers that do not know this feature throw; the error is ignored so parsing
				// still goes ahead.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception ex)
			{
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			inputStream = new ByteArrayInputStream(data.toByteArray() );
			Document doc = dBuilder.parse(inputStream);
			// Merges adjacent text nodes, so getTextContent below returns each value in one piece.
			doc.getDocumentElement().normalize();
			
			Node rootNode = doc.getDocumentElement();
			NodeList dataNodes = rootNode.getChildNodes();
			int total = dataNodes.getLength();
			for (int i = 0; i < total; i++)
			{
				Node node = dataNodes.item(i);
				// Filter only elements
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{
					String name = node.getNodeName();
					if ("version".equalsIgnoreCase(name))
					{
						// If the root holds more than one version element, the last one wins.
						mVersionInfo = parseVersionInfo(node);
					}
					else if ("ads-banner".equalsIgnoreCase(name))
					{
						List<AdsSetting> adsBanners = parseAdsSettings(node);
						if (adsBanners != null && adsBanners.size() > 0)
						{
							AdsSetting.saveBannerAdsSetting(mContext, adsBanners);
						}
					}
					else if ("ads-interstitial".equalsIgnoreCase(name))
					{
						List<AdsSetting> adsInterstitials = parseAdsSettings(node);
						if (adsInterstitials != null && adsInterstitials.size() > 0)
						{
							AdsSetting.saveInterstitialAdsSetting(mContext, adsInterstitials);
						}
					}
					else if ("ads-myapp".equalsIgnoreCase(name))
					{
						List<MyAdsSetting> ads = parseMyAdsSettings(node);
						if (ads != null && ads.size() > 0)
						{
							MyAdsSetting.saveMyAdsSetting(mContext, ads);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
				try
				{
					inputStream.close();
				}
				catch (Exception ex2)
				{	
				}
		}
    }
    
    /**
     * Returns null if the package lookup fails, and hasNewVersion then treats any listed latest
     * version as newer.
     */
    private String getCurrentVersion()
    {
    	String currentVersion = null;
    	try
		{
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			currentVersion =  pInfo.versionName;
		}
		catch (Exception ex)
		{
			LogUtils.logError("Unable to get current verion", ex);
		}
    	return currentVersion;
    }
    
    /**
     * Creates the VersionInfo lazily on the first known child, so it returns null when none is
     * present. The installed version is added only in that case.
     */
    private VersionInfo parseVersionInfo(Node node)
    {
    	VersionInfo versionInfo = null;
    	NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();
		for (int i = 0; i < total; i++)
		{
			Node childNode = dataNodes.item(i);
			// Filter only elements
			if (childNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				String name = childNode.getNodeName();
				// getTextContent joins all nested text, and trimming drops the whitespace around
				// it.
				String value = childNode.getTextContent();
				if (value != null)
					value =  value.trim();
				
				if ("name".equalsIgnoreCase(name))
				{
					if (versionInfo == null)
						versionInfo = new VersionInfo();
					
					versionInfo.setName(value);
				}
				else if ("description".equalsIgnoreCase(name))
				{
					if (versionInfo == null)
						versionInfo = new VersionInfo();
					
					versionInfo.setDescription(value);
				}
				else if ("lastest-version".equalsIgnoreCase(name))
				{
					if (versionInfo == null)
						versionInfo = new VersionInfo();
					
					versionInfo.setLastestVersion(value);
				}
			}
		}
		
		if (versionInfo != null)
		{
			versionInfo.setCurrentVersion(getCurrentVersion());
		}
    	return versionInfo;
    }
    
    /**
     * Only ads children are read. An entry that throws is logged and skipped while the others are
     * kept, so the list can be empty but never null.
     */
    private List<AdsSetting> parseAdsSettings(Node node)
    {
    	List<AdsSetting> adsSettings = new ArrayList<AdsSetting>();
    	
    	NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();
		for (int i = 0; i < total; i++)
		{
			Node childNode = dataNodes.item(i);
			// Filter only elements
			if (childNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				String name = childNode.getNodeName();
				
				if ("ads".equalsIgnoreCase(name))
				{
					try
					{
						AdsSetting ads = parseAdsSetting(childNode);
						if (ads != null)
							adsSettings.add(ads);
					}
					catch (Exception ex)
					{
						LogUtils.logError("Error when parsing AdsBannerSetting", ex);
					}
				}
			}
		}
		
    	return adsSettings;
    }
    
    /**
     * Unknown tags are ignored and missing ones leave the setter uncalled.
     */
    private AdsSetting parseAdsSetting(Node node)
    {
    	AdsSetting adsSetting = new AdsSetting();
    	
    	NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();
		for (int i = 0; i < total; i++)
		{
			Node childNode = dataNodes.item(i);
			// Filter only elements
			if (childNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (value != null)
					value =  value.trim();
				
				if ("type".equalsIgnoreCase(name))
				{
					adsSetting.setTypeStr(value);
				}
				else if ("ratio".equalsIgnoreCase(name))
				{
					// Integer.parseInt throws on a missing or non-numeric value, and the caller
					// then drops the whole entry.
					adsSetting.setRatio(Integer.parseInt(value));
				}
				else if ("account-id".equalsIgnoreCase(name))
				{
					adsSetting.setAccountId(value);
				}
				else if ("app-id".equalsIgnoreCase(name))
				{
					adsSetting.setAppId(value);
				}
				else if ("location-support".equalsIgnoreCase(name))
				{
					// Boolean.parseBoolean gives true only for "true" in any case; every other
					// value, null included, gives false.
					adsSetting.setLocationSupported(Boolean.parseBoolean(value));
				}
				else if ("show-ads-back".equalsIgnoreCase(name))
				{
					adsSetting.setShowAdsWhenBack(Boolean.parseBoolean(value));
				}
				else if ("ads-counter-mode".equalsIgnoreCase(name))
				{
					adsSetting.setShowAdsInCounterMode(Boolean.parseBoolean(value));
				}
			}
		}
    	return adsSetting;
    }
    
    /**
     * Same rules as parseAdsSettings: a failing entry is logged and skipped, and the result is
     * never null.
     */
    private List<MyAdsSetting> parseMyAdsSettings(Node node)
    {
    	List<MyAdsSetting> myAds = new ArrayList<MyAdsSetting>();
    	
    	NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();
		for (int i = 0; i < total; i++)
		{
			Node childNode = dataNodes.item(i);
			// Filter only elements
			if (childNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				String name = childNode.getNodeName();
				
				if ("ads".equalsIgnoreCase(name))
				{
					try
					{
						MyAdsSetting ads = parseMyAdsSetting(childNode);
						if (ads != null)
							myAds.add(ads);
					}
					catch (Exception ex)
					{
						LogUtils.logError("Error when parsing MyAdsSetting", ex);
					}
				}
			}
		}
    	return myAds;
    }
    
    private MyAdsSetting parseMyAdsSetting(Node node)
    {
    	MyAdsSetting myAds = new MyAdsSetting();
    	
    	NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();
		for (int i = 0; i < total; i++)
		{
			Node childNode = dataNodes.item(i);
			// Filter only elements
			if (childNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (value != null)
					value =  value.trim();
				
				if ("app-name".equalsIgnoreCase(name))
				{
					myAds.setAppName(value);
				}
				else if ("package-name".equalsIgnoreCase(name))
				{
					myAds.setPackageName(value);
				}
				else if ("main-activity".equalsIgnoreCase(name))
				{
					myAds.setMainActivity(value);
				} 
				else if ("ratio".equalsIgnoreCase(name))
				{
					// A bad ratio throws here and parseMyAdsSettings drops this entry.
					myAds.setRatio(Integer.parseInt(value));
				}
				else if ("high-priority".equalsIgnoreCase(name))
				{
					myAds.setHighPriority(Boolean.parseBoolean(value));
				}
				else if ("title".equalsIgnoreCase(name))
				{
					myAds.setTitle(value);
				}
				else if ("description".equalsIgnoreCase(name))
				{
					myAds.setDescription(value);
				}
			}
		}
    	return myAds;
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so call this from the UI thread. The
     * task itself is then built and started after timeDelay milliseconds.
     */
    public static void checkAppInfo(final Activity act, final String appInfoUrl, long timeDelay, final AppInfoListener listener)
    {
    	Runnable runnable = new Runnable() 
    	{
    	    public void run() 
    	    {
    	    	checkAppInfo(act, appInfoUrl, listener);
    	    }
    	};

    	Handler myHandler = new Handler();
    	myHandler.postDelayed(runnable, timeDelay);
    }
    
    public static void checkAppInfo(final Activity act, final String appInfoUrl, long timeDelay)
    {
    	checkAppInfo(act, appInfoUrl, timeDelay, null);
    }
    
	/**
	 * Runs the task at once; AsyncTask.execute has to be called on the UI thread.
	 */
	public static void checkAppInfo(final Activity act, String appInfoUrl, final AppInfoListener listener)
	{
		CheckAppInfoTask task = new CheckAppInfoTask(act, appInfoUrl);
		task.setVersionListener(new AppVersionListener()
		{
			@Override
			public void onVersion(VersionInfo verionInfo, boolean hasNewVersion) 
			{
				if (hasNewVersion)
	    		{
	    			NewVersionInfo newVersionInfo = new NewVersionInfo(act, verionInfo);
	    			newVersionInfo.showDialog();
	    		}
			}
		});
		
		task.setAppInfoListener(listener);
		task.execute();
	}
    
	/**
     * N?i Khai bao cau truc VersionInfo
     */
    public class VersionInfo 
    {
    	private String name;
    	private String description;
    	/**
    	 * Filled from the package manager's versionName, not from the XML.
    	 */
    	private String currentVersion;
    	/**
    	 * Filled from the lastest-version element of the XML.
    	 */
    	private String lastestVersion;
		
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * @return the currentVersion
		 */
		public String getCurrentVersion() {
			return currentVersion;
		}
		/**
		 * @param currentVersion the currentVersion to set
		 */
		public void setCurrentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
		}
		/**
		 * @return the lastestVersion
		 */
		public String getLastestVersion() {
			return lastestVersion;
		}
		/**
		 * @param lastestVersion the lastestVersion to set
		 */
		public void setLastestVersion(String lastestVersion) {
			this.lastestVersion = lastestVersion;
		}
		
		/**
		 * Compares the dot-separated parts in turn, numbers by value, so "1.10" is newer than "1.9"
		 * and "1.0.1" than "1.0". A missing current version counts as newer, and a missing latest
		 * version never does.
		 */
		public boolean hasNewVersion()
		{
			boolean hasNewVersion = false;
			if (lastestVersion != null)
			{
				if (currentVersion == null)
					hasNewVersion = true;
				else
				{
					// split takes a regex, hence the escaped dot.
					String[] lastest = lastestVersion.split("\\."), current = currentVersion.split("\\.");
					int diff = 0;
					// Stops at the first part that differs, so later parts never count once an
					// earlier one decides.
					for (int i = 0; diff == 0 && i < Math.max(lastest.length, current.length); i++)
					{
						// A shorter version is padded with "0": "2.0" against "2.0.0" compares
						// equal, so it gives no new version.
						String a = i < lastest.length ? lastest[i] : "0", b = i < current.length ? current[i] : "0";
						// BigInteger compares digit runs of any length without overflow. If either
						// part is not all digits, plain String order is used: "1.0b" against
						// "1.0a" compares "0b" with "0a" and reports newer.
						diff = a.matches("\\d+") && b.matches("\\d+") ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
					}
					hasNewVersion = diff > 0;
				}
			}
			return hasNewVersion;
		}
    }
}
