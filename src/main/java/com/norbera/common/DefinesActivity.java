/*
 * Wraps one DOM element that describes an activity and turns its child elements into a DefinesView
 * tree. GetDefinesView builds the tree on its first successful call and caches it;
 * CreateChildViews walks the element children and calls CreateDefinesView, which recurses back
 * into CreateChildViews for each element's own children. Each element name selects a view class,
 * and shared attributes such as width, height, bgcolor, gravity and padding are applied before any
 * children are added. An unknown element name yields no view, so that element and its whole
 * subtree are dropped.
 */
package com.norbera.common;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * One Activity entry of activity_N.xml (attributes name, activity, url) and the view tree its
 * child elements describe, built once for the bound activity.
 */
public class DefinesActivity {
    private final Element elem;
    private final Activity activity;
    /**
     * Stays null until GetDefinesView finds at least one recognised child element; while null,
     * each call builds again.
     */
    private DefinesView definesView = null;

    public DefinesActivity( Element elem, Activity activity ) {
        this.elem = elem;
        this.activity = activity;
    }

    /**
     * Per the DOM standard getAttribute returns "" rather than null for an absent attribute, which
     * the checks below rely on.
     */
    public String GetAttr( String attrName ) {
        return elem.getAttribute( attrName );
    }

    public String GetName() {
        return elem.getAttribute( "name" );
    }

    /**
     * The view tree of this entry: its one child element, or a vertical linear view holding
     * several. Null when the entry has no view element.
     */
    public DefinesView GetDefinesView() {
        if( definesView == null ) {
            List<DefinesView> views = CreateChildViews( elem, activity );
            if( views.size() == 1 ) {
                definesView = views.get( 0 );
            }
            else if( views.size() > 1 ) {
                // false builds a vertical linear view, since the constructor takes true for
                // horizontal, as the LinearView case shows.
                DefinesLinearView root = new DefinesLinearView( activity, false );
                for( DefinesView v : views ) {
                    root.AddChild( v );
                }
                definesView = root;
            }
        }
        return definesView;
    }

