/*
 * R_TROLMSG telegram with parameter P_TWATCH that carries a scanned carrier id. An id of zero or
 * below is sent as the NOREAD text instead of a number. isNoread, the string form and the encoder
 * all apply the same zero-or-below test.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageM3CatchScanEvent
   extends
   RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected long carrierId;


   public RceMessageM3CatchScanEvent()
   {
      super(R_TROLMSG, P_TWATCH);
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [carrierId=");
      cStringFields.append(isNoread() ? NOREAD : this.carrierId);
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      // Ids of 0 or less are sent as NOREAD, which is 6 characters instead of 8 hex characters.
      if (0 >= this.carrierId) {
         encodedCString.append(NOREAD);
      } else {
         StringUtils.appendHex(this.carrierId, 8, encodedCString);
      }
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Short input, including a 6-character NOREAD, resets carrierId to 0, which makes isNoread
      // true. The other carrier events keep their earlier value in this case.
      if (8 > cstring.length()) {
         this.carrierId = 0;
         return;
      }
      this.carrierId = extractLongAsHex(cstring, 0, 8);
   }


   @Override
   public RceMessageM3CatchScanEvent decode(final String raw)
   {
      return (RceMessageM3CatchScanEvent) super.decode(raw);
   }


   /**
    * @return the carrierId
    */
   public long getCarrierId()
   {
      return this.carrierId;
   }


   /**
    * @param carrierId the carrierId to set
    */
   public void setCarrierId(final long carrierId)
   {
      this.carrierId = carrierId;
   }


   /**
    * Negative ids count as no read as well as 0, for example -5.
    */
   public boolean isNoread()
   {
      return 0 >= this.carrierId;
   }
}
