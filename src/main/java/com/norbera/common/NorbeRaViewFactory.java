/*
 * Builds, in code, the list rows, banner headers, record header cell and dialog bodies used by the
 * screens, with no layout files involved. Small helpers make the standard pieces: a padded
 * horizontal row, a weighted text column, styled text, icons and the hidden like/note strip. Fill
 * methods never keep references to children; they look each child up by a fixed id inside the row
 * they are given, and a missing child is skipped silently. Cell images go through a
 * DefinesImageView stored as the image view's tag. CreateCellView picks a row builder from a table
 * name, and the dialog builders hand both buttons to one listener that tells them apart by tag.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Builds the list cells and dialog bodies of the screens in code. Each Create* builds a fresh row
 * whose children carry the ids below and fills it; the matching Fill* rebinds a recycled row.
 */
public final class NorbeRaViewFactory {
    // session cell
    private static final int SESSION_COLOR = 3001;
    private static final int SESSION_TIME = 3002;
    private static final int SESSION_TITLE = 3003;
    private static final int SESSION_LOC = 3004;
    // media cell (also alert and journal cells)
    private static final int MEDIA_IMG = 3101;
    /**
     * The MEDIA_* ids are shared by NewMediaRow and CreateMediaIntHtmlItemView, and the journal
     * row also uses MEDIA_STATUS. This works because findViewById searches only inside the row
     * that is passed in, so an id only has to occur once per row.
     */
    private static final int MEDIA_TITLE = 3102;
    private static final int MEDIA_DESC = 3103;
    private static final int MEDIA_LIKE = 3104;
    private static final int MEDIA_NOTE = 3105;
    private static final int MEDIA_STATUS = 3106;
    // exhibitor cell
    private static final int EXH_IMG = 3201;
    private static final int EXH_TITLE = 3202;
    private static final int EXH_LOC = 3203;
    private static final int EXH_LIKE = 3204;
    private static final int EXH_NOTE = 3205;
    // group header
    private static final int GROUP_ARROW = 3301;
    private static final int GROUP_TITLE = 3302;
    private static final int GROUP_COUNT = 3303;
    // agenda category
    private static final int CAT_ICON = 3401;
    private static final int CAT_TITLE = 3402;
    private static final int CAT_COUNT = 3403;

    /**
     * The constructor is private and every member is static, so the class is never instantiated.
     */
    private NorbeRaViewFactory() {
    }

    // ---------------------------------------------------------------- helpers