    private static List<DefinesView> CreateChildViews( Element parent, Activity activity ) {
        List<DefinesView> views = new ArrayList<DefinesView>();
        NodeList nodes = parent.getChildNodes();
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node node = nodes.item( i );
            // Only element nodes count; whitespace text and comments between tags are skipped.
            if( node.getNodeType() == Node.ELEMENT_NODE ) {
                DefinesView v = CreateDefinesView( (Element) node, activity );
                if( v != null ) {
                    views.add( v );
                }
            }
        }
        return views;
    }

    /**
     * Builds the DefinesView an element names (element name = view type), applies its common
     * attributes and adds its child elements as child views.
     */
    static DefinesView CreateDefinesView( Element e, Activity activity ) {
        String type = e.getNodeName();
        DefinesView v;

        if( type.equals( "LinearView" ) ) {
            v = new DefinesLinearView( activity, e.getAttribute( "orientation" ).equals( "horizontal" ) );
        }
        else if( type.equals( "RelativeView" ) ) {
            v = new DefinesRelativeView( activity );
        }
        else if( type.equals( "ScrollView" ) ) {
            v = new DefinesScrollView( activity );
        }
        else if( type.equals( "BasicView" ) ) {
            v = new DefinesBasicView( activity );
        }
        else if( type.equals( "TextView" ) ) {
            DefinesTextView tv = new DefinesTextView( activity );
            tv.SetText( e.getAttribute( "text" ) );
            // An absent size keeps the view's default; a present but non-numeric size falls back
            // to 16.
            if( !e.getAttribute( "size" ).equals( "" ) ) {
                tv.SetTextSize( ParseInt( e.getAttribute( "size" ), 16 ) );
            }
            v = tv;
        }
        else if( type.equals( "TitleView" ) ) {
            DefinesTitleView tv = new DefinesTitleView( activity );
            tv.SetTitle( e.getAttribute( "text" ) );
            v = tv;
        }
        else if( type.equals( "ImageView" ) ) {
            DefinesImageView iv = new DefinesImageView( activity, null );
            iv.SetImage( e.getAttribute( "img" ) );
            v = iv;
        }
        else if( type.equals( "ButtonView" ) ) {
            // Buttons report clicks to the activity only when it implements View.OnClickListener;
            // otherwise they get a null listener.
            View.OnClickListener listener = (activity instanceof View.OnClickListener) ? (View.OnClickListener) activity : null;
            v = new DefinesButtonView( activity, e.getAttribute( "text" ), e.getAttribute( "tag" ), listener );
        }
        else if( type.equals( "SeparatorView" ) ) {
            v = new DefinesSeparatorView( activity );
        }
        else if( type.equals( "WebView" ) ) {
            v = new DefinesWebView( activity );
        }
        else if( type.equals( "GalleryView" ) ) {
            v = new DefinesGalleryView( activity );
        }
        else if( type.equals( "ListView" ) ) {
            v = new DefinesListView( activity );
        }
        else if( type.equals( "ExpListView" ) ) {
            v = new DefinesExpListView( activity );
        }
        else {
            if( ApplicationData.EP_DEBUG ) {
                Log.e( "DefinesActivity", "Unknown view type: " + type );
            }
            // Returning null makes CreateChildViews skip this element, so its children are never
            // built either.
            return null;
        }

        v.SetDefinesName( e.getAttribute( "name" ) );

        String width = e.getAttribute( "width" );
        if( !width.equals( "" ) ) {
            // Any non-empty value other than "wrap", such as "fill", passes false.
            v.SetWidthWrap( width.equals( "wrap" ) );
        }
        String height = e.getAttribute( "height" );
        if( !height.equals( "" ) ) {
            v.SetHeightWrap( height.equals( "wrap" ) );
        }
        String bgcolor = e.getAttribute( "bgcolor" );
        if( !bgcolor.equals( "" ) ) {
            // Color.parseColor throws IllegalArgumentException for an unknown colour string; the
            // background is then left as it was.
            try {
                v.SetBackgroundColor( Color.parseColor( bgcolor ) );
            }
            catch( IllegalArgumentException ex ) {
                if( ApplicationData.EP_DEBUG ) {
                    Log.e( "DefinesActivity", "Invalid bgcolor: " + bgcolor );
                }
            }
        }
        String gravity = e.getAttribute( "gravity" );
        if( !gravity.equals( "" ) ) {
            v.SetGravity( ParseGravity( gravity ) );
        }
        String padding = e.getAttribute( "padding" );
        if( !padding.equals( "" ) ) {
            // The value is in dp and is applied to all four sides: "8" gives DP(8) on each side,
            // and a non-numeric value gives 0.
            int p = EPUtility.DP( ParseInt( padding, 0 ) );
            v.SetPadding( p, p, p, p );
        }

        // Children are added only after this view's own attributes are set.
        for( DefinesView child : CreateChildViews( e, activity ) ) {
            v.AddChild( child );
        }
        return v;
    }

    private static int ParseInt( String s, int defaultValue ) {
        try {
            // trim lets values such as " 12 " parse.
            return Integer.parseInt( s.trim() );
        }
        catch( NumberFormatException ex ) {
            return defaultValue;
        }
    }

    /**
     * "left|center_vertical" style names.
     */
    private static int ParseGravity( String s ) {
        // "left|center_vertical" gives Gravity.LEFT | Gravity.CENTER_VERTICAL; unknown parts are
        // ignored, so a string made only of unknown parts gives 0.
        int g = 0;
        for( String part : s.split( "\\|" ) ) {
            String p = part.trim();
            if( p.equals( "left" ) ) g |= Gravity.LEFT;
            else if( p.equals( "right" ) ) g |= Gravity.RIGHT;
            else if( p.equals( "top" ) ) g |= Gravity.TOP;
            else if( p.equals( "bottom" ) ) g |= Gravity.BOTTOM;
            else if( p.equals( "center" ) ) g |= Gravity.CENTER;
            else if( p.equals( "center_horizontal" ) ) g |= Gravity.CENTER_HORIZONTAL;
            else if( p.equals( "center_vertical" ) ) g |= Gravity.CENTER_VERTICAL;
        }
        return g;
    }
}
