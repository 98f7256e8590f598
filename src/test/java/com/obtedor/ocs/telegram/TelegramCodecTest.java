/*
 * Checks that each telegram class encodes to a string which RceTelegramResolver decodes back to
 * the same class, the same encoding and the same getter values, and covers truncated payloads,
 * unknown type codes, flag and category lookups and padding. everyTelegram supplies the instances.
 * fill sets their fields through reflection, and fields reads them back through reflection.
 * Together these let one loop cover every class without per-class assertions. The later tests use
 * roundTrip and truncated for targeted checks. They rely on the fixed values fill writes: 5, 7L,
 * "CARRIER1".
 */
package com.obtedor.ocs.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obtedor.ocs.StringUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class TelegramCodecTest {

    /** One instance of every class in RceTelegramResolver's table, plus the non-NORM telegrams. */
    private static List<RceTelegram> everyTelegram() {
        // A second ACK with a time set, so that the timed encoding is round-tripped as well as the
        // plain one.
        RceTelegramACK ackWithTime = new RceTelegramACK();
        ackWithTime.setTime(0x1234, 0x56789);
        return Arrays.asList(new RceTelegramACK(), ackWithTime, new RceTelegramNOACK(), new RceTelegramCON(),
                new RceTelegramKEEPALIVE(), new RceMessageString(), new RceMessageUsrMsg(),
                new RceMessageS0ButtonLampCommand(), new RceMessageSAStopClosedEvent(),
                new RceMessageSTToteBarcodeScanEvent(), new RceMessageSMMotorStateInfo(),
                new RceMessageS2OpenStopCommand(), new RceMessageS6FullStateInfo(), new RceMessageScConveyorConfirm(),
                new RceMessageSbButtonEvent(), new RceMessageSwSetStationAutomaticCommand(),
                new RceMessageSxStationOnEvent(), new RceMessageSyStationOffEvent(),
                new RceMessageYaSorterScanEvent(), new RceMessageYiBufferExitEvent(), new RceMessageY0SorterExitEvent(),
                new RceMessageYfExitFailedEvent(), new RceMessageY0SorterExitCommand(),
                new RceMessageN7TargetConveyorStateRequest(), new RceMessageNConveyorStateInfo('4'),
                new RceMessageNConveyorStateInfo('5'), new RceMessageNConveyorStateInfo('6'),
                new RceMessageZ7FlushCommand(), new RceMessageZ9FlushResultEvent(),
                new RceMessageM0CatchExitEvent(), new RceMessageMlItemLoadedEvent(), new RceMessageMECarrierReadEvent(),
                new RceMessageM3CatchScanEvent(), new RceMessageM1CallEntryConfirmEvent(),
                new RceMessageM4CatchFailedEvent(),
                new RceMessageC0CatchExitCommand(), new RceMessageC1CatchDeleteCommand(),
                new RceMessageC2CatchReservationRelease(), new RceMessageC7CallEntryCommand(),
                new RceMessageC8DeleteCallCommand(), new RceMessageCBCarrierPostingInfoResponse(),
                new RceMessageCTTestModeActivateEvent(), new RceMessageCRRestartRecoveryFinished(),
                RceMessageCWSetWildcardFactory.getRequest(), new RceMessageC9LoadingInfoResponse(),
                new RceMessageCAAutoIngoingMessageRequest(), new RceMessageCCBufferBalancingCommand(),
                new RceMessageCdDecisionPointCommand(),
                new RceMessageC0CatchExitConfirmEvent(), new RceMessageClItemLoadedEvent(),
                new RceMessageCfCarrierLostEvent(), new RceMessageC1CallEntryConfirmEvent(),
                new RceMessageC4CatchExitFailedEvent(), new RceMessageC2CatchReservationStopped(),
                new RceMessageC3CatchScanEvent(), new RceMessageCEStationScanEvent(),
                new RceMessageCBCarrierPostingInfoRequest(), new RceMessageCTTestModeStateEvent(),
                new RceMessageCRRestartRecoveryRequest(), RceMessageCWSetWildcardFactory.getResponse(),
                new RceMessageC9LoadingInfoRequest(), new RceMessagecAAutoIngoingMessageResponse(),
                new RceMessageCMCarrierThicknessMeasurementInfo(),
                new RceMessageT0CatchExitCommand(), new RceMessageT7CallEntryCommand(),
                new RceMessageT1CatchDeleteCommand(), new RceMessageT8DeleteCallCommand(),
                new RceMessageHsCarrierInPositionEvent(),
                new RceMessageAjErrorListInfo(), new RceMessageASSysErrorList(), new RceMessageA6ErrorListRequest(),
                new RceMessageA4StartConveyorCommand(), new RceMessageA3StopConveyorCommand());
    }

    /** Sets every one-argument setter of the telegram to a value that differs from the default. */
    private static void fill(RceTelegram telegram) throws Exception {
        // getMethods also returns inherited public methods, so setters declared on base telegram
        // classes are filled too.
        for (Method m : telegram.getClass().getMethods()) {
            // Setters with more than one argument, such as setTime, are skipped, as are the two
            // named ones. Those fields keep their defaults on both sides of the comparison.
            if (!m.getName().startsWith("set") || m.getParameterCount() != 1
                    || m.getName().equals("setTimestamp") || m.getName().equals("setConnectionName")) {
                continue;
            }
            // Only the declared parameter type decides the value, so two setters of the same type
            // on one telegram receive the same value.
            Class<?> type = m.getParameterTypes()[0];
            // An enum gets its constant at index 1, so an enum with a single constant would throw
            // here. Types not listed, such as char or double, yield null.
            Object value = type == int.class ? 5 : type == long.class ? 7L : type == short.class ? (short) 3
                    : type == boolean.class ? true : type == String.class ? "CARRIER1"
                    : type.isEnum() ? type.getEnumConstants()[1] : null;
            // A null value means the type is unsupported, and the setter is never called.
            if (value != null) {
                m.invoke(telegram, value);
            }
        }
    }

    /**
     * Collects every public no-argument get or is method as its String.valueOf text. A null result
     * becomes "null", and objects compare by their toString. The TreeMap keeps keys sorted, so
     * failure messages list fields in a stable order. getTimestamp is left out to match fill.
     */
    private static Map<String, String> fields(RceTelegram telegram) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (Method m : telegram.getClass().getMethods()) {
            if ((m.getName().startsWith("get") || m.getName().startsWith("is")) && m.getParameterCount() == 0
                    && !m.getName().equals("getClass") && !m.getName().equals("getTimestamp")) {
                fields.put(m.getName(), String.valueOf(m.invoke(telegram)));
            }
        }
        return fields;
    }

    @Test
    public void everyTelegramDecodesToItsClassWithTheSameFields() throws Exception {
        // For each telegram, the steps are fill, encode, then decode. The assertions then check
        // the class, the re-encoded string and the getter map.
        for (RceTelegram telegram : everyTelegram()) {
            fill(telegram);
            String raw = telegram.encode();
            RceTelegram decoded = RceTelegramResolver.decodeTelegram(raw);
            // The failure message names the class and the raw string, so a failing case in the
            // loop can be identified.
            String what = telegram.getClass().getSimpleName() + " " + raw;
            assertSame(what, telegram.getClass(), decoded.getClass());
            // Comparing the re-encoding also catches encoded fields that have no getter.
            assertEquals(what, raw, decoded.encode());
            assertEquals(what, fields(telegram), fields(decoded));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends RceTelegram> T roundTrip(T telegram) {
        // The unchecked cast assumes the resolver picks the same class as the input, which
        // everyTelegramDecodesToItsClassWithTheSameFields asserts for all of them.
        return (T) RceTelegramResolver.decodeTelegram(telegram.encode());
    }

    /** Fills the LOOP telegram, encodes it and decodes the encoding cut to a cstring of the given length. */
    @SuppressWarnings("unchecked")
    private static <T extends RceMessageLOOP> T truncated(T telegram, int cstringLength) throws Exception {
        // The telegram is filled first, so every field the cut keeps holds a non-default value. A
        // field that comes back as a default therefore shows the cut excluded it.
        fill(telegram);
        String raw = telegram.encode();
        // The substring keeps the fixed prefix in front of the cstring plus cstringLength of its
        // characters.
        return (T) RceTelegramResolver.decodeTelegram(
                raw.substring(0, 22 + RceTelegramNORM.MESSAGE_HEADER_LENGTH + 10 + cstringLength));
    }

    @Test
    public void shortCstringsDecodeOnlyTheFieldsTheyHold() throws Exception {
        // Ten cstring characters reach the TU type, which is 5 from fill, but not the carrier id,
        // which stays null.
        RceMessageCBCarrierPostingInfoRequest postingType = truncated(new RceMessageCBCarrierPostingInfoRequest(), 10);
        assertEquals(5, postingType.getTuType());
        assertNull(postingType.getCarrierId());
        // Thirty-eight characters reach the carrier id, but the response destination is cut off
        // and stays 0 instead of 5.
        RceMessageCBCarrierPostingInfoRequest posting = truncated(new RceMessageCBCarrierPostingInfoRequest(), 38);
        assertEquals("CARRIER1", posting.getCarrierId());
        assertEquals(0, posting.getResponseDestinationRceNr());

        RceMessageC9LoadingInfoRequest loading = truncated(new RceMessageC9LoadingInfoRequest(), 38);
        assertEquals("CARRIER1", loading.getCarrierId());
        assertEquals(0, loading.getLoadingUnitDestinationRce());

        // Fifty characters reach the packet id, 7L from fill, but not the destination RCE.
        RceMessageC7CallEntryCommand call = truncated(new RceMessageC7CallEntryCommand(), 50);
        assertEquals(7L, call.getPacketId());
        assertEquals(0, call.getLoadingUnitDestinationRce());

        // Forty-one characters of the response end before its carrier id.
        assertNull(truncated(new RceMessageCBCarrierPostingInfoResponse(), 41).getCarrierId());
    }

    @Test
    public void unknownTelegramTypeOrLoopPairDecodesToNull() {
        String ack = new RceTelegramACK().encode();
        // The two characters at offsets 8 and 9 are replaced with "7F", a type code the resolver
        // has no class for. The result is null rather than an exception.
        assertNull(RceTelegramResolver.decodeTelegram(ack.substring(0, 8) + "7F" + ack.substring(10)));
        String loop = new RceMessageA3StopConveyorCommand().encode();
        // This is the offset of the two-character command pair in a LOOP telegram. Keeping
        // everything before it lets another pair be spliced in.
        int command = 22 + RceTelegramNORM.MESSAGE_HEADER_LENGTH + 8;
        // "Q3" and "A9" are pairs absent from the resolver's table, so both decode to null.
        assertNull(RceTelegramResolver.decodeTelegram(loop.substring(0, command) + "Q3"));
        assertNull(RceTelegramResolver.decodeTelegram(loop.substring(0, command) + "A9"));
    }

    @Test
    public void flagAndCategoryCodes() {
        RceMessageC7CallEntryCommand call = new RceMessageC7CallEntryCommand();
        call.setFlags(RceMessageC7CallEntryCommand.FLAG_LAST);
        assertTrue(roundTrip(call).isLast());
        assertFalse(call.isFullLine());
        call.setFullLine();
        assertTrue(roundTrip(call).isFullLine());
        // Flag value 3 matches neither FLAG_LAST nor the full-line flag, so both getters report
        // false.
        call.setFlags(3);
        assertFalse(call.isLast() || call.isFullLine());

        // Codes outside each enum's range, here 5 and -1, map to UNKNOWN.
        assertEquals(WeightCategory.EMPTY, WeightCategory.valueOf(1));
        assertEquals(WeightCategory.UNKNOWN, WeightCategory.valueOf(5));
        assertEquals(ThicknessCategory.BULKY, ThicknessCategory.valueOf(3));
        assertEquals(ThicknessCategory.UNKNOWN, ThicknessCategory.valueOf(-1));

        assertEquals(RceMessageS6FullStateInfo.State.OCCUPIED, RceMessageS6FullStateInfo.State.fromValue(2));
        // fromValue(9) falls back to FULL. fromName is case-sensitive, so "empty" also falls back
        // to FULL while "EMPTY" matches.
        assertEquals(RceMessageS6FullStateInfo.State.FULL, RceMessageS6FullStateInfo.State.fromValue(9));
        assertEquals(RceMessageS6FullStateInfo.State.EMPTY, RceMessageS6FullStateInfo.State.fromName("EMPTY"));
        assertEquals(RceMessageS6FullStateInfo.State.FULL, RceMessageS6FullStateInfo.State.fromName("empty"));
    }

    @Test
    public void eventStatesFollowTheParameterCharacter() {
        // These events are default-constructed, so their executed or failed state comes from the
        // parameter character each class writes, not from any setter.
        assertTrue(roundTrip(new RceMessageY0SorterExitEvent()).isExecuted());
        assertTrue(roundTrip(new RceMessageYfExitFailedEvent()).isFailed());
        assertTrue(roundTrip(new RceMessageM0CatchExitEvent()).isExecuted());
        assertTrue(roundTrip(new RceMessageM4CatchFailedEvent()).isFailed());

        // Each constructor character selects exactly one of the three conveyor states after
        // decoding.
        RceMessageNConveyorStateInfo stop = roundTrip(new RceMessageNConveyorStateInfo('4'));
        RceMessageNConveyorStateInfo start = roundTrip(new RceMessageNConveyorStateInfo('5'));
        RceMessageNConveyorStateInfo shutdown = roundTrip(new RceMessageNConveyorStateInfo('6'));
        assertTrue(stop.isStopped() && !stop.isStarted() && !stop.isShuttingDown());
        assertTrue(start.isStarted() && !start.isStopped());
        assertTrue(shutdown.isShuttingDown() && !shutdown.isStopped());
    }

    @Test
    public void unsetScanIdIsSentAsNoread() {
        // A scan event with no carrier id reports isNoread. It is sent as the text NOREAD, which
        // decodes as that carrier id.
        RceMessageYaSorterScanEvent scan = new RceMessageYaSorterScanEvent();
        assertTrue(scan.isNoread());
        RceMessageYaSorterScanEvent decoded = roundTrip(scan);
        assertTrue(decoded.isNoread());
        assertEquals("NOREAD", decoded.getCarrierId());
        scan.setCarrierId("4711");
        assertFalse(roundTrip(scan).isNoread());
    }

    @Test
    public void errorListsKeepFlagsAndEntries() {
        RceMessageAjErrorListInfo list = new RceMessageAjErrorListInfo();
        list.setListEnd(true);
        list.setTotalEntries(2);
        // The second entry uses unit 239 alongside the first entry's larger values. The lists are
        // then compared through their toString output.
        list.addEntry(3, 0x1234, 0xABC, 0x55, 9);
        list.addEntry(239, 1, 1, 2, 3);
        RceMessageAjErrorListInfo decoded = roundTrip(list);
        assertFalse(decoded.isListStart());
        assertTrue(decoded.isListEnd());
        assertEquals(2, decoded.getTotalEntries());
        assertEquals(list.getEntries().toString(), decoded.getEntries().toString());
        assertEquals(0x1234, decoded.getEntries().get(0).getUnitId());
        // Both flags can be true at once. listStart was false on the first round trip and is true
        // on the second.
        list.setListStart(true);
        assertTrue(roundTrip(list).isListStart());

        RceMessageASSysErrorList sys = new RceMessageASSysErrorList();
        sys.setTotalEntries(2);
        sys.addEntry(0x11, 0xFFFF);
        sys.addEntry(7, 0);
        // Here the whole object is compared, so the test depends on RceMessageASSysErrorList's
        // equals.
        assertEquals(sys, roundTrip(sys));
    }

    @Test
    public void userMessageArgumentsArePaddedToTwentyCharacters() {
        RceMessageUsrMsg msg = new RceMessageUsrMsg();
        msg.setErrNum(0x42);
        msg.setDest(3);
        msg.setArg1("only one");
        RceMessageUsrMsg decoded = roundTrip(msg);
        assertEquals(0x42, decoded.getErrNum());
        assertEquals(3, decoded.getDest());
        // Each argument is right-padded with spaces to 20 characters. The unset arg5 decodes as 20
        // spaces, and a 21-character argument loses its last character.
        assertEquals("only one            ", decoded.getArg1());
        assertEquals("                    ", decoded.getArg5());
        msg.setArg2("twenty-one characters");
        assertEquals("twenty-one character", roundTrip(msg).getArg2());
    }

    @Test
    public void stringUtilsPadWithoutTruncating() {
        StringBuilder sb = new StringBuilder();
        StringUtils.appendInt(42, 5, sb);
        StringUtils.appendHex(255, 4, sb);
        StringUtils.appendHex(0xFFFFFFFFL, 8, sb);
        StringUtils.appendHex(0x12345, 4, sb);
        StringUtils.appendStringReverse("ab", 4, sb);
        StringUtils.appendString("ab", 4, sb);
        StringUtils.appendString(null, 2, sb);
        StringUtils.appendStringReverse("abcdef", 3, sb);
        // The pieces, in order, are: "00042"; "00FF"; "FFFFFFFF"; "12345" (five digits, not cut to
        // four); "ab  " (reverse pads on the right); "  ab" (pads on the left); "  " for null; and
        // "abcdef" (longer than 3 and kept whole).
        assertEquals("0004200FFFFFFFFFF12345ab    ab  abcdef", sb.toString());
    }
}
