/*
 * T_SPEZIAL telegram with parameter P_LAMPE_STATUS whose cstring is a single lamp digit. The
 * helpers map 0 to off, 1 to on and 2 to blink; any other value matches none of them.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageS0ButtonLampCommand extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected int lamp;


   public RceMessageS0ButtonLampCommand()
   {
      super(T_SPEZIAL, P_LAMPE_STATUS);
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [lamp=");
      cStringFields.append(this.lamp);
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      // Width 1 matches the one-digit codes 0, 1 and 2 used by the helpers.
      StringUtils.appendInt(this.lamp, 1, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // An empty cstring keeps the previous lamp value. Otherwise the whole cstring is parsed, so
      // trailing characters such as "1 " throw NumberFormatException.
      if (1 > cstring.length()) {
         return;
      }
      this.lamp = Integer.parseInt(cstring);
   }


   @Override
   public RceMessageS0ButtonLampCommand decode(final String raw)
   {
      return (RceMessageS0ButtonLampCommand) super.decode(raw);
   }


   public int getLamp()
   {
      return this.lamp;
   }


   public void setLamp(final int lamp)
   {
      this.lamp = lamp;
   }


   /**
    * Each is-check compares against one code, so a decoded 5 makes all three false.
    */
   public boolean isLampOn()
   {
      return 1 == this.lamp;
   }


   public void setLampOn()
   {
      this.lamp = 1;
   }


   public boolean isLampOff()
   {
      return 0 == this.lamp;
   }


   public void setLampOff()
   {
      this.lamp = 0;
   }


   public boolean isLampBlink()
   {
      return 2 == this.lamp;
   }


   public void setLampBlink()
   {
      this.lamp = 2;
   }
}
