/*
 * T_SPEZIAL telegram with parameter P_MOTOR_STATE whose cstring holds motor state, reset time and
 * speed. These are three 4-character fields separated by single spaces, 14 characters in all.
 * decodeCstring parses each field as decimal at fixed offsets.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageSMMotorStateInfo extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected int motorState;
   protected int resetTime;
   protected int speed;


   public RceMessageSMMotorStateInfo()
   {
      super(T_SPEZIAL, P_MOTOR_STATE);
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [motorState=");
      cStringFields.append(this.motorState);
      cStringFields.append(", resetTime=");
      cStringFields.append(this.resetTime);
      cStringFields.append(", speed=");
      cStringFields.append(this.speed);
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      StringUtils.appendInt(this.motorState, 4, encodedCString);
      // The separating spaces sit at positions 4 and 9. decodeCstring skips them by reading
      // characters 0 to 3, 5 to 8 and 10 to 13.
      encodedCString.append(" ");
      StringUtils.appendInt(this.resetTime, 4, encodedCString);
      encodedCString.append(" ");
      StringUtils.appendInt(this.speed, 4, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Under 14 characters nothing is read, and all three fields keep their previous values.
      if (14 > cstring.length()) {
         return;
      }
      // Example: "0001 0030 0100" gives motorState 1, resetTime 30 and speed 100. A slice with a
      // space or letter in it throws NumberFormatException.
      this.motorState = Integer.parseInt(cstring.substring(0, 4));
      this.resetTime = Integer.parseInt(cstring.substring(5, 9));
      this.speed = Integer.parseInt(cstring.substring(10, 14));
   }


   @Override
   public RceMessageSMMotorStateInfo decode(final String raw)
   {
      return (RceMessageSMMotorStateInfo) super.decode(raw);
   }


   public int getMotorState()
   {
      return this.motorState;
   }


   public void setMotorState(final int motorState)
   {
      this.motorState = motorState;
   }


   public int getResetTime()
   {
      return this.resetTime;
   }


   public void setResetTime(final int resetTime)
   {
      this.resetTime = resetTime;
   }


   public int getSpeed()
   {
      return this.speed;
   }


   public void setSpeed(final int speed)
   {
      this.speed = speed;
   }
}
