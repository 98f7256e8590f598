/*
 * Catch-exit event fixed to parameter P_FULL. That is not P_TIN, so the inherited isFailed returns
 * true unless decoding replaces the parameter.
 */
package com.obtedor.ocs.telegram;

public class RceMessageM4CatchFailedEvent extends RceMessageMCatchExitEvent
{
   private static final long serialVersionUID = 1L;


   public RceMessageM4CatchFailedEvent()
   {
      super(RceMessageLOOP.P_FULL);
   }


   @Override
   public RceMessageM4CatchFailedEvent decode(final String raw)
   {
      return (RceMessageM4CatchFailedEvent) super.decode(raw);
   }
}
