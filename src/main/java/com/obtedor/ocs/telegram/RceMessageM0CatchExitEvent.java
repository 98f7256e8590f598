/*
 * Catch-exit event fixed to parameter P_TIN, so the inherited isExecuted returns true until
 * decoding replaces the parameter.
 */
package com.obtedor.ocs.telegram;

public class RceMessageM0CatchExitEvent extends RceMessageMCatchExitEvent
{
   private static final long serialVersionUID = 1L;


   public RceMessageM0CatchExitEvent()
   {
      super(RceMessageLOOP.P_TIN);
   }


   @Override
   public RceMessageM0CatchExitEvent decode(final String raw)
   {
      return (RceMessageM0CatchExitEvent) super.decode(raw);
   }
}
