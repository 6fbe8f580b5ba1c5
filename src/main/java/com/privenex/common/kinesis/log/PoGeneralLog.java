/*
 * Sends a general log of type "airbridge" to the account server, built from the parameters'
 * campaign fields.
 */
package com.privenex.common.kinesis.log;

import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.privenex.httpmodule.requestdata.generallog.AirBridgeParams;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's general logs, sent to the account server ("log/general"). */
public class PoGeneralLog {

    public static void sendAirBridgeLog(AirBridgeParams params) {
        JSONObject body;
        try {
            body = new JSONObject().put("type", "airbridge").put("label", params.getLabel())
                    .put("campaign", params.getCampaign()).put("content", params.getContent())
                    .put("medium", params.getMedium()).put("term", params.getTerm()).put("po", params.getPoCustom());
        } catch (JSONException e) {
            // put only throws for a null name or a non-finite number, so this is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        // Nothing is passed for the fourth argument and the reply is ignored.
        PoLinkHttpInterface.getInstance().request("log", "general", body, null, (sub, reply) -> { });
    }
}
