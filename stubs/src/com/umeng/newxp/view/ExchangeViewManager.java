/*
 * Plain stand-in for the app-exchange (ad) SDK's view manager: the exchange offers nothing here, so
 * the list it is given stays empty. Ad services are not rebuilt.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    public void addView(ViewGroup parent, ListView listView) {
    }
}
