package com.bradario.Multimeter.model.update;

import android.content.Context;

/**
 * Begins the update that the XML check found, through the update list that holds the download
 * address.
 */
public class XmlUpdateManager {
    private final Context mContext;

    public XmlUpdateManager(Context context) {
        mContext = context;
    }

    public void updateBegin() {
        CheckManager checkManager = CheckManager.getInstance();
        // The manager is shared, so its context is set on every call, before the dialog needs it.
        checkManager.setContext(mContext);
        checkManager.showCheckDialog();
    }
}
