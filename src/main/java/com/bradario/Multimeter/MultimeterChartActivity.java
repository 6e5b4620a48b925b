/*
 * Shows multimeter readings as a line chart with a tabbed list of rows for each source, where a
 * source is either a connected meter client or a stored file path. Each source has one entry in
 * mSeriesList that ties its address to an XYSeries, a series renderer, a palette color, a row list
 * and the adapter over that list, and every lookup walks that list by address. Client broadcasts
 * add a series on connect, drop it when a connection is lost, and append each reading to both the
 * chart and the row list. Each new series also starts an AddDataThread for its address, and
 * mHandler repaints and refreshes that series' list when it gets MESSAGE_ADD_DATA_COMPLETE. The
 * options menu and a popup menu share one handler for opening, saving, clearing and sharing files
 * and for settings; on newer platforms storage write permission is requested at runtime first.
 */
package com.bradario.Multimeter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.control.ChartControl;
import com.bradario.Multimeter.control.PreferenceControl;
import com.bradario.Multimeter.control.SetControl;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Also serves as the TabHost content factory, so every tab added here gets its list view from
 * createTabContent, keyed by the tab tag, which is always the series address.
 */
public class MultimeterChartActivity extends FragmentActivity implements TabHost.TabContentFactory {
    // Debugging
    private static final String TAG = "MultimeterChartActivity";
    /**
     * Gates MSG_DEBUG only; with it false nothing is written at verbose level, while MSG_ERROR
     * always logs.
     */
    private static final boolean Debug = false;

    // GetIntent Code
    private static final int REQUEST_CODE_FILE_CHOOSER = 0;
    /**
     * Request codes for FileChooserActivity; onActivityResult uses them to decide whether the
     * returned path is charted or shared.
     */
    private static final int REQUEST_CODE_SHARE_CHOOSER = 1;

    // Layout Views
    private GraphicalView mChartView;
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    /**
     * List view that the data receiver scrolls; it is set to the newest tab content created and
     * switched to any list the user scrolls.
     */
    private ListView currentListView;

    // Service & Thread
    ChartControl cc;

    // UI - build chart
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Series renderers are added and removed in step with the series in mDataset, so each renderer
     * stays at the same index as the series it draws.
     */
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

    // List View
    private boolean onAutoScroll = true;
    private int decimalSymbolSelect = 0;
    /**
     * One map per charted source, with keys address, series, renderer, color, data_list and
     * adapter; addSeries appends entries, removeSeries deletes them, and tabs are rebuilt in this
     * list's order.
     */
    private List<HashMap<String, Object>> mSeriesList = new ArrayList<HashMap<String, Object>>();

    /**
     * Fallback color, equal to the first palette entry, returned when mSeriesList is null or every
     * palette color is already taken.
     */
    private static final int defaultColor = 0xffffff00;
    public static final int COLOR_MATRIX[] = {0xffffff00, 0xffff0000, 0xff00ff00, 0xffff00ff, 0xffffffff};
    /**
     * Equals the palette size, five; once this many series exist both menus disable opening
     * another file, while client series added on connect are not capped by it.
     */
    private static final int MAX_SERIES = COLOR_MATRIX.length;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MSG_DEBUG("onRestoreInstanceState");

        // The dataset and renderer built in onCreate stay: mChartView draws them, mSeriesList
        // refers to their series, and onCreate has already loaded each client's readings into them.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MSG_DEBUG("onSaveInstanceState");

        // The achartengine dataset and renderer are stored as Serializable objects;
        // onRestoreInstanceState does not read them back.
        outState.putSerializable("dataset", mDataset);
        outState.putSerializable("renderer", mRenderer);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MSG_DEBUG("onCreate");
        super.onCreate(savedInstanceState);

        // Created before anything else, because initXYMultipleSeriesRenderer and addSeries read
        // record count, limits, fill mode and clients through it.
        cc = new ChartControl(MultimeterChartActivity.this);

        // Set up the window layout
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen and sensor-driven landscape are set before setContentView, as the title
        // feature above must be requested before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.multimeter_chart_activity);

        // Set Tab
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
        // A TabHost obtained with findViewById needs setup() before any tab is added, and
        // addSeries adds tabs.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(mTabListener);

