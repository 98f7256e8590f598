package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Track system state.
 */
public class TrackState {

    // static constants for encoding/decoding telegrams
    protected static final int STRING_LENGTH = 20;

    /**
     * These are candidate values for shutState. They are public and not final, so any code can
     * reassign them.
     */
    public static int TRACK_SHUT_RUN = 0;
    public static int TRACK_SHUT_RAILS = 1;
    public static int TRACK_SHUT_SUCCESS = 3;

    // variables & constants for internal use
    protected long increments;
    protected int calibLength;
    protected int calibTicks;
    protected int shutState;


//======================== Encoding/decoding =====================================================

    /**
     * Encodes all params as STRING_LENGTH hex characters.
     */
    public String encode() {
        // The layout is increments (8 hex) + calibLength (4) + calibTicks (4) + shutState (4) = 20
        // characters, which is STRING_LENGTH. The decode offsets 0, 8, 12 and 16 depend on this
        // order.
        StringBuilder encodedTrackState = new StringBuilder();
        StringUtils.appendHex(increments, 8, encodedTrackState);
        StringUtils.appendHex(calibLength, 4, encodedTrackState);
        StringUtils.appendHex(calibTicks, 4, encodedTrackState);
        StringUtils.appendHex(shutState, 4, encodedTrackState);
        return encodedTrackState.toString();
    }

    /**
     * Decode params of trackState from string.
     * @param   string  String the track state is decoded from.
     * @param   startIndex  String index in payload where to start decoding.
     * @return  The trackState; left unchanged if the string is too short.
     */
    public TrackState decode(String string, int startIndex) {
        // Unlike SysErrorListEntry, a too-short input returns this unchanged instead of null.
        // Callers therefore cannot tell from the result whether anything was decoded. For example,
        // startIndex 5 needs a length of 25 or more.
        if (string == null || string.length() < startIndex + STRING_LENGTH) {
            return this;
        }

        // increments is read as a long from 8 hex characters, while the other fields are ints from
        // 4 characters each.
        this.increments = RceTelegram.extractLongAsHex(string, startIndex+0,  8);
        this.calibLength = RceTelegram.extractIntAsHex(string, startIndex+8,  4);
        this.calibTicks = RceTelegram.extractIntAsHex(string, startIndex+12,  4);
        this.shutState = RceTelegram.extractIntAsHex(string, startIndex+16,  4);
        
        return this;
    }

    /**
     * @return the increments
     */
    public long getIncrements() {
        return increments;
    }

    /**
     * @param increments the increments to set
     */
    public void setIncrements(long increments) {
        this.increments = increments;
    }

    /**
     * @return the calibLength
     */
    public int getCalibLength() {
        return calibLength;
    }

    /**
     * @param calibLength the calibLength to set
     */
    public void setCalibLength(int calibLength) {
        this.calibLength = calibLength;
    }

    /**
     * @return the calibTicks
     */
    public int getCalibTicks() {
        return calibTicks;
    }

    /**
     * @param calibTicks the calibTicks to set
     */
    public void setCalibTicks(int calibTicks) {
        this.calibTicks = calibTicks;
    }

    /**
     * @return the shutState
     */
    public int getShutState() {
        return shutState;
    }

    /**
     * @param shutState the shutState to set
     */
    public void setShutState(int shutState) {
        this.shutState = shutState;
    }
    
    
//============================ Debug support =====================================================

    @Override
    public String toString() {
        return " [increments=" + increments + " calibLength=" + calibLength
                    + " calibTicks=" + calibTicks + " shutState=" + shutState + "]";
    }
    
}
