/*
 * Edits one schedule item passed in through intent extras and hands it back through the activity
 * result. BeforeActivityCreated reads the extras and fills dayList, which BuildView turns into the
 * day spinner next to a title field, two 24-hour time pickers and Save, optional Delete and Cancel
 * buttons. onClick matches button tags: Save reads the widgets back, Delete returns the values
 * received unchanged, Cancel returns no data, and any other tag goes to the parent's onClick.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Editor of a personal schedule item: title, day (startDate..stopDate), start and stop time.
 * Save returns code 12 with extras type "datetime", date, start, stop, title; Delete (extra
 * "delete") returns code 12 with delete=true; Cancel returns nothing.
 */
public class DateTimeActivity extends NorbeRaSimpleActivity
{
   private String date = "";
   private String startDate = "";
   private String stopDate = "";
   /**
    * Times are kept as "HH:mm:ss" strings; these defaults stay in place when the extras carry no
    * start or stop.
    */
   private String start = "08:00:00";
   private String stop = "09:00:00";
   private String title = "";
   private boolean bDelete = false;

   /**
    * Holds yyyy-MM-dd strings in the same order as the spinner labels, so a spinner position
    * indexes it directly.
    */
   private final ArrayList<String> dayList = new ArrayList<String>();
   private EditText titleEdit = null;
   private Spinner daySpinner = null;
   private TimePicker startPicker = null;
   private TimePicker stopPicker = null;

   @Override
   protected boolean BeforeActivityCreated( Bundle savedInstanceState ) {
      Bundle extras = getIntent().getExtras();
      if( extras != null ) {
         date = NotNull( extras.getString( "date" ), "" );
         startDate = NotNull( extras.getString( "startDate" ), "" );
         stopDate = NotNull( extras.getString( "stopDate" ), "" );
         start = NotNull( extras.getString( "start" ), start );
         stop = NotNull( extras.getString( "stop" ), stop );
         title = NotNull( extras.getString( "title" ), "" );
         // getBoolean gives false when "delete" is absent, so the Delete button appears only when
         // the caller asks for it.
         bDelete = extras.getBoolean( "delete" );
      }
      BuildDayList();
      return true;
   }

   private static String NotNull( String value, String def ) {
      return (value != null) ? value : def;
   }

   /** Every day from startDate to stopDate (yyyy-MM-dd), plus date if it lies outside. */
   private void BuildDayList() {
      // Cleared so that a repeated call does not list any day twice.
      dayList.clear();
      SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
      try {
         Calendar cal = Calendar.getInstance();
         // parse throws ParseException for an empty or malformed startDate or stopDate, which
         // skips the loop entirely.
         cal.setTime( fmt.parse( startDate ) );
         Calendar end = Calendar.getInstance();
         end.setTime( fmt.parse( stopDate ) );
         // Both ends are included: a startDate on the 1st and a stopDate on the 3rd of a month
         // give three entries; a stopDate before startDate gives none.
         while( !cal.after( end ) ) {
            dayList.add( fmt.format( cal.getTime() ) );
            cal.add( Calendar.DAY_OF_MONTH, 1 );
         }
      }
      catch( ParseException e ) {
         // On a parse failure only the raw startDate string is kept, without checking its format.
         if( startDate.length() > 0 ) {
            dayList.add( startDate );
         }
      }
      // A date outside the range is appended last so the item's own day can still be chosen.
      if( date.length() > 0 && !dayList.contains( date ) ) {
         dayList.add( date );
      }
   }

   @Override
   protected View BuildView() {
      Context context = this;
      int fg = Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR );
      int pad = EPUtility.DP( 10 );

      LinearLayout layout = new LinearLayout( context );
      layout.setOrientation( LinearLayout.VERTICAL );
      layout.setPadding( pad, pad, pad, pad );

      TextView header = new TextView( context );
      header.setText( EPLocal.GetString( 348 ) );
      header.setTextSize( 20 );
      header.setTextColor( fg );
      header.setGravity( Gravity.CENTER_HORIZONTAL );
      layout.addView( header );