    private static int FgColor( Context context ) {
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name. Any other value
        // throws IllegalArgumentException, and nothing here catches it, so it escapes every
        // builder that colours a title this way.
        return Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR );
    }

    private static TextView NewText( Context context, int id, int sizeDp, boolean bold, int color ) {
        TextView tv = new TextView( context );
        // An id of 0 leaves the view without an id. It is used for text that no Fill method needs
        // to find again, such as the banner cell's label and count.
        if( id != 0 ) {
            tv.setId( id );
        }
        // The size is given in COMPLEX_UNIT_DIP, so it follows screen density but not the user's
        // font-scale setting, which only applies to sp units.
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, sizeDp );
        if( bold ) {
            tv.setTypeface( Typeface.DEFAULT_BOLD );
        }
        tv.setTextColor( color );
        return tv;
    }

    private static LinearLayout NewRow( Context context ) {
        LinearLayout row = new LinearLayout( context );
        row.setOrientation( LinearLayout.HORIZONTAL );
        row.setGravity( Gravity.CENTER_VERTICAL );
        // Every row gets the same padding, passed through EPUtility.DP, on all four sides.
        int padding = EPUtility.DP( 5 );
        row.setPadding( padding, padding, padding, padding );
        // The row fills the parent's width and is only as tall as its content.
        row.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        return row;
    }

    private static LinearLayout NewColumn( Context context ) {
        LinearLayout col = new LinearLayout( context );
        col.setOrientation( LinearLayout.VERTICAL );
        // Width 0 with weight 1 gives the column all the horizontal space left after its
        // fixed-size siblings (image, colour bar, mini icons). Long titles therefore wrap or
        // ellipsize instead of pushing those siblings out of the row.
        col.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
        col.setPadding( EPUtility.DP( 5 ), 0, EPUtility.DP( 5 ), 0 );
        return col;
    }

    /**
     * An icon by name: a drawable resource, else the asset images/&lt;icon&gt;.png.
     */
    private static void SetIcon( Context context, ImageView iv, String icon ) {
        // A null or empty name leaves the image view untouched. It is only called on freshly built
        // views, so nothing stale can show through.
        if( icon == null || icon.equals( "" ) ) {
            return;
        }
        int resId = ApplicationData.GetDrawableResourceWithOptions( icon, context, true );
        // A resource id of 0 means no drawable by that name was found, so the asset is tried next.
        // If that bitmap is null too, the view stays empty.
        if( resId != 0 ) {
            iv.setImageResource( resId );
        }
        else {
            Bitmap bmp = EPUtility.CreateBitampFromAssets( context, "images/" + icon + ".png" );
            if( bmp != null ) {
                iv.setImageBitmap( bmp );
            }
        }
    }

    private static ImageView NewIcon( Context context, String icon, int sizeDp ) {
        ImageView iv = new ImageView( context );
        iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( sizeDp ), EPUtility.DP( sizeDp ) ) );
        iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        SetIcon( context, iv, icon );
        return iv;
    }

    /**
     * Strip of the mini note/like icons (mini_note, mini_star), hidden when not set.
     */
    private static LinearLayout NewMiniIcons( Context context, int likeId, int noteId ) {
        LinearLayout mini = new LinearLayout( context );
        mini.setOrientation( LinearLayout.HORIZONTAL );
        // The like (star) icon comes first and the note icon second. Each is found later by the id
        // given here.
        mini.addView( NewMini( context, "mini_star", likeId ) );
        mini.addView( NewMini( context, "mini_note", noteId ) );
        return mini;
    }

    private static ImageView NewMini( Context context, String img, int id ) {
        ImageView iv = new ImageView( context );
        iv.setId( id );
        int size = EPUtility.DP( 18 );
        iv.setLayoutParams( new LinearLayout.LayoutParams( size, size ) );
        iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        iv.setPadding( 0, 0, EPUtility.DP( 3 ), 0 );
        iv.setImageBitmap( EPUtility.CreateBitampFromAssets( context, "images/" + img + ".png" ) );
        // INVISIBLE rather than GONE keeps the 18 dp slot reserved. The text column then has the
        // same width whether or not a row shows its icons.
        iv.setVisibility( View.INVISIBLE );
        return iv;
    }

    private static void SetVisible( View root, int id, boolean visible ) {
        // findViewById checks root itself and all its descendants. An id that is not in this row
        // gives null and the call does nothing.
        View v = root.findViewById( id );
        if( v != null ) {
            // Hiding uses INVISIBLE, so the icon slot keeps its space, matching how NewMini
            // creates it.
            v.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
        }
    }

    private static void SetText( View root, int id, CharSequence text ) {
        View v = root.findViewById( id );
        // The instanceof test also rejects null, so an unknown id, or an id on a non-text view, is
        // ignored.
        if( v instanceof TextView ) {
            ((TextView) v).setText( text );
        }
    }

    private static String NonNull( String s ) {
        // Turns a null from the data getters into "", so the equals checks and setText calls below
        // never receive null.
        return (s != null) ? s : "";
    }

    /**
     * Image view whose DefinesImageView (kept as its tag) loads url and re-registers on reuse.
     */
    private static ImageView NewCellImage( Context context, int id, int widthDp, int heightDp, DefinesImageViewHandler handler ) {
        ImageView iv = new ImageView( context );
        iv.setId( id );
        iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( widthDp ), EPUtility.DP( heightDp ) ) );
        iv.setScaleType( ImageView.ScaleType.FIT_CENTER );
        // The tag carries a DefinesImageView bound to handler. LoadCellImage reuses it each time a
        // recycled row is rebound, so the handler stays attached to the view.
        iv.setTag( new DefinesImageView( context, handler ) );
        return iv;
    }

    private static void LoadCellImage( Context context, View root, int id, String url, DownloadLibraryHandler downloadHandler ) {
        View v = root.findViewById( id );
        if( !(v instanceof ImageView) ) {
            return;
        }
        ImageView iv = (ImageView) v;
        // Views without such a tag, including ones built here with a null handler, get a new
        // DefinesImageView with no handler on every call.
        DefinesImageView div = (v.getTag() instanceof DefinesImageView) ? (DefinesImageView) v.getTag() : new DefinesImageView( context, null );
        // Clearing the drawable first keeps a recycled row from showing the previous item's
        // picture while the new one loads or when the new url is empty.
        iv.setImageDrawable( null );
        if( url == null || url.equals( "" ) ) {
            // GONE frees the slot entirely, so a row with no image gives its width to the text
            // column.
            iv.setVisibility( View.GONE );
            return;
        }
        iv.setVisibility( View.VISIBLE );
        // A non-null downloadHandler is told about the download; otherwise the DefinesImageView
        // itself acts as the handler.
        div.BuildImageView( context, url, iv, true, 0, null, (downloadHandler != null) ? downloadHandler : div, false );
    }

    // ---------------------------------------------------------------- session cell

    public static View CreateSessionCellView( Activity activity, AgendaData agendaData ) {
        // The session row is a thin colour bar followed by a column of time, title (at most two
        // lines) and location.
        LinearLayout row = NewRow( activity );

        View colorBar = new View( activity );
        colorBar.setId( SESSION_COLOR );
        colorBar.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( 6 ), EPUtility.DP( 50 ) ) );
        row.addView( colorBar );

        LinearLayout col = NewColumn( activity );
        col.addView( NewText( activity, SESSION_TIME, 13, false, Color.GRAY ) );
        TextView title = NewText( activity, SESSION_TITLE, 16, true, FgColor( activity ) );
        title.setMaxLines( 2 );
        title.setEllipsize( TextUtils.TruncateAt.END );
        col.addView( title );
        col.addView( NewText( activity, SESSION_LOC, 13, false, Color.GRAY ) );
        row.addView( col );

        // Create hands the fresh row to Fill, so first build and rebinding go through the same
        // code.
        return FillSessionCellView( activity, row, agendaData );
    }

    public static View FillSessionCellView( Activity activity, View view, AgendaData agendaData ) {
        // GetStart is passed without a null guard. The stop time is appended only when it is
        // non-empty: start S with stop E gives "S - E", and an empty or null stop gives just "S".
        String time = EPUtility.GetLocalizedTime2( activity, agendaData.GetStart() );
        if( !NonNull( agendaData.GetStop() ).equals( "" ) ) {
            time += " - " + EPUtility.GetLocalizedTime2( activity, agendaData.GetStop() );
        }
        SetText( view, SESSION_TIME, time );
        SetText( view, SESSION_TITLE, NonNull( agendaData.GetTitle() ) );
        SetText( view, SESSION_LOC, NonNull( agendaData.GetLocation() ) );

        View colorBar = view.findViewById( SESSION_COLOR );
        if( colorBar != null ) {
            int color = Color.TRANSPARENT;
            CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml( activity );
            if( categoriesXml != null ) {
                // The category colour may be given with or without "#". "FF8800" becomes
                // "#FF8800". "red" becomes "#red", which fails to parse as hex and falls back to
                // transparent, as does a five-digit value such as "12345".
                String c = categoriesXml.GetCategoryColor( agendaData.GetCategory() );
                if( c != null && !c.equals( "" ) ) {
                    try {
                        color = Color.parseColor( c.startsWith( "#" ) ? c : "#" + c );
                    }
                    catch( IllegalArgumentException e ) {
                        color = Color.TRANSPARENT;
                    }
                }
            }
            // The background is set on every fill, including transparent, so a recycled row never
            // keeps the previous session's colour.
            colorBar.setBackgroundColor( color );
        }
        return view;
    }

    // ---------------------------------------------------------------- media cells

    private static LinearLayout NewMediaRow( Context context, boolean bShowDesc, DefinesImageViewHandler handler ) {
        LinearLayout row = NewRow( context );
        row.addView( NewCellImage( context, MEDIA_IMG, 50, 50, handler ) );

        LinearLayout col = NewColumn( context );
        TextView title = NewText( context, MEDIA_TITLE, 16, true, FgColor( context ) );
        title.setMaxLines( 2 );
        title.setEllipsize( TextUtils.TruncateAt.END );
        col.addView( title );
        TextView desc = NewText( context, MEDIA_DESC, 13, false, Color.GRAY );
        desc.setMaxLines( 2 );
        desc.setEllipsize( TextUtils.TruncateAt.END );
        // GONE leaves no blank line under the title when descriptions are off. The flag is fixed
        // at build time and is not changed by FillMediaCellView.
        desc.setVisibility( bShowDesc ? View.VISIBLE : View.GONE );
        col.addView( desc );
        row.addView( col );

        // The like/note icons start INVISIBLE. The AlertXml overload never touches them, so alert
        // rows never show them.
        row.addView( NewMiniIcons( context, MEDIA_LIKE, MEDIA_NOTE ) );
        return row;
    }

    /**
     * Alert/media item index of an alert file; bShowDesc shows its description line.
     */
    public static View CreateMediaCell( Activity activity, AlertXml xml, int index, boolean bShowDesc, DefinesImageViewHandler handler ) {
        LinearLayout row = NewMediaRow( activity, bShowDesc, handler );
        // Alert rows prefer the icon and fall back to the image, the reverse of FillMediaCellView.
        // GetIcon must not return null here, because equals is called on it directly.
        String img = xml.GetIcon( index );
        if( img.equals( "" ) ) {
            img = xml.GetImg( index );
        }
        LoadCellImage( activity, row, MEDIA_IMG, img, null );
        SetText( row, MEDIA_TITLE, xml.GetName( index ) );
        // fromHtml turns markup into styled text and toString drops the styling. trim removes the
        // trailing line breaks that block tags leave, so "<p>Hi</p>" shows as "Hi".
        SetText( row, MEDIA_DESC, Html.fromHtml( xml.GetDesc( index ) ).toString().trim() );
        return row;
    }

    public static View CreateMediaCell( Activity activity, MediaData mediaData, boolean bShowDesc, DefinesImageViewHandler handler ) {
        // This overload keeps both mini icons hidden.
        return CreateMediaCell( activity, mediaData, bShowDesc, false, false, handler );
    }

    public static View CreateMediaCell( Activity activity, MediaData mediaData, boolean bShowDesc, boolean bLike, boolean bNote,
            DefinesImageViewHandler handler ) {
        LinearLayout row = NewMediaRow( activity, bShowDesc, handler );
        return FillMediaCellView( activity, row, mediaData, bLike, bNote );
    }

    public static View FillMediaCellView( Activity activity, View view, MediaData mediaData, boolean bLike, boolean bNote ) {
        // Media rows prefer the full image and fall back to the icon. If both are empty, the image
        // view is set to GONE.
        String img = NonNull( mediaData.GetImg() );
        if( img.equals( "" ) ) {
            img = NonNull( mediaData.GetIcon() );
        }
        LoadCellImage( activity, view, MEDIA_IMG, img, null );
        SetText( view, MEDIA_TITLE, NonNull( mediaData.GetName() ) );
        SetText( view, MEDIA_DESC, Html.fromHtml( NonNull( mediaData.GetDesc() ) ).toString().trim() );
        // Both icons are set on every fill so that a recycled row does not keep the previous
        // item's like/note state.
        SetVisible( view, MEDIA_LIKE, bLike );
        SetVisible( view, MEDIA_NOTE, bNote );
        return view;
    }

    /**
     * Journal article row: title, shortened abstract, like/note icons and a status line.
     */
    public static View CreateMediaIntHtmlItemView( Activity activity ) {
        // The journal row has no image and no line limit on the title. Its status line is shown or
        // hidden by FillMediaIntHtmlItemView.
        LinearLayout row = NewRow( activity );
        LinearLayout col = NewColumn( activity );
        TextView title = NewText( activity, MEDIA_TITLE, 16, true, FgColor( activity ) );
        col.addView( title );
        col.addView( NewText( activity, MEDIA_DESC, 13, false, Color.GRAY ) );
        col.addView( NewText( activity, MEDIA_STATUS, 12, false, Color.GRAY ) );
        row.addView( col );
        row.addView( NewMiniIcons( activity, MEDIA_LIKE, MEDIA_NOTE ) );
        return row;
    }

    public static View FillMediaIntHtmlItemView( Activity activity, View view, MediaData mediaData, int maxChars, boolean bLike,
            boolean bNote, boolean bAuth, boolean bDownloaded ) {
        SetText( view, MEDIA_TITLE, NonNull( mediaData.GetName() ) );
        String desc = Html.fromHtml( NonNull( mediaData.GetDesc() ) ).toString().trim();
        // Only the plain text is shortened, never the markup. With maxChars 10, a 25-character
        // abstract becomes its first 10 characters plus " ...". maxChars 0 reduces any non-empty
        // abstract to " ...", and a negative value makes substring throw.
        if( desc.length() > maxChars ) {
            desc = desc.substring( 0, maxChars ) + " ...";
        }
        SetText( view, MEDIA_DESC, desc );
        // Downloaded wins over everything else. Otherwise, with bAuth the status is empty, and
        // without it the status is "Not available".
        String status = bDownloaded ? "Downloaded" : (bAuth ? "" : "Not available");
        SetText( view, MEDIA_STATUS, status );
        View statusView = view.findViewById( MEDIA_STATUS );
        if( statusView != null ) {
            // An empty status hides the line entirely, so rows that are available but not
            // downloaded stay compact.
            statusView.setVisibility( status.equals( "" ) ? View.GONE : View.VISIBLE );
        }
        View titleView = view.findViewById( MEDIA_TITLE );
        if( titleView instanceof TextView ) {
            ((TextView) titleView).setTextColor( bAuth ? FgColor( activity ) : Color.GRAY );
        }
        SetVisible( view, MEDIA_LIKE, bLike );
        SetVisible( view, MEDIA_NOTE, bNote );
        return view;
    }

    // ---------------------------------------------------------------- speaker cell

    public static View CreateSpeakerCellView( Activity activity, SpeakerData speakerData, DefinesSpeakerViewHandler handler ) {
        // The whole row is built by DefinesSpeakerView. FillSpeakerCellView reaches it again later
        // through the row's tag.
        DefinesSpeakerView speakerView = new DefinesSpeakerView( activity, handler );
        speakerView.SetStoreImages( activity, true );
        speakerView.SetParameters( speakerData.GetFirstName(), speakerData.GetLastName(), speakerData.GetTitle(),
                speakerData.GetOrg(), false, false, false );
        speakerView.SetIconImage( speakerData.GetImage() );
        return speakerView.BuildView( activity );
    }

    /**
     * Rebinds a row built by CreateSpeakerCellView (the row's tag is its DefinesSpeakerView).
     */
    public static View FillSpeakerCellView( Activity activity, Context context, View view, SpeakerData speakerData,
            DefinesSpeakerViewHandler handler ) {
        // Any view without that tag, for example a row of another kind handed over for reuse, is
        // replaced by a newly built row. Callers must therefore use the returned view, not the one
        // they passed in.
        if( !(view.getTag() instanceof DefinesSpeakerView) ) {
            return CreateSpeakerCellView( activity, speakerData, handler );
        }
        DefinesSpeakerView speakerView = (DefinesSpeakerView) view.getTag();
        speakerView.SetParameters( speakerData.GetFirstName(), speakerData.GetLastName(), speakerData.GetTitle(),
                speakerData.GetOrg(), false, false, false );
        speakerView.SetIconImage( speakerData.GetImage() );
        // The row is rebound in place through the stored DefinesSpeakerView, using context rather
        // than activity.
        return speakerView.BuildViewFromTags( context, view );
    }

    // ---------------------------------------------------------------- exhibitor cells

    private static View NewExhibitorRow( Activity activity, DownloadLibraryHandler handler, String img, String title, String loc,
            boolean bNote, boolean bLike, boolean bImage ) {
        LinearLayout row = NewRow( activity );
        // Text-only exhibitor rows have no image view at all, so the later image load is skipped
        // as well.
        if( bImage ) {
            // The image view is built without a handler. The download handler is passed separately
            // when the image is loaded below.
            row.addView( NewCellImage( activity, EXH_IMG, 60, 40, null ) );
        }
        LinearLayout col = NewColumn( activity );
        TextView titleTv = NewText( activity, EXH_TITLE, 16, true, FgColor( activity ) );
        titleTv.setText( NonNull( title ) );
        col.addView( titleTv );
        TextView locTv = NewText( activity, EXH_LOC, 13, false, Color.GRAY );
        locTv.setText( NonNull( loc ) );
        // The location line is hidden when empty. Exhibitor rows have no Fill method, so every
        // call builds a new row.
        locTv.setVisibility( NonNull( loc ).equals( "" ) ? View.GONE : View.VISIBLE );
        col.addView( locTv );
        row.addView( col );
        row.addView( NewMiniIcons( activity, EXH_LIKE, EXH_NOTE ) );
        // The icons are set only after the strip has been added, because SetVisible looks them up
        // by id inside the row.
        SetVisible( row, EXH_LIKE, bLike );
        SetVisible( row, EXH_NOTE, bNote );
        if( bImage ) {
            // Loading comes last so that LoadCellImage can find EXH_IMG in the finished row. A
            // null handler makes the DefinesImageView handle its own download.
            LoadCellImage( activity, row, EXH_IMG, img, handler );
        }
        return row;
    }

    public static View CreateExhibitorPreviewView( Activity activity, DownloadLibraryHandler handler, String img, String title,
            String loc, boolean bNote, boolean bLike ) {
        return NewExhibitorRow( activity, handler, img, title, loc, bNote, bLike, true );
    }

    public static View CreateExhibitorPreviewView( Activity activity, String img, String title, String loc, boolean bNote, boolean bLike ) {
        return NewExhibitorRow( activity, null, img, title, loc, bNote, bLike, true );
    }

    public static View CreateExhibitorTextView( Activity activity, String title, String loc, boolean bNote, boolean bLike ) {
        // The empty image name is never used, because bImage is false.
        return NewExhibitorRow( activity, null, "", title, loc, bNote, bLike, false );
    }

    // ---------------------------------------------------------------- headers

    /**
     * Group header of an expandable list: arrow, title and count on the banner colour.
     */
    public static View CreateGroupView( Context context, boolean bExpanded ) {
        LinearLayout row = NewRow( context );
        // BANNER_COLOR is used as an int directly. Unlike the foreground colour, it is not parsed
        // from a string.
        row.setBackgroundColor( ApplicationData.Get( context ).BANNER_COLOR );
        TextView arrow = NewText( context, GROUP_ARROW, 14, false, Color.WHITE );
        arrow.setPadding( EPUtility.DP( 5 ), 0, EPUtility.DP( 5 ), 0 );
        row.addView( arrow );
        TextView title = NewText( context, GROUP_TITLE, 15, true, Color.WHITE );
        title.setSingleLine();
        title.setEllipsize( TextUtils.TruncateAt.END );
        title.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
        row.addView( title );
        row.addView( NewText( context, GROUP_COUNT, 13, false, Color.WHITE ) );
        // The new header starts with an empty title and count. Only the arrow reflects bExpanded
        // until the caller fills the rest.
        return FillGroupView( context, row, "", "", bExpanded );
    }

    public static View FillGroupView( Context context, View view, String title, String count, boolean bExpanded ) {
        // The arrow glyph is chosen from the expanded flag and is rewritten on every fill, so
        // recycled headers show the right state.
        SetText( view, GROUP_ARROW, bExpanded ? "\u25BC" : "\u25B6" );
        SetText( view, GROUP_TITLE, NonNull( title ) );
        SetText( view, GROUP_COUNT, NonNull( count ) );
        return view;
    }

    public static View CreateIconBannerCellView( Context context, String icon, String text ) {
        return CreateIconBannerCellView( context, icon, text, "" );
    }

    /**
     * Banner row: icon, text and an optional count on the banner colour.
     */
    public static View CreateIconBannerCellView( Context context, String icon, String text, String count ) {
        LinearLayout row = NewRow( context );
        row.setBackgroundColor( ApplicationData.Get( context ).BANNER_COLOR );
        row.addView( NewIcon( context, icon, 24 ) );
        // The banner text has no id, so nothing can update it later; the banner is built once per
        // use.
        TextView tv = NewText( context, 0, 15, true, Color.WHITE );
        tv.setText( NonNull( text ) );
        tv.setPadding( EPUtility.DP( 5 ), 0, EPUtility.DP( 5 ), 0 );
        tv.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
        row.addView( tv );
        // The count view is only created when count is non-empty. A banner built without a count
        // has no view in which to show one later.
        if( count != null && !count.equals( "" ) ) {
            TextView countTv = NewText( context, 0, 13, false, Color.WHITE );
            countTv.setText( count );
            row.addView( countTv );
        }
        return row;
    }

    // ---------------------------------------------------------------- agenda category

    /**
     * Category row: icon, title and (bShowCount) the number of sessions. The row's tag is index.
     */
    public static View CreateAgendaCategoryView( Activity activity, int index, String title, Drawable icon, int count, boolean bShowCount ) {
        LinearLayout row = NewRow( activity );
        ImageView iv = new ImageView( activity );
        iv.setId( CAT_ICON );
        iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( 40 ), EPUtility.DP( 40 ) ) );
        iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        row.addView( iv );
        TextView titleTv = NewText( activity, CAT_TITLE, 16, true, FgColor( activity ) );
        titleTv.setPadding( EPUtility.DP( 5 ), 0, EPUtility.DP( 5 ), 0 );
        titleTv.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
        row.addView( titleTv );
        row.addView( NewText( activity, CAT_COUNT, 13, false, Color.GRAY ) );
        return FillAgendaCategoryView( activity, row, index, title, icon, count, bShowCount );
    }

    public static View FillAgendaCategoryView( Activity activity, View view, int index, String title, Drawable icon, int count,
            boolean bShowCount ) {
        // The index tag is rewritten on every fill, so a recycled row always carries the index of
        // its current item.
        view.setTag( Integer.valueOf( index ) );
        View iv = view.findViewById( CAT_ICON );
        if( iv instanceof ImageView ) {
            ((ImageView) iv).setImageDrawable( icon );
            // A null icon hides the icon slot with GONE, so the title moves to the left edge.
            iv.setVisibility( (icon != null) ? View.VISIBLE : View.GONE );
        }
        SetText( view, CAT_TITLE, NonNull( title ) );
        // The count text is always set (0 shows as "0"); bShowCount only decides whether it is
        // visible.
        SetText( view, CAT_COUNT, String.valueOf( count ) );
        View countTv = view.findViewById( CAT_COUNT );
        if( countTv != null ) {
            countTv.setVisibility( bShowCount ? View.VISIBLE : View.GONE );
        }
        return view;
    }

    // ---------------------------------------------------------------- ad cell

    /**
     * Ad banner: image img of width x height dp centred on bgColor; the row's tag is url (the
     * click target). bFitCenter scales the image into that box. handler (the screen) hears of the
     * image's download from the image library it registers with.
     */
    public static View CreateAdCell( Activity activity, String img, String url, int bgColor, int width, int height, boolean bFitCenter,
            DownloadLibraryHandler handler ) {
        // This row is not built by NewRow, so it has no padding. Gravity centres the fixed-size
        // image box on bgColor, and the tag carries the url for whoever handles the click.
        LinearLayout row = new LinearLayout( activity );
        row.setGravity( Gravity.CENTER );
        row.setBackgroundColor( bgColor );
        row.setTag( url );
        row.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

        ImageView iv = new ImageView( activity );
        // The image box is width by height, each passed through EPUtility.DP; bFitCenter is handed
        // on to BuildImageView.
        iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( width ), EPUtility.DP( height ) ) );
        row.addView( iv );
        DefinesImageView div = new DefinesImageView( activity, null );
        // the cell's image view shows the image when its download ends
        div.BuildImageView( activity, img, iv, true, 0, null, div, bFitCenter );
        return row;
    }

    // ---------------------------------------------------------------- message item

    /**
     * Fills a row built by DefinesMessageItemView: photo or monogram, name, time, text and unread
     * badge; an inverted row puts the photo on the right. listener (may be null) gets row clicks.
     */
    public static View FillMessageItemView( Activity activity, View view, MessageInfo info, View.OnClickListener listener ) {
        String first = NonNull( info.GetFirstName() );
        String last = NonNull( info.GetLastName() );
        // The name is first and last joined by a space and trimmed. "Ann" with an empty last name
        // gives "Ann". When both are empty the result is "", and the sender from GetFrom is used
        // instead.
        String name = (first + " " + last).trim();
        if( name.equals( "" ) ) {
            name = NonNull( info.GetFrom() );
        }
        SetText( view, DefinesMessageItemView.NAME_TEXT_VIEW, name );
        SetText( view, DefinesMessageItemView.MESSAGE_TEXT_VIEW, NonNull( info.GetText() ) );

        String time = "";
        // Zero or negative times show no text. Multiplying by 1000L makes the product long:
        // 3,000,000 seconds becomes 3,000,000,000 ms, which would overflow an int.
        if( info.GetTimeSec() > 0 ) {
            // The short date-and-time format uses the device's default locale and time zone.
            time = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format( new Date( info.GetTimeSec() * 1000L ) );
        }
        SetText( view, DefinesMessageItemView.TIME_TEXT_VIEW, time );

        View unread = view.findViewById( DefinesMessageItemView.UNREAD_TEXT_VIEW );
        if( unread instanceof TextView ) {
            ((TextView) unread).setText( String.valueOf( info.GetUnreadCount() ) );
            // The badge text is always set, but it is visible only when the unread count is above
            // zero.
            unread.setVisibility( (info.GetUnreadCount() > 0) ? View.VISIBLE : View.GONE );
        }

        View photo = view.findViewById( DefinesMessageItemView.PHOTO_VIEW );
        View monogram = view.findViewById( DefinesMessageItemView.MONOGRAM_VIEW );
        boolean bPhoto = false;
        if( photo instanceof ImageView && !NonNull( info.GetImgFile() ).equals( "" ) ) {
            DefinesImageView div = new DefinesImageView( activity, null );
            // bPhoto takes the value returned by BuildImageView. The photo is shown only when that
            // call returns true; otherwise the monogram is shown.
            bPhoto = div.BuildImageView( activity, info.GetImgFile(), (ImageView) photo, true, 0, null, div, false );
        }
        if( photo != null ) {
            photo.setVisibility( bPhoto ? View.VISIBLE : View.GONE );
        }
        if( monogram != null ) {
            DefinesMonogramView dmv = new DefinesMonogramView( activity );
            // When both name parts are empty, the whole display name (the sender) is used as the
            // first part of the monogram.
            dmv.SetName( first.equals( "" ) && last.equals( "" ) ? name : first, last );
            dmv.BuildViewFromTags( monogram );
            monogram.setVisibility( bPhoto ? View.GONE : View.VISIBLE );
        }

        // What moves is the photo's parent slot, not the photo itself. Inverted rows put it last
        // and others first. With 3 children and the slot at 0, inverted gives wanted 2: after
        // removeView only 2 children remain, so addView at index 2 appends the slot at the end.
        if( photo != null && photo.getParent() instanceof View && view instanceof LinearLayout ) {
            View photoSlot = (View) photo.getParent();
            LinearLayout row = (LinearLayout) view;
            int slotIndex = row.indexOfChild( photoSlot );
            int wanted = info.IsInverted() ? row.getChildCount() - 1 : 0;
            // The position is checked on every fill, so a recycled row flips back when the next
            // message is not inverted.
            if( slotIndex >= 0 && slotIndex != wanted ) {
                row.removeView( photoSlot );
                row.addView( photoSlot, wanted );
            }
        }

        // A null listener leaves whatever click listener the row already had.
        if( listener != null ) {
            view.setOnClickListener( listener );
        }
        return view;
    }

    // ---------------------------------------------------------------- record header cell

    /**
     * Header cell view of a comment thread: shows the record tid of table (session, speaker,
     * member, exhibitor or media cell); a tap calls handler.OnCellViewClick().
     */
    public static DefinesView CreateCellView( final Activity activity, final String table, final String tid,
            final DefinesCellViewHandler handler ) {
        return new DefinesView( activity ) {
            {
                // The instance initializer runs while the anonymous DefinesView is being
                // constructed, before CreateView can be called.
                heightWrap = true;
            }

            @Override
            protected View CreateView( Context context ) {
                View cell = null;
                NorbeRaTable t = ApplicationData.GetTable( activity, table );
                if( t != null ) {
                    // The table name picks the cell: "agenda" gives a session row, "speakers" or
                    // "members" a speaker row, "exhibitors" an exhibitor preview, and any other
                    // table a media row with its description.
                    if( table.equals( "agenda" ) ) {
                        AgendaData data = new AgendaData();
                        if( t.GetTableData( tid, data ) ) {
                            cell = CreateSessionCellView( activity, data );
                        }
                    }
                    else if( table.equals( "speakers" ) || table.equals( "members" ) ) {
                        // MembersData is a SpeakerData, so both tables share the speaker row. Only
                        // the data object differs, so that GetTableData fills the right type.
                        SpeakerData data = table.equals( "members" ) ? new MembersData() : new SpeakerData();
                        if( t.GetTableData( tid, data ) ) {
                            // the photo's own click opens the record too
                            cell = CreateSpeakerCellView( activity, data, new DefinesSpeakerViewHandler() {
                                // The image update callbacks do nothing here. Only the image click
                                // is passed on.
                                @Override
                                public void OnDefinesSpeakerViewUpdate( String url ) {
                                }

                                @Override
                                public void OnDefinesSpeakerViewUpdateFailed( String url ) {
                                }

                                @Override
                                public void OnDefinesSpeakerImageClick() {
                                    if( handler != null ) {
                                        handler.OnCellViewClick();
                                    }
                                }
                            } );
                        }
                    }
                    else if( table.equals( "exhibitors" ) ) {
                        ExhibitorData data = new ExhibitorData();
                        if( t.GetTableData( tid, data ) ) {
                            // The exhibitor preview has no download handler and no like/note
                            // icons.
                            cell = CreateExhibitorPreviewView( activity, data.GetImg(), data.GetTitle(), data.GetLoc(), false, false );
                        }
                    }
                    else {
                        MediaData data = new MediaData();
                        if( t.GetTableData( tid, data ) ) {
                            // Media records are shown with their description and no image handler.
                            cell = CreateMediaCell( activity, data, true, null );
                        }
                    }
                }
                // If the table is missing or the record is not found, an empty View is used.
                // CreateView then never returns null, and the cell still reports clicks.
                if( cell == null ) {
                    cell = new View( context );
                }
                // This listener covers the whole cell, so tapping anywhere reaches
                // OnCellViewClick. A null handler makes taps do nothing.
                cell.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if( handler != null ) {
                            handler.OnCellViewClick();
                        }
                    }
                } );
                return cell;
            }
        };
    }

    // ---------------------------------------------------------------- dialogs

    private static LinearLayout NewDialogBody( Activity activity, String icon, String title, String subTitle ) {
        LinearLayout body = new LinearLayout( activity );
        body.setOrientation( LinearLayout.VERTICAL );
        int padding = EPUtility.DP( 15 );
        body.setPadding( padding, padding, padding, padding );

        LinearLayout header = new LinearLayout( activity );
        header.setOrientation( LinearLayout.HORIZONTAL );
        header.setGravity( Gravity.CENTER_VERTICAL );
        // The dialog header is an icon followed by the title in bold. The icon is left blank when
        // its name is empty or cannot be found.
        header.addView( NewIcon( activity, icon, 40 ) );
        TextView titleTv = new TextView( activity );
        titleTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18 );
        titleTv.setTypeface( Typeface.DEFAULT_BOLD );
        titleTv.setText( NonNull( title ) );
        titleTv.setPadding( EPUtility.DP( 10 ), 0, 0, 0 );
        header.addView( titleTv );
        body.addView( header );

        // The sub-title view is added only when there is text, so an empty sub-title leaves no
        // gap.
        if( subTitle != null && !subTitle.equals( "" ) ) {
            TextView subTv = new TextView( activity );
            subTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
            subTv.setText( subTitle );
            subTv.setPadding( 0, EPUtility.DP( 10 ), 0, 0 );
            body.addView( subTv );
        }
        return body;
    }

    private static void AddEdit( LinearLayout body, EditText edit, String hint, boolean bPassword ) {
        if( edit == null ) {
            return;
        }
        // A view can have only one parent, and addView on an attached view throws
        // IllegalStateException. Detaching first lets the same EditText be placed in a newly built
        // dialog body.
        if( edit.getParent() instanceof ViewGroup ) {
            ((ViewGroup) edit.getParent()).removeView( edit );
        }
        edit.setSingleLine();
        // A null hint keeps whatever hint the EditText already had.
        if( hint != null ) {
            edit.setHint( hint );
        }
        if( bPassword ) {
            // Combining the text class with the password variation masks what is typed.
            edit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        }
        body.addView( edit, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
    }

    private static void AddButtons( Activity activity, LinearLayout body, View.OnClickListener listener, String okTag, String okLabel,
            String cancelTag, String cancelLabel ) {
        LinearLayout buttons = new LinearLayout( activity );
        buttons.setOrientation( LinearLayout.HORIZONTAL );
        buttons.setPadding( 0, EPUtility.DP( 10 ), 0, 0 );

        Button ok = new Button( activity );
        ok.setText( okLabel );
        ok.setTag( okTag );
        ok.setOnClickListener( listener );
        // Both buttons get weight 1 and width 0, so they split the row equally. They share one
        // listener, which tells them apart by tag.
        buttons.addView( ok, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );

        Button cancel = new Button( activity );
        cancel.setText( cancelLabel );
        cancel.setTag( cancelTag );
        cancel.setOnClickListener( listener );
        buttons.addView( cancel, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );

        body.addView( buttons );
    }

    /**
     * Body of the user name/password dialog: icon, title, sub-title, the given edit fields (any may
     * be null) and OK / Cancel buttons tagged user:ok / user:cancel for listener.
     */
    public static View CreateUsernameDialogView( Activity activity, View.OnClickListener listener, String icon, String title,
            String subTitle, String badgeHint, EditText badgeEdit, EditText userEdit, EditText passEdit ) {
        LinearLayout body = NewDialogBody( activity, icon, title, subTitle );
        AddEdit( body, badgeEdit, badgeHint, false );
        // The user and password hints and the OK label come from EPLocal by number; the cancel
        // label is the platform's own string.
        AddEdit( body, userEdit, EPLocal.GetString( 133 ), false );
        AddEdit( body, passEdit, EPLocal.GetString( 85 ), true );
        AddButtons( activity, body, listener, "user:ok", EPLocal.GetString( 82 ), "user:cancel",
                activity.getString( android.R.string.cancel ) );
        return body;
    }

    /**
     * Body of the find-event dialog: icon, title, description, the edit field and OK / Cancel
     * (Exit when bExit) buttons tagged event:ok / event:cancel for listener.
     */
    public static View CreateFindEventDialogView( Activity activity, View.OnClickListener listener, String icon, String title,
            String desc, boolean bExit, EditText edit ) {
        LinearLayout body = NewDialogBody( activity, icon, title, desc );
        AddEdit( body, edit, null, false );
        AddButtons( activity, body, listener, "event:ok", EPLocal.GetString( 82 ), "event:cancel",
                bExit ? "Exit" : activity.getString( android.R.string.cancel ) );
        return body;
    }
}
