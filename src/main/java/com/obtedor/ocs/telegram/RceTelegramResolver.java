/*
 * Turns a raw received string into a decoded telegram object in up to three stages. First the
 * telegram type is read from the raw string. For NORM telegrams the message type is then read from
 * the payload, and for LOOP messages a command character and a parameter character together pick
 * the concrete message class. Each chosen class decodes the full raw string itself; the resolver
 * only picks the class, and an unmatched stage yields null instead of an exception.
 */
package com.obtedor.ocs.telegram;

/**
 * Resolver class for received telegrams.
 */
public class RceTelegramResolver {

    /**
     * Decodes string to RCE telegram if it can be decoded.
     * @param rawString content to be decoded
     * @return decoded telegram or <code>null</code> when the telegram type is unknown.
     */
    public static RceTelegram decodeTelegram(String rawString) {
        // Starting at null means any telegram type not matched by the if chain below is returned
        // as null.
        RceTelegram telegram = null;
        // The type is read from the raw string before any payload extraction, so the dispatch
        // below never needs to parse the payload for non-NORM types.
        TelegramType telType = RceTelegram.decodeTelType(rawString);
        
        if (telType == TelegramType.NORM) {
            // NORM telegrams need a second dispatch on their payload, while every other matched
            // type is decoded straight from the raw string by its own class.
            telegram = decodeNORMTelegram(rawString);
        } else if (telType == TelegramType.ACK) {
            telegram = new RceTelegramACK().decode(rawString);
        } else if (telType == TelegramType.NOACK) {
            telegram = new RceTelegramNOACK().decode(rawString);
        } else if (telType == TelegramType.CON) {
            telegram = new RceTelegramCON().decode(rawString);
        } else if (telType == TelegramType.KEEPALIVE) {
            telegram = new RceTelegramKEEPALIVE().decode(rawString);
        }
        
        return telegram;
    }
    
    /**
     * Reads the payload once, takes the message type from it and hands off to the matching
     * decoder; only LOOP, STRING and USERMSG are handled, and all other message types fall to the
     * default branch and return null.
     */
    protected static RceTelegramNORM decodeNORMTelegram(String rawString) {
        String payload = RceTelegram.getPayloadString(rawString);
        MessageType messageType = RceTelegramNORM.decodeMessageType(payload);
        
        // As with any switch on an enum, a null message type throws NullPointerException here
        // instead of reaching the default branch.
        switch (messageType) {
            case LOOP:
                // LOOP gets both strings because its command and parameter are read from the
                // payload-based body, while the concrete message class decodes from the raw
                // string.
                return decodeLOOPMessage(rawString, payload);
            case STRING:
                return new RceMessageString().decode(rawString);
            case USERMSG:
                return new RceMessageUsrMsg().decode(rawString);
            default:
                return null;
        }
    }
    
