/*
 * Requests version information for a given client type, sending the logged-in user's token and the
 * app's fromType string resource, and passes this logic object to the request; VersionParser turns
 * the reply into a VersionInfo.
 */
package com.garrenex.erobot.logic.Version.logic;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.Version.parser.VersionParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class VersionLogic extends BaseLogic {
    public VersionLogic(Object caller) {
        super(caller);
    }

    public void getVersion(String clientType) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        maps.put("fromType", AppDroid.getInstance().getApplicationContext().getString(R.string.fromType));
        maps.put("clientType", clientType);
        // R.id.version tags both the request and the sendRequest call, so change the two together.
        InfoResultRequest req = new InfoResultRequest(R.id.version, Constants.VERSIONINFO, maps, new VersionParser(), this);
        sendRequest(req, R.id.version);
    }

}
