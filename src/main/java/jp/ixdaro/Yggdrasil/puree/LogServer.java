/*
 * Holds one Puree log record as eleven string fields. The SerializedName annotations set the JSON
 * keys Gson writes, so those keys, not the Java field names, make up the format the log server
 * receives. LogServerOutput receives these records as a JsonArray and posts them.
 */
package jp.ixdaro.Yggdrasil.puree;

import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;

public class LogServer implements PureeLog {

    @SerializedName("player_id")
    private String  mPlayerID;

    @SerializedName("os")
    private String  mOS;

    @SerializedName("appVersion")
    private String  mAppVersion;

    @SerializedName("multiVersion")
    private String  mMultiVersion;

    @SerializedName("photonAppVersion")
    private String  mPhotonAppVersion;

    @SerializedName("model")
    private String  mModel;

    @SerializedName("osVersion")
    private String  mOsVersion;

    @SerializedName("logDatetime")
    private String  mLogDatetime;

    @SerializedName("env")
    private String  mEnviron;

    @SerializedName("msg")
    private String  mMsg;

    /**
     * A plain string, so JSON placed here is sent as an escaped string value, not as a nested
     * object.
     */
    @SerializedName("extra")
    private String  mExtra;

    /**
     * Each argument is stored exactly as given, in field order; any formatting, such as the
     * datetime text, is the caller's job.
     */
    public LogServer(String playerID, String os, String appVersion, String multiVersion, String photonAppVersion, String model,
                     String osVersion, String logDatetime, String environ, String msg, String extra) {
        super();
        mPlayerID = playerID;
        mOS = os;
        mAppVersion = appVersion;
        mMultiVersion = multiVersion;
        mPhotonAppVersion = photonAppVersion;
        mModel = model;
        mOsVersion = osVersion;
        mLogDatetime = logDatetime;
        mEnviron = environ;
        mMsg = msg;
        mExtra = extra;
    }
}
