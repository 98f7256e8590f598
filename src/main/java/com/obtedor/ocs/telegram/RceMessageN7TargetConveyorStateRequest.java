/*
 * Request telegram with command T_NETWORK and parameter P_TRACK_REQUEST. It always sends the fixed
 * cstring "0000" and reads nothing after the header when decoding.
 */
package com.obtedor.ocs.telegram;

public class RceMessageN7TargetConveyorStateRequest
   extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;


   public RceMessageN7TargetConveyorStateRequest()
   {
      super(T_NETWORK, P_TRACK_REQUEST);
   }


   @Override
   protected void addEncodedCString(final StringBuilder builder)
   {
      // Fixed filler; decodeCstring ignores it.
      builder.append("0000");
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Nothing to decode
   }


   @Override
   public RceMessageN7TargetConveyorStateRequest decode(final String raw)
   {
      return (RceMessageN7TargetConveyorStateRequest) super.decode(raw);
   }
}
