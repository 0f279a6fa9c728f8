/*
 * Broadcast receiver that, while FragmentChangeActivity is alive, attaches a one-shot call-state
 * listener and treats a call that rings and ends without being answered as a missed call. On a
 * missed call it sets MainFragment.callflag and clicks MobilePinFragment's login button. It also
 * stops MainFragment's T2 timer and marks the user logged in. The listener detaches itself at the
 * first idle state and clears the static telManager, so the next broadcast can attach a fresh one.
 */
package com.obletra.findplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCall extends BroadcastReceiver{
	int flg = 0;		
	/**
	 * Static, so all receiver instances share it: non-null means a listener is currently attached.
	 */
	static TelephonyManager telManager;
	static boolean ring = false;
	static boolean callReceived = false;
	Boolean flag1;
	Boolean flag2;
	String incomingno=null;  
	 @Override
     public void onReceive(Context context, Intent intent) {
    	
    	 Log.d("i am in else ","of telManager");
          if(FragmentChangeActivity.CONTEXT!=null)
          {
        	  // Repeated broadcasts during one call do not register a second listener.
        	  if(telManager == null)
                  {
                	  telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
                      telManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
                  }
                  else
                  {
                	  Log.d("i am in else ","of telManager");
                  } 
          }
     }
     private PhoneStateListener phoneListener=new PhoneStateListener()
        {
    	
        

          public void onCallStateChanged(int state,String incomingNumber)
          {
        	  try{
        	  Log.e("i am","in phone state listener");
              switch(state)
              {
                  
                      case TelephonyManager.CALL_STATE_RINGING:
                    	  Log.d("phone is","Ringing "+incomingNumber);
                              ring = true;
                              // Only the first ringing number seen by this receiver instance is
                              // kept.
                              if(incomingno == null){incomingno = incomingNumber;}
                              break;
                      case TelephonyManager.CALL_STATE_OFFHOOK:
                    	  Log.d("i have answered","adfasd");
                              callReceived = true;
                              break;
                      case TelephonyManager.CALL_STATE_IDLE:
                    	  Log.d("i am here","missed call "+callReceived);
                              // Idle without any off-hook state since attaching counts as an
                              // unanswered call.
                              if(!callReceived)
                              {
                            	  
                            	  Log.e("i am","in if condition call received");
                    		   
                                  Log.e("call","MISSED "+incomingno.substring(incomingno.length() - 4));
                                  // The flag, button click and timer changes run on the UI thread
                                  // because they touch views shared with the fragments.
                                  FragmentChangeActivity.CONTEXT.runOnUiThread(new Runnable() {
        			              public void run() {
        			            	  try{
              		                  	MainFragment.callflag = true;
              		                MobilePinFragment.btnlogin.callOnClick();
              		                  	if(MainFragment.T2!= null){
										MainFragment.T2.cancel();
										MainFragment.T2 = null;
										MainFragment.counter = 0;
										FragmentChangeActivity.isLoggedIn = true;}
        			            	  }catch(Exception e){}
        			              } });
                                  flg = 0;
                              }
                              // Detaching and resetting the statics keeps this call's state from
                              // leaking into the next one.
                              telManager.listen(this, PhoneStateListener.LISTEN_NONE);
                              telManager = null;
                              callReceived = false;
                              break;
              }
        	  }catch(Exception e){}

          }}; 
     
}