        // Set up Graph
        initXYMultipleSeriesRenderer();
        // The renderer is configured before the chart view is built from it; the view draws
        // mDataset and mRenderer directly, so later series changes only need a repaint.
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
        mChartView = ChartFactory.getLineChartView(MultimeterChartActivity.this, mDataset, mRenderer);
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        Intent intent = getIntent();

        // When launched with a file path the activity charts only that file; otherwise it opens
        // one series per client known to MultimeterActivity.
        if (intent.hasExtra("extra_open_file_path")) {
            String filePath = intent.getStringExtra("extra_open_file_path");
            MSG_ERROR("ACTION_OPEN_FILE, addSeries path:"+filePath);

            if(!addSeries(filePath)) {
                MSG_ERROR("ACTION_OPEN_FILE, addSeries fail");
            }
        }
        else {
            initClientsSeries();
        }

        // Set Broadcast Reciver
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered only after the initial series exist, so readings that arrive
        // find their series; onDestroy unregisters it.
        intentFilter.addAction("com.bradario.Multimeter.MultimeterClient.action_client_state_changed");
        intentFilter.addAction("com.bradario.Multimeter.MultimeterClient.action_data_received");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        MSG_DEBUG("onResume");
        super.onResume();

        // Update Interval
        MultimeterClient.setIntervalTime(SetControl.getInterval(MultimeterChartActivity.this));

        // Update Zoom
        mRenderer.setPanLimits(new double[] {0, cc.getRecNum(), cc.getLowLimit(), cc.getHiLimit()});
        // Pan and zoom limits are x from 0 to the record count and y from the low to the high
        // limit, reread on each resume so that changes made through the settings dialog take
        // effect.
        mRenderer.setZoomLimits(new double[] {0, cc.getRecNum(), cc.getLowLimit(), cc.getHiLimit()});

        // Update Chart Render Mode
        if(mSeriesList != null) {
            // Fill mode is reapplied to every existing series renderer for the same reason; new
            // series read it in addSeries.
            for(int i = 0; i < mSeriesList.size(); i++) {
                XYSeriesRenderer xyRender = (XYSeriesRenderer)mSeriesList.get(i).get("renderer");
                xyRender.setFillBelowLine(cc.getFillMode(MultimeterChartActivity.this));
            }
        }

        // Update Chart View
        if(mChartView != null) {
            mChartView.repaint();
        }

        // Add Click Listener
        TextView multiItem = (TextView)findViewById(R.id.multi_page);
        // Listeners are attached on every resume and only for the page items the layout actually
        // contains.
        if(multiItem != null) {
            multiItem.setOnClickListener(clickListener);
        }

        TextView singleItem = (TextView)findViewById(R.id.single_page);
        if(singleItem != null) {
            singleItem.setOnClickListener(clickListener);
        }

