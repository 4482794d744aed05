/*
 * Starts AppService with the "actionType" extra set to ServiceActionType.GET_NAME_LIST, leaving
 * the actual name-list work to that service.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;
import android.content.Intent;

import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.services.AppService;

public class NameListLauncher {
	public static void startNameListSync(Context context){
		Intent intent = new Intent(context, AppService.class);
		intent.putExtra("actionType", ServiceActionType.GET_NAME_LIST);
        context.startService(intent);
	}
}
