/*
 * T_SPEZIAL telegram with parameter P_OUTPUT_STE that has no cstring. Its body is only the
 * 10-character header, and any text after the header is ignored on decode.
 */
package com.obtedor.ocs.telegram;

public class RceMessageS2OpenStopCommand extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;


   public RceMessageS2OpenStopCommand()
   {
      super(T_SPEZIAL, P_OUTPUT_STE);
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
   public RceMessageS2OpenStopCommand decode(final String raw)
   {
      return (RceMessageS2OpenStopCommand) super.decode(raw);
   }
}
