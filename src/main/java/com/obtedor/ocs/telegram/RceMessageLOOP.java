/*
 * Base class for LOOP telegrams. Each body is a fixed 10-character header followed by a cstring
 * that each subclass writes in addEncodedCString and parses in decodeCstring. The header holds the
 * address and sub address, written by StringUtils.appendHex at width 4, then a command character
 * and a parameter character. Encoding writes the header and then delegates to the subclass.
 * Decoding parses the header, strips those 10 characters and passes the rest down. The constants
 * are the command and parameter characters that subclasses pass to the constructor.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * <p>Java implementation of RceMessage LOOP.
 */
public abstract class RceMessageLOOP extends RceTelegramNORM
{
   private static final long serialVersionUID = 1L;

   /**
    * Parameter values repeat across these groups: '4' is P_EXT_START_MT, P_TRACK_STOP and P_FULL,
    * and P_CBOOKING_INFO and P_CBOOKING_REQUEST are both 'B'. A parameter character only has
    * meaning together with the command it is sent with.
    */
   public static final char T_MT_MASTER = 'A';
   public static final char P_EXT_STOP_MT = '3';
   public static final char P_EXT_START_MT = '4';
   public static final char P_REQUEST_STOPLIST = '6';
   public static final char P_ANSWER_MULTI_STOPLIST = 'j';
   public static final char P_SYS_STOPLIST = 'S';
   public static final int STOP_LIST_START = 64;
   public static final int STOP_LIST_END = 128;

   public static final char T_NETWORK = 'N';
   public static final char P_TRACK_STOP = '4';
   public static final char P_TRACK_START = '5';
   public static final char P_TRACK_SHUTDOWN = '6';
   public static final char P_TRACK_REQUEST = '7';

   public static final char R_TROLMSG = 'm';
   public static final char P_TIN = '0';
   public static final char P_TOUT = '1';
   public static final char P_TWATCH = '3';
   public static final char P_FULL = '4';
   public static final char P_TREAD = 'E';
   public static final char P_TLOADSTATE = 'l';

   public static final char T_SPEZIAL = 'S';
   public static final char P_LAMPE_STATUS = '0';
   public static final char P_OUTPUT_STE = '2';
   public static final char P_FULL_STATE = '6';
   public static final char P_LAMPE_ACK = 'A';
   public static final char P_MOTOR_STATE = 'M';

   public static final char P_TOTE_BARCODE = 'T';
   public static final char P_BUTTON = 'b';
   public static final char P_CONFIRM = 'c';
   public static final char P_AUTO = 'w';
   public static final char P_ON = 'x';
   public static final char P_OFF = 'y';
   public static final char T_WEMOSORT = 'y';

   public static final char P_SW_SWITCH_ON = '2';
   public static final char P_SW_SWITCH_OFF = '3';

   public static final char P_WS_TEIL = 'a';
   public static final char P_WS_IN = '0';
   public static final char P_WS_OUT = 'i';
   public static final char P_WS_M4 = 'f';

   public static final char T_SORTWEMO = 'Y';
   public static final char P_SW_IN = '0';

   public static final char T_TROLLEY = 'T';
   public static final char P_TCATCH = '0';
   public static final char P_TDCATCH = '1';
   public static final char P_TCALL = '7';
   public static final char P_TDCALL = '8';

   public static final char T_SORTER = 'Z';
   public static final char R_SORTER = 'z';
   public static final char P_FLUSH = '7';
   public static final char P_FLUSH_RES = '9';

   public static final char C_RCATCHX = 'c';
   public static final char C_MCATCHX = 'C';

   public static final char P_TRRELEASE = '2';
   public static final char P_RECOVER = 'R';
   public static final char P_DEST = 'd';
   public static final char P_TEST = 'T';
   public static final char P_WILD = 'W';
   public static final char P_CLR = '9';
   public static final char P_CBOOKING_INFO = 'B';

   public static final char P_CBOOKING_REQUEST = 'B';
   public static final char P_CMEASURE = 'm';

   public static final char R_LADUNG = 'h';
   public static final char P_BEL_STATUS = 's';

   /**
    * Sent in place of the 8 hex characters of a carrier id when a scan event has no id above zero;
    * RceMessageM3CatchScanEvent writes it.
    */
   public static final String NOREAD = "NOREAD";

   protected short adr;
   protected short subAdr;
   /**
    * Set only by the constructor and by decodeMessageBody. Subclasses read these through
    * getCommand and getCparam, for example to tell a started track from a stopped one.
    */
   private char command;
   private char cparam;


   public RceMessageLOOP(final char command, final char cparam)
   {
      super(MessageType.LOOP);
      this.command = command;
      this.cparam = cparam;
   }


