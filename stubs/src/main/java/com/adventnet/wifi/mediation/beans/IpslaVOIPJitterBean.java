// Stand-in for the device-configuration (mediation) library's IpslaVOIPJitterBean: a UDP jitter operation
// with a VoIP codec and ICPIF advantage factor.
package com.adventnet.wifi.mediation.beans;

public class IpslaVOIPJitterBean extends IpslaUDPEchoBean {

    /** rttType jitter */
    public static final int VOIP_JITTER_TYPE = 9;

    private int voipCodec;
    private Integer icpifAdvantageFactor;

    public int getIpslaOperationType() {
        return VOIP_JITTER_TYPE;
    }

    public int getVOIPCodec() {
        return voipCodec;
    }

    public void setVOIPCodecType(int codec) {
        this.voipCodec = codec;
    }

    public Integer getICPIFAdvantageFactor() {
        return icpifAdvantageFactor;
    }

    public void setICPIFAdvantageFactor(int factor) {
        this.icpifAdvantageFactor = factor;
    }
}