    /**
     * Builds a body string from the payload, reads a command character and a parameter character
     * from it, and uses the pair to pick one message class from a nested table. Matching is
     * case-sensitive, so 'C' and 'c', 'Y' and 'y', or 'Z' and 'z' lead to separate tables. The
     * same parameter in different tables maps to different classes: 'C' with '0' gives a catch
     * exit command, while 'c' with '0' gives a catch exit confirm event.
     */
    protected static RceMessageLOOP decodeLOOPMessage(String rawString, String payload) {
        StringBuilder body = new StringBuilder();
        body.append(payload);
        // The body is handed over as a StringBuilder, so any change made to it there is seen by
        // the two decode calls below, which both read body.toString().
        RceTelegramNORM.addMessageBodyString(body, 0);
        
        RceMessageLOOP telegram = null;
        // Command and parameter come from the same body string, so both reflect the same state of
        // the builder.
        char command = RceMessageLOOP.decodeCommand(body.toString());
        char cparam = RceMessageLOOP.decodeCparam(body.toString());
        
        if ('S' == command) { // station sequence 
            // None of the inner switches has a default branch, so an unknown parameter character
            // leaves telegram at null and the method returns null.
            switch (cparam) {
                case '0': telegram = new RceMessageS0ButtonLampCommand().decode(rawString); break;
                case 'A': telegram = new RceMessageSAStopClosedEvent().decode(rawString); break;
                case 'T': telegram = new RceMessageSTToteBarcodeScanEvent().decode(rawString); break;
                case 'M': telegram = new RceMessageSMMotorStateInfo().decode(rawString); break;
                case '2': telegram = new RceMessageS2OpenStopCommand().decode(rawString); break;
                case '6': telegram = new RceMessageS6FullStateInfo().decode(rawString); break;
                case 'c': telegram = new RceMessageScConveyorConfirm().decode(rawString); break;
                case 'b': telegram = new RceMessageSbButtonEvent().decode(rawString); break;
                case 'w': telegram = new RceMessageSwSetStationAutomaticCommand().decode(rawString); break;
                case 'x': telegram = new RceMessageSxStationOnEvent().decode(rawString); break;
                case 'y': telegram = new RceMessageSyStationOffEvent().decode(rawString); break;
            }
        } else if ('y' == command) { // sorter sequence
            switch (cparam) {
                case 'a': telegram = new RceMessageYaSorterScanEvent().decode(rawString); break;
                case 'i': telegram = new RceMessageYiBufferExitEvent().decode(rawString); break;
                case '0': telegram = new RceMessageY0SorterExitEvent().decode(rawString); break;
                case 'f': telegram = new RceMessageYfExitFailedEvent().decode(rawString); break;
            }
        } else if ('Y' == command) {
            switch (cparam) {
                case '0': telegram = new RceMessageY0SorterExitCommand().decode(rawString); break;
            }
        } else if ('N' == command) {
            switch (cparam) {
                case '7': telegram = new RceMessageN7TargetConveyorStateRequest().decode(rawString); break;
                // state info telegram is a catch-all for several different parameter characters:
                case '4':
                case '5':
                case '6':  telegram = new RceMessageNConveyorStateInfo(cparam).decode(rawString); break;
            }
        } else if ('Z' == command) {
            switch (cparam) {
                case '7': telegram = new RceMessageZ7FlushCommand().decode(rawString); break;
            }
        } else if ('z' == command) {
            switch (cparam) {
                case '9': telegram = new RceMessageZ9FlushResultEvent().decode(rawString); break;
            }
        } else if ('m' == command) { // hand put Sequence
            switch (cparam) {
                case '0': telegram = new RceMessageM0CatchExitEvent().decode(rawString); break;
                case 'l': telegram = new RceMessageMlItemLoadedEvent().decode(rawString); break;
                case 'E': telegram = new RceMessageMECarrierReadEvent().decode(rawString); break;
                case '3': telegram = new RceMessageM3CatchScanEvent().decode(rawString); break;
                case '1': telegram = new RceMessageM1CallEntryConfirmEvent().decode(rawString); break;
                case '4': telegram = new RceMessageM4CatchFailedEvent().decode(rawString); break;
            }
        } else if ('C' == command) { // catch sequence
            switch (cparam) {
                case '0': telegram = new RceMessageC0CatchExitCommand().decode(rawString); break;
                case '1': telegram = new RceMessageC1CatchDeleteCommand().decode(rawString); break;
                case '2': telegram = new RceMessageC2CatchReservationRelease().decode(rawString); break;
                case '7': telegram = new RceMessageC7CallEntryCommand().decode(rawString); break;
                case '8': telegram = new RceMessageC8DeleteCallCommand().decode(rawString); break;
                case 'B': telegram = new RceMessageCBCarrierPostingInfoResponse().decode(rawString); break;
                case 'T': telegram = new RceMessageCTTestModeActivateEvent().decode(rawString); break;
                case 'R': telegram = new RceMessageCRRestartRecoveryFinished().decode(rawString); break;
                // For 'W' the instance comes from RceMessageCWSetWildcardFactory.getRequest()
                // rather than a constructor; the lowercase 'c' table uses getResponse() for the
                // same parameter.
                case 'W': telegram = RceMessageCWSetWildcardFactory
                                        .getRequest().decode(rawString); break; 
                case '9': telegram = new RceMessageC9LoadingInfoResponse().decode(rawString); break; 
                case 'A': telegram = new RceMessageCAAutoIngoingMessageRequest().decode(rawString); break; 
                case 'C': telegram = new RceMessageCCBufferBalancingCommand().decode(rawString); break; 
                case 'd': telegram = new RceMessageCdDecisionPointCommand().decode(rawString); break;

            }
        } else if ('c' == command) { // catch sequence
            switch (cparam) {
                case '0': telegram = new RceMessageC0CatchExitConfirmEvent().decode(rawString); break;
                case 'l': telegram = new RceMessageClItemLoadedEvent().decode(rawString); break;
                case 'f': telegram = new RceMessageCfCarrierLostEvent().decode(rawString); break;
                case '1': telegram = new RceMessageC1CallEntryConfirmEvent().decode(rawString); break;
                case '4': telegram = new RceMessageC4CatchExitFailedEvent().decode(rawString); break;
                case '2': telegram = new RceMessageC2CatchReservationStopped().decode(rawString); break;
                case '3': telegram = new RceMessageC3CatchScanEvent().decode(rawString); break;
                case 'E': telegram = new RceMessageCEStationScanEvent().decode(rawString); break;
                case 'B': telegram = new RceMessageCBCarrierPostingInfoRequest().decode(rawString); break;
                case 'T': telegram = new RceMessageCTTestModeStateEvent().decode(rawString); break;
                case 'R': telegram = new RceMessageCRRestartRecoveryRequest().decode(rawString); break;
                case 'W': telegram = RceMessageCWSetWildcardFactory
                                        .getResponse().decode(rawString); break; 
                case '9': telegram = new RceMessageC9LoadingInfoRequest().decode(rawString); break; 
                case 'A': telegram = new RceMessagecAAutoIngoingMessageResponse().decode(rawString); break; 
                case 'm': telegram = new RceMessageCMCarrierThicknessMeasurementInfo().decode(rawString); break; 

            }
        } else if ('T' == command) { // release catch sequence
            switch (cparam) {
                case '0': telegram = new RceMessageT0CatchExitCommand().decode(rawString); break;
                case '7': telegram = new RceMessageT7CallEntryCommand().decode(rawString); break;
                case '1': telegram = new RceMessageT1CatchDeleteCommand().decode(rawString); break;
                case '8': telegram = new RceMessageT8DeleteCallCommand().decode(rawString); break;
            }
        } else if ('h' == command) { 
            switch (cparam) {
                case 's': telegram = new RceMessageHsCarrierInPositionEvent().decode(rawString); break;
            }
        } else if ('A' == command) { // error code & errorlist request
            switch (cparam) {
                case 'j': telegram = new RceMessageAjErrorListInfo().decode(rawString); break;
                case 'S': telegram = new RceMessageASSysErrorList().decode(rawString); break;
                case '6': telegram = new RceMessageA6ErrorListRequest().decode(rawString); break;
                case '4': telegram = new RceMessageA4StartConveyorCommand().decode(rawString); break;
                case '3': telegram = new RceMessageA3StopConveyorCommand().decode(rawString); break;
            }
        }
        
        // The timestamp is set only when a pair matched and that class's decode returned non-null;
        // it records the decoding time in milliseconds since the epoch. Telegrams decoded outside
        // the LOOP path get no timestamp here.
        if (telegram != null) {
            telegram.setTimestamp(System.currentTimeMillis());
        }
        
        return telegram;
    }
    
}
