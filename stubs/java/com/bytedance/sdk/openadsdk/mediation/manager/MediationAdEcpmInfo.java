package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, GroMore mediation): price and
 * source of a shown ad. eCPM is a decimal string in fen (1/100 yuan) per thousand shows.
 */
public class MediationAdEcpmInfo {

    private final String sdkName;
    private final String slotId;
    private final String ecpm;
    private final int reqBiddingType;
    private final String requestId;

    public MediationAdEcpmInfo(String sdkName, String slotId, String ecpm, int reqBiddingType, String requestId) {
        this.sdkName = sdkName;
        this.slotId = slotId;
        this.ecpm = ecpm;
        this.reqBiddingType = reqBiddingType;
        this.requestId = requestId;
    }

    public String getSdkName() {
        return sdkName;
    }

    /** Name of a custom (app-added) network; none here. */
    public String getCustomSdkName() {
        return "";
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    /** How the price was set: 1 = fixed price (waterfall). */
    public int getReqBiddingType() {
        return reqBiddingType;
    }

    /** Error of the winning request; none for a shown ad. */
    public String getErrorMsg() {
        return "";
    }

    public String getRequestId() {
        return requestId;
    }

    // Mediation-platform grouping (rit type, A/B test, scenario, traffic segment, channels) is
    // configured on the platform; the stand-in has none, so these are empty.

    public String getRitType() {
        return "";
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public Map<String, String> getCustomData() {
        return Collections.emptyMap();
    }
}
