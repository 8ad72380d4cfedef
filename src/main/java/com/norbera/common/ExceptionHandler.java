/*
 * uncaughtException builds one text report from the time, screen, thread, device, current event
 * and stack trace. It logs the report, appends it to LOG_FILE_NAME in the app's files directory
 * through WriteLog, and then launches mail with an HTML copy. WriteLog opens the file in append
 * mode, so reports pile up across crashes. EmailLogHiddenClick reads the whole file back through
 * ReadLog and mails it, using no crash request code.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash capture: installed by every screen as the default uncaught exception handler. Appends the
 * stack trace to a log file and offers it by e-mail (request code EP_CRASH_EMAIL, whose return
 * ends the app). Also the "e-mail log" action of the About page (EmailLogHiddenClick).
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
   public static final String LOG_FILE_NAME = "ep_crash_log.txt";

   /**
    * This screen's class name goes into the report, and it is the screen that launches the mail.
    */
   private final Activity activity;

   public ExceptionHandler( Activity activity )
   {
      this.activity = activity;
   }

   public void uncaughtException( Thread thread, Throwable exception )
   {
      StringWriter stackTrace = new StringWriter();
      // printStackTrace also writes any "Caused by" chains.
      exception.printStackTrace( new PrintWriter( stackTrace ) );
      StringBuilder report = new StringBuilder();
      // Locale.US keeps the timestamp's digits and format the same whatever the device language.
      report.append( "Time: " ).append( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).format( new Date() ) ).append( "\n" );
      report.append( "Activity: " ).append( activity.getClass().getName() ).append( "\n" );
      report.append( "Thread: " ).append( thread.getName() ).append( "\n" );
      report.append( "Device: " ).append( Build.MANUFACTURER ).append( " " ).append( Build.MODEL )
            .append( ", Android " ).append( Build.VERSION.RELEASE ).append( " (" ).append( Build.VERSION.SDK_INT ).append( ")\n" );
      report.append( "Event: " ).append( ApplicationData.GetCurrentConfid( activity ) ).append( "\n" );
      report.append( stackTrace.toString() ).append( "\n" );

      Log.e( "ExceptionHandler", report.toString() );
      // The report is saved to the file before mail is launched, so it stays in the log if the
      // mail never goes out.
      WriteLog( activity, report.toString() );

      // Offer the report by e-mail; returning from the mail screen ends the app (NorbeRaActivity.onActivityResult).
      NorbeRaLaunchFactory.LaunchEmailActivity( activity, activity, "", GetSubject( activity, "crash report" ),
            ToHtml( report.toString() ), null, NorbeRaActivity.EP_CRASH_EMAIL );
   }

   /** The About page's hidden "e-mail log" action: mails the saved log, if there is one. */
   public static void EmailLogHiddenClick( Activity activity )
   {
      String log = ReadLog( activity );
      // Empty when the file does not exist, or when a read error happens before any line is read.
      if( log.length() == 0 ) {
         Toast.makeText( activity, "No log entries.", Toast.LENGTH_SHORT ).show();
         return;
      }
      // Uses -1 instead of EP_CRASH_EMAIL, so this mail is not tied to the crash request code.
      NorbeRaLaunchFactory.LaunchEmailActivity( activity, activity, "", GetSubject( activity, "log" ), ToHtml( log ), null, -1 );
   }

   static File GetLogFile( Context context )
   {
      // A fixed file in the app's internal files directory.
      return new File( context.getFilesDir(), LOG_FILE_NAME );
   }

   static boolean WriteLog( Context context, String text )
   {
      FileWriter writer = null;
      try {
         // true opens the file in append mode.
         writer = new FileWriter( GetLogFile( context ), true );
         writer.write( text );
         writer.write( "\n" );
         // An error while closing is only logged, so the method still returns true after a
         // successful write.
         return true;
      }
      catch( IOException e ) {
         Log.e( "ExceptionHandler", "Unable to write log: " + e.getLocalizedMessage() );
         return false;
      }
      finally {
         if( writer != null ) {
            try {
               writer.close();
            }
            catch( IOException e ) {
               Log.e( "ExceptionHandler", "Unable to close log: " + e.getLocalizedMessage() );
            }
         }
      }
   }

   static String ReadLog( Context context )
   {
      File file = GetLogFile( context );
      // A missing file reads as "".
      if( !file.exists() ) {
         return "";
      }
      StringBuilder text = new StringBuilder();
      BufferedReader reader = null;
      try {
         reader = new BufferedReader( new FileReader( file ) );
         // readLine strips line endings and each line gets "\n" back, so "\r\n" endings come out
         // as "\n".
         for( String line; (line = reader.readLine()) != null; ) {
            text.append( line ).append( "\n" );
         }
      }
      catch( IOException e ) {
         // On a read error, the lines read so far are still returned.
         Log.e( "ExceptionHandler", "Unable to read log: " + e.getLocalizedMessage() );
      }
      finally {
         if( reader != null ) {
            try {
               reader.close();
            }
            catch( IOException e ) {
               Log.e( "ExceptionHandler", "Unable to close log: " + e.getLocalizedMessage() );
            }
         }
      }
      return text.toString();
   }

   private static String GetSubject( Context context, String what )
   {
      // The app label plus the given word, for example label "Agenda" with "log" gives "Agenda
      // log".
      return context.getApplicationInfo().loadLabel( context.getPackageManager() ) + " " + what;
   }

   private static String ToHtml( String text )
   {
      // Encoding happens before the newline replacement, so the <br> tags are not escaped:
      // "a<b\nc" becomes "a&lt;b<br>c".
      return android.text.TextUtils.htmlEncode( text ).replace( "\n", "<br>" );
   }
}
