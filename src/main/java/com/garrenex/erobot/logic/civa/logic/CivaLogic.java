/*
 * Builds and sends three server requests about the user's Civa: adopting it, reading its state and
 * setting it live. Each call sends the same three parameters, one taken from the current user
 * info, and each is tagged with its own R.id. The state and live replies are parsed into
 * CivaState, and the adopt reply by SimpleJsonParser.
 */
package com.garrenex.erobot.logic.civa.logic;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.civa.parser.CivaStateParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class CivaLogic extends BaseLogic{
    public CivaLogic(Object caller) {
        super(caller);
    }
    public void adoptCiva(){
        Map<String,Object> maps=new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getuId());
        // userName is sent empty and fromType as the literal "1", while the version and learning
        // requests read fromType from a string resource.
        maps.put("userName","");
        maps.put("fromType","1");
        InfoResultRequest req=new InfoResultRequest(R.id.adoptciva,Constants.ADOPT_CIVA,maps,new SimpleJsonParser(),this);
        sendRequest(req,R.id.adoptciva);
    }

    public void getCivaState(){
        Map<String,Object> maps=new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getuId());
        maps.put("userName", "");
        maps.put("fromType","1");
        InfoResultRequest req=new InfoResultRequest(R.id.civastate,Constants.Civa_State,maps,new CivaStateParser(), this);
        sendRequest(req,R.id.civastate);
    }

    public void setCivaLive(){
        Map<String,Object> maps=new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getuId());
        maps.put("userName", "");
        maps.put("fromType","1");
        // The live call reuses CivaStateParser, so its reply must carry a data object shaped like
        // CivaState.
        InfoResultRequest req=new InfoResultRequest(R.id.civalive,Constants.Civa_Live,maps,new CivaStateParser(), this);
        sendRequest(req,R.id.civalive);
    }
}
