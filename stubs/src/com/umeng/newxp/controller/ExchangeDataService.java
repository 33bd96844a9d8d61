/*
 * Plain stand-in for the app-exchange (ad) SDK's data service: it ignores the slot and serves no apps,
 * so that AppActivity and GameActivity run. Ad services are not rebuilt.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {

    public ExchangeDataService(String slotId) {
    }
}
