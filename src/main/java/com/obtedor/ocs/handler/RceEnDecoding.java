package com.obtedor.ocs.handler;

import com.google.common.base.Charsets;
import com.obtedor.ocs.StringUtils;
import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramResolver;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Channel handlers to deal with encoding and decoding of {@link RceTelegram}s.
 * 
 * Encoding requires a {@link ChecksumWithGap} during instantiation, either passed to the constructor or created by
 * the factory function:
 * 
 * <pre>
 * {@code
 * Channelpipepline p = ...
 * p.addLast(RceEnDecoding.TelegramEncoder.create());
 * }
 * </pre>
 * 
 * For decoding incoming {@link ByteBuf}s into {@link RceTelegram}s, 3 handlers are required which should get installed
 * in the following order:
 * 
 * <pre>
 * {@code
 * p.addLast(new RceEnDecoding.FrameDecoder());
 * // maybe some other handlers to catch ByteBufs bodies which are not RCE frames, ...
 * p.addLast(RceEnDecoding.RceChecksumVerifyHandler.create()); 
 * p.addLast(new RceEnDecoding.TelegramResolverHandler());
 * }
 * </pre>
 */
final class RceEnDecoding {

    private RceEnDecoding()
    {

    }

    /**
     * Same overhead as calculateFrameLength adds. For example, a 22-char payload gives a 28-byte
     * frame.
     */
    static final int FRAME_SIZE = 6; // 1 for framing start, 4 for length with padding + 1 for framing end byte

    static final int START_FRAME_BYTE = 2;

    static final int END_FRAME_BYTE = 3;

    /**
     * pos19 to pos27
     */
    static final int CHECKSUM_FIELD_START_INDEX = 18;

    static final int CHECKSUM_FIELD_LENGTH = 8;

    /**
     * Exclusive end, 26. Indices count from the first byte after the start delimiter, so the field
     * is at 18..25 in a decoded frame and at 19..26 in an encoded one.
     */
    static final int CHECKSUM_FIELD_END_INDEX = CHECKSUM_FIELD_START_INDEX + CHECKSUM_FIELD_LENGTH;

    /**
     * Formats the given number to a length 4 hex string with zero-padding at the top left or truncates at the top left
     * if the provided number requires more than 4 places in hex.
     */
    static String to4DigitHexString(int num)
    {
        StringBuilder builder = new StringBuilder();
        StringUtils.appendHex(num, 4, builder);
        return builder.toString();
    }

    /**
     * Calculate the RCE frame length including the first start framing byte (0x02).
     */
    static int calculateFrameLength(int payloadSize)
    {
        // Adds the same 6 bytes as FRAME_SIZE. Only results up to 0xFFFF fit the 4-digit length
        // field.
        return payloadSize + 6;
    }

    /**
     * Calculate checksum ignoring checksum field in the payload.
     */
    static long calcChecksum(ByteBuf ofBuf, Checksum checksum, int offset, int delimiterByteIndex)
    {
        // Reset first so a previous calculation on the same Checksum instance does not carry over.
        checksum.reset();
        // Covers offset..offset+17 and resumes at offset+26, so the 8 checksum characters are
        // never hashed and can be filled in afterwards.
        for (int i = offset; i < CHECKSUM_FIELD_START_INDEX + offset; i++) {
            checksum.update(ofBuf.getByte(i));
        }
        // delimiterByteIndex is absolute and exclusive, so the end delimiter is not hashed.
        for (int i = CHECKSUM_FIELD_END_INDEX + offset; i < delimiterByteIndex; i++) {
            checksum.update(ofBuf.getByte(i));
        }

        return checksum.getValue();
    }

    /**
     * Inbound framing decoder. Takes input byte sequences and outputs frames to further decode to acutal
     * {@link RceTelegram}s.
     */
    static final class FrameDecoder extends ByteToMessageDecoder {

        private static final Logger LOG = LoggerFactory.getLogger(FrameDecoder.class);

