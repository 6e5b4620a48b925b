package com.bradario.Multimeter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.Interface.IDevConfig;
import com.bradario.Multimeter.control.oem.DevConfigMcpsh;
import com.bradario.Multimeter.model.update.CheckManager;
import com.bradario.Multimeter.model.update.XmlCheckManager;
import com.bradario.MultimeterBLE.LoginLogActivity;

public class AboutActivity extends Activity implements OnClickListener
{
	private static final boolean Debug = false;
	private static final String TAG = "AboutActivity";

	/**
	 * Appended after the package version in the toast shown when the icon is tapped; it is a fixed
	 * string and is not read from the package.
	 */
	private String INNER_VERSION = "20190506.48V21";
	private View mVersionView;
	private View mEmailView;
	private View mSinaView;
	private View mQQView;
	private View mSiteView;
	private View mTelView;
	/**
	 * SINA_WEIBO and QQ_GROUP only decide, by being non-empty, whether their rows are shown, while
	 * SINA_WEIBO_URL is the address opened when the weibo text is tapped.
	 */
	private String SINA_WEIBO = "";
	private String SINA_WEIBO_URL = "";
	private String QQ_GROUP = "";
	private ImageView mAboutIcon;
	private TextView HardWareVersionTv;
	private TextView mVersionTv;
	private TextView mEmailTv;
	private TextView mWeiboTv;
	private TextView mQQTv;
	private TextView mSiteTv;
	private TextView mTelTv;
	private ImageView mUpdateIv;
	private Button mUpdateBtn;
	
	/**
	 * Set in onCreate before any getter below runs; every getter dereferences it, so none of them
	 * may be called before onCreate.
	 */
	private IDevConfig devCfg;
	
	private String getWEBSITE()
	{
		return devCfg.getWEBSITE();
	}
	
	private String getTEL()
	{
		return devCfg.getTEL();
	}
	
	private String getEMAIL()
	{
		return devCfg.getEMAIL();
	}
	
	private int getICON()
	{
		return devCfg.getICON();
	}
	
	private boolean isUpgradeOn()
	{
		return devCfg.isUpgradeOn();
	}

	private boolean isOwon()
	{
		return devCfg.isOwonCopyright();
	}
	/**
	 * Reads versionName from the package manager and prefixes "V"; if the lookup fails it logs and
	 * falls back to "V0.0.0". The result always carries a leading space, so versionName 2.1 gives
	 * " V2.1", which is also the start of the icon toast.
	 */
	private String getVersion()
	{
		String version="V0.0.0";
		
		PackageManager pm = getPackageManager();
	    try {
			PackageInfo info=pm.getPackageInfo(getPackageName(),0);
			version="V"+info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			MSG_ERROR("GetPackageInfo Failed");
		}
		
		return " "+version;
	}
	private void MSG_DEBUG(String m)
	{
		// Debug is a compile-time false, so these debug lines are never logged unless that
		// constant changes.
		if(Debug)
			Log.d(TAG, "[ "+TAG+" ] $$$:: " + m);
	}
	
	private void MSG_ERROR(String m)
	{
		Log.e(TAG, "[ Multimeter ][ "+TAG+" ] :: Error :: " + m);
	}


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The configuration must exist before the icon, contact and switch lookups below read it.
        // The title removal and window flags that follow must come before setContentView, since
        // window features cannot be requested once content is set.
        devCfg = new DevConfigMcpsh();
        //
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //
        // 设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //
        // 默认横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //
        // 设置主视图
        setContentView(R.layout.about_activity);
        
        setTitle(getString(R.string.about));
        
        mVersionView = findViewById(R.id.version_layout);
        mEmailView = findViewById(R.id.email_layout);
        mSinaView = findViewById(R.id.sina_layout);
        mQQView = findViewById(R.id.qq_layout);
        mSiteView = findViewById(R.id.website_layout);
        mTelView = findViewById(R.id.telphone_layout);

        mAboutIcon = (ImageView) findViewById(R.id.about_icon);
        // The icon is a drawable resource id supplied by the configuration.
        mAboutIcon.setImageResource(getICON());

        mUpdateBtn = (Button) findViewById(R.id.about_update);
        mUpdateBtn.setOnClickListener(this);
        mUpdateBtn.setText(R.string.about_update);
        
        mVersionTv = (TextView) findViewById(R.id.VersionText);
        mVersionTv.setText(getVersion());
        HardWareVersionTv = (TextView) findViewById(R.id.HardWareVersionText);
        HardWareVersionTv.setVisibility(View.GONE);
        // The hardware version view starts hidden and shows once a meter has reported its
        // firmware.
        updateHardWareVersionTv();
        