        TextView exitItem = (TextView)findViewById(R.id.exit);
        if(exitItem != null) {
            exitItem.setOnClickListener(clickListener);
        }
    }

    @Override
    public synchronized void onPause() {
        MSG_DEBUG("onPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        MSG_DEBUG("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        MSG_DEBUG("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        MSG_DEBUG("onDestroy");
        super.onDestroy();

        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(mReceiver);
    }

    // Handler that refreshes the chart and the data list once loading of a series completes
    static final int     MESSAGE_ADD_DATA_COMPLETE = 1;
    /**
     * Posted when a series finishes loading (see AddDataThread). msg.obj is the series address.
     * getSimpleAdapter returns null for an unknown address, when the series was removed before the
     * message arrived; there is no list to refresh then.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_ADD_DATA_COMPLETE: {
                String clientName = (String)msg.obj;

                if(mChartView != null)
                    mChartView.repaint();

                SimpleAdapter simpleAdapter = getSimpleAdapter(clientName);
                if(simpleAdapter != null)
                    simpleAdapter.notifyDataSetChanged();

                break;
            }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MSG_DEBUG("onCreateOptionsMenu");

        MenuInflater menuInflater = getMenuInflater();
        // Inflates the same menu resource as the popup, so both show the same items, handled by
        // onClickFuncMenu.
        menuInflater.inflate(R.menu.chart_popup_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item shows in the action bar with its text when there is room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.open_file), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.save_data), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.clear_data), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.settings), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

        // Update OpenFile Item
        if (mSeriesList != null && mSeriesList.size() >= MAX_SERIES) {
            menu.findItem(R.id.open_file).setEnabled(false);
        }
        else {
            menu.findItem(R.id.open_file).setEnabled(true);
        }

        // Update SaveData Item
        List<MultimeterClient> mClients = MultimeterActivity.getClients();
        // Saving is disabled when there are no clients, and enabled again once there are.
        if(mClients == null) {
            menu.findItem(R.id.save_data).setEnabled(false);
        }
        else if(mClients.size() == 0) {
            menu.findItem(R.id.save_data).setEnabled(false);
        }
        else {
            menu.findItem(R.id.save_data).setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that onClickFuncMenu does not handle fall through to the framework.
        if(onClickFuncMenu(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("CheckResult")
    boolean onClickFuncMenu(MenuItem item){
        switch (item.getItemId()) {
            case R.id.open_file: {
                // From API level M the storage write permission is granted at runtime, so the
                // action runs only inside the callback once granted; below that it runs at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionsApply(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            if (permission.granted) {
                                // `permission.name` is granted !
                                openFileDialog(REQUEST_CODE_FILE_CHOOSER);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                Toast.makeText(MultimeterChartActivity.this, getResources().getString(R.string.permission_failed_open_file), Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // Denied permission with ask never again
                                Toast.makeText(MultimeterChartActivity.this, getResources().getString(R.string.permission_failed_open_file_manually), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
                }
                else {
                    openFileDialog(REQUEST_CODE_FILE_CHOOSER);
                }
                return true;
            }
            case R.id.save_data: {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionsApply(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            if (permission.granted) {
                                // `permission.name` is granted !
                                SetControl.saveData(MultimeterChartActivity.this);
                                // After saving, clearData empties client readings and series and
                                // drops every file series.
                                clearData();
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                Toast.makeText(MultimeterChartActivity.this, getResources().getString(R.string.permission_failed_save_date), Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // Denied permission with ask never again
                                Toast.makeText(MultimeterChartActivity.this, getResources().getString(R.string.permission_failed_save_date_manually), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
                }
                else {
                    SetControl.saveData(MultimeterChartActivity.this);
                    clearData();
                }
                return true;
            }
            case R.id.clear_data: {
                clearData();
                return true;
            }
            case R.id.share_file: {
                // Sharing asks for no permission here; the chosen path comes back through
                // onActivityResult.
                openFileDialog(REQUEST_CODE_SHARE_CHOOSER);
                return true;
            }
            case R.id.settings: {
                MSG_DEBUG("onOptionsItemSelected, Enter Settings");

                cc.openSettingDialog(MultimeterChartActivity.this);
                return true;
            }
            case R.id.chart_menu_exit: {
                MSG_DEBUG("onOptionsItemSelected, Exit");
                cc.exitDialog(MultimeterChartActivity.this);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSG_DEBUG("onActivityResult, "
                + "requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Both choosers return the chosen path as an EXTRA_TEXT string; a canceled file choice is
        // ignored silently, while a canceled share is logged.
        if(requestCode == REQUEST_CODE_FILE_CHOOSER) {
            //Connect to Local File
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra(Intent.EXTRA_TEXT);
                MSG_DEBUG("onActivityResult, select file path: " + filePath);

                // The full path becomes the series address, so the tab tag and later lookups use
                // that path.
                if(!addSeries(filePath)) {
                    MSG_ERROR("onActivityResult, addSeries fail");
                }
            }
        }
        else if(requestCode == REQUEST_CODE_SHARE_CHOOSER) {
            //Share Local File
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra(Intent.EXTRA_TEXT);
                onShareClick(filePath);
                MSG_DEBUG("onActivityResult, share file path: " + filePath);
            }
            else {
                MSG_ERROR("onActivityResult, share file path: not RESULT_OK ");
            }
        }
    }

    @Override
    public View createTabContent(String tag) {
        // The tag is the address given to newTabSpec in addSeries or removeSeries, so the adapter
        // found is that series' row list; an unknown tag yields a null adapter.
        SimpleAdapter simpleAdapter = getSimpleAdapter(tag);
        // Inflated with mTabWidget only for layout parameters and not attached; the TabHost
        // attaches the returned layout.
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.chart_data_list, mTabWidget, false);
        final ListView listview = (ListView) layout.findViewById(R.id.datalist);
        currentListView = listview;
        listview.setAdapter(simpleAdapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listview.getCount();
                // Auto-scroll stays on only while the last row is visible when the scroll state
                // changes: with 20 rows and last visible position 19 it is true, at 15 it turns
                // false until the user scrolls back to the bottom.
                onAutoScroll = (listview.getLastVisiblePosition() == count - 1);

                // Keeps the receiver scrolling whichever list the user last touched, which may
                // differ from the list created last.
                if(currentListView != listview) {
                    MSG_ERROR("!= listview");
                    currentListView = listview;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return layout;
    }

    /**
     * Returns the first palette color no series uses. Example: with series in COLOR_MATRIX[0] and
     * COLOR_MATRIX[2], color 0 is found in use, color 1 is not, so COLOR_MATRIX[1] is returned;
     * with all five used, defaultColor comes back.
     */
    private int getColorForSeries() {
        if (mSeriesList == null) {
            return defaultColor;
        }

        for (int i = 0; i < COLOR_MATRIX.length; i++) {
            int index = 0;
            for (index = 0; index < mSeriesList.size(); index++) {
                int color = (Integer) mSeriesList.get(index).get("color");
                if (color == COLOR_MATRIX[i]) {
                    break;
                }
            }

            if (index == mSeriesList.size()) {
                return COLOR_MATRIX[i];
            }
        }

        return defaultColor;
    }

    @Deprecated
    private boolean isSeriesExist(String client) {
        if (client == null || mSeriesList == null) {
            return false;
        }

        for(int i = 0; i < mSeriesList.size(); i++) {
            String clientAddress = (String)mSeriesList.get(i).get("address");
            if(clientAddress.equals(client)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search by address where the first match wins; null, with an error logged, means no
     * entry has it, and every caller checks for that.
     */
    XYSeries getXYSeries(String client) {
        if (client == null || mSeriesList == null) {
            return null;
        }

        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String clientAddress = (String)map.get("address");

            if(clientAddress.equals(client)) {
                return (XYSeries)map.get("series");
            }
        }

        MSG_ERROR("getXYSeries, Not Found, client: " + client);
        return null;
    }

    private XYSeriesRenderer getSeriesRenderer(String client) {
        if (client == null || mSeriesList == null) {
            return null;
        }

        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String clientName = (String)map.get("address");

            if(clientName.equals(client)) {
                return (XYSeriesRenderer)map.get("renderer");
            }
        }

        MSG_ERROR("getSeriesRenderer, Not Found, client: " + client);
        return null;
    }

    /**
     * Returns the live list the adapter wraps, so rows added to it show once notifyDataSetChanged
     * is called.
     */
    List<HashMap<String, Object>> getDataList(String client) {
        if (client == null || mSeriesList == null) {
            return null;
        }

        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String clientAddress = (String)map.get("address");

            if(clientAddress.equals(client)) {
                List<HashMap<String, Object>> item = (List<HashMap<String, Object>>)map.get("data_list");
                return item;
            }
        }

        MSG_ERROR("getDataList, Not Found, client: " + client);
        return null;
    }

    /**
     * Adapter over the series' row list; null when no entry has this address.
     */
    SimpleAdapter getSimpleAdapter(String client) {
        if (client == null || mSeriesList == null) {
            return null;
        }

        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String clientAddress = (String)map.get("address");

            if(clientAddress.equals(client)) {
                return (SimpleAdapter)map.get("adapter");
            }
        }

        MSG_ERROR("getDataList, Not Found, client: " + client);
        return null;
    }

    /**
     * Registered without a handler, so it runs on the main thread and may change the chart, lists
     * and tabs directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(action.equals("com.bradario.Multimeter.MultimeterClient.action_client_state_changed")) {
                String clientName = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
                int clientState = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.STATE", 0);
                int clientReason = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.REASON", 0);
                // The client lookup here only feeds logging; the state handling below goes by the
                // address whether or not a client is found.
                MultimeterClient client = cc.getClient(clientName);

                if(client == null) {
                    MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + clientName);
                }
                else if(client instanceof BluetoothLeClient){
                    // For Bluetooth LE clients the address is resolved to a device so that its
                    // name can be logged.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(client.getAddress());

                    MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + device.getName() + " ( " + device.getAddress() + " ), "
                            + "State: " + clientState + ", Reason: " + clientReason);
                }
                else {
                    MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + client.getAddress() + ", "
                            + "State: " + clientState + ", Reason: " + clientReason);
                }

                switch (clientState) {
                    case MultimeterClient.STATE_CONNECTED:
                        // A client that reconnects keeps the series it already has, since lookups
                        // by address only reach the first one.
                        if(!isSeriesExist(clientName) && !addSeries(clientName)) {
                            MSG_ERROR("Handle STATE_CONNECTED, addSeries fail");
                        }
                        break;
                    case MultimeterClient.STATE_DISCONNECTED: {
                        // Only a lost connection removes the series; a disconnect for any other
                        // reason keeps its chart line and rows.
                        if (clientReason == MultimeterClient.REASON_CONNECTION_LOST) {
                            if(!removeSeries(clientName)) {
                                MSG_ERROR("Handle STATE_DISCONNECTED, removeSeries fail");
                            }
                        }
                        break;
                    }
                    case MultimeterClient.STATE_CONNECTING: {
                        break;
                    }
                    default:
                        MSG_ERROR("Handle MESSAGE_STATE_CHANGE, Unexpected state: " + clientState);
                        break;
                }
            }
            else if(action.equals("com.bradario.Multimeter.MultimeterClient.action_data_received")) {
                String clientName = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
                // -1 marks a broadcast without an index and is rejected below; a missing value
                // reads as 0.
                int dataIndex = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_INDEX", -1);
                double dataValue = intent.getDoubleExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUE", 0);
                String dataTime = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_TIME");
                String dataFunc = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_FUNC");
                String dataValueString = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUESTRING");
                String dataUnit = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_UNIT");

                // Unlike state changes, readings from a client ChartControl does not know are
                // dropped before any lookup.
                MultimeterClient client = cc.getClient(clientName);
                if(client == null) {
                    MSG_ERROR("Handle ACTION_DATA_RECEIVED, client == null");
                    return;
                }

                if(dataIndex == -1) {
                    MSG_ERROR("Handle ACTION_DATA_RECEIVED, invalid Index");
                    return;
                }

                XYSeries series = getXYSeries(clientName);
                List<HashMap<String, Object>> dataList = getDataList(clientName);
                SimpleAdapter simpleAdapter = getSimpleAdapter(clientName);

                // When the entry is missing the reading is logged and not stored, but the
                // auto-scroll step below still runs.
                if(series == null || dataList == null || simpleAdapter == null) {
                    MSG_ERROR("Handle ACTION_DATA_RECEIVED, series/datalist/adapter not found");
                }
                else {
                    // The reading index is the x value and the numeric value the y value, so index
                    // 12 with value 3.3 plots the point (12, 3.3).
                    series.add(dataIndex, dataValue);

                    if(mChartView != null) {
                        mChartView.repaint();
                    }

                    // Row keys match the from array in createSimpleAdapter, so each field lands in
                    // its column view; the index is stored as text.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("index", Integer.toString(dataIndex));
                    map.put("function", dataFunc);
                    map.put("value", dataValueString);
                    map.put("unit", dataUnit);
                    map.put("time", dataTime);
                    dataList.add(map);

                    simpleAdapter.notifyDataSetChanged();
                }

                // Moves the current list to its end only while the user has not scrolled away from
                // the bottom.
                if(onAutoScroll == true) {
                    currentListView.setSelection(currentListView.getCount());
                }
            }
            else {
                MSG_DEBUG("onReceive, unexpected action: " + action);
            }
        }
    };

    private TabHost.OnTabChangeListener mTabListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            MSG_DEBUG("onTabChanged, TabId: " + tabId);
            // The new tab id is passed to ChartControl together with the TabHost.
            cc.updateTab(MultimeterChartActivity.this, mTabHost, tabId);
        }
    };

    /**
     * Builds everything one source needs and then starts loading it. Returns false only for a null
     * address or missing list; every other path returns true, with no check for a series already
     * using the address.
     */
    private boolean addSeries(String client) {
        if (client == null || mSeriesList == null)
            return false;
        MSG_DEBUG("addSeries, address: "+client);

        int newColor = getColorForSeries();

        // Add Series Title
        String title = "";
        // Addresses ChartControl recognizes as clients get a Bluetooth LE device name through
        // PreferenceControl, or keep the address for other clients and when no client object is
        // found.
        if(cc.isClientAddress(client)) {
            MultimeterClient mClient = cc.getClient(client);

            if(mClient != null) {
                if(mClient instanceof BluetoothLeClient) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());

                    title = PreferenceControl.getDeviceName(MultimeterChartActivity.this, device);
                    MSG_DEBUG("addSeries, Client: " + device.getName() + " ( " + device.getAddress() + " )");
                }
                else {
                    title = client;
                    MSG_DEBUG("addSeries, Client: " + client);
                }
            }
            else {
                title = client;
                MSG_DEBUG("addSeries, Client: " + client);
            }
        }
        else {
            title = client.substring(client.lastIndexOf("/")+1);
            MSG_DEBUG("addSeries, Local File: " + title + ", Path: " + client);
        }

        // Add Series
        XYSeries series = new XYSeries(title);
        // The series goes into the dataset and its renderer into mRenderer in the same order, so
        // both sit at the same index.
        mDataset.addSeries(series);

        // Add SeriesRenderer
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);
        // The line and its fill share the palette color, which is also stored in the map so
        // getColorForSeries sees it as taken.
        renderer.setColor(newColor);
        renderer.setFillBelowLine(cc.getFillMode(MultimeterChartActivity.this));
        renderer.setFillBelowLineColor(newColor);
        renderer.setLineWidth(5);
        mRenderer.addSeriesRenderer(renderer);

        List<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
        // The adapter wraps data_list itself, so rows added to that list later appear once the
        // adapter is notified.
        SimpleAdapter simpleAdapter = createSimpleAdapter(data_list);

        // Add to mSeriesList
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("address", client);
        map.put("series", series);
        map.put("renderer", renderer);
        map.put("color", newColor);
        map.put("data_list", data_list);
        map.put("adapter", simpleAdapter);
        mSeriesList.add(map);

        // Add Tab
        TabHost.TabSpec spec = mTabHost.newTabSpec(client);
        spec.setIndicator(title);
        spec.setContent(MultimeterChartActivity.this);
        mTabHost.addTab(spec);
        cc.updateTab(MultimeterChartActivity.this, mTabHost, null);

        // Started only after the entry is in mSeriesList, so anything it posts under this address
        // finds the adapter.
        AddDataThread adt = new AddDataThread(MultimeterChartActivity.this, client);
        adt.start();

        return true;
    }

    /**
     * Removes the first entry with this address from the dataset, renderer and list, then rebuilds
     * all tabs from what remains. Returns true whether or not an entry matched; only a null
     * address or list gives false.
     */
    private boolean removeSeries(String client) {
        if (client == null || mSeriesList == null)
            return false;
        MSG_DEBUG("removeSeries, address: "+client);

        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String clientAddress = (String) map.get("address");

            if (!clientAddress.equals(client)) {
                continue;
            }

            // Remove Series
            XYSeries series = (XYSeries)map.get("series");
            mDataset.removeSeries(series);

            // Remove SeriesRenderer
            XYSeriesRenderer renderer = (XYSeriesRenderer)map.get("renderer");
            mRenderer.removeSeriesRenderer(renderer);

            // Remove List
            List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)map.get("data_list");
            // The row list is emptied as well before its entry is dropped.
            dataList.clear();

            mSeriesList.remove(i);
            // Stops at the first match, so a later entry with the same address stays.
            break;
        }

        // All tabs are cleared and re-added from mSeriesList in order with each series title, so
        // tab tags keep matching addresses; each re-added tab gets a new list view from
        // createTabContent.
        mTabHost.clearAllTabs();

        // Update Tab
        for (int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String id = (String)map.get("address");
            XYSeries series = (XYSeries) map.get("series");

            TabHost.TabSpec spec = mTabHost.newTabSpec(id);
            spec.setIndicator(series.getTitle());
            spec.setContent(MultimeterChartActivity.this);

            if (mTabHost == null) {
                MSG_ERROR("mTabHost null");
            }

            mTabHost.addTab(spec);
            cc.updateTab(MultimeterChartActivity.this, mTabHost, null);
        }

        return true;
    }

    private void initXYMultipleSeriesRenderer() {
        // Chart-wide look: transparent background and margins, no legend, grid on, nine x labels
        // at -45 degrees, ten y labels, zoom buttons shown and clicks off.
        mRenderer.setBackgroundColor(Color.TRANSPARENT);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        mRenderer.setAxisTitleTextSize(16);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setLabelsTextSize(30);
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer.setShowLegend(false);
        mRenderer.setMargins(new int[]{10, 40, 10, 10});
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setPointSize(5);
        mRenderer.setShowGrid(true);
        mRenderer.setXLabelsAngle(-45);
        mRenderer.setXLabels(9);
        mRenderer.setYLabels(10);
        mRenderer.setClickEnabled(false);
        mRenderer.setZoomEnabled(true);
        mRenderer.setSelectableBuffer(10);
        // Limit arrays are ordered min x, max x, min y, max y; they come from cc, so this must run
        // after cc is created.
        mRenderer.setPanLimits(new double[] {0, cc.getRecNum(), cc.getLowLimit(), cc.getHiLimit()});
        mRenderer.setZoomLimits(new double[] {0, cc.getRecNum(), cc.getLowLimit(), cc.getHiLimit()});
    }

    @Deprecated
    private void Snapshot() {
        if(mChartView == null)
            return;

        CharSequence dateFormat = DateFormat.format("MM-dd-yy_kk:mm:ss", System.currentTimeMillis());
        Bitmap bitmap = mChartView.toBitmap();

        // Save Snapshot
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "Snapshot_" + dateFormat.toString() + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        }
        catch (Exception e) {
            MSG_ERROR("Save Snapshot fail, Exception: " + e);
        }
    }

    /**
     * Handles the three page items that onResume hooks up.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            MSG_DEBUG("onClick, ChartView: " + v.getId() + ", Tag: " + v.getTag());

            if(v.getId() == R.id.single_page) {
                List<MultimeterClient> mClients = MultimeterActivity.getClients();

                MultimeterClient mClient = null;
                // The first client, if any, is handed to the single channel page; with none it
                // gets an empty address.
                if(mClients != null && mClients.size() > 0) {
                    mClient = mClients.get(0);
                }

                Intent intent = new Intent(MultimeterChartActivity.this, MultimeterSingleChannelActivity.class);
                intent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");

                if(mClient != null) {
                    intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient.getAddress());
                }
                else {
                    intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", "");
                }

                startActivity(intent);
            }
            else if(v.getId() == R.id.multi_page) {
                Intent intent = new Intent(MultimeterChartActivity.this, MultimeterActivity.class);
                startActivity(intent);
            }
            else if(v.getId() == R.id.exit) {
                // The exit item opens the chart popup menu, whose own exit entry goes to the exit
                // dialog.
                onChartPopupMenuClick(v);
            }
        }
    };

    private void onChartPopupMenuClick(View v) {
        MSG_DEBUG("onCreatePopupMenu");

        // A new popup is inflated for every click, so items start from the menu resource state;
        // the checks below only disable items and never enable them.
        PopupMenu popupMenu = new PopupMenu(MultimeterChartActivity.this, v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.chart_popup_menu, popupMenu.getMenu());

        // Update OpenFile Item
        if (mSeriesList != null && mSeriesList.size() >= MAX_SERIES) {
            popupMenu.getMenu().findItem(R.id.open_file).setEnabled(false);
        }

        // Update SaveData Item
        List<MultimeterClient> mClients = MultimeterActivity.getClients();
        if(mClients == null) {
            popupMenu.getMenu().findItem(R.id.save_data).setEnabled(false);
        }
        else if(mClients.size() == 0) {
            popupMenu.getMenu().findItem(R.id.save_data).setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Popup clicks go through the same handler as the options menu.
                return onClickFuncMenu(item);
            }
        });
        popupMenu.show();
    }

    private void openFileDialog(int code) {
        MSG_DEBUG("onOptionsItemSelected, Open Local File");

        // FileChooserActivity opens only above GINGERBREAD_MR1; older versions get a toast and no
        // result.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent displayIntent = new Intent(this, FileChooserActivity.class);
            startActivityForResult(displayIntent, code);
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.option_lowVerNotSupport), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Empties every client's received data and every client series, then drops all file series.
     */
    private void clearData() {
        MSG_DEBUG("onOptionsItemSelected, Clear Data");

        List<MultimeterClient> mClients = MultimeterActivity.getClients();
        if(mClients != null) {
            for(int i = 0; i < mClients.size(); i++) {
                MultimeterClient mClient = mClients.get(i);
                mClient.clearReceivedData();
            }
        }

        // Clear client series, collect local file series for removal
        List<String> deleteList = new ArrayList<String>();
        // File series are only gathered here and removed after this loop, because removeSeries
        // changes mSeriesList and would shift the indexes being walked.
        for(int i = 0; i < mSeriesList.size(); i++) {
            HashMap<String, Object> map = mSeriesList.get(i);
            String address = (String)map.get("address");

            // Local file series are removed afterwards
            if(!cc.isClientAddress(address)) {
                deleteList.add(address);
                continue;
            }

            XYSeries series = (XYSeries)map.get("series");
            series.clear();

            if(mChartView != null)
                mChartView.repaint();

            List<HashMap<String, Object>> data_list = (List<HashMap<String, Object>>)map.get("data_list");
            data_list.clear();

            SimpleAdapter simpleAdapter = (SimpleAdapter)map.get("adapter");
            simpleAdapter.notifyDataSetChanged();
        }

        // Remove Local File Series
        for (int i = 0; i < deleteList.size(); i++) {
            String clientName = deleteList.get(i);
            if(!removeSeries(clientName)) {
                MSG_ERROR("Clear Data, removeSeries fail, address: "+ clientName);
            }
        }
    }

    private SimpleAdapter createSimpleAdapter(List<HashMap<String, Object>> data_list) {
        // Keys and view ids pair by position, so index, function, value, unit and time each fill
        // the matching view of a row.
        SimpleAdapter simpleAdapter = new SimpleAdapter(MultimeterChartActivity.this,
                data_list,
                R.layout.chart_list_row_item,
                new String[]{"index", "function", "value", "unit", "time"},
                new int[]{R.id.index, R.id.function, R.id.value, R.id.unit, R.id.time});

        return simpleAdapter;
    }

    private void onShareClick(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File mFile = new File(filePath);
        // The authority is the package name plus .provider, which must match a FileProvider
        // declared for the app; the receiver then gets a content URI instead of a file path.
        Uri contentUri = FileProvider.getUriForFile(MultimeterChartActivity.this, getPackageName() + ".provider", mFile);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("text/html");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.option_menu_share_file)));
    }

    /**
     * Adds one series per non-null client in list order; with mSeriesList empty at that point,
     * this also fixes their colors as palette entries 0, 1, 2 and so on.
     */
    private void initClientsSeries() {
        List<MultimeterClient> mClients = MultimeterActivity.getClients();
        if(mClients != null) {
            for(int i = 0; i < mClients.size(); i++) {
                MultimeterClient mClient = mClients.get(i);

                if(mClient == null) {
                    continue;
                }

                if(!addSeries(mClient.getAddress())) {
                    MSG_ERROR("onCreate, addSeries fail, Client: " + mClient.getAddress());
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void permissionsApply(@NonNull Consumer<Permission> consumer) {
        // requestEach emits one Permission result per requested permission, here only the storage
        // write permission, to the given consumer; the returned subscription is not kept, hence
        // the CheckResult suppression.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(consumer);
    }

    //Trace Function
    void MSG_ERROR(String msg) {
        Log.e(TAG, "[ Multimeter ][ MultimeterChartActivity ] :: Error :: " + msg);
    }

    void MSG_DEBUG(String msg) {
        if(Debug)
            Log.v(TAG, "[ Multimeter ][ MultimeterChartActivity ] :: Debug :: " + msg);
    }
}