        enum State {
            /** wait for 0x02 to arrive in the buffer */
            WAIT_FOR_FRAME_START,
            /** read 4 byte hex length */
            READ_FRAME_LENGTH,
            /** wait until the rest of the frame incl. end frame delimiter byte is readable */
            READ_PAYLOAD
        }

        private State state = State.WAIT_FOR_FRAME_START;

        private int frameLength;

        /**
         * Bytes still expected after the start byte, counted from the start of the length field:
         * frameLength - 1.
         */
        private int remainingLengthToRead;

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out)
        {
            // ByteToMessageDecoder calls decode again while bytes are consumed without output.
            // Each break therefore either waits for more input or, after a skipped byte, lets the
            // next byte be examined.
            switch (state) {
                case WAIT_FOR_FRAME_START:
                    if (buf.readableBytes() < 1) {
                        break;
                    }

                    // Bytes before a start byte are dropped one per call.
                    if (buf.readByte() != START_FRAME_BYTE) {
                        buf.discardReadBytes();
                        break;
                    }

                    state = State.READ_FRAME_LENGTH;
                    LOG.trace("detected frame start at buffer readerIndex {}", buf.readerIndex() - 1);
                // fallthrough
                case READ_FRAME_LENGTH:
                    if (buf.readableBytes() < 4) {
                        LOG.trace("wait for more length field bytes to arrive");
                        break;
                    }

                    // Marks the start of the length field. READ_PAYLOAD resets to this mark on
                    // every call, so the forwarded frame includes the 4 length characters.
                    buf.markReaderIndex();
                    String lengthStr = buf.readCharSequence(4, Charsets.US_ASCII).toString();
                    // Non-hex characters make parseUnsignedInt throw NumberFormatException. A
                    // length that fails leaves the decoder waiting for the next start byte.
                    state = State.WAIT_FOR_FRAME_START;
                    frameLength = Integer.parseUnsignedInt(lengthStr, 16);
                    // frameLength counts the start and end bytes. The slice read below is
                    // frameLength - 2 bytes, so a value below 2 would make that count negative.
                    if (frameLength < 2) {
                        throw new DecoderException("length field must be 2 or greater but was " + frameLength);
                    }
                    state = State.READ_PAYLOAD;

                    // start delimiter byte already read
                    remainingLengthToRead = frameLength - 1;
                    LOG.trace("telegram is {} bytes long according to length field", frameLength);
                // fallthrough
                case READ_PAYLOAD:
                    // Rewinds to the length field so the whole remainder is compared. For example,
                    // length 0x001C = 28 needs 27 bytes: 4 length chars, 22 payload chars and the
                    // end byte.
                    buf.resetReaderIndex();
                    if (buf.readableBytes() < remainingLengthToRead) {
                        LOG.trace("wait for more payload bytes to arrive");
                    }
                    else {
                        // The new buffer holds the length field plus the payload and starts at its
                        // own index 0. The checksum indices downstream depend on this.
                        ByteBuf frameBuf = buf.readBytes(remainingLengthToRead - 1); // -1 because of end delimiter byte
                        byte endDelimiter = buf.readByte();
                        // The frame is consumed either way, so the search for the next start byte
                        // begins after it, also when the end byte is wrong.
                        state = State.WAIT_FOR_FRAME_START;
                        if (endDelimiter != END_FRAME_BYTE) {
                            // The slice is owned here until it is added to out, so it is released
                            // before throwing.
                            frameBuf.release();
                            throw new DecoderException("invalid message because end delimiter byte " + endDelimiter
                                    + " != " + END_FRAME_BYTE);
                        }
                        LOG.trace("read end frame delimiter. forward buffer slice", buf.readerIndex());
                        // Drops consumed bytes so the next frame search starts at the front of the
                        // cumulation.
                        buf.discardReadBytes();
                        out.add(frameBuf);
                    }
                    break;
                default:
                    throw new Error("shouldn't reach here");
            }
        }
    }

    /**
     * Checksum over a buffer with one excluded range. The wrapped Checksum is reset and reused on
     * every call, so one instance must not be used by two threads at once.
     */
    final static class ChecksumWithGap {
        private final Checksum checksum;

        private final int offset;

        private final int gapStartIndex;

        private final int gapLength;

        /**
         * @param checksum
         *            algorithm to use for calculation
         * @param offset
         *            offset in ByteBuf where calculation starts (bytes before are ignored)
         * @param gapStartIndex
         *            incl. gap-start-index to be ignored in checksum calculation (relative to offset)
         * @param gapLength
         *            length to ignore
         */
        ChecksumWithGap(Checksum checksum, int offset, int gapStartIndex, int gapLength)
        {
            this.checksum = checksum;
            this.offset = offset;
            this.gapStartIndex = gapStartIndex;
            this.gapLength = gapLength;
        }

        public long calc(ByteBuf buf, int length)
        {
            checksum.reset();
            // offset and gap are relative, while length is an absolute, exclusive end. For
            // example, offset 1, gap 18 and gap length 8 hash indices 1..18 and 27..length-1.
            for (int i = offset, gapStartIndexWithOffset = offset + gapStartIndex; i < gapStartIndexWithOffset; i++) {
                checksum.update(buf.getByte(i));
            }
            for (int i = gapStartIndex + gapLength + offset; i < length; i++) {
                checksum.update(buf.getByte(i));
            }

            return checksum.getValue();
        }
    }

    /**
     * Checks that a frame is long enough to contain the checksum field. Passes through or discards the frame.
     */
    static final class RceChecksumVerifyHandler extends SimpleChannelInboundHandler<ByteBuf> {

        private static final Logger LOG = LoggerFactory.getLogger(RceChecksumVerifyHandler.class);

        private final ChecksumWithGap checksum;

        private final AtomicInteger tooShortFrames = new AtomicInteger(0);

        private final AtomicInteger wrongChecksumFrames = new AtomicInteger(0);

        /**
         * @param checksum
         *            calculation algorithm to use
         */
        RceChecksumVerifyHandler(ChecksumWithGap checksum)
        {
            this.checksum = checksum;
        }

        /**
         * Convenient factory function with CRC32 checksum.
         */
        public static RceChecksumVerifyHandler create()
        {
            // Offset 0 because the decoded frame starts at the length field; FrameDecoder already
            // removed the start byte.
            return new RceChecksumVerifyHandler(new ChecksumWithGap(new CRC32(), 0,
                    RceEnDecoding.CHECKSUM_FIELD_START_INDEX, RceEnDecoding.CHECKSUM_FIELD_LENGTH));
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg)
        {
            // A frame shorter than 26 bytes cannot hold the checksum field. Returning without
            // retain lets SimpleChannelInboundHandler release it.
            if (msg.readableBytes() < CHECKSUM_FIELD_END_INDEX) {
                tooShortFrames.incrementAndGet();
                LOG.warn("RCE frame is too short {} and does not contain checksum. "
                        + "Expected checksum from payload index {} to {}. discard frame",
                        msg.readableBytes(), CHECKSUM_FIELD_START_INDEX, CHECKSUM_FIELD_END_INDEX);
                return;
            }

            // Uses absolute indices and relies on the frame starting at index 0, as FrameDecoder
            // produces it.
            long calculatedChecksum = checksum.calc(msg, msg.readableBytes());
            msg.readerIndex(CHECKSUM_FIELD_START_INDEX);
            String readChecksumHexStr = msg.readCharSequence(CHECKSUM_FIELD_LENGTH, Charsets.US_ASCII).toString();
            // CRC32 values reach at most 0xFFFFFFFF, which a long holds as a positive number.
            // Non-hex characters throw NumberFormatException.
            long readChecksum = Long.parseLong(readChecksumHexStr, 16);
            if (readChecksum != calculatedChecksum) {
                wrongChecksumFrames.incrementAndGet();
                LOG.warn("RCE frame checksum {} does not match calculated checksum {}. discard frame",
                        readChecksumHexStr, Long.toHexString(calculatedChecksum));
                return;
            }

            // Skips the 4-character length field so the next handler sees only the payload.
            msg.readerIndex(4);

            LOG.trace("checksum verification of incoming telegram successful");

            // pass to next readers
            ctx.fireChannelRead(msg.retain());
        }

        public int getTooShortFrames()
        {
            return tooShortFrames.get();
        }

        public int getWrongChecksumFrames()
        {
            return wrongChecksumFrames.get();
        }
    }

    /**
     * Resolves an {@link RceTelegram} from an incoming {@link ByteBuf}.
     */
    static final class TelegramResolverHandler extends SimpleChannelInboundHandler<ByteBuf> {

        private static final Logger LOG = LoggerFactory.getLogger(TelegramResolverHandler.class);

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg)
        {
            // Decodes from the reader index, i.e. the payload after the length field.
            String rawStr = msg.toString(Charsets.US_ASCII);
            RceTelegram tel = RceTelegramResolver.decodeTelegram(rawStr);
            // An unparsable telegram is logged and dropped; nothing is passed on.
            if (tel == null) {
                LOG.error("telegram could not be parsed: {}", rawStr);
                return;
            }
            LOG.trace("telegram successfully parsed: {} from string {}", tel, rawStr);
            ctx.fireChannelRead(tel);
        }
    }

    /**
     * Calculates checksum and stores it at offset + 18
     */
    static final class TelegramEncoder extends MessageToByteEncoder<RceTelegram> {
        private static final Logger LOG = LoggerFactory.getLogger(TelegramEncoder.class);

        private final ChecksumWithGap checksum;

        TelegramEncoder(ChecksumWithGap checksum)
        {
            this.checksum = checksum;
        }

        public static ChannelHandler create()
        {
            // Offset 1 skips the start byte, so the checksum field is at frame indices 19..26,
            // matching the writer index used in encode.
            return new TelegramEncoder(new ChecksumWithGap(new CRC32(), 1, 18, 8));
        }

        /**
         * Encodes a telegram to a ByteBuf frame in which following fields are set:
         * <ul>
         * <li>begin frame byte 0x02,
         * <li>length of frame incl. begin and end frame byte,
         * <li>payload of the {@link RceTelegram},
         * <li>end frame byte 0x03,
         * <li>checksum at CHECKSUM_FIELD_START_INDEX to CHECKSUM_FIELD_END_INDEX.
         * </ul>
         */
        @Override
        protected void encode(ChannelHandlerContext ctx, RceTelegram msg, ByteBuf frame)
        {
            final String stringEncoded = msg.encode();
            // The checksum field ends at frame index 26, which is payload index 21, so the payload
            // needs at least 22 chars.
            if (stringEncoded.length() < 22) {
                throw new EncoderException("RCE message is too short to embed checksum. Checksum field is located from"
                        + " index 19 to 27 start delimiter included. Minimum length 22 chars expected.");
            }
            int payloadSize = stringEncoded.length();
            int messageLength = calculateFrameLength(payloadSize);
            // For example, 22 payload chars give 28, written as "001C".
            String messageLengthHexStr = to4DigitHexString(messageLength);

            // header
            frame.writeByte(START_FRAME_BYTE);
            ByteBufUtil.writeAscii(frame, messageLengthHexStr);
            // payload
            ByteBufUtil.writeAscii(frame, stringEncoded);
            // delimiter
            frame.writeByte(END_FRAME_BYTE);

            // Computed after the whole frame is written because bytes after the checksum field are
            // covered too. The limit excludes the end delimiter. Indices assume the frame starts
            // at index 0.
            long calcChecksum = checksum.calc(frame, messageLength - 1); // -1 because of end delimiter byte

            StringBuilder builder = new StringBuilder();
            StringUtils.appendHex(calcChecksum, 8, builder);
            String checksumHexStr = builder.toString();
            byte[] checksumBytes = checksumHexStr.getBytes(Charsets.US_ASCII);
            // Overwrites whatever the telegram had in the checksum field, then restores the writer
            // index to the frame end so the frame length is unchanged.
            frame.markWriterIndex();
            frame.writerIndex(19);
            frame.writeBytes(checksumBytes, 0, CHECKSUM_FIELD_LENGTH);
            frame.resetWriterIndex();

            LOG.trace("encoded telegram into buffer {} bytes long with checksum", messageLength);
        }
    }
}
