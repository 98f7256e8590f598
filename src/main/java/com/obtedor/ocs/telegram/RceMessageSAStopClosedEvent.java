/*
 * T_SPEZIAL telegram with parameter P_LAMPE_ACK that carries no cstring. Only the 10-character
 * header is encoded, and text after the header is ignored when decoding. It holds no fields beyond
 * those in RceMessageLOOP.
 */
package com.obtedor.ocs.telegram;

public class RceMessageSAStopClosedEvent extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;


   public RceMessageSAStopClosedEvent()
   {
      super(T_SPEZIAL, P_LAMPE_ACK);
   }


   @Override
   protected void addEncodedCString(final StringBuilder builder)
   {
      // Nothing to encode
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Nothing to decode
   }


   @Override
   public RceMessageSAStopClosedEvent decode(final String raw)
   {
      return (RceMessageSAStopClosedEvent) super.decode(raw);
   }
}