        LinearLayout copyright_layout = (LinearLayout) findViewById(R.id.copyright_layout);
        // Each contact row follows one pattern: a non-empty value is shown with two leading spaces
        // and, except in the QQ row, gets a click listener; otherwise the whole row layout is
        // hidden. A text field that was never bound stays null, and onClick never receives null,
        // so it cannot match.
        if(getEMAIL() != null && getEMAIL().length() > 0) {
            mEmailTv = (TextView) findViewById(R.id.EmailText);
            mEmailTv.setText("  "+getEMAIL());
            mEmailTv.setOnClickListener(this);
        }
        else {
        	mEmailView.setVisibility(View.GONE);
        }
        if(SINA_WEIBO != null && SINA_WEIBO.length() > 0) {
        	 mWeiboTv = (TextView) findViewById(R.id.WeiboText);
        	 mWeiboTv.setText("  "+SINA_WEIBO);
             mWeiboTv.setOnClickListener(this);
        }
        else {
        	mSinaView.setVisibility(View.GONE);
        }
        // The QQ text gets no click listener, so tapping it does nothing.
        if(QQ_GROUP != null && QQ_GROUP.length() > 0) {
        	 mQQTv = (TextView) findViewById(R.id.qqText);
        	 mQQTv.setText("  "+QQ_GROUP);
        }
        else {
        	mQQView.setVisibility(View.GONE);
        }
        if(getTEL() != null && getTEL().length() > 0) {
            mTelTv = (TextView) findViewById(R.id.TelephoneText);
            mTelTv.setText("  "+getTEL());
            mTelTv.setOnClickListener(this);
        }
        else {
        	mTelView.setVisibility(View.GONE);
        }
        if(getWEBSITE() != null && getWEBSITE().length() > 0) {
            mSiteTv = (TextView) findViewById(R.id.WebSiteText);
            mSiteTv.setText("  "+getWEBSITE());
            mSiteTv.setOnClickListener(this);
        }
        else {
        	mSiteView.setVisibility(View.GONE);
        }
        
        if(!isUpgradeOn()){
        	mUpdateBtn.setVisibility(View.GONE);
        }

        if (!isOwon()){
        	copyright_layout.setVisibility(View.GONE);
        }
        
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The listeners are set here rather than in onCreate, so they are reattached on every
    	// resume. Both are fields initialised when the activity is constructed, so they already
    	// exist at this point.
    	mAboutIcon.setOnLongClickListener(innerVersionLongClickListener);
        mAboutIcon.setOnClickListener(innerVersionClickListener);
        
        // Re-read on each resume, so a firmware version reported while another screen was in front
        // appears on return.
        updateHardWareVersionTv();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the fields bound in onCreate.
        if (v == mUpdateBtn){
        	startUpdateHandler();
        }
        else if (v == mWeiboTv) {
            startWeiboHandler();
        } else if (v == mEmailTv) {
            startEmailHandler();
        } else if (v == mTelTv) {
            startCallHandler();
        } else if (v == mSiteTv) {
            startWebsiteHandler();
        }
    }
    
    private void startUpdateHandlerbyXml(){
    	XmlCheckManager xmlCheckManager = new XmlCheckManager(this);
    	xmlCheckManager.showCheckDialog();
    }
    
    private void startUpdateHandler(){

    	// CheckManager is a shared instance, so the context is reset to this activity before each
    	// dialog is shown.
    	CheckManager checkVersion = CheckManager.getInstance();
    	checkVersion.setContext(this);
    	checkVersion.showCheckDialog();
    }

    private void startWebsiteHandler()
    {
        MSG_DEBUG("startWebsiteHandler, Site: " + getWEBSITE());
        try {
            Uri uri = Uri.parse("http://"+getWEBSITE());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            MSG_ERROR("Start Browser activity fail");
            Toast.makeText(getApplicationContext(), R.string.about_unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    private void startCallHandler()
    {
        callPhone();
    }
    
    private void callPhone(){
    	Uri uri=Uri.parse("tel:"+getTEL());
    	// ACTION_DIAL only fills in the dialer, so no call permission is needed. A device with no
    	// dialer gets a toast, as the other handlers do.
    	try {
    		startActivity(new Intent(Intent.ACTION_DIAL, uri));
    	} catch (Exception e) {
    		MSG_ERROR("Start Dial activity fail");
    		Toast.makeText(getApplicationContext(), R.string.about_unsupport, Toast.LENGTH_SHORT).show();
    	}
    }

    private void startEmailHandler()
    {
        MSG_DEBUG("startEmailHander, Email: " + getEMAIL());
        try {
            // mailto: with ACTION_SENDTO limits the choice to mail apps and fills in the
            // configured address as the recipient.
            Uri uri = Uri.parse("mailto:"+getEMAIL());
            startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        } catch (Exception e) {
            MSG_ERROR("Start Email activity fail");
            Toast.makeText(getApplicationContext(), R.string.about_unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    private void startWeiboHandler()
    {
        MSG_DEBUG("startWeiboHander, Weibo: " + SINA_WEIBO_URL);
        try {
            Uri uri = Uri.parse(SINA_WEIBO_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            MSG_ERROR("Start Weibo activity fail");
            Toast.makeText(getApplicationContext(), R.string.about_unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    
    private void updateHardWareVersionTv()
    {
        // While MultimeterChannelView.HardWareVersion holds the "?" sentinel, the line is left
        // unchanged. Otherwise it shows two spaces, the label and the version, for example "
        // <label> 1.2".
        if (!MultimeterChannelView.HardWareVersion.equals("?")) {
            HardWareVersionTv.setText("  " + getString(R.string.about_hardwareversion) + " " + MultimeterChannelView.HardWareVersion);
            HardWareVersionTv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A long press on the icon opens LoginLogActivity; returning true consumes the event, so the
     * tap listener does not also fire.
     */
    private OnLongClickListener innerVersionLongClickListener = new OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			
			Intent intent = new Intent(AboutActivity.this, LoginLogActivity.class);
			startActivity(intent);
			
			return true;
		}
        	
    };
    
    private OnClickListener innerVersionClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Shows the package version from getVersion followed by INNER_VERSION.
			Toast.makeText(AboutActivity.this, getVersion()+" "+INNER_VERSION, Toast.LENGTH_SHORT).show();
		}
        	
    };
}