      titleEdit = new EditText( context );
      titleEdit.setSingleLine( true );
      titleEdit.setText( title );
      layout.addView( titleEdit, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

      ArrayList<String> labels = new ArrayList<String>();
      for( String day : dayList ) {
         labels.add( EPUtility.GetLocalizedLongDate2( context, day ) );
      }
      daySpinner = new Spinner( context );
      ArrayAdapter<String> adapter = new ArrayAdapter<String>( context, android.R.layout.simple_spinner_item, labels );
      adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
      daySpinner.setAdapter( adapter );
      int dayIndex = dayList.indexOf( date );
      // A date missing from the list, such as an empty one, gives index -1 and selects the first
      // day instead.
      daySpinner.setSelection( dayIndex >= 0 ? dayIndex : 0 );
      layout.addView( daySpinner, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

      startPicker = CreateTimePicker( context, start );
      stopPicker = CreateTimePicker( context, stop );
      layout.addView( startPicker );
      layout.addView( stopPicker );

      LinearLayout buttons = new LinearLayout( context );
      buttons.setOrientation( LinearLayout.HORIZONTAL );
      // Each button's tag is what onClick matches; equal weights of 1 split the row evenly between
      // two or three buttons.
      AddButton( buttons, EPLocal.GetString( 82 ), "datetime:save", new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f ) );
      if( bDelete ) {
         AddButton( buttons, EPLocal.GetString( 171 ), "datetime:delete", new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f ) );
      }
      AddButton( buttons, EPLocal.GetString( 13 ), "datetime:cancel", new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f ) );
      layout.addView( buttons, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

      ScrollView scroll = new ScrollView( context );
      scroll.setBackgroundColor( Color.parseColor( ApplicationData.Get( context ).EP_BACKGROUND_COLOR ) );
      scroll.addView( layout );
      return scroll;
   }

   private TimePicker CreateTimePicker( Context context, String time ) {
      TimePicker picker = new TimePicker( context );
      picker.setIs24HourView( true );
      // "14:30:00" gives 14:30 and "14" gives 14:00; an empty or non-numeric hour throws
      // NumberFormatException and falls back to 08:00.
      String[] parts = time.split( ":" );
      try {
         picker.setCurrentHour( Integer.parseInt( parts[0] ) );
         picker.setCurrentMinute( parts.length > 1 ? Integer.parseInt( parts[1] ) : 0 );
      }
      catch( NumberFormatException e ) {
         picker.setCurrentHour( 8 );
         picker.setCurrentMinute( 0 );
      }
      return picker;
   }

   private static String FormatTime( TimePicker picker ) {
      // Seconds are always written as 00; 9:05 on the picker becomes "09:05:00".
      return String.format( Locale.US, "%02d:%02d:00", picker.getCurrentHour(), picker.getCurrentMinute() );
   }

   @Override
   protected boolean BuildActivityAfterViewsCreated() {
      // Launched without a define entry: SetupActivity asked BuildView, else build it here.
      if( titleEdit == null ) {
         // titleEdit is assigned only inside BuildView, so null here means the view was never
         // built.
         setContentView( BuildView() );
      }
      return true;
   }

   @Override
   public void onClick( View v ) {
      Object tag = v.getTag();
      if( "datetime:save".equals( tag ) ) {
         Intent data = new Intent();
         data.putExtra( "type", "datetime" );
         // getSelectedItemPosition returns -1 when nothing is selected, as with an empty spinner;
         // the date received is then returned.
         int dayIndex = daySpinner.getSelectedItemPosition();
         data.putExtra( "date", (dayIndex >= 0 && dayIndex < dayList.size()) ? dayList.get( dayIndex ) : date );
         data.putExtra( "start", FormatTime( startPicker ) );
         data.putExtra( "stop", FormatTime( stopPicker ) );
         data.putExtra( "title", titleEdit.getText().toString() );
         // Written explicitly so the caller can read the same "delete" key from both Save and
         // Delete results.
         data.putExtra( "delete", false );
         setResult( EP_RESULT_NORMAL, data );
         finish();
      }
      else if( "datetime:delete".equals( tag ) ) {
         // Delete returns the values as received, not the edited widget values, so the caller gets
         // back the item exactly as it sent it.
         Intent data = new Intent();
         data.putExtra( "type", "datetime" );
         data.putExtra( "date", date );
         data.putExtra( "start", start );
         data.putExtra( "stop", stop );
         data.putExtra( "title", title );
         data.putExtra( "delete", true );
         setResult( EP_RESULT_NORMAL, data );
         finish();
      }
      else if( "datetime:cancel".equals( tag ) ) {
         setResult( RESULT_CANCELED );
         finish();
      }
      else {
         super.onClick( v );
      }
   }
}
