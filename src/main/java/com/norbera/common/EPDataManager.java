package com.norbera.common;

import android.content.Context;
import android.os.Bundle;

//This manager handles executing a run method on a schedule, as well as changing the default repeating interval time
public abstract class EPDataManager extends EPManager
{
    /**
     * INTERVAL_LONG is 15 minutes and INTERVAL_SHORT is 15 seconds, both in ms.
     */
    public  static final  long   INTERVAL_LONG = 1000 * 60 * 15;
    public  static final  long   INTERVAL_SHORT = 1000 * 15;

    
    /**
     * These are static, so the interval and the first-time flag are shared by every data manager
     * subclass.
     */
    protected static long currentInterval = INTERVAL_LONG;
    private static boolean bNeverSet = true;
 
    
    protected abstract void Run(Context ctx);
    
    // Run on an interval
    public void RunOnInterval(Context ctx, Long milliseconds)
    {
        // Run happens right away, before any alarm is scheduled or removed.
        Run(ctx);
        
        // A null or 0 interval cancels the repeating run alarm.
        if (milliseconds == null || milliseconds == 0)
            RemoveAlarm(ctx, RUN_ALARM_ID);
        else
        {
            // Setup a bundle to handle the task in this class and an ACTION_RUN action
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION_RUN);
    
            // this isnt a one shot alarm, but a repeating one
            CreateRepeatingAlarm(ctx, RUN_ALARM_ID, milliseconds, bundle);
        }
    }//end runOnInterval method
    
	public void SetRunTimer(Context applicationContext, Long milliseconds)
	{
        // The first call always schedules. After that, it reschedules only when a new, different
        // interval is given. A null later does nothing.
        if (bNeverSet || (milliseconds != null && currentInterval != milliseconds))
		{
			// If the number of milliseconds was provided, use it, otherwise
			// reuse the current interval
			if (milliseconds != null)
				currentInterval = milliseconds;
			else
			    milliseconds = currentInterval;

			RunOnInterval(applicationContext, milliseconds);
			
            bNeverSet = false;
		}
	}//end SetRunTimer method
	
}//end the class
