// Stand-in for the door-bell camera SDK (com.eques): the callbacks of an ICVSSUserInstance.
package com.eques.icvss.api;

import org.json.JSONObject;

public interface ICVSSListener {
	void onDisconnect(int statusCode);

	void onMessageResponse(JSONObject message);

	void onPingPong(int status);
}