   /**
    * Command and parameter are appended with no separator, so R_TROLMSG with P_TOUT prints as
    * command=m1.
    */
   @Override
   protected void addMessageBodyFieldsToString(final StringBuilder payload)
   {
      payload.append(" adr=");
      payload.append(this.adr);
      payload.append(",");
      payload.append(" subAdr=");
      payload.append(this.subAdr);
      payload.append(",");
      payload.append(" command=");
      payload.append(this.command);
      payload.append(this.cparam);
      payload.append(",");
      cstringFieldsToString(payload);
   }


   /**
    * The default shows the encoded cstring text. Subclasses call this first and then append their
    * own fields in brackets.
    */
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      addCString(cStringFields);
   }


   /**
    * Must append exactly the layout that decodeCstring reads back, because the two form the round
    * trip of everything after the header.
    */
   protected abstract void addEncodedCString(StringBuilder cStringFields);


   /**
    * Receives only the text after the 10 header characters, which may be empty. Several subclasses
    * return early when it is too short for their fields.
    */
   protected abstract void decodeCstring(String cStringFields);


   @Override
   protected void addEncodedMessageBody(final StringBuilder body)
   {
      // This order must match the fixed offsets in decodeMessageBody: adr at 0, subAdr at 4,
      // command at 8, cparam at 9 and the cstring from 10.
      StringUtils.appendHex(this.adr, 4, body);
      StringUtils.appendHex(this.subAdr, 4, body);
      body.append(this.command);
      body.append(this.cparam);
      addEncodedCString(body);
   }


   /**
    * Static, so it works on a raw body without an instance; the body needs at least 9 characters.
    */
   public static char decodeCommand(final String body)
   {
      return body.charAt(8);
   }


   public static char decodeCparam(final String body)
   {
      return body.charAt(9);
   }


   @Override
   protected void decodeMessageBody(final String body)
   {
      // The short cast wraps larger values: a 4-character field value of 65535 becomes -1.
      this.adr = (short) extractIntAsHex(body, 0, 4);
      this.subAdr = (short) extractIntAsHex(body, 4, 4);
      // charAt(9) in decodeCparam throws StringIndexOutOfBoundsException if the body has fewer
      // than 10 characters.
      this.command = decodeCommand(body);
      this.cparam = decodeCparam(body);
      // A copy of the body is trimmed at position 0 by the static addCString. decodeCstring
      // therefore sees only the text after the header, and a body of exactly 10 characters yields
      // an empty string.
      final StringBuilder msgBody = new StringBuilder();
      msgBody.append(body);
      addCString(msgBody, 0);
      decodeCstring(msgBody.toString());
   }


   /**
    * Covariant override: the cast throws ClassCastException if the inherited decode returns
    * anything that is not an RceMessageLOOP.
    */
   @Override
   public RceMessageLOOP decode(final String raw)
   {
      return (RceMessageLOOP) super.decode(raw);
   }


   /**
    * Removes the 10 header characters (address, sub address, command, parameter)
    * starting at the given position, leaving only the cstring part.
    */
   static void addCString(final StringBuilder body, final int lengthBeforeAddingMessageBody)
   {
      // If fewer than 10 characters follow the position, everything from the position onward is
      // removed. The delete below then starts at the new end, and StringBuilder clamps its end
      // index, so it removes nothing instead of throwing. For example, "ABC" at position 0 becomes
      // "".
      if (body.length() - lengthBeforeAddingMessageBody < 10) {
         body.delete(lengthBeforeAddingMessageBody, body.length());
      }
      body.delete(lengthBeforeAddingMessageBody, lengthBeforeAddingMessageBody + 10);
   }


   /**
    * Records the builder's length, then runs the inherited addEncodedPayload and
    * addMessageBodyString. It then removes the 10 characters starting at the recorded point, so
    * content the builder held before is left untouched.
    */
   public void addCString(final StringBuilder builder)
   {
      final int lengthBeforeAddingEncodedPayload = builder.length();
      addEncodedPayload(builder);
      addMessageBodyString(builder, lengthBeforeAddingEncodedPayload);
      addCString(builder, lengthBeforeAddingEncodedPayload);
   }


   public short getAdr()
   {
      return this.adr;
   }


   /**
    * Narrowed to short, so values outside -32768..32767 wrap; 65536 is stored as 0.
    */
   public void setAdr(final int adr)
   {
      this.adr = (short) adr;
   }


   public short getSubAdr()
   {
      return this.subAdr;
   }


   /**
    * Same short narrowing as setAdr.
    */
   public void setSubAdr(final int subAdr)
   {
      this.subAdr = (short) subAdr;
   }


   public char getCommand()
   {
      return this.command;
   }


   public char getCparam()
   {
      return this.cparam;
   }
}
